// Stand-in for de.blinkt.openvpn.core.StatusListener (OpenVPN for Android, not served here): logs VPN states.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** Keeps the context and logs each VpnStatus state with tag "OpenVPN". */
public class StatusListener implements VpnStatus.StateListener {

    private static final String TAG = "OpenVPN";

    private Context context;

    public void init(Context context) {
        this.context = context;
        VpnStatus.addStateListener(this);
    }

    @Override
    public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent) {
        Log.i(TAG, "State " + state + " (" + level + "): " + logmessage);
    }

    @Override
    public void setConnectedVPN(String uuid) {
        Log.i(TAG, "Connected profile: " + uuid);
    }
}
