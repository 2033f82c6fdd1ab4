/*
 * Holds typed references to the web layout's LinearLayout root, its back button and a FrameLayout
 * container. inflate passes the inflated root to bind, which looks up both ids in that order and
 * throws at the first one absent, naming it.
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
 * View binding of R.layout.activity_web.
 */
public final class ActivityWebBinding {

    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView backButton;

    @NonNull
    public final FrameLayout container;

    private ActivityWebBinding(@NonNull LinearLayout rootView,
            @NonNull TextView backButton,
            @NonNull FrameLayout container) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.container = container;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false, so a parent only supplies layout params. When attachToParent
        // is true, addView needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_web, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityWebBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup, so a break leaves it on the missing view. If both views
        // are absent, only back_button is reported.
        missingId: {
            id = R.id.back_button;
            TextView backButton = rootView.findViewById(id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.container;
            FrameLayout container = rootView.findViewById(id);
            if (container == null) {
                break missingId;
            }

            // rootView must be the layout's LinearLayout root or this cast fails.
            return new ActivityWebBinding((LinearLayout) rootView, backButton, container);
        }
        // getResourceName expands the id into its full name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
