/*
 * Holds typed references to the settings layout's LinearLayout root, its back button and four
 * required SwitchCompat toggles (LAN, push, auto connect, auto retry). inflate passes the inflated
 * root to bind, which looks up each id in field order and throws, naming the first one absent.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.drasano.marsproxy.R;

/**
 * View binding of R.layout.activity_settings.
 */
public final class ActivitySettingsBinding {

    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView backButton;

    @NonNull
    public final SwitchCompat allowLanSwitch;

    @NonNull
    public final SwitchCompat allowPushSwitch;

    @NonNull
    public final SwitchCompat autoConnectSwitch;

    @NonNull
    public final SwitchCompat autoRetrySwitch;

    /**
     * Only bind constructs this, once all five child views are non-null.
     */
    private ActivitySettingsBinding(@NonNull LinearLayout rootView,
            @NonNull TextView backButton,
            @NonNull SwitchCompat allowLanSwitch,
            @NonNull SwitchCompat allowPushSwitch,
            @NonNull SwitchCompat autoConnectSwitch,
            @NonNull SwitchCompat autoRetrySwitch) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.allowLanSwitch = allowLanSwitch;
        this.allowPushSwitch = allowPushSwitch;
        this.autoConnectSwitch = autoConnectSwitch;
        this.autoRetrySwitch = autoRetrySwitch;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root stays detached and gets no container layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false, so a given parent only supplies layout params. Attaching
        // is done by addView below, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySettingsBinding bind(@NonNull View rootView) {
        int id;
        // id is assigned before each lookup, so a break leaves the missing view's id in it. For
        // example, with auto_connect_switch absent, the three earlier lookups pass and that id is
        // reported.
        missingId: {
            id = R.id.back_button;
            TextView backButton = rootView.findViewById(id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.allow_lan_switch;
            // Each switch id must resolve to a SwitchCompat; a view of another class here fails
            // the cast at assignment.
            SwitchCompat allowLanSwitch = rootView.findViewById(id);
            if (allowLanSwitch == null) {
                break missingId;
            }

            id = R.id.allow_push_switch;
            SwitchCompat allowPushSwitch = rootView.findViewById(id);
            if (allowPushSwitch == null) {
                break missingId;
            }

            id = R.id.auto_connect_switch;
            SwitchCompat autoConnectSwitch = rootView.findViewById(id);
            if (autoConnectSwitch == null) {
                break missingId;
            }

            id = R.id.auto_retry_switch;
            SwitchCompat autoRetrySwitch = rootView.findViewById(id);
            if (autoRetrySwitch == null) {
                break missingId;
            }

            // rootView must be the layout's LinearLayout root or this cast fails.
            return new ActivitySettingsBinding((LinearLayout) rootView, backButton, allowLanSwitch,
                    allowPushSwitch, autoConnectSwitch, autoRetrySwitch);
        }
        // getResourceName expands the id into its full name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
