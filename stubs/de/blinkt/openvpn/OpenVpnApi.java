// Stand-in for de.blinkt.openvpn.OpenVpnApi (OpenVPN for Android wrapper, not served here): starts a VPN from an inline config.
package de.blinkt.openvpn;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.StringReader;

import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;

public class OpenVpnApi {

    /**
     * Parses the config, keeps it as ProfileManager's temporary profile and starts OpenVPNService
     * with an intent carrying the profile UUID in OpenVPNService.EXTRA_PROFILE_UUID.
     */
    public static void startVpn(Context context, String inlineConfig) {
        VpnProfile profile;
        try {
            ConfigParser parser = new ConfigParser();
            parser.parseConfig(new StringReader(inlineConfig));
            profile = parser.convertProfile();
        } catch (IOException | ConfigParser.ConfigParseError e) {
            throw new IllegalArgumentException("Invalid OpenVPN config: " + e.getMessage(), e);
        }
        ProfileManager.setTemporaryProfile(context, profile);
        Intent intent = new Intent(context, OpenVPNService.class);
        intent.putExtra(OpenVPNService.EXTRA_PROFILE_UUID, profile.getUUIDString());
        context.startService(intent);
    }
}
