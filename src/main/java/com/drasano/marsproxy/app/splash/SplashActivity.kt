/*
 * Splash screen that decides when to move on to HomeAdActivity, racing delayed jumps against ad
 * loading. After a notification check it starts the config and server fetches, then either opens
 * PrivacyActivity or schedules a 3 s jump and an 8 s timeout on one shared handler. onAdLoaded,
 * both jumps and the timeout all go through navigateToNext, the only caller of goHome.
 */
package com.drasano.marsproxy.app.splash

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.blankj.utilcode.util.ActivityUtils
import com.drasano.marsproxy.MarsApp
import com.drasano.marsproxy.R
import com.drasano.marsproxy.app.base.BaseAdActivity
import com.drasano.marsproxy.app.main.HomeAdActivity
import com.drasano.marsproxy.bean.ServerBaseBean
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import per.goweii.anylayer.DialogLayer
import per.goweii.anylayer.Layer
import unnamed.ActivitySplashBinding
import unnamed.AdConfig
import unnamed.AdConfig.AdPosition
import unnamed.AdConfig.AdState
import unnamed.AdConfig.AdType
import unnamed.AdConfigChecker
import unnamed.AgreePrivacyEvent
import unnamed.DialogBuilder
import unnamed.InterstitialAdManager
import unnamed.NotificationHelper
import unnamed.PrivacyManager
import unnamed.ProxyConnectManager
import unnamed.ServerListReadyEvent

@SuppressLint("CustomSplashScreen")
class SplashActivity : BaseAdActivity() {

    lateinit var binding: ActivitySplashBinding
    override fun initBinding() {
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun onAdLoaded(
        state: AdState,
        position: AdPosition,
        adType: AdType
    ) {
        super.onAdLoaded(state, position, adType)
        // Navigates on ad load only when isPrivacyPending() is false, which is the same branch that
        // schedules jumpAfterDelay.
        if (!PrivacyManager.isPrivacyPending()) {
            navigateToNext()
        }
    }

    override fun onStart() {
        super.onStart()
        binding.splashAnim.start()
    }

    override fun onStop() {
        super.onStop()
        binding.splashAnim.stop()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        installSplashScreen()
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        checkPrivacyAndStart()
        hasNavigated = false
    }

    fun checkPrivacyAndStart() {
        // With notifications off, nothing else starts: no fetches and no timers, so only the
        // dialog can end this screen.
        if (!NotificationHelper.areEnabled(MarsApp.appContext)) {
            showNotificationsOffDialog(this)
            return
        }
        initAds()
        // While the privacy page is pending, the app uploads device info and opens PrivacyActivity
        // after 1 s, and its event drives what follows. Otherwise it jumps after 3 s, with an 8 s
        // fallback.
        if (PrivacyManager.isPrivacyPending()) {
            ProxyConnectManager.getInstance().uploadDeviceInfoAsync(this)
            handler.postDelayed({ openPrivacyPage(this) }, 1000)
        } else {
            handler.postDelayed({ jumpAfterDelay(this) }, 3000)
            scheduleAdTimeout()
        }
    }

    /**
     * Handler() binds to the looper of the thread that builds it, here the main thread, and all
     * delayed actions share it so one removeCallbacksAndMessages(null) cancels them together.
     */
    val handler = DelayHandler()

    /**
     * Both fetches run on every start that passes the notification check, whether or not the
     * privacy page is pending; a successful server list is announced through ServerListReadyEvent.
     */
    fun initAds() {
        ProxyConnectManager.getInstance().fetchAppConfigAsync(this)
        ProxyConnectManager.getInstance().fetchVpsConfig(this, ServerListCallback())
    }

    fun showNotificationsOffDialog(context: Activity) {
        val layer = DialogBuilder
            .dialog(context)
            .contentView(R.layout.bf)
        // The dialog closes on an outside touch but not on Back, and any dismissal finishes the
        // splash through onDialogCancel.
        layer.cancelableOnTouchOutside(true)
        layer.cancelableOnClickKeyBack(false)
        layer.backgroundColorRes(R.color.dq)
        layer.onDismissListener { dismissedLayer -> onDialogCancel(context, layer, dismissedLayer) }
        layer.onClick({ clickedLayer, v -> onExitClicked(layer, context, clickedLayer, v) }, R.id.sp)
        layer.show()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // The delayed jumps would otherwise run on this destroyed splash and open Home again.
        handler.removeCallbacksAndMessages(null)
        hasNavigated = false
        super.onDestroy()
    }

    /**
     * For a non-VIP user, a showable interstitial at the hot or cold splash position sets
     * hasNavigated and goes home. An empty ad list or an expired position waits, and any other
     * case goes home without setting the flag. VIP users and every waiting case go home only when
     * forced. Example: a non-VIP user with no ad config does nothing at 3 s and goes home at the 8
     * s forced call.
     */
    fun navigateToNext(forceNavigate: Boolean = false) {
        if (hasNavigated) {
        } else if (!MarsApp.isVip()) {
            val adPosition = if (MarsApp.isHotStart) {
                AdPosition.SPLASHADHOT
            } else {
                AdPosition.SPLASHADCOLD
            }
            if (InterstitialAdManager.getInstance().canShow(adPosition)) {
                hasNavigated = true
                goHome()
                return
            } else if (AdConfig.adsInfoList.isEmpty() || AdConfigChecker.isExpired(adPosition)) {
            } else {
                goHome()
                return
            }
        }
        if (forceNavigate) goHome()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(event: AgreePrivacyEvent) {
        // Agreeing drops any queued action still on the handler and starts the same 3 s jump and 8
        // s timeout the non-pending branch uses; disagreeing closes every activity.
        if (event.agree) {
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({ jumpAfterAgree(this) }, 3000)
            scheduleAdTimeout()
        } else {
            ActivityUtils.finishAllActivities()
        }
    }

    fun scheduleAdTimeout() = handler.postDelayed(
        { onAdTimeout(this) },
        8000L
    )

    fun goHome() {
        val intent = Intent(this, HomeAdActivity::class.java)
        // Passes the auto-connect switch from the vpn_settings store, and finish removes the
        // splash so Back from home does not return here.
        intent.putExtra("allow_auto_connect", MMKV.mmkvWithID("vpn_settings").decodeBool("allow_auto_connect", false))
        startActivity(intent)
        finish()
    }

    override fun onBackPressed() {
    }

    companion object {
        private fun onExitClicked(
            layer: DialogLayer,
            context: Activity,
            clickedLayer: Layer,
            v: View
        ) {
            layer.dismiss()
            context.finish()
        }

        private fun onDialogCancel(
            context: Activity,
            layer: DialogLayer,
            dismissedLayer: Layer
        ) {
            context.finish()
            layer.dismiss()
        }

        @SuppressLint("HandlerLeak")
        class DelayHandler : Handler()

        /**
         * Shared by every SplashActivity instance because it sits in the companion; only the
         * interstitial branch of navigateToNext sets it, and onCreate and onDestroy reset it.
         */
        var hasNavigated = false

        private fun jumpAfterDelay(activity: SplashActivity) {
            activity.navigateToNext()
        }

        /**
         * If starting PrivacyActivity throws, the splash finishes, since the pending branch
         * schedules no jump or timeout that could move it on.
         */
        private fun openPrivacyPage(activity: SplashActivity) {
            try {
                ActivityUtils.startActivity(
                    PrivacyActivity::class.java
                )
            } catch (e: Exception) {
                activity.finish()
            }
        }

        /**
         * Clearing the handler cancels any jump still queued, and the alive check skips the forced
         * navigation once the splash is finishing or destroyed.
         */
        private fun onAdTimeout(activity: SplashActivity) {
            activity.handler.removeCallbacksAndMessages(null)
            if (!hasNavigated) {
                if (ActivityUtils.isActivityAlive(activity)) activity.navigateToNext(true)
            }
        }

        private fun jumpAfterAgree(activity: SplashActivity) {
            activity.navigateToNext()
        }
    }

    inner class ServerListCallback : unnamed.ServerListCallback {
        /**
         * The list itself is not used, so subscribers learn only that it arrived; a failure posts
         * nothing.
         */
        override fun onSuccess(list: List<ServerBaseBean>) {
            EventBus.getDefault().post(ServerListReadyEvent())
        }

        override fun onError() {
        }
    }
}
