/*
 * Checks how the app treats the test server's config and server-list answers across relaunches.
 * Each test opens Home once, then moves the main-looper clock and calls startAgain to act out a
 * new launch. It then counts the requests the server logged and reads what the app stored.
 */
package com.drasano.marsproxy

import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Test
import unnamed.AdConfig

class BackendTest : AppTest() {

    /**
     * Closes every screen and empties the in-memory list, so the new launch must fill nodeInfoList
     * again, from its stored copy or from the server; waitFor blocks until that happens.
     */
    private fun startAgain() {
        leaveApp()
        // A new process starts with no server list in memory.
        AdConfig.nodeInfoList = ArrayList()
        launch()
        waitFor("the server list") { AdConfig.nodeInfoList.isNotEmpty() }
    }

    @Test
    fun answersAreUsedFromTheCacheWithinTheirHour() {
        openHome()
        startAgain()
        assertEquals(1, server.requests("/vps/list").size)
        assertEquals(1, server.requests("/app/config").size)
        // 3,600,000 ms is one hour of looper clock, and after it the next launch asks the server
        // again.
        advance(3_600_000)
        startAgain()
        assertEquals(2, server.requests("/vps/list").size)
        assertEquals(2, server.requests("/app/config").size)
    }

    @Test
    fun aFailedRequestFallsBackToTheLastGoodCopy() {
        openHome()
        advance(3_600_000)
        server.failPath("/vps/list", true)
        startAgain()
        assertEquals(2, server.requests("/vps/list").size)
        // The second /vps/list request failed, yet four nodes are loaded: the list from the
        // earlier good answer.
        assertEquals(4, AdConfig.nodeInfoList.size)
    }

    @Test
    fun theChosenNodeStaysChosenWhileListedElseTheFirstIsTaken() {
        val connection = MMKV.mmkvWithID("connection_data")
        openHome()
        connection.encode("id", "1003")
        advance(3_600_000)
        startAgain()
        assertEquals("1003", connection.decodeString("id"))
        assertEquals("Japan - Tokyo", connection.decodeString("city"))
        // 9999 is not in the list, so the stored choice moves to the first node, 1001, along with
        // its server_ip.
        connection.encode("id", "9999")
        advance(3_600_000)
        startAgain()
        assertEquals("1001", connection.decodeString("id"))
        assertEquals("127.0.0.2", connection.decodeString("server_ip"))
    }
}
