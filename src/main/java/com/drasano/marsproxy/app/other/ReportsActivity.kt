/*
 * Shows a connection report screen with the server flag, city and IP from the "connection_data"
 * MMKV store, a connected tip, the connect time title and live VPN byte counters, and it also
 * manages a connection interstitial and a native ad slot. onCreate registers with EventBus, a
 * broadcast receiver and VpnStatus, and onDestroy undoes all three, so the two methods must stay
 * paired. The native slot starts with an auto-refreshing placeholder loader. loadNativeAd runs on
 * each resume and on every native load or failure callback, and swaps in a cached ad the first
 * time one is ready. The nativeAdShown and nativeAdPending flags are shared by these paths so that
 * a shown ad is not replaced.
 */
package com.drasano.marsproxy.app.other

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.drasano.marsproxy.MarsApp
import com.drasano.marsproxy.R
import com.drasano.marsproxy.app.base.BaseAdActivity
import com.drasano.marsproxy.app.main.HomeActivity
import com.tencent.mmkv.MMKV
import de.blinkt.openvpn.core.VpnStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.Random
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AdCacheStore
import unnamed.AdConfigChecker
import unnamed.AdConfig
import unnamed.AdViewLoaderFactory
import unnamed.ConnectEvent
import unnamed.ConnectState
import unnamed.FlagLoader
import unnamed.MarsLog
import unnamed.NativeAdController
import unnamed.NativeAdStyle
import unnamed.NotificationHelper
import unnamed.InterstitialAdManager
import unnamed.ReportsBinding

/**
 * Implements ByteCountListener so that VpnStatus pushes traffic totals and deltas into
 * updateByteCount between onCreate and onDestroy.
 */
class ReportsActivity : BaseAdActivity(), VpnStatus.ByteCountListener {
    private lateinit var binding: ReportsBinding
    private var msgReceiver: MsgReceiver? = null
    private var nativeAdHolder: NativeAdController? = null
    /**
     * Once this is true, loadNativeAd returns at once. It is only cleared in onDestroy.
     */
    private var nativeAdShown = false // 标记原生广告是否已显示
    /**
     * This is set by onAdFailed for a native type. It lets the second cache be used even while
     * connected. If that cache is also unusable, it ends further attempts by setting
     * nativeAdShown.
     */
    private var nativeAdPending = false // 标记原生广告是否待显示

    override fun initBinding() {
        binding = ReportsBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(event: ConnectEvent) {
        // 仅订阅事件，无需处理
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        showInterstitial(true) // 仅在插页广告已加载完成时展示
        registerMsgReceiver() // 注册广播接收器
        setupViews()
        updateTitle()
        VpnStatus.addByteCountListener(this)
    }

    @SuppressLint("SetTextI18n")
    private fun setupViews() {
        // 初始显示占位视图
        binding.placeholderView.visibility = View.VISIBLE
        // The placeholder loader is released only when a cached native ad replaces it or in
        // onDestroy.
        nativeAdHolder = AdViewLoaderFactory.builder(binding.placeholderView)
            .setLayout(R.layout.bn)
            .setDelay(1200)
            .setAutoRefresh(true)
            .setMaxCount(30)
            .build()

        binding.connectedTip.visibility = if (MarsApp.connectionState == ConnectState.CONNECTED)
            View.VISIBLE else View.GONE

        binding.closeButton.setOnClickListener { onCloseClick(it) }

        // Missing keys fall back to "NULL". The image value is lowercased with the default locale,
        // so a stored "AB" reaches FlagLoader as "ab". The "NULL" fallback is applied after
        // lowercase and is passed upper-case.
        MMKV.mmkvWithID("connection_data").run {
            (decodeString("image")?.lowercase(Locale.getDefault()) ?: "NULL")
                .let { FlagLoader.loadFlag(this@ReportsActivity, binding.flagImage, it) }
            binding.cityText.text = decodeString("city")?.trim() ?: "NULL"
            binding.ipText.text = decodeString("server_ip")?.trim() ?: "NULL"
        }
        // nextInt(30) yields 0 to 29, so the text is between 15% and 44%. A draw of 7 shows "22%".
        // A new value is drawn on each onCreate.
        binding.percentText.text = "${Random().nextInt(30) + 15}%"
    }

    // 加载原生广告
    private fun loadNativeAd() {
        // This runs on every resume and every native load or failure callback, so this check keeps
        // a shown ad in place.
        if (nativeAdShown) return
        val adPosition = AdConfig.AdPosition.CONNECTREPORTAD
        // When the position is disabled, both containers are hidden and nothing is preloaded, but
        // the placeholder loader keeps running.
        if (!AdConfigChecker.isEnabled(adPosition)) {
            binding.adContainer.visibility = View.GONE
            binding.nativeAdContainer.visibility = View.GONE
            return
        }

        // 判断是否有插页广告正在展示
        if (InterstitialAdManager.getInstance().isAdShowing()) {
            MarsLog.log("ADS_showNativeAd", "Inter is showing")
            return
        }

        // 1. 尝试展示已缓存的原生广告
        val cachePstOn = AdConfig.AdState.YUANSHENG_ON
        // A cached ad is used only if it has an AdMob ad, isFinish is true and isShowed is false.
        // Otherwise control falls through to the next cache.
        if (AdCacheStore.hasAd(cachePstOn)) {
            val holder = AdCacheStore.getHolder(cachePstOn)
            val nativeAd = holder?.marsNativeAd
            if (nativeAd?.adMobNativeAd != null && nativeAd.isFinish && !nativeAd.isShowed) {
                // The placeholder loader is released and its view hidden before the real ad is
                // shown, so it stops refreshing underneath.
                if (nativeAdHolder != null) {
                    nativeAdHolder?.release()
                    binding.placeholderView.visibility = View.GONE
                }
                binding.adContainer.visibility = View.VISIBLE
                binding.nativeAdContainer.visibility = View.VISIBLE
                binding.nativeAdView.visibility = View.VISIBLE
                nativeAd.nativeAdLoader?.setPositions(adPosition) // 设置广告位
                val adMobAd = nativeAd.adMobNativeAd
                val btnStatus = nativeAd.adButtonStatus
                val styles = NativeAdStyle.Builder()
                    .build()
                styles.setButtonStatus(btnStatus)
                styles.setStyleType(5)
                binding.nativeAdView.setStyles(styles)
                binding.nativeAdView.setNativeAd(adMobAd)
                nativeAdShown = true
                return
            }
        }

        // 2. 未连接或已标记待显示时尝试另一份原生广告缓存
        val cachePstOff = AdConfig.AdState.YIANSHENG_OFF
        // While connected and with no earlier failure, a miss on the first cache skips this block
        // and goes straight to preloading.
        if (AdCacheStore.hasAd(cachePstOff) && (MarsApp.connectionState == ConnectState.DISCONNECTED || nativeAdPending)) {
            val holder = AdCacheStore.getHolder(cachePstOff)
            val nativeAd = holder?.marsNativeAd
            if (nativeAd?.adMobNativeAd != null && nativeAd.isFinish && !nativeAd.isShowed) {
                if (nativeAdHolder != null) {
                    nativeAdHolder?.release()
                    binding.placeholderView.visibility = View.GONE
                }
                binding.adContainer.visibility = View.VISIBLE
                binding.nativeAdContainer.visibility = View.VISIBLE
                binding.nativeAdView.visibility = View.VISIBLE
                nativeAd.nativeAdLoader?.setPositions(adPosition) // 设置广告位
                val adMobAd = nativeAd.adMobNativeAd
                val btnStatus = nativeAd.adButtonStatus
                val styles = NativeAdStyle.Builder()
                    .build()
                styles.setButtonStatus(btnStatus)
                styles.setStyleType(5)
                binding.nativeAdView.setStyles(styles)
                binding.nativeAdView.setNativeAd(adMobAd)
                nativeAdShown = true
                return
            }
        }
        // After a failure with neither cache usable, the slot is marked shown so that later calls
        // return early. The preload below still runs this one time.
        if (nativeAdPending) {
            nativeAdShown = true
        }

        // 3. 无可用缓存时预加载
        InterstitialAdManager.getInstance().preloadAd(
            this,
            AdConfig.AdType.AD_YUANSHENG,
            adPosition
        )
    }

    /**
     * A native load calls loadNativeAd, which then looks for the new ad in the caches. Other ad
     * types only get the base handling.
     */
    override fun onAdLoaded(marsCachePst: AdConfig.AdState, position: AdConfig.AdPosition, type: AdConfig.AdType) {
        super.onAdLoaded(marsCachePst, position, type)
        if (AdConfig.AdType.AD_YUANSHENG == type) {
            loadNativeAd()
        }
    }

    override fun onAdFailed(marsCachePst: AdConfig.AdState, position: AdConfig.AdPosition, type: AdConfig.AdType) {
        super.onAdFailed(marsCachePst, position, type)
        if (AdConfig.AdType.AD_YUANSHENG == type) {
            // 广告加载失败，标记并处理
            nativeAdPending = true
            loadNativeAd() // 重新尝试加载可用的广告
        }
    }

    private fun updateTitle() {
        // This is read again on each free_connect_time_broadcast, so the title follows the value
        // held in AdConfig.
        binding.titleText.text = AdConfig.connectTime
    }

    private fun onCloseClick(view: View) {
        showInterstitial()
        finish()
    }

    /**
     * Nothing is shown unless connected. With checkAdState true, as in onCreate, show runs only
     * when the CHAYE_ON holder exists and its ad reports isFinish. With false, as for the close
     * button and back press, show is called directly.
     */
    private fun showInterstitial(checkAdState: Boolean = false) {
        if (MarsApp.connectionState == ConnectState.CONNECTED) {
            if (checkAdState) {
                val cachePstOn = AdConfig.AdState.CHAYE_ON
                val hasFinishedAd = if (AdCacheStore.hasAd(cachePstOn)) {
                    AdCacheStore.getHolder(cachePstOn)?.ad?.isFinish ?: false
                } else false

                if (hasFinishedAd) {
                    InterstitialAdManager.getInstance().show(this, AdConfig.AdPosition.CONNECTAD)
                }
            } else {
                InterstitialAdManager.getInstance().show(this, AdConfig.AdPosition.CONNECTAD)
            }
        }
    }

    private fun registerMsgReceiver() {
        msgReceiver = MsgReceiver()
        registerReceiver(msgReceiver, IntentFilter().apply {
            addAction("f_connect_report_broadcast")
            addAction("free_connect_time_broadcast")
            addAction("free_connect_data_statistics")
        })
    }

    inner class MsgReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "f_connect_report_broadcast" -> {
                    // The screen closes only when the extra is true. A missing extra defaults to
                    // false.
                    if (intent.getBooleanExtra("f_connect_report_close", false)) finish()
                }
                "free_connect_time_broadcast" -> updateTitle()
            }
        }
    }

    override fun onBackPressed() {
        showInterstitial()
        super.onBackPressed()
    }

    override fun onDestroy() {
        // The receiver is non-null only after registerMsgReceiver ran in onCreate.
        msgReceiver?.let { receiver ->
            unregisterReceiver(receiver)
        }
        // 已连接时重置首页广告展示标记
        if (MarsApp.connectionState == ConnectState.CONNECTED) {
            HomeActivity.adShowing = false // 重置全局标记
        }
        nativeAdPending = false
        nativeAdShown = false
        // The placeholder loader refreshes on its own until released, also when no ad replaced it.
        nativeAdHolder?.release()
        VpnStatus.removeByteCountListener(this)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        loadNativeAd()
    }

    @SuppressLint("SetTextI18n")
    override fun updateByteCount(bytesIn: Long, bytesOut: Long, diffIn: Long, diffOut: Long) {
        lifecycleScope.launch(Dispatchers.Main) {
            // The diff values get a "/s" suffix and the running totals do not. The coroutine runs
            // on the main dispatcher and is cancelled with the activity's lifecycle.
            binding.downloadSpeed.text = NotificationHelper.formatBytes(diffIn) + "/s"
            binding.uploadSpeed.text = NotificationHelper.formatBytes(diffOut) + "/s"
            binding.totalDownload.text = NotificationHelper.formatBytes(bytesIn)
            binding.totalUpload.text = NotificationHelper.formatBytes(bytesOut)
        }
    }

    companion object
}
