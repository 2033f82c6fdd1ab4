/*
 * Robolectric tests of the ad flows, built on AppTest's helpers for the app and its test server.
 * They drive the app through the splash, privacy, home, report and error pages. They check
 * interstitial dialogs, native ad views, ad events recorded through AdEventManager and event
 * requests the server receives. Tests edit entries of AdConfig.adsInfoList in place to switch
 * positions off, cap shows or break an ad unit.
 */
package com.drasano.marsproxy

import android.view.View
import com.drasano.marsproxy.app.main.HomeAdActivity
import com.drasano.marsproxy.app.other.ErrorActivity
import com.drasano.marsproxy.app.other.LocalsActivity
import com.drasano.marsproxy.app.other.ReportsActivity
import com.drasano.marsproxy.app.splash.PrivacyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import unnamed.AdCacheStore
import unnamed.AdConfig
import unnamed.AdConfig.AdPosition
import unnamed.AdConfig.AdState
import unnamed.AdEventManager
import unnamed.AdEventManager.Listener.Event
import unnamed.AdStateController

class AdsTest : AppTest() {

    private val events = ArrayList<String>()
    private val recorder = object : AdEventManager.Listener {
        override fun onAdEvent(state: Event, position: AdPosition, marsCachePst: AdState, type: AdConfig.AdType) {
            // Each event is recorded as "STATE POSITION", e.g. "SHOWED SPLASHADCOLD", the form the
            // assertions match.
            events.add("$state $position")
        }
    }

    /**
     * An interstitial counts as on screen when a shown dialog is still showing and its window
     * holds a view with the text "Close".
     */
    private fun interstitialOnScreen() = ShadowDialog.getShownDialogs()
        .any { it.isShowing && findText(it.window!!.decorView, "Close") != null }

    private fun switchOff(position: AdPosition) {
        // first throws NoSuchElementException when the config has no entry for the position.
        AdConfig.adsInfoList.first { it.adsPosition == position.value }.showStatus = 0
    }

    private fun homeFromFirstLaunch(beforeHome: () -> Unit = {}): HomeAdActivity {
        val splash = launch()
        waitFor("the ads config") { AdConfig.adsInfoList.isNotEmpty() }
        // The hook runs after the config arrives but before the privacy page is agreed to, so its
        // changes are in place when Home opens.
        beforeHome()
        advance(1000)
        follow(splash, PrivacyActivity::class.java).findViewById<View>(R.id.agree_button).performClick()
        advance(3000)
        return follow(splash, HomeAdActivity::class.java)
    }

    @Test
    fun configArrivalPreloadsAndTheSplashInterstitialShowsOnHome() {
        val states = ArrayList<AdStateController.Result.Status>()
        AdStateController.register { states.add(it) }
        AdEventManager.register(recorder)
        homeFromFirstLaunch()
        // SUCCESS must come before FINISH, and the config must hold eight entries.
        assertEquals(listOf(AdStateController.Result.Status.SUCCESS, AdStateController.Result.Status.FINISH), states)
        assertEquals(8, AdConfig.adsInfoList.size)
        assertTrue(AdCacheStore.getHolder(AdState.YIANSHENG_OFF)!!.marsNativeAd!!.isFinish)
        assertTrue(interstitialOnScreen())
        assertTrue(events.containsAll(listOf("LOADED NULL", "SHOWED SPLASHADCOLD")))
        assertTrue(server.requests("/event").any { it.body().contains("\"ad_load\"") })

        (findText(ShadowDialog.getLatestDialog().window!!.decorView, "Ad")!!.parent as View).performClick()
        closeAdDialog()
        assertTrue(events.containsAll(listOf("CLICK SPLASHADCOLD", "CLOSE SPLASHADCOLD")))
    }

    @Test
    fun aSwitchedOffPositionShowsNothing() {
        homeFromFirstLaunch { switchOff(AdPosition.SPLASHADCOLD) }
        assertFalse(interstitialOnScreen())
    }

    @Test
    fun aPositionStopsOnceItsShowLimitIsReached() {
        val home = openHome()
        advance(2000)
        // With a limit of 1, the first return from Locals shows the back interstitial, and the
        // second, 2 s later, shows none.
        AdConfig.adsInfoList.first { it.adsPosition == AdPosition.BACKAD.value }.maxShowNum = 1
        home.findViewById<View>(R.id.locals_button).performClick()
        follow(home, LocalsActivity::class.java).onBackPressed()
        assertTrue(interstitialOnScreen())
        closeAdDialog()
        advance(2000)
        home.findViewById<View>(R.id.locals_button).performClick()
        follow(home, LocalsActivity::class.java).onBackPressed()
        assertFalse(interstitialOnScreen())
    }

    @Test
    fun homeBannerShowsWhenOnAndItsContainerHidesWhenOff() {
        val home = openHome()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ad_container).visibility)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.native_ad_layout).visibility)
        switchOff(AdPosition.MAINBANNERAD)
        resume(home)
        assertEquals(View.GONE, home.findViewById<View>(R.id.ad_container).visibility)
    }

    @Test
    fun connectInterstitialShowsOnTheReportPageThenItsNativeAdReplacesThePlaceholder() {
        val home = openHome()
        connect(home)
        advance(6000)
        val report = follow(home, ReportsActivity::class.java)
        assertTrue(interstitialOnScreen())
        closeAdDialog(report)
        assertEquals(View.VISIBLE, report.findViewById<View>(R.id.native_ad_template).visibility)
        assertEquals(View.GONE, report.findViewById<View>(R.id.placeholder_view).visibility)
    }

    @Test
    fun errorPageKeepsThePlaceholderWhileTheNativeAdFailsThenShowsItOnceLoaded() {
        val home = openHome()
        AdEventManager.register(recorder)
        // The slot is emptied and the banner entry gets an ID that cannot load, so the error
        // page's load fails instead of using a cached ad.
        AdCacheStore.remove(AdState.YIANSHENG_OFF)
        val entry = AdConfig.adsInfoList.first { it.adsPosition == AdPosition.MAINBANNERAD.value }
        val unit = entry.adsId
        entry.adsId = "no-such-unit"
        val error = open(ErrorActivity::class.java)
        advance(1200)
        val container = error.findViewById<android.view.ViewGroup>(R.id.ad_container)
        // On failure the test expects the placeholder text in ad_container, the template hidden, a
        // FAILED event and an ad_load_failed report to the server.
        assertNotNull(findText(container, app.getString(R.string.ad_placeholder)))
        assertEquals(View.GONE, error.findViewById<View>(R.id.native_ad_template).visibility)
        assertTrue(events.contains("FAILED CONNECTREPORTAD"))
        waitFor("the failure event") { server.requests("/event").any { it.body().contains("ad_load_failed") } }

        // After the real unit is restored, a visit to Locals and a resume of Home are expected to
        // load the ad, which the open error page then shows in place of its container.
        entry.adsId = unit
        home.findViewById<View>(R.id.locals_button).performClick()
        resume(home)
        assertEquals(View.VISIBLE, error.findViewById<View>(R.id.native_ad_template).visibility)
        assertEquals(View.GONE, container.visibility)
    }
}
