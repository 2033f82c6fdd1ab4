/*
 * Checks that the four settings switches start off and stay as toggled after leaving and reopening
 * the app. Turning one back off must persist as well. With auto-connect on, the next launch goes
 * from the splash screen through the ad page to home, and then connects on its own.
 */
package com.drasano.marsproxy

import androidx.appcompat.widget.SwitchCompat
import com.drasano.marsproxy.app.main.HomeAdActivity
import com.drasano.marsproxy.app.other.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import unnamed.ConnectState

class SettingsTest : AppTest() {

    private val switches = listOf(R.id.allow_lan_switch, R.id.allow_push_switch, R.id.auto_connect_switch, R.id.auto_retry_switch)

    /**
     * States are read in the order of switches, so the third value is always auto-connect.
     */
    private fun states(settings: SettingsActivity) = switches.map { settings.findViewById<SwitchCompat>(it).isChecked }

    @Test
    fun theFourSwitchesPersistAcrossReopening() {
        openHome()
        var settings = open(SettingsActivity::class.java)
        assertEquals(listOf(false, false, false, false), states(settings))
        switches.forEach { settings.findViewById<SwitchCompat>(it).performClick() }
        leaveApp()
        // With auto-connect on, a new launch that reaches Home connects by itself 2 s later.
        val splash = launch().also { advance(3000) }
        closeAdDialog(follow(splash, HomeAdActivity::class.java))
        // 1900 ms still finds the app disconnected and 2100 ms finds it connecting, so the delay
        // after the ad dialog closes lies between 1.9 and 2.1 s.
        advance(1900)
        assertEquals(ConnectState.DISCONNECTED, MarsApp.connectionState)
        advance(200)
        assertEquals(ConnectState.CONNECTING, MarsApp.connectionState)
        leaveApp()
        settings = open(SettingsActivity::class.java)
        assertEquals(listOf(true, true, true, true), states(settings))
        settings.findViewById<SwitchCompat>(R.id.auto_connect_switch).performClick()
        leaveApp()
        // Only auto_connect_switch, third in switches, was clicked again, so only the third state
        // turns false.
        assertEquals(listOf(true, true, false, true), states(open(SettingsActivity::class.java)))
    }
}
