/*
 * Holds typed references to the about layout's root and its four required child views. Either
 * inflate overload inflates the layout and passes the root to bind, which looks up each child by
 * id and throws, naming the first missing id, when one is absent.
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
 * View binding of R.layout.about.
 */
public final class AboutBinding {

    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView closeButton;

    @NonNull
    public final TextView versionText;

    @NonNull
    public final FrameLayout privacyButton;

    @NonNull
    public final TextView policyText;

    private AboutBinding(@NonNull LinearLayout rootView,
            @NonNull TextView closeButton,
            @NonNull TextView versionText,
            @NonNull FrameLayout privacyButton,
            @NonNull TextView policyText) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.versionText = versionText;
        this.privacyButton = privacyButton;
        this.policyText = policyText;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AboutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false, so a given parent only supplies layout params. Attaching
        // is done by addView below, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.about, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AboutBinding bind(@NonNull View rootView) {
        int id;
        // id is updated before each lookup, so after a break it still holds the id of the first
        // view not found. For example, with version_text absent, close_button passes and the
        // message names version_text.
        missingId: {
            id = R.id.close_button;
            TextView closeButton = rootView.findViewById(id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.version_text;
            TextView versionText = rootView.findViewById(id);
            if (versionText == null) {
                break missingId;
            }

            id = R.id.privacy_button;
            FrameLayout privacyButton = rootView.findViewById(id);
            if (privacyButton == null) {
                break missingId;
            }

            id = R.id.policy_text;
            TextView policyText = rootView.findViewById(id);
            if (policyText == null) {
                break missingId;
            }

            // rootView must be the layout's LinearLayout root; a view of another type fails this
            // cast.
            return new AboutBinding((LinearLayout) rootView, closeButton, versionText,
                    privacyButton, policyText);
        }
        // getResourceName gives the full package:type/entry name of the missing id for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
