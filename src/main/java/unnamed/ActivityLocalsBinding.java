/*
 * Holds typed references to the My IP layout's LinearLayout root and ten required child views.
 * These are back and refresh buttons, a flag image, five text views (ip, city, region, latitude,
 * longitude), a WebView and a progress bar. inflate passes the inflated root to bind, which checks
 * each id in field order and throws at the first one absent, naming it.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drasano.marsproxy.R;

/**
 * View binding of R.layout.activity_locals (My IP).
 */
public final class ActivityLocalsBinding {

    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView backButton;

    @NonNull
    public final TextView refreshButton;

    @NonNull
    public final ImageView flagImage;

    @NonNull
    public final TextView ipText;

    @NonNull
    public final TextView cityText;

    @NonNull
    public final TextView regionText;

    @NonNull
    public final TextView latitudeText;

    @NonNull
    public final TextView longitudeText;

    @NonNull
    public final WebView webView;

    @NonNull
    public final ProgressBar loading;

    /**
     * Only bind constructs this, after every lookup has returned non-null.
     */
    private ActivityLocalsBinding(@NonNull LinearLayout rootView,
            @NonNull TextView backButton,
            @NonNull TextView refreshButton,
            @NonNull ImageView flagImage,
            @NonNull TextView ipText,
            @NonNull TextView cityText,
            @NonNull TextView regionText,
            @NonNull TextView latitudeText,
            @NonNull TextView longitudeText,
            @NonNull WebView webView,
            @NonNull ProgressBar loading) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.refreshButton = refreshButton;
        this.flagImage = flagImage;
        this.ipText = ipText;
        this.cityText = cityText;
        this.regionText = regionText;
        this.latitudeText = latitudeText;
        this.longitudeText = longitudeText;
        this.webView = webView;
        this.loading = loading;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityLocalsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached, with no parent to supply layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLocalsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false, so a given parent only supplies layout params. Attaching
        // is done by addView below, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_locals, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityLocalsBinding bind(@NonNull View rootView) {
        int id;
        // id is assigned before each lookup, so when a check breaks out, id still names the view
        // that was missing. For example, if web_view is absent, the eight lookups before it pass
        // and the message names web_view.
        missingId: {
            id = R.id.back_button;
            TextView backButton = rootView.findViewById(id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.refresh_button;
            TextView refreshButton = rootView.findViewById(id);
            if (refreshButton == null) {
                break missingId;
            }

            id = R.id.flag_image;
            ImageView flagImage = rootView.findViewById(id);
            if (flagImage == null) {
                break missingId;
            }

            id = R.id.ip_text;
            TextView ipText = rootView.findViewById(id);
            if (ipText == null) {
                break missingId;
            }

            id = R.id.city_text;
            TextView cityText = rootView.findViewById(id);
            if (cityText == null) {
                break missingId;
            }

            id = R.id.region_text;
            TextView regionText = rootView.findViewById(id);
            if (regionText == null) {
                break missingId;
            }

            id = R.id.latitude_text;
            TextView latitudeText = rootView.findViewById(id);
            if (latitudeText == null) {
                break missingId;
            }

            id = R.id.longitude_text;
            TextView longitudeText = rootView.findViewById(id);
            if (longitudeText == null) {
                break missingId;
            }

            // web_view must resolve to a WebView. findViewById's generic result is cast to the
            // declared type, so a different view class under this id fails with
            // ClassCastException.
            id = R.id.web_view;
            WebView webView = rootView.findViewById(id);
            if (webView == null) {
                break missingId;
            }

            // loading is the last required view; passing its check means the binding is complete.
            id = R.id.loading;
            ProgressBar loading = rootView.findViewById(id);
            if (loading == null) {
                break missingId;
            }

            // rootView must be the layout's LinearLayout root for this cast to succeed.
            return new ActivityLocalsBinding((LinearLayout) rootView, backButton, refreshButton,
                    flagImage, ipText, cityText, regionText, latitudeText, longitudeText, webView,
                    loading);
        }
        // getResourceName gives the id's package:type/entry form; nothing is returned when a view
        // is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
