/*
 * Fills the home screen's native-ad slot at position MAINBANNERAD from ads held in AdCacheStore,
 * and passes proxy disconnect, cancel and fail events and ad dismissal to the presenter's
 * showReportOrJump with a matching ad position. refreshBannerAd runs on each resume and whenever
 * an AD_YUANSHENG ad loads while the proxy is not CONNECTED. It picks a cached holder and requests
 * a preload when nothing usable is ready; otherwise it binds the ad through bindNativeAdView and
 * shows the layout. The companion flag nativeAdShown, which RefreshAdTimer also sets, blocks
 * rebinding until the timer finishes, a native ad is clicked or the activity is destroyed.
 * activityVisible turns load and click callbacks into no-ops while the screen is stopped, and
 * bannerRequested lets showExitHint keep native show events away from the base class.
 */
package com.drasano.marsproxy.app.main

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.drasano.marsproxy.R
import com.drasano.marsproxy.app.splash.SplashActivity
import com.tencent.mmkv.MMKV
import com.drasano.marsproxy.MarsApp
import unnamed.AdCacheStore
import unnamed.AdConfig.AdPosition
import unnamed.AdConfig.AdState
import unnamed.AdConfig.AdType
import unnamed.AdConfigChecker
import unnamed.ConnectState
import unnamed.AdManager
import unnamed.InterstitialAdManager
import unnamed.MarsLog

class HomeAdActivity : HomeActivity() {

    /**
     * Overwritten by refreshBannerAd and showExitHint before each bind, and can become null when
     * the picked holder carries no ad object.
     */
    private var currentNativeAd: NativeAd? = null
    /**
     * Built once by initRefreshTimer. It stays null if reading the setting throws, and then every
     * ?. cancel and start call is skipped.
     */
    private var refreshTimer: CountDownTimer? = null

    /**
     * True from showExitHint until the next onResume or onDestroy. While it is true, onAdShowed
     * drops AD_YUANSHENG events.
     */
    private var bannerRequested = false
    private val adManager = InterstitialAdManager.getInstance()

    /**
     * Starts true, so callbacks that arrive before the first onResume are still handled.
     */
    private var activityVisible = true

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The timer has to exist before onResume reaches refreshBannerAd, which cancels and
        // restarts it.
        initRefreshTimer()
        com.blankj.utilcode.util.ActivityUtils.finishActivity(SplashActivity::class.java)
    }

    override fun onDestroy() {
        refreshTimer?.cancel()
        // nativeAdShown lives in the companion and is shared by all instances, so it is cleared
        // here to let a later instance bind again.
        nativeAdShown = false
        bannerRequested = false
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        activityVisible = true
        // Reset on return so AD_YUANSHENG show events reach the base class again.
        bannerRequested = false
        MarsLog.log("ADS_showBannerAd", "onResume")
        refreshBannerAd()
        AdManager.getInstance().loadAds()
    }

    override fun onStop() {
        // Cleared on stop, not on pause, so a paused but still started screen keeps handling load
        // and click callbacks.
        activityVisible = false
        super.onStop()
    }

    override fun onAdShowed(marsCachePst: AdState, position: AdPosition, type: AdType) {
        if (bannerRequested && AdType.AD_YUANSHENG == type) {
            return
        }
        super.onAdShowed(marsCachePst, position, type)
    }

    override fun onProxyDisconnect(showReport: Boolean) {
        super.onProxyDisconnect(showReport)
        // Disconnect passes DISCONNECTAD with true, while cancel and fail pass BACKAD with false.
        getPresenter()?.showReportOrJump(showReport, this, AdPosition.DISCONNECTAD, true)
    }

    override fun onAdLoaded(
        marsCachePst: AdState,
        position: AdPosition,
        type: AdType
    ) {
        // A load that arrives while stopped is dropped entirely, including the base-class
        // handling.
        if (!activityVisible) {
            return
        }
        super.onAdLoaded(marsCachePst, position, type)
        // A native load triggers a rebind only when the proxy is not CONNECTED; when connected,
        // the slot waits for onResume.
        if (AdType.AD_YUANSHENG == type && MarsApp.connectionState != ConnectState.CONNECTED) {
            MarsLog.log("ADS_showBannerAd", "onAdLoad")
            refreshBannerAd()
        }
    }

    override fun onAdClicked(
        marsCachePst: AdState,
        position: AdPosition,
        type: AdType
    ) {
        if (!activityVisible) {
            return
        }
        super.onAdClicked(marsCachePst, position, type)
        if (type == AdType.AD_YUANSHENG) {
            // Clearing the flag lets the next refreshBannerAd bind a fresh ad instead of only
            // preloading.
            updateNativeAdShown(false)
        }
    }

    override fun onProxyCancel(showReport: Boolean) {
        super.onProxyCancel(showReport)
        getPresenter()?.showReportOrJump(showReport, this, AdPosition.BACKAD, false)
    }

    override fun onProxyFailed(showReport: Boolean) {
        super.onProxyFailed(showReport)
        getPresenter()?.showReportOrJump(showReport, this, AdPosition.BACKAD, false)
    }

    /**
     * 初始化刷新广告倒计时任务
     */
    fun initRefreshTimer() {
        try {
            // Reads seconds from the MMKV store "vpn_settings", defaulting to 20, which gives 20 *
            // 1000 = 20000 ms. Multiplying by 1000L makes the product a Long, so large stored
            // values do not overflow Int.
            val time = MMKV.mmkvWithID("vpn_settings").decodeInt(
                "auto_refresh_ads_time",
                20
            ) * 1000L
            refreshTimer = RefreshAdTimer(time)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 请求原生广告
     */
    fun refreshBannerAd() {
        val position = AdPosition.MAINBANNERAD
        // A disabled position hides both the ad view and its container, and requests no preload.
        if (!AdConfigChecker.isEnabled(position)) {
            // Banner关闭，移除广告布局和容器
            getBinding()?.nativeAdLayout?.nativeAdView?.visibility = View.GONE
            getBinding()?.adContainer?.visibility = View.GONE
            return
        }
        val holder = pickReadyNativeAd()
        currentNativeAd = holder?.marsNativeAd?.adMobNativeAd
        // The guards run in order. A missing holder or ad, a slot already shown, or an ad that is
        // unfinished or already showed each end with a preload request. An interstitial on screen
        // ends without one and leaves the slot as it is.
        if (holder == null || currentNativeAd == null) {
            adManager.preloadAd(this, AdType.AD_YUANSHENG, position)
            return
        }
        if (nativeAdShown) {
            adManager.preloadAd(this, AdType.AD_YUANSHENG, position)
            return
        }
        val marsNativeAd = holder.marsNativeAd
        if (marsNativeAd == null || !marsNativeAd.isFinish || marsNativeAd.isShowed
        ) {
            adManager.preloadAd(this, AdType.AD_YUANSHENG, position)
            return
        }
        if (InterstitialAdManager.getInstance().isAdShowing()) {
            MarsLog.log("ADS_showBannerAd", "Inter is showing")
            return
        }

        // 找到占位 View
        val holderView: NativeAdView = getBinding()?.nativeAdLayout?.nativeAdView?: return
        // Cancelling before the later start makes the countdown restart from its full length with
        // each new bind.
        refreshTimer?.cancel()
        val buttonStatus = marsNativeAd.adButtonStatus
        val nativeAd = currentNativeAd!!
        marsNativeAd.nativeAdLoader?.setPositions(position)
        bindNativeAdView(buttonStatus, holderView, nativeAd)

        getBinding()?.nativeAdLayout?.nativeAdView?.visibility = View.VISIBLE
        getBinding()?.loadingView?.visibility = View.VISIBLE
        getBinding()?.adContainer?.visibility = View.VISIBLE
        getBinding()?.adContainer?.requestLayout()
        // Until the timer finishes (20 s by default), a native click or onDestroy, later
        // refreshBannerAd calls only preload.
        nativeAdShown = true
        refreshTimer?.start()
    }


    override fun showExitHint() {
        val position = AdPosition.MAINBANNERAD
        // 展示 Exit hint 广告
        if (AdConfigChecker.isEnabled(position)) {
            // Set even when no ad ends up bound, so native show events skip the base class until
            // the next resume.
            bannerRequested = true
            // Unlike refreshBannerAd, this path uses only the YUANSHENG_ON holder. It ignores
            // nativeAdShown and interstitial state, and requests no preload on failure.
            if (AdCacheStore.hasAd(AdState.YUANSHENG_ON) &&
                (AdCacheStore.getHolder(AdState.YUANSHENG_ON)?.marsNativeAd?.isFinish == true)) {
                val holder = AdCacheStore.getHolder(AdState.YUANSHENG_ON)
                currentNativeAd = holder?.marsNativeAd?.adMobNativeAd
                if (currentNativeAd != null) {
                    val marsNativeAd = holder?.marsNativeAd
                    if (marsNativeAd != null && !marsNativeAd.isShowed) {
                        val holderView: NativeAdView? =
                            getBinding()?.nativeAdLayout?.nativeAdView
                        if (holderView == null) {
                            return
                        }
                        refreshTimer?.cancel()
                        val buttonStatus = marsNativeAd.adButtonStatus
                        marsNativeAd.nativeAdLoader?.setPositions(position)
                        bindNativeAdView(
                            buttonStatus, holderView, currentNativeAd!!
                        )
                        getBinding()?.nativeAdLayout?.nativeAdView?.visibility = View.VISIBLE
                        getBinding()?.loadingView?.visibility = View.VISIBLE
                        getBinding()?.adContainer?.visibility = View.VISIBLE
                        getBinding()?.adContainer?.requestLayout()
                        nativeAdShown = true
                        refreshTimer?.start()
                    }
                }
            }
        }
    }


    override fun onAdDismissed(showReport: Boolean) {
        super.onAdDismissed(showReport)
        // Dismissal passes CONNECTAD with true.
        getPresenter()?.showReportOrJump(showReport, this, AdPosition.CONNECTAD, true)
    }

    /**
     * 获取有准备好广告的location holder
     */
    @Synchronized
    fun pickReadyNativeAd(): AdCacheStore.AdHolder? {
        val position = AdPosition.MAINBANNERAD
        if (!AdConfigChecker.isEnabled(position)) return null
        if (AdCacheStore.hasAd(AdState.YUANSHENG_ON) &&
            AdCacheStore.getHolder(AdState.YUANSHENG_ON)?.marsNativeAd?.isFinish == true) {
            return AdCacheStore.getHolder(AdState.YUANSHENG_ON)
        }
        if (AdCacheStore.hasAd(AdState.YIANSHENG_OFF) &&
            AdCacheStore.getHolder(AdState.YIANSHENG_OFF)?.marsNativeAd?.isFinish == true) {
            return AdCacheStore.getHolder(AdState.YIANSHENG_OFF)
        }
        adManager.preloadAd(this, AdType.AD_YUANSHENG, position)
        return null
    }

    /**
     * 是否有store的字段返回，但没有advertiser字段
     *
     * @param nativeAd 完成广告
     * @return true: 有store字段无advertiser字段
     */
    fun hasStoreWithoutAdvertiser(nativeAd: NativeAd): Boolean {
        val store: String? = nativeAd.getStore()
        val advertiser: String? = nativeAd.getAdvertiser()
        // For example, store "X" with advertiser null gives true, while store and advertiser both
        // set gives false.
        return !TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser)
    }


    /**
     * Nested without inner, so it cannot reach the activity. onFinish only clears the shared flag;
     * the next refreshBannerAd from a resume or a native load does the actual rebind. onTick does
     * nothing; the timer ticks every 1000 ms.
     */
    class RefreshAdTimer(time: Long) : CountDownTimer(time, 1000L) {
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            MarsLog.log("ADS_showBannerAd", "initRefreshBannerAdsTimer finish")
            updateNativeAdShown(false)
        }
    }

    /**
     * 把广告数据绑定到 NativeAdView 上
     *
     * @param nativeAdView 父容器View
     */
    fun bindNativeAdView(
        buttonStatus: Int,
        nativeAdView: NativeAdView,
        nativeAd: NativeAd
    ) {
        // The passed layout must contain every one of these ids, because the results are used
        // directly.
        val headline = nativeAdView.findViewById<TextView>(R.id.nl)
        val os = nativeAdView.findViewById<TextView>(R.id.os)
        val body = nativeAdView.findViewById<TextView>(R.id.ck)
        val rtb = nativeAdView.findViewById<RatingBar>(R.id.nr)
        // Disabled so the rating bar only displays and takes no input.
        rtb.setEnabled(false)
        val cta = nativeAdView.findViewById<Button>(R.id.ev)
        val icon = nativeAdView.findViewById<ImageView>(R.id.hn)
        val media = nativeAdView.findViewById<MediaView>(R.id.l9)
        val storeValue = nativeAd.getStore()
        val advertiser = nativeAd.getAdvertiser()
        val headlineValue = nativeAd.getHeadline()
        val bodyValue = nativeAd.getBody()
        val ctaValue = nativeAd.getCallToAction()
        val rtbValue = nativeAd.getStarRating()
        val iconValue = nativeAd.getIcon()
        // Stays empty when neither store nor advertiser applies, so os then shows empty text if
        // there is no rating.
        var store: String? = ""
        // The media view is registered only when media content exists.
        if (nativeAd.getMediaContent() != null) {
            media.visibility = View.VISIBLE
            nativeAdView.setMediaView(media)
        } else {
            media.visibility = View.GONE
        }
        nativeAdView.setCallToActionView(cta)
        nativeAdView.setHeadlineView(headline)
        os.visibility = View.VISIBLE
        // The store text is used only when the advertiser is empty. Otherwise a non-empty
        // advertiser fills os.
        if (hasStoreWithoutAdvertiser(nativeAd)) {
            nativeAdView.setStoreView(os)
            store = storeValue
        } else if (!TextUtils.isEmpty(advertiser)) {
            nativeAdView.setAdvertiserView(os)
            store = advertiser
        }
        // 为每个 NativeView 填充对应资产值
        headline.setText(headlineValue)
        cta.setText(ctaValue)
        // A rating of 4.5 shows 4.5 of 5 stars and hides os; a null or 0 rating hides the bar and
        // shows the store or advertiser text in os.
        if (rtbValue != null && rtbValue > 0) {
            // 仅当 rating > 0 时才显示星级
            os.visibility = View.GONE
            rtb.visibility = View.VISIBLE
            rtb.setMax(5)
            rtb.setRating(rtbValue.toFloat())
            nativeAdView.setStarRatingView(rtb)
        } else {
            // rating 缺失时降级显示 STORE 字符串
            os.text = store
            os.visibility = View.VISIBLE
            rtb.visibility = View.GONE
        }
        if (iconValue != null) {
            icon.visibility = View.VISIBLE
            // The SDK icon's drawable is set directly on the ImageView; a missing icon hides the
            // view.
            icon.setImageDrawable(iconValue.getDrawable())
        } else {
            icon.visibility = View.GONE
        }
        body.text = bodyValue
        nativeAdView.setBodyView(body)
        // 设置按钮触发样式
        if (buttonStatus == 1) {
            cta.visibility = View.VISIBLE
            cta.setBackgroundResource(R.drawable.cx)
        } else if (buttonStatus == 2) {
            cta.visibility = View.VISIBLE
            cta.setBackgroundResource(R.drawable.cw)
        } else {
            cta.visibility = View.GONE
        }
        // 数据验证完成，注册用于处理用户交互的 NativeAd 对象
        nativeAdView.setNativeAd(nativeAd)
    }

    companion object {
        /**
         * Shared by every instance and by RefreshAdTimer. It is set to true only after a
         * successful bind.
         */
        var nativeAdShown = false


        /**
         * Called with false from onAdClicked and from RefreshAdTimer.onFinish.
         */
        fun updateNativeAdShown(shown: Boolean) {
            nativeAdShown = shown
        }
    }
}
