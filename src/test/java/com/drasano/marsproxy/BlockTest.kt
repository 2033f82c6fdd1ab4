/*
 * Checks the country block on connect. A SIM country code on the block list stops the connection
 * with a dialog, and no request reaches the server. With no country code the connection goes
 * ahead. A device whose unique_id is whitelisted connects even from a blocked country. Each test
 * opens Home first and sets its condition before tapping connect.
 */
package com.drasano.marsproxy

import android.content.Context
import android.telephony.TelephonyManager
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import unnamed.ConnectState
import java.util.Locale

class BlockTest : AppTest() {

    /**
     * Sets the SIM country to "ir", one of the codes in the block_country value the config stores
     * ("kp,ir,sy").
     */
    private fun inBlockedCountry() =
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setSimCountryIso("ir")

    @Test
    fun blockedCountryShowsTheBlockDialogInsteadOfConnecting() {
        val home = openHome()
        inBlockedCountry()
        home.findViewById<View>(R.id.connect_button).performClick()
        val dialog = dialogWith(R.id.sp)
        assertNotNull(findText(dialog.window!!.decorView, app.getString(R.string.dialog_block)))
        assertEquals(ConnectState.DISCONNECTED, MarsApp.connectionState)
        // The dialog's sp button only closes it; the state stays DISCONNECTED.
        dialog.findViewById<View>(R.id.sp).performClick()
        idle()
        assertFalse(dialog.isShowing)
        // The block ends the tap before any node request is made.
        assertTrue(server.requests("/vps/node").isEmpty())
    }

    @Test
    fun noCountryCodeIsNoBlockedCountry() {
        val home = openHome()
        val locale = Locale.getDefault()
        // A locale with only a language has no country part either; it is put back in finally, so
        // later tests keep the default.
        Locale.setDefault(Locale("en"))
        try {
            home.findViewById<View>(R.id.connect_button).performClick()
        } finally {
            Locale.setDefault(locale)
        }
        assertEquals(ConnectState.CONNECTING, MarsApp.connectionState)
    }

    @Test
    fun whitelistedDeviceConnectsFromABlockedCountry() {
        val home = openHome()
        inBlockedCountry()
        // Writing this unique_id to the device_info preferences is what lets the tap reach
        // CONNECTING, even though the SIM country is blocked.
        app.getSharedPreferences("device_info", Context.MODE_PRIVATE).edit()
            .putString("unique_id", "whitelisted-device-2").commit()
        home.findViewById<View>(R.id.connect_button).performClick()
        assertEquals(ConnectState.CONNECTING, MarsApp.connectionState)
    }
}
