// Stand-in for de.blinkt.openvpn.core.ProfileManager (OpenVPN for Android, not served here): stores VPN profiles.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import de.blinkt.openvpn.VpnProfile;

/**
 * Profiles live in the SharedPreferences file "VPNList": key "profiles" holds the JSON array of saved
 * UUIDs, "profile_" + uuid each profile's JSON, "temporary" the profile OpenVpnApi last started, and
 * "lastConnectedProfile" the UUID of the profile now connected.
 */
public class ProfileManager {

    private static final String PREFS = "VPNList";
    private static final String KEY_LIST = "profiles";
    private static final String KEY_PROFILE = "profile_";
    private static final String KEY_TEMPORARY = "temporary";
    private static final String KEY_LAST_CONNECTED = "lastConnectedProfile";

    private static ProfileManager instance;

    private final Context appContext;
    private final Map<String, VpnProfile> profiles = new LinkedHashMap<>();

    private ProfileManager(Context appContext) {
        this.appContext = appContext;
    }

    /** One instance per application; a new application context loads the list again from storage. */
    public static synchronized ProfileManager getInstance(Context context) {
        Context app = appContext(context);
        if (instance == null || instance.appContext != app) {
            instance = new ProfileManager(app);
            instance.loadProfiles();
        }
        return instance;
    }

    public synchronized void addProfile(VpnProfile profile) {
        if (profile != null) {
            profiles.put(profile.getUUIDString(), profile);
        }
    }

    /** Writes the list of profiles and each profile in it. */
    public synchronized void saveProfileList(Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        JSONArray uuids = new JSONArray();
        for (VpnProfile profile : profiles.values()) {
            uuids.put(profile.getUUIDString());
            editor.putString(KEY_PROFILE + profile.getUUIDString(), toJson(profile));
        }
        editor.putString(KEY_LIST, uuids.toString()).apply();
    }

    public static void saveProfile(Context context, VpnProfile profile) {
        if (profile != null) {
            // Each profile is stored here as a JSON string under the key "profile_" plus its UUID
            // in the VPNList preferences, unlike OpenVPN for Android, which serializes each
            // profile into its own private file.
            prefs(context).edit().putString(KEY_PROFILE + profile.getUUIDString(), toJson(profile)).apply();
        }
    }

    public synchronized VpnProfile getProfileByName(String name) {
        for (VpnProfile profile : profiles.values()) {
            if (profile.mName != null && profile.mName.equals(name)) {
                return profile;
            }
        }
        return null;
    }

    public void removeProfile(Context context, VpnProfile profile) {
        if (profile == null) {
            return;
        }
        String uuid = profile.getUUIDString();
        synchronized (this) {
            profiles.remove(uuid);
        }
        prefs(context).edit().remove(KEY_PROFILE + uuid).apply();
        saveProfileList(context);
        if (uuid.equals(prefs(context).getString(KEY_LAST_CONNECTED, null))) {
            setConntectedVpnProfileDisconnected(context);
        }
    }

    /** Keeps the profile OpenVpnApi starts in one slot, so repeated starts do not pile up profiles. */
    public static void setTemporaryProfile(Context context, VpnProfile profile) {
        prefs(context).edit().putString(KEY_TEMPORARY, toJson(profile)).apply();
    }

    /** Finds a profile by UUID: the temporary one, a listed one, or one saved with saveProfile. */
    public static VpnProfile get(Context context, String uuid) {
        if (uuid == null) {
            return null;
        }
        SharedPreferences prefs = prefs(context);
        VpnProfile temporary = fromJson(prefs.getString(KEY_TEMPORARY, null));
        if (temporary != null && uuid.equals(temporary.getUUIDString())) {
            return temporary;
        }
        ProfileManager manager = getInstance(context);
        synchronized (manager) {
            VpnProfile listed = manager.profiles.get(uuid);
            if (listed != null) {
                return listed;
            }
        }
        return fromJson(prefs.getString(KEY_PROFILE + uuid, null));
    }

    public static void setConnectedVpnProfile(Context context, VpnProfile profile) {
        prefs(context).edit().putString(KEY_LAST_CONNECTED, profile.getUUIDString()).apply();
    }

    public static void setConntectedVpnProfileDisconnected(Context context) {
        prefs(context).edit().remove(KEY_LAST_CONNECTED).apply();
    }

    private void loadProfiles() {
        SharedPreferences prefs = prefs(appContext);
        try {
            JSONArray uuids = new JSONArray(prefs.getString(KEY_LIST, "[]"));
            for (int i = 0; i < uuids.length(); i++) {
                VpnProfile profile = fromJson(prefs.getString(KEY_PROFILE + uuids.getString(i), null));
                if (profile != null) {
                    profiles.put(profile.getUUIDString(), profile);
                }
            }
        } catch (JSONException e) {
            profiles.clear();
        }
    }

    private static Context appContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    private static SharedPreferences prefs(Context context) {
        return appContext(context).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String toJson(VpnProfile profile) {
        try {
            return profile.toJson().toString();
        } catch (JSONException e) {
            throw new IllegalStateException("Cannot store profile " + profile.mName, e);
        }
    }

    private static VpnProfile fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            return VpnProfile.fromJson(new JSONObject(json));
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }
}
