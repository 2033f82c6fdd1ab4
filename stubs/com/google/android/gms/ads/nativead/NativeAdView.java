// Stand-in for com.google.android.gms.ads.nativead.NativeAdView (Google Mobile Ads SDK, not served here): keeps the
// asset views; setNativeAd records the ad's impression, a click on the call-to-action view reports an ad click.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View headlineView, bodyView, callToActionView, iconView, storeView, advertiserView, starRatingView;
    private MediaView mediaView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHeadlineView(View view) { headlineView = view; }

    public void setBodyView(View view) { bodyView = view; }

    public void setIconView(View view) { iconView = view; }

    public void setStoreView(View view) { storeView = view; }

    public void setAdvertiserView(View view) { advertiserView = view; }

    public void setStarRatingView(View view) { starRatingView = view; }

    public void setMediaView(MediaView view) { mediaView = view; }

    /** Takes over the view's click listener: a click goes to the ad shown at that time. */
    public void setCallToActionView(View view) {
        callToActionView = view;
        if (view != null) view.setOnClickListener(v -> {
            if (nativeAd != null) nativeAd.recordClick();
        });
    }

    public View getHeadlineView() { return headlineView; }

    public View getBodyView() { return bodyView; }

    public View getCallToActionView() { return callToActionView; }

    public View getIconView() { return iconView; }

    public View getStoreView() { return storeView; }

    public View getAdvertiserView() { return advertiserView; }

    public View getStarRatingView() { return starRatingView; }

    public MediaView getMediaView() { return mediaView; }

    /** Records the ad's impression (once per ad). */
    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        if (ad != null) ad.recordImpression();
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }
}
