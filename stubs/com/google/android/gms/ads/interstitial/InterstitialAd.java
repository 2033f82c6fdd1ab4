// Stand-in for com.google.android.gms.ads.interstitial.InterstitialAd (Google Mobile Ads SDK, not served here).
// No ad service: load() makes a blank ad for any unit id, except that a unit id that is null, empty or not starting
// with "ca-app-pub-" fails with LoadAdError(3, "No fill.", MobileAds.ERROR_DOMAIN); the result is posted to the main
// looper. show() opens a full-screen Dialog ("Ad", a test-ad note, a "Close" button); an ad shows once.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;

public class InterstitialAd {
    private static final FullScreenContentCallback NO_CALLBACK = new FullScreenContentCallback() {
    };

    private final String adUnitId;
    private FullScreenContentCallback callback;
    private OnPaidEventListener paidListener;
    private boolean shown;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || !adUnitId.startsWith("ca-app-pub-")) {
                loadCallback.onAdFailedToLoad(new LoadAdError(3, "No fill.", MobileAds.ERROR_DOMAIN));
            } else {
                loadCallback.onAdLoaded(new InterstitialAd(adUnitId));
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidListener = listener;
    }

    /**
     * Shows the page, then onAdShowedFullScreenContent, onAdImpression and a 0-micro "USD" paid event. A tap on the
     * page calls onAdClicked; Close or back dismisses it and (via the Dialog's dismiss message) calls
     * onAdDismissedFullScreenContent.
     */
    public void show(Activity activity) {
        if (shown) {
            callback().onAdFailedToShowFullScreenContent(
                    new AdError(1, "The ad has already been shown.", MobileAds.ERROR_DOMAIN));
            return;
        }
        shown = true;
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        page.setBackgroundColor(Color.WHITE);
        page.setOnClickListener(v -> callback().onAdClicked());
        TextView title = new TextView(activity);
        title.setText("Ad");
        title.setTextSize(32);
        TextView note = new TextView(activity);
        note.setText("This is a test ad. Nothing is advertised.");
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        page.addView(title);
        page.addView(note);
        page.addView(close);
        dialog.setContentView(page);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setOnDismissListener(d -> callback().onAdDismissedFullScreenContent());
        dialog.show();
        callback().onAdShowedFullScreenContent();
        callback().onAdImpression();
        // A blank ad earns nothing.
        if (paidListener != null) paidListener.onPaidEvent(new AdValue(AdValue.PrecisionType.UNKNOWN, "USD", 0));
    }

    private FullScreenContentCallback callback() {
        return callback != null ? callback : NO_CALLBACK;
    }
}
