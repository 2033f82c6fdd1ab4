// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK, not served here): carries no targeting.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
