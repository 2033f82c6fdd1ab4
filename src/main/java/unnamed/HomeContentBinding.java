/*
 * Binds the menu items and the server card into final fields, looking each view up by id under
 * whatever root it is given. Lookups run in a fixed order, and the first one that returns null
 * stops binding with a NullPointerException naming that id. HomeBinding.bind calls this with the
 * whole drawer tree, so views from both the menu and the main page can be found. The result holds
 * only references, and getRoot returns the tree that was searched.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drasano.marsproxy.R;

/**
 * The menu of R.layout.home (nav_host, the drawer's second child, and its items) and the chosen
 * server's card on the main page. The card lies outside the menu, so {@link #bind} looks the
 * views up in the whole home tree; this binding has no layout of its own to inflate.
 */
public final class HomeContentBinding {

    /** The home tree these views were looked up in. */
    @NonNull
    public final View rootView;

    @NonNull
    public final LinearLayout navHost;

    @NonNull
    public final TextView closeItem;

    @NonNull
    public final TextView speedTestItem;

    @NonNull
    public final TextView feedbackItem;

    @NonNull
    public final TextView rateItem;

    @NonNull
    public final TextView shareItem;

    @NonNull
    public final TextView privacyItem;

    @NonNull
    public final TextView helpItem;

    @NonNull
    public final TextView aboutItem;

    @NonNull
    public final TextView settingsItem;

    @NonNull
    public final TextView tipItem;

    /**
     * The card's container, found by server_item. The two fields after it are looked up
     * separately, not as children of this view.
     */
    @NonNull
    public final LinearLayout serverItem;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final TextView cityView;

    /**
     * Private, so instances come only from bind after every view has been found.
     */
    private HomeContentBinding(@NonNull View rootView,
            @NonNull LinearLayout navHost,
            @NonNull TextView closeItem,
            @NonNull TextView speedTestItem,
            @NonNull TextView feedbackItem,
            @NonNull TextView rateItem,
            @NonNull TextView shareItem,
            @NonNull TextView privacyItem,
            @NonNull TextView helpItem,
            @NonNull TextView aboutItem,
            @NonNull TextView settingsItem,
            @NonNull TextView tipItem,
            @NonNull LinearLayout serverItem,
            @NonNull ImageView imageView,
            @NonNull TextView cityView) {
        this.rootView = rootView;
        this.navHost = navHost;
        this.closeItem = closeItem;
        this.speedTestItem = speedTestItem;
        this.feedbackItem = feedbackItem;
        this.rateItem = rateItem;
        this.shareItem = shareItem;
        this.privacyItem = privacyItem;
        this.helpItem = helpItem;
        this.aboutItem = aboutItem;
        this.settingsItem = settingsItem;
        this.tipItem = tipItem;
        this.serverItem = serverItem;
        this.imageView = imageView;
        this.cityView = cityView;
    }

    /**
     * This is the tree passed to bind, which under HomeBinding is the drawer and not navHost.
     */
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * The root must contain every id checked below, and views may sit at any depth, since
     * findViewById searches the whole subtree. When several are missing, only the first in this
     * order is reported.
     */
    @NonNull
    public static HomeContentBinding bind(@NonNull View rootView) {
        // Updated before each lookup so that the error after the block names the view that failed.
        int id;
        missingId: {
            id = R.id.nav_host;
            LinearLayout navHost = rootView.findViewById(id);
            if (navHost == null) {
                break missingId;
            }

            id = R.id.close_item;
            TextView closeItem = rootView.findViewById(id);
            if (closeItem == null) {
                break missingId;
            }

            id = R.id.speed_test_item;
            TextView speedTestItem = rootView.findViewById(id);
            if (speedTestItem == null) {
                break missingId;
            }

            id = R.id.feedback_item;
            TextView feedbackItem = rootView.findViewById(id);
            if (feedbackItem == null) {
                break missingId;
            }

            id = R.id.rate_item;
            TextView rateItem = rootView.findViewById(id);
            if (rateItem == null) {
                break missingId;
            }

            id = R.id.share_item;
            TextView shareItem = rootView.findViewById(id);
            if (shareItem == null) {
                break missingId;
            }

            id = R.id.privacy_item;
            TextView privacyItem = rootView.findViewById(id);
            if (privacyItem == null) {
                break missingId;
            }

            id = R.id.help_item;
            TextView helpItem = rootView.findViewById(id);
            if (helpItem == null) {
                break missingId;
            }

            id = R.id.about_item;
            TextView aboutItem = rootView.findViewById(id);
            if (aboutItem == null) {
                break missingId;
            }

            id = R.id.settings_item;
            TextView settingsItem = rootView.findViewById(id);
            if (settingsItem == null) {
                break missingId;
            }

            id = R.id.tip_item;
            TextView tipItem = rootView.findViewById(id);
            if (tipItem == null) {
                break missingId;
            }

            id = R.id.server_item;
            LinearLayout serverItem = rootView.findViewById(id);
            if (serverItem == null) {
                break missingId;
            }

            id = R.id.image_view;
            ImageView imageView = rootView.findViewById(id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.city_view;
            TextView cityView = rootView.findViewById(id);
            if (cityView == null) {
                break missingId;
            }

            // Reached only when all fourteen lookups returned a view.
            return new HomeContentBinding(rootView, navHost, closeItem, speedTestItem, feedbackItem,
                    rateItem, shareItem, privacyItem, helpItem, aboutItem, settingsItem, tipItem,
                    serverItem, imageView, cityView);
        }
        // Reached only through a break. getResourceName gives the full name of the missing id for
        // the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
