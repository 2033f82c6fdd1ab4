/*
 * Holds typed references to the server-list layout's FrameLayout root and seven required child
 * views, among them the RecyclerView, a list progress bar, a loadingView FrameLayout and a cancel
 * button. inflate passes the inflated root to bind, which resolves each id in field order and
 * throws a NullPointerException naming the first missing one.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.drasano.marsproxy.R;

/**
 * View binding of R.layout.activity_select (the server list).
 */
public final class ActivitySelectBinding {

    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final TextView backButton;

    @NonNull
    public final TextView sortButton;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final ProgressBar listProgress;

    @NonNull
    public final TextView speedTestButton;

    @NonNull
    public final FrameLayout loadingView;

    @NonNull
    public final TextView cancelButton;

    /**
     * Private; bind calls it only once every view has been found.
     */
    private ActivitySelectBinding(@NonNull FrameLayout rootView,
            @NonNull TextView backButton,
            @NonNull TextView sortButton,
            @NonNull RecyclerView recyclerView,
            @NonNull ProgressBar listProgress,
            @NonNull TextView speedTestButton,
            @NonNull FrameLayout loadingView,
            @NonNull TextView cancelButton) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.sortButton = sortButton;
        this.recyclerView = recyclerView;
        this.listProgress = listProgress;
        this.speedTestButton = speedTestButton;
        this.loadingView = loadingView;
        this.cancelButton = cancelButton;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySelectBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no container layout params and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false, so a given parent only supplies layout params. Attaching
        // is done by addView below, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_select, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySelectBinding bind(@NonNull View rootView) {
        int id;
        // Each id is stored before its lookup, so on a break id names the first view not found.
        // For example, a layout lacking speed_test_button passes the first four lookups and
        // reports speed_test_button.
        missingId: {
            id = R.id.back_button;
            TextView backButton = rootView.findViewById(id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.sort_button;
            TextView sortButton = rootView.findViewById(id);
            if (sortButton == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.list_progress;
            ProgressBar listProgress = rootView.findViewById(id);
            if (listProgress == null) {
                break missingId;
            }

            id = R.id.speed_test_button;
            TextView speedTestButton = rootView.findViewById(id);
            if (speedTestButton == null) {
                break missingId;
            }

            // Here loading_view is a FrameLayout, while the feedback layout binds a ProgressBar
            // under the same id; each binding casts to its own layout's type.
            id = R.id.loading_view;
            FrameLayout loadingView = rootView.findViewById(id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.cancel_button;
            TextView cancelButton = rootView.findViewById(id);
            if (cancelButton == null) {
                break missingId;
            }

            // rootView must be the layout's FrameLayout root for this cast to succeed.
            return new ActivitySelectBinding((FrameLayout) rootView, backButton, sortButton,
                    recyclerView, listProgress, speedTestButton, loadingView, cancelButton);
        }
        // getResourceName gives the id's package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
