/*
 * Follows the app's first start from the launcher. The splash fetches the configs and opens the
 * privacy page, and agreeing leads on to Home. Disagreeing closes both screens. A second launch
 * goes straight to Home. With notifications off, a dialog halts start-up before any config
 * request. On the looper clock, the privacy page is started 1 s in and Home 3 s after agreeing.
 */
package com.drasano.marsproxy

import android.app.NotificationManager
import android.os.Process
import android.view.View
import com.drasano.marsproxy.app.main.HomeAdActivity
import com.drasano.marsproxy.app.splash.PrivacyActivity
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import unnamed.AdConfig

class FirstLaunchTest : AppTest() {

    @Test
    fun firstLaunchFetchesConfigsShowsPrivacyAndAgreeLeadsHome() {
        val splash = launch()
        val settings = MMKV.mmkvWithID("vpn_settings")
        waitFor("the configs") {
            AdConfig.nodeInfoList.isNotEmpty() && AdConfig.adsInfoList.isNotEmpty() && settings.decodeString("block_country") != null
        }
        // The stored configs give the blocked country list, a 60-minute auto-disconnect default,
        // and node 1001 as the first chosen node.
        assertEquals("kp,ir,sy", settings.decodeString("block_country"))
        assertEquals(60, settings.decodeInt("auto_disconnect_time", 0))
        assertEquals("1001", MMKV.mmkvWithID("connection_data").decodeString("id"))

        advance(1000)
        // The start-up work runs on a thread of its own: the main thread keeps its priority.
        assertEquals(0, Process.getThreadPriority(Process.myTid()))
        val privacy = follow(splash, PrivacyActivity::class.java)
        privacy.findViewById<View>(R.id.agree_button).performClick()
        // Agreeing finishes the privacy page at once; the splash stays and moves on to Home 3 s
        // later.
        assertTrue(privacy.isFinishing)
        advance(3000)
        follow(splash, HomeAdActivity::class.java)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun disagreeClosesTheApp() {
        val splash = launch()
        advance(1000)
        val privacy = follow(splash, PrivacyActivity::class.java)
        privacy.findViewById<View>(R.id.disagree_button).performClick()
        idle()
        // Disagreeing finishes the splash as well as the privacy page.
        assertTrue(privacy.isFinishing && splash.isFinishing)
    }

    @Test
    fun secondLaunchSkipsThePrivacyPage() {
        openHome()
        leaveApp()
        val splash = launch()
        // With the agreement remembered, the splash goes to Home after 3 s, with no privacy page
        // in between.
        advance(3000)
        follow(splash, HomeAdActivity::class.java)
    }

    @Test
    fun notificationsOffShowTheStartupDialogWhoseExitClosesTheApp() {
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val splash = launch()
        val dialog = dialogWith(R.id.sp)
        // For 8 s the splash starts nothing and asks for no config while the dialog is up.
        advance(8000)
        assertNull(shadowOf(splash).nextStartedActivity)
        assertTrue(server.requests("/app/config").isEmpty())
        // The dialog's sp button is the exit: it finishes the splash.
        dialog.findViewById<View>(R.id.sp).performClick()
        assertTrue(splash.isFinishing)
    }
}
