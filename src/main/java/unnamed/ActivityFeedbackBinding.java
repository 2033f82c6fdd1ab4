/*
 * Holds typed references to the feedback layout's FrameLayout root and its fourteen required child
 * views, covering the category picker, the text and image inputs, the submit button and a loading
 * indicator. inflate passes the inflated root to bind, which finds each child by id in the order
 * the fields are declared and stops at the first one absent. A missing view is reported as a
 * NullPointerException carrying that view's resource name. So a layout edit that drops or renames
 * one of these ids fails at bind time, not later when the view is used.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drasano.marsproxy.R;

/**
 * View binding of R.layout.activity_feedback.
 */
public final class ActivityFeedbackBinding {

    @NonNull
    public final FrameLayout rootView;

    /**
     * close_button is also bound by the about layout; bind searches only within the root it is
     * given, so the id resolves to this layout's view.
     */
    @NonNull
    public final TextView closeButton;

    @NonNull
    public final EditText categorySelector;

    @NonNull
    public final ImageView arrowIcon;

    @NonNull
    public final LinearLayout categoryPanel;

    @NonNull
    public final TextView category5Button;

    @NonNull
    public final TextView category4Button;

    @NonNull
    public final TextView category2Button;

    @NonNull
    public final TextView category3Button;

    @NonNull
    public final TextView category0Button;

    @NonNull
    public final EditText contentInput;

    @NonNull
    public final ImageView imagePreview;

    @NonNull
    public final TextView imageContainer;

    @NonNull
    public final TextView submitButton;

    @NonNull
    public final ProgressBar loadingView;

    /**
     * Private: bind is the only caller, and it passes each view only after checking that it is
     * non-null.
     */
    private ActivityFeedbackBinding(@NonNull FrameLayout rootView,
            @NonNull TextView closeButton,
            @NonNull EditText categorySelector,
            @NonNull ImageView arrowIcon,
            @NonNull LinearLayout categoryPanel,
            @NonNull TextView category5Button,
            @NonNull TextView category4Button,
            @NonNull TextView category2Button,
            @NonNull TextView category3Button,
            @NonNull TextView category0Button,
            @NonNull EditText contentInput,
            @NonNull ImageView imagePreview,
            @NonNull TextView imageContainer,
            @NonNull TextView submitButton,
            @NonNull ProgressBar loadingView) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.categorySelector = categorySelector;
        this.arrowIcon = arrowIcon;
        this.categoryPanel = categoryPanel;
        this.category5Button = category5Button;
        this.category4Button = category4Button;
        this.category2Button = category2Button;
        this.category3Button = category3Button;
        this.category0Button = category0Button;
        this.contentInput = contentInput;
        this.imagePreview = imagePreview;
        this.imageContainer = imageContainer;
        this.submitButton = submitButton;
        this.loadingView = loadingView;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no container layout params and stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false, so a given parent only supplies layout params. Attaching
        // is done by addView below, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_feedback, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityFeedbackBinding bind(@NonNull View rootView) {
        int id;
        // Each step records its id before findViewById, so a break leaves id naming the first
        // absent view. The fourteen lookups run in field order; for example, if category_panel is
        // missing, the three lookups before it pass and the message names category_panel.
        missingId: {
            id = R.id.close_button;
            TextView closeButton = rootView.findViewById(id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.category_selector;
            EditText categorySelector = rootView.findViewById(id);
            if (categorySelector == null) {
                break missingId;
            }

            id = R.id.arrow_icon;
            ImageView arrowIcon = rootView.findViewById(id);
            if (arrowIcon == null) {
                break missingId;
            }

            id = R.id.category_panel;
            LinearLayout categoryPanel = rootView.findViewById(id);
            if (categoryPanel == null) {
                break missingId;
            }

            // The category views are looked up in the order 5, 4, 2, 3, 0, matching the field and
            // constructor order; all five are required.
            id = R.id.category5_button;
            TextView category5Button = rootView.findViewById(id);
            if (category5Button == null) {
                break missingId;
            }

            id = R.id.category4_button;
            TextView category4Button = rootView.findViewById(id);
            if (category4Button == null) {
                break missingId;
            }

            id = R.id.category2_button;
            TextView category2Button = rootView.findViewById(id);
            if (category2Button == null) {
                break missingId;
            }

            id = R.id.category3_button;
            TextView category3Button = rootView.findViewById(id);
            if (category3Button == null) {
                break missingId;
            }

            id = R.id.category0_button;
            TextView category0Button = rootView.findViewById(id);
            if (category0Button == null) {
                break missingId;
            }

            id = R.id.content_input;
            EditText contentInput = rootView.findViewById(id);
            if (contentInput == null) {
                break missingId;
            }

            id = R.id.image_preview;
            ImageView imagePreview = rootView.findViewById(id);
            if (imagePreview == null) {
                break missingId;
            }

            id = R.id.image_container;
            TextView imageContainer = rootView.findViewById(id);
            if (imageContainer == null) {
                break missingId;
            }

            id = R.id.submit_button;
            TextView submitButton = rootView.findViewById(id);
            if (submitButton == null) {
                break missingId;
            }

            // loading_view is the last lookup, so reaching the return below means every required
            // view was found.
            id = R.id.loading_view;
            ProgressBar loadingView = rootView.findViewById(id);
            if (loadingView == null) {
                break missingId;
            }

            // Constructor arguments follow the lookup order; rootView must be the layout's
            // FrameLayout root or this cast fails.
            return new ActivityFeedbackBinding((FrameLayout) rootView, closeButton,
                    categorySelector, arrowIcon, categoryPanel, category5Button, category4Button,
                    category2Button, category3Button, category0Button, contentInput, imagePreview,
                    imageContainer, submitButton, loadingView);
        }
        // Reached only by a break. getResourceName expands the id to its package:type/entry name
        // for the message, and the exception ends binding with no partial object returned.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
