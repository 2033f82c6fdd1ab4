/*
 * Checks what the app reports to the test server. Device ids are posted to /ids once, and posted
 * again on the next launch only if the earlier post failed. Connecting posts an event with
 * backState 1. The paid event of a shown interstitial posts its price and logs one purchase
 * through AppEventsLogger. Whether the id upload is still pending is read from the default MMKV
 * under AdConfig.blockFlagKey.
 */
package com.drasano.marsproxy

import com.drasano.marsproxy.app.other.ReportsActivity
import com.facebook.appevents.AppEventsLogger
import com.tencent.mmkv.MMKV
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import unnamed.AdConfig

class ReportingTest : AppTest() {

    /**
     * decodeBool returns the given default, true, when the key was never written, so a fresh
     * install counts as pending.
     */
    private fun uploadPending() = MMKV.defaultMMKV().decodeBool(AdConfig.blockFlagKey, true)

    @Test
    fun deviceIdsAreUploadedOnceTheUploadSucceeds() {
        launch()
        waitFor("the upload") { server.requests("/ids").isNotEmpty() }
        // single() fails the test if more than one /ids request was made by this point.
        val ids = JSONObject(server.requests("/ids").single().body())
        assertEquals(MarsApp.deviceId, ids.getString("machineKey"))
        assertEquals("0123456789abcdef", ids.getString("teamType"))
        assertEquals("com.drasano.marsproxy", ids.getString("applianceId"))
        waitFor("the answer") { !uploadPending() }
        leaveApp()
        launch()
        advance(2000)
        // After a relaunch and 2000 ms, the count is still 1, so a finished upload is not
        // repeated.
        assertEquals(1, server.requests("/ids").size)
    }

    @Test
    fun aFailedUploadIsTriedAgainOnTheNextLaunch() {
        server.failPath("/ids", true)
        launch()
        waitFor("the upload") { server.requests("/ids").isNotEmpty() }
        advance(500)
        // The failed post must leave the flag set, since that flag is what makes the next launch
        // try again.
        assertEquals(true, uploadPending())
        leaveApp()
        server.failPath("/ids", false)
        launch()
        waitFor("the second upload") { server.requests("/ids").size == 2 && !uploadPending() }
        leaveApp()
        launch()
        advance(2000)
        assertEquals(2, server.requests("/ids").size)
    }

    @Test
    fun connectingPostsStatus1AndAPaidAdPostsItsPrice() {
        val home = openHome()
        val purchases = AppEventsLogger.getLoggedPurchases().size
        connect(home)
        waitFor("the connect event") { server.requests("/event").any { it.body().contains("\"backState\":\"1\"") } }
        advance(6000)
        follow(home, ReportsActivity::class.java)
        waitFor("the price") { server.requests("/price").isNotEmpty() }
        val price = server.requests("/price").single().query()
        assertEquals("127.0.0.2", price["siteIp"])
        assertEquals("interstitial", price["adFormat"])
        // The InterstitialAd used here pays 0 micros in USD, which arrives as tinyValue "0" and
        // stiff "USD".
        assertEquals("0", price["tinyValue"])
        assertEquals("USD", price["stiff"])
        // The count is compared with the one taken before connecting, because AppEventsLogger
        // keeps purchases in a static list that outlives each test.
        assertEquals(purchases + 1, AppEventsLogger.getLoggedPurchases().size)
    }
}
