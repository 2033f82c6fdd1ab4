/*
 * Binds the views of the home layout into final fields so callers can reach them without their own
 * lookups. The inflate overloads build the layout and hand the root to bind, which finds each
 * required view by id in a fixed order. The first view it cannot find stops binding with a
 * NullPointerException that names that view's id. The native ad block and the menu are bound by
 * their own binding classes, called from bind after every direct view here has been found.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.drasano.marsproxy.R;
import com.drasano.marsproxy.app.widget.HomeInfoItemView;

/**
 * View binding of R.layout.home: the drawer (root) with the main page, and the menu in {@link #content}.
 */
public final class HomeBinding {

    /**
     * Holds the same DrawerLayout object as drawer, because bind casts the one root view for both.
     */
    @NonNull
    public final DrawerLayout rootView;

    @NonNull
    public final DrawerLayout drawer;

    @NonNull
    public final TextView menuButton;

    @NonNull
    public final TextView localsButton;

    @NonNull
    public final ImageView statusImage;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final LottieAnimationView animView;

    @NonNull
    public final LottieAnimationView connectView;

    @NonNull
    public final TextView timeView;

    @NonNull
    public final HomeInfoItemView delayView;

    @NonNull
    public final HomeInfoItemView downView;

    @NonNull
    public final HomeInfoItemView upView;

    @NonNull
    public final TextView toastView;

    @NonNull
    public final TextView connectButton;

    @NonNull
    public final FrameLayout adContainer;

    @NonNull
    public final View loadingView;

    /**
     * Built from the view found under native_ad_layout, passed to NativeAdLayoutBinding.bind.
     */
    @NonNull
    public final NativeAdLayoutBinding nativeAdLayout;

    /**
     * Bound against the whole root rather than a child view, so its lookups can reach views
     * anywhere in the home tree.
     */
    @NonNull
    public final HomeContentBinding content;

    /**
     * Private, so instances come only from bind, which has already checked every argument for
     * null.
     */
    private HomeBinding(@NonNull DrawerLayout rootView,
            @NonNull DrawerLayout drawer,
            @NonNull TextView menuButton,
            @NonNull TextView localsButton,
            @NonNull ImageView statusImage,
            @NonNull TextView statusText,
            @NonNull LottieAnimationView animView,
            @NonNull LottieAnimationView connectView,
            @NonNull TextView timeView,
            @NonNull HomeInfoItemView delayView,
            @NonNull HomeInfoItemView downView,
            @NonNull HomeInfoItemView upView,
            @NonNull TextView toastView,
            @NonNull TextView connectButton,
            @NonNull FrameLayout adContainer,
            @NonNull View loadingView,
            @NonNull NativeAdLayoutBinding nativeAdLayout,
            @NonNull HomeContentBinding content) {
        this.rootView = rootView;
        this.drawer = drawer;
        this.menuButton = menuButton;
        this.localsButton = localsButton;
        this.statusImage = statusImage;
        this.statusText = statusText;
        this.animView = animView;
        this.connectView = connectView;
        this.timeView = timeView;
        this.delayView = delayView;
        this.downView = downView;
        this.upView = upView;
        this.toastView = toastView;
        this.connectButton = connectButton;
        this.adContainer = adContainer;
        this.loadingView = loadingView;
        this.nativeAdLayout = nativeAdLayout;
        this.content = content;
    }

    /**
     * The drawer is the top of the inflated tree and the view to place on screen.
     */
    @NonNull
    public DrawerLayout getRoot() {
        return rootView;
    }

    /**
     * Equivalent to inflate(inflater, null, false): the result is attached to nothing.
     */
    @NonNull
    public static HomeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater always gets false so that root is the layout's own top view and not the
        // parent. Attaching is done by hand below, and a true flag with a null parent fails in
        // addView.
        View root = inflater.inflate(R.layout.home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HomeBinding bind(@NonNull View rootView) {
        // Set before each lookup, so after a break it still holds the id of the view that was not
        // found.
        int id;
        missingId: {
            // A root that is not a DrawerLayout fails here with a ClassCastException, not with the
            // missing-id message below.
            DrawerLayout drawer = (DrawerLayout) rootView;

            id = R.id.menu_button;
            TextView menuButton = rootView.findViewById(id);
            if (menuButton == null) {
                break missingId;
            }

            id = R.id.locals_button;
            TextView localsButton = rootView.findViewById(id);
            if (localsButton == null) {
                break missingId;
            }

            id = R.id.status_image;
            ImageView statusImage = rootView.findViewById(id);
            if (statusImage == null) {
                break missingId;
            }

            id = R.id.status_text;
            TextView statusText = rootView.findViewById(id);
            if (statusText == null) {
                break missingId;
            }

            id = R.id.anim_view;
            LottieAnimationView animView = rootView.findViewById(id);
            if (animView == null) {
                break missingId;
            }

            id = R.id.connect_view;
            LottieAnimationView connectView = rootView.findViewById(id);
            if (connectView == null) {
                break missingId;
            }

            id = R.id.time_view;
            TextView timeView = rootView.findViewById(id);
            if (timeView == null) {
                break missingId;
            }

            id = R.id.delay_view;
            HomeInfoItemView delayView = rootView.findViewById(id);
            if (delayView == null) {
                break missingId;
            }

            id = R.id.down_view;
            HomeInfoItemView downView = rootView.findViewById(id);
            if (downView == null) {
                break missingId;
            }

            id = R.id.up_view;
            HomeInfoItemView upView = rootView.findViewById(id);
            if (upView == null) {
                break missingId;
            }

            id = R.id.toast_view;
            TextView toastView = rootView.findViewById(id);
            if (toastView == null) {
                break missingId;
            }

            id = R.id.connect_button;
            TextView connectButton = rootView.findViewById(id);
            if (connectButton == null) {
                break missingId;
            }

            id = R.id.ad_container;
            FrameLayout adContainer = rootView.findViewById(id);
            if (adContainer == null) {
                break missingId;
            }

            id = R.id.loading_view;
            View loadingView = rootView.findViewById(id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.native_ad_layout;
            // Looked up as a plain View, because only its child views are needed, and those are
            // bound by NativeAdLayoutBinding.
            View nativeAdLayoutView = rootView.findViewById(id);
            if (nativeAdLayoutView == null) {
                break missingId;
            }
            NativeAdLayoutBinding nativeAdLayout = NativeAdLayoutBinding.bind(nativeAdLayoutView);

            // Any view missing from the menu or card makes HomeContentBinding.bind throw with its
            // own id, before this constructor runs.
            HomeContentBinding content = HomeContentBinding.bind(rootView);

            return new HomeBinding((DrawerLayout) rootView, drawer, menuButton, localsButton,
                    statusImage, statusText, animView, connectView, timeView, delayView, downView,
                    upView, toastView, connectButton, adContainer, loadingView, nativeAdLayout,
                    content);
        }
        // Reached only through a break, so id names the first missing view in lookup order, for
        // example menu_button when that view is missing. getResourceName turns it into the full
        // resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
