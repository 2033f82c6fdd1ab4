package com.drasano.marsproxy

import android.widget.TextView
import com.drasano.marsproxy.app.other.ReportsActivity
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import unnamed.ConnectState

class SmokeTest : AppTest() {
    @Test
    fun flow() {
        val home = openHome()
        println("home status: " + home.findViewById<TextView>(R.id.status_text).text + " city=" + home.findViewById<TextView>(R.id.city_view).text)
        println("requests: ids=" + server.requests("/ids").size + " ads=" + server.requests("/ads/config").size)
        connect(home)
        println("connected; proxyService=" + proxyService)
        advance(46000)
        val next = shadowOf(home).nextStartedActivity
        println("next: $next")
        advance(5000)
        println("time: " + home.findViewById<TextView>(R.id.time_view).text + " events=" + server.requests("/event").map { it.body() })
    }
}
