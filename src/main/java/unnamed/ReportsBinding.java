/*
 * Gives typed access to the views of R.layout.reports, whose root is a LinearLayout. inflate
 * creates the layout, and bind looks up each required view by ID in a fixed order. The first
 * missing view aborts binding with an exception that names its ID, so a binding never holds a null
 * view. Field names do not always match their IDs: nativeAdView is found under
 * R.id.native_ad_template.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drasano.marsproxy.R;

/**
 * View binding of R.layout.reports (the connection report).
 */
public final class ReportsBinding {

    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView closeButton;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView connectedTip;

    @NonNull
    public final ImageView flagImage;

    @NonNull
    public final TextView cityText;

    @NonNull
    public final TextView ipText;

    @NonNull
    public final TextView percentText;

    @NonNull
    public final TextView downloadSpeed;

    @NonNull
    public final TextView uploadSpeed;

    @NonNull
    public final TextView totalDownload;

    @NonNull
    public final TextView totalUpload;

    @NonNull
    public final LinearLayout adContainer;

    /**
     * The ads tests expect this to be hidden once the report's native ad is shown, while
     * nativeAdView becomes visible.
     */
    @NonNull
    public final FrameLayout placeholderView;

    @NonNull
    public final FrameLayout nativeAdContainer;

    /**
     * Looked up under R.id.native_ad_template and assigned as a TemplateView, so the layout must
     * declare that ID on a TemplateView or the assignment throws ClassCastException.
     */
    @NonNull
    public final TemplateView nativeAdView;

    private ReportsBinding(@NonNull LinearLayout rootView,
            @NonNull TextView closeButton,
            @NonNull TextView titleText,
            @NonNull TextView connectedTip,
            @NonNull ImageView flagImage,
            @NonNull TextView cityText,
            @NonNull TextView ipText,
            @NonNull TextView percentText,
            @NonNull TextView downloadSpeed,
            @NonNull TextView uploadSpeed,
            @NonNull TextView totalDownload,
            @NonNull TextView totalUpload,
            @NonNull LinearLayout adContainer,
            @NonNull FrameLayout placeholderView,
            @NonNull FrameLayout nativeAdContainer,
            @NonNull TemplateView nativeAdView) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.titleText = titleText;
        this.connectedTip = connectedTip;
        this.flagImage = flagImage;
        this.cityText = cityText;
        this.ipText = ipText;
        this.percentText = percentText;
        this.downloadSpeed = downloadSpeed;
        this.uploadSpeed = uploadSpeed;
        this.totalDownload = totalDownload;
        this.totalUpload = totalUpload;
        this.adContainer = adContainer;
        this.placeholderView = placeholderView;
        this.nativeAdContainer = nativeAdContainer;
        this.nativeAdView = nativeAdView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ReportsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ReportsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates without attaching and then adds, so root is the layout's LinearLayout and not
        // parent; attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.reports, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ReportsBinding bind(@NonNull View rootView) {
        // id always holds the ID looked up last, so after a break it is the missing one, and the
        // code after the block can name it.
        int id;
        // The labeled block runs the lookups in field order; a break skips the constructor call
        // and falls through to the exception. For example, if close_button is found but title_text
        // is not, id is R.id.title_text when the block is left.
        missingId: {
            id = R.id.close_button;
            TextView closeButton = rootView.findViewById(id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.title_text;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.connected_tip;
            TextView connectedTip = rootView.findViewById(id);
            if (connectedTip == null) {
                break missingId;
            }

            id = R.id.flag_image;
            ImageView flagImage = rootView.findViewById(id);
            if (flagImage == null) {
                break missingId;
            }

            id = R.id.city_text;
            TextView cityText = rootView.findViewById(id);
            if (cityText == null) {
                break missingId;
            }

            id = R.id.ip_text;
            TextView ipText = rootView.findViewById(id);
            if (ipText == null) {
                break missingId;
            }

            id = R.id.percent_text;
            TextView percentText = rootView.findViewById(id);
            if (percentText == null) {
                break missingId;
            }

            id = R.id.download_speed;
            TextView downloadSpeed = rootView.findViewById(id);
            if (downloadSpeed == null) {
                break missingId;
            }

            id = R.id.upload_speed;
            TextView uploadSpeed = rootView.findViewById(id);
            if (uploadSpeed == null) {
                break missingId;
            }

            id = R.id.total_download;
            TextView totalDownload = rootView.findViewById(id);
            if (totalDownload == null) {
                break missingId;
            }

            id = R.id.total_upload;
            TextView totalUpload = rootView.findViewById(id);
            if (totalUpload == null) {
                break missingId;
            }

            id = R.id.ad_container;
            LinearLayout adContainer = rootView.findViewById(id);
            if (adContainer == null) {
                break missingId;
            }

            id = R.id.placeholder_view;
            FrameLayout placeholderView = rootView.findViewById(id);
            if (placeholderView == null) {
                break missingId;
            }

            id = R.id.native_ad_container;
            FrameLayout nativeAdContainer = rootView.findViewById(id);
            if (nativeAdContainer == null) {
                break missingId;
            }

            id = R.id.native_ad_template;
            TemplateView nativeAdView = rootView.findViewById(id);
            if (nativeAdView == null) {
                break missingId;
            }

            // Reached only when all fifteen lookups found a view; the cast throws
            // ClassCastException if rootView is not a LinearLayout.
            return new ReportsBinding((LinearLayout) rootView, closeButton, titleText, connectedTip,
                    flagImage, cityText, ipText, percentText, downloadSpeed, uploadSpeed,
                    totalDownload, totalUpload, adContainer, placeholderView, nativeAdContainer,
                    nativeAdView);
        }
        // getResourceName returns the full name in package:type/entry form, so the message shows
        // which ID the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
