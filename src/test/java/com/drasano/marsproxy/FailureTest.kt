/*
 * Checks the ways a connection attempt fails: the node request failing, the tunnel never coming
 * up, a second tap while connecting, and no network. With hostRunsVpn off the VPN service is never
 * run, so the state stays CONNECTING until Home's timeouts fire on the looper clock. Each failure
 * leads either to the server list or to ErrorActivity with an extra_show_type. The connect_status
 * events sent to /event record how the attempt ended.
 */
package com.drasano.marsproxy

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import com.drasano.marsproxy.app.other.ErrorActivity
import com.drasano.marsproxy.app.selectproxy.SelectActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import unnamed.ConnectState

class FailureTest : AppTest() {

    /**
     * Parses each /event body as JSON and keeps only the connect_status events; the tests read
     * backState and failureCause from them.
     */
    private fun statusEvents() = server.requests("/event").map { org.json.JSONObject(it.body()) }
        .filter { it.getString("eventName") == "connect_status" }

    @Test
    fun failedNodeConfigOpensTheServerList() {
        val home = openHome()
        // Every /vps/node request now fails, so the tap ends in DISCONNECTED and Home opens the
        // server list.
        server.failPath("/vps/node", true)
        home.findViewById<View>(R.id.connect_button).performClick()
        waitFor("the node config to fail") { MarsApp.connectionState == ConnectState.DISCONNECTED }
        follow(home, SelectActivity::class.java)
    }

    @Test
    fun noConnectionWithinAMinuteShowsErrorPageType0() {
        hostRunsVpn = false
        val home = openHome()
        connectWithoutTunnel(home)
        // At 59 s the state is still CONNECTING. At 60 s the attempt times out, opening a type 0
        // page and sending an event with backState 3 and CONNECT_TIME_OUT.
        advance(59_000)
        assertEquals(ConnectState.CONNECTING, MarsApp.connectionState)
        advance(1000)
        val error = follow(home, ErrorActivity::class.java)
        assertEquals(0, error.intent.getIntExtra("extra_show_type", -1))
        assertEquals(ConnectState.DISCONNECTED, MarsApp.connectionState)
        waitFor("the timeout event") { statusEvents().any { it.getString("backState") == "3" } }
        assertEquals("CONNECT_TIME_OUT", statusEvents().single().getString("failureCause"))
    }

    @Test
    fun tapWhileConnectingHintsThenAfter40sShowsErrorPageType1() {
        hostRunsVpn = false
        val home = openHome()
        connectWithoutTunnel(home)
        advance(10_000)
        // A tap at 10 s only shows the hint view, which is gone 1.5 s later; the attempt goes on.
        home.findViewById<View>(R.id.connect_button).performClick()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.toast_view).visibility)
        advance(1500)
        assertEquals(View.GONE, home.findViewById<View>(R.id.toast_view).visibility)
        assertEquals(ConnectState.CONNECTING, MarsApp.connectionState)

        // With 41.5 s gone (10 + 1.5 + 30), a tap gives up instead, opening a type 1 page and
        // sending an event with backState 2.
        advance(30_000)
        home.findViewById<View>(R.id.connect_button).performClick()
        val error = follow(home, ErrorActivity::class.java)
        assertEquals(1, error.intent.getIntExtra("extra_show_type", -1))
        assertEquals(app.getString(R.string.ac), error.findViewById<android.widget.TextView>(R.id.title_text).text)
        waitFor("the cancel event") { statusEvents().any { it.getString("backState") == "2" } }
    }

    @Test
    fun noNetworkShowsErrorPageType2WhoseButtonsRetryOrChooseAServer() {
        val home = openHome()
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // The current network is saved first so it can be put back; with no active network, the
        // tap goes straight to the type 2 page.
        val network = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        home.findViewById<View>(R.id.connect_button).performClick()
        var error = follow(home, ErrorActivity::class.java)
        assertEquals(2, error.intent.getIntExtra("extra_show_type", -1))
        assertEquals(ConnectState.DISCONNECTED, MarsApp.connectionState)

        connectivity.setActiveNetworkInfo(network)
        // report_button retries: with the network back, it closes the page and the state becomes
        // CONNECTING again.
        error.findViewById<View>(R.id.report_button).performClick()
        assertTrue(error.isFinishing)
        assertEquals(ConnectState.CONNECTING, MarsApp.connectionState)

        // A fresh error page is opened directly; its select_button opens the server list and
        // closes the page.
        error = open(ErrorActivity::class.java)
        error.findViewById<View>(R.id.select_button).performClick()
        follow(error, SelectActivity::class.java)
        assertTrue(error.isFinishing)
    }

    /**
     * Taps connect, grants consent, then waits in real time until the node request has reached the
     * server.
     */
    private fun connectWithoutTunnel(home: com.drasano.marsproxy.app.main.HomeActivity) {
        home.findViewById<View>(R.id.connect_button).performClick()
        grantVpnConsent(home)
        waitFor("the VPN start") { server.requests("/vps/node").isNotEmpty() }
    }
}
