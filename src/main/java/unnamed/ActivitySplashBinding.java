/*
 * Holds typed references to the splash layout's LinearLayout root and its one required
 * Chronometer. inflate hands the inflated root to bind, which throws, naming splash_anim, when
 * that view is absent.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drasano.marsproxy.R;

/**
 * View binding of R.layout.activity_splash (the splash screen).
 */
public final class ActivitySplashBinding {

    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final Chronometer splashAnim;

    private ActivitySplashBinding(@NonNull LinearLayout rootView,
            @NonNull Chronometer splashAnim) {
        this.rootView = rootView;
        this.splashAnim = splashAnim;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false, so a parent only supplies layout params. When attachToParent
        // is true, addView needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_splash, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySplashBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // splash_anim must be a Chronometer; it is the only lookup, so a break always names
            // it.
            id = R.id.splash_anim;
            Chronometer splashAnim = rootView.findViewById(id);
            if (splashAnim == null) {
                break missingId;
            }

            // rootView must be the layout's LinearLayout root or this cast fails.
            return new ActivitySplashBinding((LinearLayout) rootView, splashAnim);
        }
        // getResourceName gives the full package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
