package com.drasano.marsproxy

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Process
import com.tencent.mmkv.MMKV
import de.blinkt.openvpn.core.PRNGFixes
import de.blinkt.openvpn.core.StatusListener
import java.util.Locale
import unnamed.AdCacheMap
import unnamed.AdCacheStore
import unnamed.AdConfig
import unnamed.DeviceUtils
import unnamed.MarsSdk
import unnamed.NetworkState
import unnamed.ViewHelper

class MarsApp : Application() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var appContext: Context

        var isFirstRun: Boolean = false
        var connectionState = NetworkState.DISCONNECTED
        var isAppVisible: Boolean = false
        var isVip=false

        var isTrialActive: Boolean = false

        var country: String = Locale.getDefault().country

        lateinit var device_id: String

        var launchCount = 0

        var cacheMap = AdCacheMap<AdConfig.AdState, AdCacheStore.AdHolder>()

        @SuppressLint("SuspiciousIndentation")
        private fun initServices(app:MarsApp) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
                PRNGFixes.apply()
                StatusListener().init(app.applicationContext)


        }
    }



    override fun onCreate() {
        super.onCreate()

        // Set first, because appContext is lateinit and reading it before this assignment throws.
        appContext = applicationContext

        // Assigned once per process here; reading device_id before onCreate throws.
        device_id = DeviceUtils.getUniqueId(appContext)

        // MMKV must be initialized before any MMKV instance is opened.
        MMKV.initialize(appContext)

        ViewHelper.setup(R.id.h3)

        val app = this
        // Handler() binds to the looper of the calling thread, here the main one, so initServices
        // runs there about 500 ms after launch.
        Handler().postDelayed({
            initServices(app)
        }, 500)

        MarsSdk.getInstance(this).init(appContext)
    }


}
