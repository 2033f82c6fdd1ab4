// Stand-in for de.blinkt.openvpn.VpnProfile (OpenVPN for Android, not served here): a parsed VPN profile.
package de.blinkt.openvpn;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import de.blinkt.openvpn.core.Connection;

public class VpnProfile {
    public String mName;
    public Connection[] mConnections = new Connection[0];
    public boolean mAllowLocalLAN;
    /** Config lines the parser did not know, kept as they came. */
    public String mCustomConfigOptions = "";

    private UUID mUuid;

    /**
     * Unlike the real VpnProfile constructor, which also creates one default Connection, this one
     * leaves mConnections empty, so a profile only has servers once convertProfile or fromJson
     * fills them.
     */
    public VpnProfile(String name) {
        mName = name;
        mUuid = UUID.randomUUID();
    }

    public UUID getUUID() {
        return mUuid;
    }

    public String getUUIDString() {
        return mUuid.toString();
    }

    /** JSON form used by ProfileManager to persist the profile. */
    public JSONObject toJson() throws JSONException {
        JSONArray connections = new JSONArray();
        for (Connection c : mConnections) {
            connections.put(new JSONObject()
                    .put("server", c.mServerName)
                    .put("port", c.mServerPort)
                    .put("udp", c.mUseUdp));
        }
        return new JSONObject()
                .put("uuid", getUUIDString())
                .put("name", mName)
                .put("allowLocalLan", mAllowLocalLAN)
                .put("custom", mCustomConfigOptions)
                .put("connections", connections);
    }

    public static VpnProfile fromJson(JSONObject json) throws JSONException {
        VpnProfile profile = new VpnProfile(json.optString("name", null));
        profile.mUuid = UUID.fromString(json.getString("uuid"));
        profile.mAllowLocalLAN = json.optBoolean("allowLocalLan", false);
        profile.mCustomConfigOptions = json.optString("custom", "");
        JSONArray connections = json.getJSONArray("connections");
        profile.mConnections = new Connection[connections.length()];
        for (int i = 0; i < connections.length(); i++) {
            JSONObject o = connections.getJSONObject(i);
            Connection c = new Connection();
            c.mServerName = o.optString("server", null);
            c.mServerPort = o.getString("port");
            c.mUseUdp = o.getBoolean("udp");
            profile.mConnections[i] = c;
        }
        return profile;
    }
}
