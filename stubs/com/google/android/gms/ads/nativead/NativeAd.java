// Stand-in for com.google.android.gms.ads.nativead.NativeAd (Google Mobile Ads SDK, not served here): a blank ad
// built by AdLoader. NativeAdView.setNativeAd records its impression once (AdListener.onAdImpression, then the paid
// listener gets 0 micros "USD"); a click on the call-to-action view calls onAdClicked then onAdOpened.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;

public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }

    private final String headline;
    private final String body;
    private final String callToAction;
    private AdListener adListener;
    private OnPaidEventListener paidListener;
    private boolean impressionRecorded;

    /** Stand-in only: AdLoader builds the ad; adListener gets its impression and clicks. */
    public NativeAd(String headline, String body, String callToAction, AdListener adListener) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.adListener = adListener;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Double getStarRating() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public MediaContent getMediaContent() {
        return null;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidListener = listener;
    }

    /** After destroy the ad reports nothing more. */
    public void destroy() {
        adListener = null;
        paidListener = null;
    }

    void recordImpression() {
        if (impressionRecorded || adListener == null) return;
        impressionRecorded = true;
        adListener.onAdImpression();
        // A blank ad earns nothing.
        if (paidListener != null) paidListener.onPaidEvent(new AdValue(AdValue.PrecisionType.UNKNOWN, "USD", 0));
    }

    void recordClick() {
        if (adListener == null) return;
        adListener.onAdClicked();
        adListener.onAdOpened();
    }
}
