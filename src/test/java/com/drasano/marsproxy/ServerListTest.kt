/*
 * Exercises the server list page. The three free nodes are listed with the current one coloured
 * apart. Picking a node stores its id in the connection_data MMKV and starts connecting; while
 * already connected, a pick or a speed test first asks through a dialog. The speed test shows N/A
 * for a host that cannot be pinged, and the sort button reverses the order. A test over 200 nodes
 * must end and leave no DownloadTask threads behind. rows lays the RecyclerView out by hand so
 * that its children exist to be read.
 */
package com.drasano.marsproxy

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drasano.marsproxy.app.main.HomeActivity
import com.drasano.marsproxy.app.selectproxy.SelectActivity
import com.drasano.marsproxy.bean.ServerBaseBean
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.AdConfig
import unnamed.CacheStore
import unnamed.ConnectState

class ServerListTest : AppTest() {

    private fun rows(select: SelectActivity): List<View> {
        val list = select.findViewById<RecyclerView>(R.id.recycler_view)
        // Measures and lays out the list at exactly 1080 by 1920; without this pass it has no
        // attached children and childCount is 0. Only rows that fit are bound, so rows gives the
        // visible ones, not the whole list.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun names(select: SelectActivity) = rows(select).map { it.findViewById<TextView>(R.id.sb).text.toString() }

    private fun openServers(home: HomeActivity, speedTest: Boolean = false): SelectActivity {
        // With the default speedTest of false, the page is opened from the server item rather than
        // the speed-test item.
        home.findViewById<View>(if (speedTest) R.id.speed_test_item else R.id.server_item).performClick()
        return follow(home, SelectActivity::class.java)
    }

    @Test
    fun listsFreeNodesWithTheChosenOneHighlightedAndPickingOneConnectsToIt() {
        val home = openHome()
        val select = openServers(home)
        waitFor("the list") { rows(select).size == 3 }
        assertEquals(listOf("United States - New York", "Germany - Frankfurt", "Japan - Tokyo"), names(select))
        // Row 0 holds the node already chosen and row 1 another one; their text colours must be rv
        // and bv respectively.
        val chosen = rows(select)[0].findViewById<TextView>(R.id.sb).currentTextColor
        val other = rows(select)[1].findViewById<TextView>(R.id.sb).currentTextColor
        assertEquals(app.getColor(R.color.rv), chosen)
        assertEquals(app.getColor(R.color.bv), other)

        rows(select)[1].performClick()
        assertTrue(select.isFinishing)
        // Row 1 is Frankfurt, so its id 1002 is saved, the page finishes and home shows the city
        // at once.
        assertEquals("1002", MMKV.mmkvWithID("connection_data").decodeString("id"))
        assertEquals("Germany - Frankfurt", home.findViewById<TextView>(R.id.city_view).text)
        assertEquals(ConnectState.CONNECTING, MarsApp.connectionState)
    }

    @Test
    fun pickingAnotherNodeWhileConnectedAsksBeforeSwitching() {
        val home = openHome()
        connect(home)
        advance(6000)
        val select = openServers(home)
        waitFor("the list") { rows(select).size == 3 }
        rows(select)[2].performClick()
        closeAdDialog()
        // The id is still 1001 after the click: while connected, the new node is stored only once
        // the dialog's sp button is clicked.
        assertEquals("1001", MMKV.mmkvWithID("connection_data").decodeString("id"))
        val dialog = dialogWith(R.id.sp)
        assertTrue(findText(dialog.window!!.decorView, app.getString(R.string.dialog_switch_server)) != null)
        dialog.findViewById<View>(R.id.sp).performClick()
        idle()
        assertEquals("1003", MMKV.mmkvWithID("connection_data").decodeString("id"))
        assertEquals("Japan - Tokyo", home.findViewById<TextView>(R.id.city_view).text)
        // Confirming also requests /vps/node with the new nodeId, and the state goes back to
        // CONNECTING.
        waitFor("the new node's config") { server.requests("/vps/node").any { it.query()["nodeId"] == "1003" } }
        assertEquals(ConnectState.CONNECTING, MarsApp.connectionState)
    }

    @Test
    fun speedTestPingsEachNodeAndSortsFastestFirst() {
        val home = openHome()
        // A host that would read as a ping option is refused and counts as unreachable.
        AdConfig.nodeInfoList[0].nodeIp = "-f"
        val select = openServers(home, speedTest = true)
        advance(1000)
        waitFor("the speed test") { select.findViewById<View>(R.id.loading_view).visibility == View.GONE && names(select).size == 3 }
        val delays = { rows(select).map { it.findViewById<TextView>(R.id.s6).text.toString() } }
        // Row 0, the refused host, must read N/A while every other row shows a whole number of
        // milliseconds.
        waitFor("the delays") { delays()[0] == "N/A" && delays().drop(1).all { it.matches(Regex("\\d+ms")) } }
        select.findViewById<View>(R.id.sort_button).performClick()
        // With N/A counted as slowest, one press puts New York last, and a second press reverses
        // the order so it comes first.
        assertEquals("United States - New York", names(select).last())
        select.findViewById<View>(R.id.sort_button).performClick()
        assertEquals("United States - New York", names(select)[0])
    }

    @Test
    fun aSpeedTestOfManyNodesEndsAndItsThreadsEndWithThePage() {
        val home = openHome()
        val node = AdConfig.nodeInfoList[0]
        // 200 nodes copying the first node's host and name, with ids "1" to "200", make a long
        // speed test.
        AdConfig.nodeInfoList = ArrayList((1..200).map { ServerBaseBean().apply { id = "$it"; nodeIp = node.nodeIp; enSimpleName = node.enSimpleName } })
        val select = openServers(home, speedTest = true)
        advance(1000)
        waitFor("the speed test") { select.findViewById<View>(R.id.loading_view).visibility == View.GONE }
        assertTrue(AdConfig.nodeInfoList.all { it.delay < 1000 })
        leaveApp()
        // Threads are matched by the DownloadTask name prefix; the wait fails if any of them
        // outlive the page.
        waitFor("the ping threads to end") { Thread.getAllStackTraces().keys.none { it.name.startsWith("DownloadTask") } }
    }

    @Test
    fun sortWithoutSpeedResultsTestsAndListsFastestFirst() {
        val home = openHome()
        AdConfig.nodeInfoList[0].nodeIp = "-f"
        connect(home)
        advance(6000)
        // Emptying both delay lists leaves no speed results, so pressing sort must ask through a
        // dialog and run a test before it sorts.
        AdConfig.jiedianListWithDelayDefault = ArrayList()
        AdConfig.jiedianListWithDelaySpeed = ArrayList()
        val select = openServers(home)
        select.findViewById<View>(R.id.sort_button).performClick()
        dialogWith(R.id.sp).findViewById<View>(R.id.sp).performClick()
        advance(1500)
        waitFor("the speed test") { select.findViewById<View>(R.id.loading_view).visibility == View.GONE && names(select).size == 3 }
        assertEquals("United States - New York", names(select).last())
    }

    @Test
    fun aFailedOrEmptyServerListEndsTheWaitWithAMessage() {
        server.failPath("/vps/list", true)
        var select = open(SelectActivity::class.java)
        waitFor("the list request") { select.findViewById<View>(R.id.list_progress).visibility == View.GONE }
        assertEquals(app.getString(R.string.jl), latestToast())
        leaveApp()
        // A cached answer with backState 200 but no node list must hide the progress at once, with
        // no waiting.
        CacheStore.get(app).put("cache_key_vps_config", "{\"backState\":200}", 3600)
        select = open(SelectActivity::class.java)
        assertEquals(View.GONE, select.findViewById<View>(R.id.list_progress).visibility)
    }

    @Test
    fun speedTestWhileConnectedAsksToDisconnectFirst() {
        val home = openHome()
        connect(home)
        advance(6000)
        val select = openServers(home, speedTest = true)
        advance(1000)
        val dialog = dialogWith(R.id.sp)
        assertTrue(findText(dialog.window!!.decorView, app.getString(R.string.dialog_disconnect_first)) != null)
        dialog.findViewById<View>(R.id.sp).performClick()
        idle()
        // Confirming disconnects first; the speed test then runs and ends once the speed list has
        // entries.
        assertEquals(ConnectState.DISCONNECTED, MarsApp.connectionState)
        advance(1500)
        waitFor("the speed test") { !AdConfig.jiedianListWithDelaySpeed.isEmpty() && select.findViewById<View>(R.id.loading_view).visibility == View.GONE }
    }
}
