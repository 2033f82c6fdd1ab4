/*
 * Checks the page opened from the home screen's locals button. After a successful lookup it fills
 * in the IP, city, region and coordinates, loads a map URL built from those coordinates and shows
 * a flag image. Leaving the app must leave the page unregistered from the default EventBus. A
 * failed request to /geoip/, or a cached answer that is not JSON, must make the page finish
 * itself.
 */
package com.drasano.marsproxy

import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.drasano.marsproxy.app.other.LocalsActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import unnamed.ApiConfig
import unnamed.CacheStore

class LocalsTest : AppTest() {

    private fun text(activity: LocalsActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheGeoIpAnswerAndItsMap() {
        val home = openHome()
        home.findViewById<View>(R.id.locals_button).performClick()
        val locals = follow(home, LocalsActivity::class.java)
        waitFor("the lookup") { text(locals, R.id.city_text) == "Springfield" }
        assertEquals("127.0.0.1", text(locals, R.id.ip_text))
        assertEquals("Illinois", text(locals, R.id.region_text))
        assertEquals("39.78", text(locals, R.id.latitude_text))
        assertEquals("-89.65", text(locals, R.id.longitude_text))
        // The map URL reuses the coordinates exactly as the text fields show them, 39.78 and
        // -89.65, and adds zoom 8z.
        assertEquals("https://www.google.com/maps/@39.78,-89.65,8z",
            shadowOf(locals.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        waitFor("the flag") { locals.findViewById<ImageView>(R.id.flag_image).drawable != null }
        leaveApp()
        assertFalse(EventBus.getDefault().isRegistered(locals))
    }

    @Test
    fun failedLookupClosesThePage() {
        openHome()
        server.failPath("/geoip/", true)
        val locals = open(LocalsActivity::class.java)
        waitFor("the page to close") { locals.isFinishing }
        // This checks that the request was made, so the page closed because of the failed answer
        // and not before asking.
        assertTrue(server.requests("/geoip/").isNotEmpty())
    }

    @Test
    fun unreadableLookupClosesThePage() {
        openHome()
        // Seeds the cache under the key that ApiConfig.geoIpUrl("") gives, with a body that cannot
        // be parsed as JSON.
        CacheStore.get(app).put(ApiConfig.geoIpUrl(""), "not json", 3600)
        val locals = open(LocalsActivity::class.java)
        waitFor("the page to close") { locals.isFinishing }
    }
}
