/*
 * Drives navigation from the home screen. The about page shows version V2.0.0, and its privacy
 * button opens a web page that loads the privacy URL and closes on back. The drawer opens from the
 * menu button and closes from its close item. Each drawer item must then give the expected intent,
 * toast or target page. Back must be pressed twice within a short window to leave home. The
 * helpers drawFrames and tap let emulated time pass so that animations and started activities can
 * be inspected.
 */
package com.drasano.marsproxy

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.drasano.marsproxy.app.main.HomeActivity
import com.drasano.marsproxy.app.other.AboutActivity
import com.drasano.marsproxy.app.other.FeedBackActivity
import com.drasano.marsproxy.app.other.SettingsActivity
import com.drasano.marsproxy.app.other.WebActivity
import com.drasano.marsproxy.app.selectproxy.SelectActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PagesTest : AppTest() {

    /** The drawer slides as it is drawn: draw the screen frame by frame, as the display would. */
    private fun drawFrames(view: View) {
        // The bitmap matches the decor view's size, so the view must already be laid out: a width
        // or height of 0 makes createBitmap throw.
        val canvas = Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888))
        // 60 draws with 16 ms between them let about 960 ms pass, one frame per 16 ms as at 60
        // frames a second.
        repeat(60) {
            view.draw(canvas)
            advance(16)
        }
    }

    /**
     * Clicks an item, lets 200 ms pass, then takes the next intent Robolectric recorded for home
     * off its list, so each tap reads only what its own click started.
     */
    private fun tap(home: HomeActivity, item: Int): Intent {
        home.findViewById<View>(item).performClick()
        advance(200)
        return shadowOf(home).nextStartedActivity
    }

    @Test
    fun aboutShowsTheVersionAndItsPrivacyLinkOpensTheWebPage() {
        val home = openHome()
        home.findViewById<View>(R.id.about_item).performClick()
        val about = follow(home, AboutActivity::class.java)
        assertEquals("V2.0.0", about.findViewById<TextView>(R.id.version_text).text)
        about.findViewById<View>(R.id.privacy_button).performClick()
        val web = follow(about, WebActivity::class.java)
        // The WebView is taken as the container's first child rather than by id; the cast fails if
        // any other view sits at index 0.
        val page = web.findViewById<FrameLayout>(R.id.container).getChildAt(0) as WebView
        assertEquals("https://app.proxy-service.example/PrivacyPolicy.html", shadowOf(page).lastLoadedUrl)
        web.findViewById<View>(R.id.back_button).performClick()
        assertTrue(web.isFinishing)
    }

    @Test
    fun drawerItemsReachTheirPages() {
        val home = openHome()
        val drawer = home.findViewById<DrawerLayout>(R.id.drawer)
        val panel = home.findViewById<View>(R.id.nav_host)
        home.findViewById<View>(R.id.menu_button).performClick()
        drawFrames(home.window.decorView)
        assertTrue(drawer.isDrawerOpen(panel))
        home.findViewById<View>(R.id.close_item).performClick()
        advance(100)
        drawFrames(home.window.decorView)
        // Opening is checked with isDrawerOpen but closing with isDrawerVisible, which stays true
        // while any part of the panel is still on screen, so the closing slide must have ended.
        assertFalse(drawer.isDrawerVisible(panel))

        // The rate item opens the Play Store market scheme with this app's package as the id.
        assertEquals("market://details?id=com.drasano.marsproxy", tap(home, R.id.rate_item).dataString)
        val share = tap(home, R.id.share_item)
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        @Suppress("DEPRECATION")
        val sent = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(app.getString(R.string.k4), sent.getStringExtra(Intent.EXTRA_TEXT))
        home.findViewById<View>(R.id.tip_item).performClick()
        assertEquals(app.getString(R.string.jz), latestToast())
        // The drawer's privacy and help items pass their page in the intent_url extra, on a
        // different host from the one the about page's privacy button loads.
        assertEquals("https://app.vpnapp.example/PrivacyPolicy.html", tap(home, R.id.privacy_item).getStringExtra("intent_url"))
        assertEquals("https://app.vpnapp.example/Help.html", tap(home, R.id.help_item).getStringExtra("intent_url"))
        assertEquals(FeedBackActivity::class.java.name, tap(home, R.id.feedback_item).component?.className)
        assertEquals(SettingsActivity::class.java.name, tap(home, R.id.settings_item).component?.className)
        assertEquals(AboutActivity::class.java.name, tap(home, R.id.about_item).component?.className)
        assertEquals(SelectActivity::class.java.name, tap(home, R.id.server_item).component?.className)
        // The speed-test item is checked only through its run_speed_test extra, not through its
        // target page.
        assertTrue(tap(home, R.id.speed_test_item).getBooleanExtra("run_speed_test", false))
    }

    @Test
    fun backOnceShowsTheHintAndTwiceWithinTwoAndAHalfSecondsLeavesHome() {
        val home = openHome()
        home.onBackPressed()
        assertEquals("Click twice to exit the app!", latestToast())
        assertFalse(home.isFinishing)
        // 2600 ms is past the 2.5 s window, so the next press counts as a first press again and
        // home stays open.
        advance(2600)
        home.onBackPressed()
        assertFalse(home.isFinishing)
        // 1000 ms falls inside the window opened by the previous press, so this press finishes
        // home.
        advance(1000)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }
}
