/*
 * Drives a full connection from Home against the test server and checks what follows from it. This
 * covers the node request, the VPN profile written, the traffic and time shown on Home, the
 * two-second disconnect, the auto-disconnect after the configured minutes, and the report page.
 * Each test opens Home and connects, granting the VPN consent. Timed steps are then reached by
 * moving the main-looper clock with advance. The tunnel runs in real time, so waitFor is used
 * wherever it must report back.
 */
package com.drasano.marsproxy

import android.os.Build
import android.view.View
import android.widget.TextView
import com.drasano.marsproxy.app.other.ReportsActivity
import com.drasano.marsproxy.app.widget.HomeInfoItemView
import com.tencent.mmkv.MMKV
import de.blinkt.openvpn.core.ProfileManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import unnamed.ConnectState

class ConnectTest : AppTest() {

    @Test
    fun connectFromHome() {
        val home = openHome()
        // Set before the tap, so the profile built for this connection carries the LAN option that
        // is checked further down.
        MMKV.mmkvWithID("vpn_settings").encode("allow_lan", true)
        home.findViewById<View>(R.id.connect_button).performClick()
        assertEquals(ConnectState.CONNECTING, MarsApp.connectionState)
        assertEquals(app.getString(R.string.jp), home.findViewById<TextView>(R.id.status_text).text)
        grantVpnConsent(home)
        waitFor("CONNECTED") { MarsApp.connectionState == ConnectState.CONNECTED }

        assertEquals("1001", server.requests("/vps/node").single().query()["nodeId"])
        val profile = ProfileManager.getInstance(app).getProfileByName(Build.MODEL)
        assertEquals("127.0.0.2", profile.mConnections[0].mServerName)
        assertTrue(profile.mAllowLocalLAN)
        assertEquals("srv-1001", MMKV.mmkvWithID("connection_data").decodeString("server_id"))

        val down = home.findViewById<HomeInfoItemView>(R.id.down_view)
        // The title view holds the number and the value view the unit; the small test traffic
        // keeps the unit at B/s.
        waitFor("a speed") { down.titleView.text != "0" }
        assertEquals("B/s", down.valueView.text)

        advance(3000)
        // The service counts its first second at once.
        assertEquals("00:04", home.findViewById<TextView>(R.id.time_view).text)
        advance(3000)
        // Six seconds into the connection, Home has started the report page. Opening it and
        // bringing Home back checks the status text Home shows on its return.
        follow(home, ReportsActivity::class.java)
        resume(home)
        assertEquals(app.getString(R.string.jq), home.findViewById<TextView>(R.id.status_text).text)
    }

    @Test
    fun disconnectFromHomeStopsAfterTwoSecondsAndOpensTheReport() {
        val home = openHome()
        connect(home)
        advance(6000)
        // Takes the report page Home started 6 s in off the queue, so the follow below sees only
        // the one the disconnect starts.
        shadowOf(home).nextStartedActivity
        home.findViewById<View>(R.id.connect_button).performClick()
        assertEquals(ConnectState.DISCONNECTING, MarsApp.connectionState)
        // At 1900 ms the state is still DISCONNECTING, and at 2100 ms it is DISCONNECTED, so the
        // stop falls between 1.9 s and 2.1 s after the tap.
        advance(1900)
        assertEquals(ConnectState.DISCONNECTING, MarsApp.connectionState)
        advance(200)
        assertEquals(ConnectState.DISCONNECTED, MarsApp.connectionState)
        follow(home, ReportsActivity::class.java)
        assertEquals(app.getString(R.string.jn), home.findViewById<TextView>(R.id.status_text).text)
    }

    @Test
    fun serviceCountsConnectedTimeAndHomeDisconnectsAtTheConfiguredMinutes() {
        val home = openHome()
        MMKV.mmkvWithID("vpn_settings").encode("auto_disconnect_time", 1)
        connect(home)
        // The timer counts its first second at once: the limit is reached 59 s after connecting.
        advance(58_000)
        assertEquals("00:59", unnamed.AdConfig.connectTime)
        assertEquals(ConnectState.CONNECTED, MarsApp.connectionState)
        advance(1000)
        assertEquals(ConnectState.DISCONNECTED, MarsApp.connectionState)
        // The state changes on the looper clock, but the /event request reaches the server later
        // in real time, so it is waited for.
        waitFor("the tunnel to stop") { server.requests("/event").isNotEmpty() }
    }

    @Test
    fun zeroMinutesNeverDisconnects() {
        val home = openHome()
        // Zero minutes sets no limit: 5 s in, the connection is still up.
        MMKV.mmkvWithID("vpn_settings").encode("auto_disconnect_time", 0)
        connect(home)
        advance(5000)
        assertEquals(ConnectState.CONNECTED, MarsApp.connectionState)
    }

    @Test
    fun reportPageShowsTheConnectionAndCloses() {
        val home = openHome()
        connect(home)
        advance(6000)
        val report = follow(home, ReportsActivity::class.java)
        // The report shows node 1001's city and server address.
        assertEquals("United States - New York", report.findViewById<TextView>(R.id.city_text).text)
        assertEquals("127.0.0.2", report.findViewById<TextView>(R.id.ip_text).text)
        val title = report.findViewById<TextView>(R.id.title_text)
        val before = title.text.toString()
        // The title differs after 2 s of clock, so the page refreshes it while open.
        advance(2000)
        assertNotEquals(before, title.text.toString())
        waitFor("speeds") { report.findViewById<TextView>(R.id.download_speed).text.endsWith("B/s") }
        // Any interstitial still showing over the report is closed first.
        closeAdDialog()
        report.findViewById<View>(R.id.close_button).performClick()
        assertTrue(report.isFinishing)
    }
}
