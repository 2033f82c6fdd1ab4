// Stand-in for com.google.android.gms.ads.AdLoader (Google Mobile Ads SDK, not served here). No ad service: loadAd
// makes a blank native ad ("Test ad", call to action "Open", no icon/media/rating/store/advertiser) for any unit id.
// Failure rule: a unit id that is null, empty or not starting with "ca-app-pub-" fails with
// LoadAdError(3, "No fill.", MobileAds.ERROR_DOMAIN). Results are posted to the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final String adUnitId;
    private final AdListener adListener;
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        adListener = builder.adListener;
        nativeAdListener = builder.nativeAdListener;
    }

    /** Success: OnNativeAdLoadedListener gets the ad, then AdListener.onAdLoaded(); else onAdFailedToLoad. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || !adUnitId.startsWith("ca-app-pub-")) {
                adListener.onAdFailedToLoad(new LoadAdError(3, "No fill.", MobileAds.ERROR_DOMAIN));
                return;
            }
            NativeAd ad = new NativeAd("Test ad", "A blank test ad: nothing is advertised.", "Open", adListener);
            if (nativeAdListener != null) nativeAdListener.onNativeAdLoaded(ad);
            adListener.onAdLoaded();
        });
    }

    public static class Builder {
        private final String adUnitId;
        private AdListener adListener = new AdListener() {
        };
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
