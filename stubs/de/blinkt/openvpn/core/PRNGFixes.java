// Stand-in for de.blinkt.openvpn.core.PRNGFixes (OpenVPN for Android, not served here): SecureRandom fix for Android 4.1-4.3.
package de.blinkt.openvpn.core;

import android.os.Build;

public final class PRNGFixes {

    private PRNGFixes() {
    }

    /**
     * The fix only concerns Android 4.1-4.3 (API 16-18); on any later API there is nothing to do.
     * The app's minSdkVersion is 24, so the patch itself is not carried by this stand-in.
     */
    public static void apply() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        throw new UnsupportedOperationException("SecureRandom fix for API " + Build.VERSION.SDK_INT + " is not carried by this stand-in");
    }
}
