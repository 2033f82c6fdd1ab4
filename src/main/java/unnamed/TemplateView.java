/*
 * Wraps an inflated native ad layout in a FrameLayout and fills it from an AdMob NativeAd.
 * setStyles stores the style and repaints the card at once. setNativeAd binds the ad's assets and
 * reads the button status from whatever styles are set at that moment, so a later setStyles
 * changes the border but not the button. With no styles, corners are square and the call-to-action
 * is hidden.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drasano.marsproxy.R;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Shows one native ad in the layout R.layout.native_ad. Set the styles first, then the ad: the
 * ad's assets are bound to the views and registered on the NativeAdView as the home banner does.
 */
public class TemplateView extends FrameLayout {

    private final NativeAdView nativeAdView;
    private NativeAdStyle styles;
    private NativeAd nativeAd;

    public TemplateView(@NonNull Context context) {
        this(context, null);
    }

    public TemplateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching adds the inflated NativeAdView as a child of this view; only its reference is
        // kept, for bind and setStyles.
        nativeAdView = NativeAdLayoutBinding.inflate(LayoutInflater.from(context), this, true).nativeAdView;
    }

    public NativeAdStyle getStyles() {
        return styles;
    }

    /** Keeps the styles for the next ad and redraws the card's border with their corner radius. */
    public void setStyles(NativeAdStyle styles) {
        this.styles = styles;
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable card = new GradientDrawable();
        card.setColor(getContext().getColor(R.color.panel_background));
        // The stroke is one dp rounded to whole pixels, e.g. density 2.75 gives 3 px; style type 8
        // at density 2 gives a 16 px radius.
        card.setStroke(Math.round(density), getContext().getColor(R.color.card_border));
        card.setCornerRadius(styles == null ? 0 : styles.getStyleType() * density);
        nativeAdView.setBackground(card);
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        // A null ad only clears the field; the views keep the previous ad's content.
        if (nativeAd != null) {
            bind(nativeAd, styles == null ? 0 : styles.getButtonStatus());
        }
    }

    private void bind(NativeAd nativeAd, int buttonStatus) {
        TextView headline = nativeAdView.findViewById(R.id.nl);
        TextView os = nativeAdView.findViewById(R.id.os);
        TextView body = nativeAdView.findViewById(R.id.ck);
        RatingBar rating = nativeAdView.findViewById(R.id.nr);
        // Disabled so the bar only displays the rating and touches cannot change it.
        rating.setEnabled(false);
        Button cta = nativeAdView.findViewById(R.id.ev);
        ImageView icon = nativeAdView.findViewById(R.id.hn);
        MediaView media = nativeAdView.findViewById(R.id.l9);

        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        Double starRating = nativeAd.getStarRating();
        NativeAd.Image iconImage = nativeAd.getIcon();

        // The media view is registered only when the ad has media content; otherwise it is hidden
        // and not registered.
        if (nativeAd.getMediaContent() != null) {
            media.setVisibility(View.VISIBLE);
            nativeAdView.setMediaView(media);
        } else {
            media.setVisibility(View.GONE);
        }
        nativeAdView.setCallToActionView(cta);
        nativeAdView.setHeadlineView(headline);
        // The os view shows the store when there is no advertiser, otherwise the advertiser.
        String osText = "";
        os.setVisibility(View.VISIBLE);
        // A store with an empty advertiser makes os the store view; any non-empty advertiser makes
        // it the advertiser view, whatever the store is; with neither, os gets an empty text and
        // no asset role.
        if (!TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser)) {
            nativeAdView.setStoreView(os);
            osText = store;
        } else if (!TextUtils.isEmpty(advertiser)) {
            nativeAdView.setAdvertiserView(os);
            osText = advertiser;
        }
        headline.setText(nativeAd.getHeadline());
        cta.setText(nativeAd.getCallToAction());
        // A positive rating takes the place of the os text.
        if (starRating != null && starRating > 0) {
            os.setVisibility(View.GONE);
            rating.setVisibility(View.VISIBLE);
            rating.setMax(5);
            rating.setRating(starRating.floatValue());
            nativeAdView.setStarRatingView(rating);
        } else {
            os.setText(osText);
            os.setVisibility(View.VISIBLE);
            rating.setVisibility(View.GONE);
        }
        if (iconImage != null) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageDrawable(iconImage.getDrawable());
        } else {
            icon.setVisibility(View.GONE);
        }
        body.setText(nativeAd.getBody());
        nativeAdView.setBodyView(body);
        // Status 1 and 2 pick the background. Status 0, which is used when no styles are set, and
        // any other value hide the button, though it stays registered as the call-to-action view.
        if (buttonStatus == 1) {
            cta.setVisibility(View.VISIBLE);
            cta.setBackgroundResource(R.drawable.cx);
        } else if (buttonStatus == 2) {
            cta.setVisibility(View.VISIBLE);
            cta.setBackgroundResource(R.drawable.cw);
        } else {
            cta.setVisibility(View.GONE);
        }
        // Called last, after every asset view is registered on nativeAdView, as the ads SDK
        // expects.
        nativeAdView.setNativeAd(nativeAd);
    }
}
