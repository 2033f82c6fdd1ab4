/*
 * Holds typed references to the privacy layout's LinearLayout root and its two required buttons,
 * disagree and agree. inflate hands the inflated root to bind, which looks up both ids in that
 * order and throws, naming the first one absent.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drasano.marsproxy.R;

/**
 * View binding of R.layout.activity_privacy.
 */
public final class ActivityPrivacyBinding {

    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView disagreeButton;

    @NonNull
    public final TextView agreeButton;

    private ActivityPrivacyBinding(@NonNull LinearLayout rootView,
            @NonNull TextView disagreeButton,
            @NonNull TextView agreeButton) {
        this.rootView = rootView;
        this.disagreeButton = disagreeButton;
        this.agreeButton = agreeButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPrivacyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false, so the parent only supplies layout params. When attachToParent
        // is true, addView needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_privacy, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityPrivacyBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup, so a break leaves it on the missing view. If both views
        // are absent, only disagree_button is reported.
        missingId: {
            id = R.id.disagree_button;
            TextView disagreeButton = rootView.findViewById(id);
            if (disagreeButton == null) {
                break missingId;
            }

            id = R.id.agree_button;
            TextView agreeButton = rootView.findViewById(id);
            if (agreeButton == null) {
                break missingId;
            }

            // rootView must be the layout's LinearLayout root or this cast fails.
            return new ActivityPrivacyBinding((LinearLayout) rootView, disagreeButton, agreeButton);
        }
        // getResourceName expands the id into its full name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
