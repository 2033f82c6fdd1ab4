/*
 * Holds the views of the error layout and checks, when binding, that every required one is
 * present. inflate always inflates without attaching, then adds the root itself when asked, so
 * bind always receives the layout's own root. bind looks up each view by id in a fixed order. At
 * the first required view that is missing, it stops and throws a NullPointerException naming that
 * id's resource. adContainer alone may be absent. The root is cast to LinearLayout, so the layout
 * must have one at its top.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drasano.marsproxy.R;

/**
 * View binding of R.layout.error (the connection error page).
 */
public final class ErrorBinding {

    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView backButton;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final TextView reportButton;

    @NonNull
    public final TextView selectButton;

    @NonNull
    public final LinearLayout adArea;

    /**
     * Null when the layout has no ad_container view, because bind does not require it.
     */
    @Nullable
    public final FrameLayout adContainer;

    @NonNull
    public final FrameLayout adFrame;

    @NonNull
    public final TemplateView nativeAdView;

    private ErrorBinding(@NonNull LinearLayout rootView,
            @NonNull TextView backButton,
            @NonNull TextView titleText,
            @NonNull TextView messageText,
            @NonNull TextView reportButton,
            @NonNull TextView selectButton,
            @NonNull LinearLayout adArea,
            @Nullable FrameLayout adContainer,
            @NonNull FrameLayout adFrame,
            @NonNull TemplateView nativeAdView) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.titleText = titleText;
        this.messageText = messageText;
        this.reportButton = reportButton;
        this.selectButton = selectButton;
        this.adArea = adArea;
        this.adContainer = adContainer;
        this.adFrame = adFrame;
        this.nativeAdView = nativeAdView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ErrorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ErrorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false makes inflate return the inflated root rather than the parent. The root is
        // then added to the parent by hand below.
        View root = inflater.inflate(R.layout.error, parent, false);
        // attachToParent true needs a non-null parent, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ErrorBinding bind(@NonNull View rootView) {
        // Holds the last id looked up, so after a break it names the view that was missing.
        int id;
        // A labeled block: every break missingId jumps to the throw after it. Only the return
        // inside leaves the method normally.
        missingId: {
            id = R.id.back_button;
            TextView backButton = rootView.findViewById(id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.title_text;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.message_text;
            TextView messageText = rootView.findViewById(id);
            if (messageText == null) {
                break missingId;
            }

            id = R.id.report_button;
            TextView reportButton = rootView.findViewById(id);
            if (reportButton == null) {
                break missingId;
            }

            id = R.id.select_button;
            TextView selectButton = rootView.findViewById(id);
            if (selectButton == null) {
                break missingId;
            }

            id = R.id.ad_area;
            LinearLayout adArea = rootView.findViewById(id);
            if (adArea == null) {
                break missingId;
            }

            id = R.id.ad_container;
            // Optional: the screen checks it for null.
            FrameLayout adContainer = rootView.findViewById(id);

            id = R.id.ad_frame;
            FrameLayout adFrame = rootView.findViewById(id);
            if (adFrame == null) {
                break missingId;
            }

            id = R.id.native_ad_template;
            TemplateView nativeAdView = rootView.findViewById(id);
            if (nativeAdView == null) {
                break missingId;
            }

            // Throws ClassCastException if the root view is not a LinearLayout.
            return new ErrorBinding((LinearLayout) rootView, backButton, titleText, messageText,
                    reportButton, selectButton, adArea, adContainer, adFrame, nativeAdView);
        }
        // getResourceName gives the full package:type/entry name for the message. For example, a
        // missing title_text is named by its full resource name rather than by its number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
