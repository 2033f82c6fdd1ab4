// Stand-in for de.blinkt.openvpn.core.VpnStatus (OpenVPN for Android, not served here): global VPN state and traffic listeners.
package de.blinkt.openvpn.core;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the last state and byte counts and tells listeners. All methods lock VpnStatus.class, so a
 * listener added while the service thread reports sees each state once and in order.
 */
public class VpnStatus {

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);

        void setConnectedVPN(String uuid);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<ByteCountListener> byteCountListeners = new CopyOnWriteArrayList<>();

    private static String lastState = "NOPROCESS";
    private static String lastStateMessage = "No process running.";
    private static int lastStateResId = 0;
    private static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static String connectedVpnUuid;

    private static long lastIn, lastOut, lastDiffIn, lastDiffOut;

    /** The new listener is told the current state (and connected profile, if any) at once. */
    public static synchronized void addStateListener(StateListener listener) {
        if (stateListeners.contains(listener)) {
            return;
        }
        stateListeners.add(listener);
        listener.updateState(lastState, lastStateMessage, lastStateResId, lastLevel, null);
        if (connectedVpnUuid != null) {
            listener.setConnectedVPN(connectedVpnUuid);
        }
    }

    public static synchronized void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    /** The new listener is told the last counts at once. */
    public static synchronized void addByteCountListener(ByteCountListener listener) {
        if (byteCountListeners.contains(listener)) {
            return;
        }
        byteCountListeners.add(listener);
        listener.updateByteCount(lastIn, lastOut, lastDiffIn, lastDiffOut);
    }

    public static synchronized void removeByteCountListener(ByteCountListener listener) {
        byteCountListeners.remove(listener);
    }

    public static synchronized void updateStateString(String state, String msg, int resId, ConnectionStatus level) {
        lastState = state;
        lastStateMessage = msg;
        lastStateResId = resId;
        lastLevel = level;
        for (StateListener listener : stateListeners) {
            listener.updateState(state, msg, resId, level, null);
        }
    }

    /** Takes running totals; a total below the previous one starts a new session. */
    public static synchronized void updateByteCount(long in, long out) {
        lastDiffIn = in >= lastIn ? in - lastIn : in;
        lastDiffOut = out >= lastOut ? out - lastOut : out;
        lastIn = in;
        lastOut = out;
        for (ByteCountListener listener : byteCountListeners) {
            listener.updateByteCount(in, out, lastDiffIn, lastDiffOut);
        }
    }

    /** Records the UUID of the profile now connected (null when none) and tells state listeners. */
    public static synchronized void setConnectedVPN(String uuid) {
        connectedVpnUuid = uuid;
        for (StateListener listener : stateListeners) {
            listener.setConnectedVPN(uuid);
        }
    }
}
