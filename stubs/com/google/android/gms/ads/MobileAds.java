// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK, not served here): ads are made locally
// (see AdLoader, InterstitialAd), so there is no SDK to start.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    private MobileAds() {
    }

    /** Nothing to initialize: no ad service is contacted. */
    public static void initialize(Context context) {
    }
}
