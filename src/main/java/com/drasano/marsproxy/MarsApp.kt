package com.drasano.marsproxy

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Process
import com.bumptech.glide.request.target.ViewTarget
import com.tencent.mmkv.MMKV
import de.blinkt.openvpn.core.PRNGFixes
import de.blinkt.openvpn.core.StatusListener
import java.util.Locale
import unnamed.AdCacheMap
import unnamed.AdCacheStore
import unnamed.AdConfig
import unnamed.DeviceUtils
import unnamed.MarsSdk
import unnamed.ConnectState

class MarsApp : Application() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var appContext: Context

        var isFirstRun: Boolean = false
        @JvmField var connectionState = ConnectState.DISCONNECTED
        var isHotStart: Boolean = false
        private var isVip=false

        fun setVip(vip: Boolean) {
            isVip = vip
        }

        fun isVip() = isVip

        var hasTrial: Boolean = false

        var country: String = Locale.getDefault().country

        lateinit var deviceId: String

        @JvmField var launchCount = 0

        var cacheMap = AdCacheMap<AdConfig.AdState, AdCacheStore.AdHolder>()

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

        // Assigned once per process here; reading deviceId before onCreate throws.
        MarsApp.deviceId = DeviceUtils.getUniqueId(appContext)

        // MMKV must be initialized before any MMKV instance is opened.
        MMKV.initialize(appContext)

        ViewTarget.setTagId(R.id.h3)

        // Handler() binds to the looper of the calling thread, here the main one; about 500 ms after
        // launch it starts initServices on a thread of its own, whose priority it lowers.
        Handler().postDelayed({
            Thread { initServices(this) }.start()
        }, 500)

        MarsSdk.getInstance(this).init(appContext)
    }


}
