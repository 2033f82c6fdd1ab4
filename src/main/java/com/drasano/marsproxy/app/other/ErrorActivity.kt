/*
 * Shows an error page whose title and message depend on the "extra_show_type" extra, and fills its
 * ad area. initViews starts a banner loader in adContainer when that view exists. showNativeAd
 * then looks for a cached native ad, first under YUANSHENG_ON and then under YIANSHENG_OFF. A
 * finished, unshown ad replaces the banner in nativeAdView; with no such ad, it requests a
 * preload. onAdLoaded calls showNativeAd again when an AD_YUANSHENG ad arrives, and adShown limits
 * this to one bound ad.
 */
package com.drasano.marsproxy.app.other

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.drasano.marsproxy.R
import com.drasano.marsproxy.app.base.BaseAdActivity
import com.drasano.marsproxy.app.selectproxy.SelectActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AdCacheStore
import unnamed.AdConfig.AdPosition
import unnamed.AdConfig.AdState
import unnamed.AdConfig.AdType
import unnamed.AdConfigChecker
import unnamed.AdViewLoaderFactory
import unnamed.CloseEvent
import unnamed.ErrorBinding
import unnamed.InterstitialAdManager
import unnamed.NativeAdController
import unnamed.NativeAdStyle
import unnamed.PageFinishEvent

class ErrorActivity : BaseAdActivity() {

    lateinit var binding: ErrorBinding

    var reportButton: TextView? = null
    var selectButton: TextView? = null
    /**
     * Stays null when the layout has no adContainer. It is released either when a native ad takes
     * over or in onDestroy.
     */
    var adLoader: NativeAdController? = null

    /**
     * Read in onCreate before initViews uses it. The default of 0 keeps the layout's own texts.
     */
    var showType = 0
    /**
     * Set once a cached native ad is bound, so later loads don't bind again.
     */
    var adShown: Boolean = false

    override fun onAdLoaded(
        marsCachePst: AdState,
        position: AdPosition,
        type: AdType
    ) {
        super.onAdLoaded(marsCachePst, position, type)

        // Other ad types are ignored. A second AD_YUANSHENG load after one ad is shown is ignored
        // too.
        if (AdType.AD_YUANSHENG == type
            && !adShown
        ) {
            showNativeAd()
        }
    }

    override fun initBinding() {
        binding = ErrorBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    fun initViews() {
        binding.adContainer?.let { adContainer ->
            adContainer.visibility = View.VISIBLE

            adLoader = AdViewLoaderFactory.builder(adContainer)
                .setLayout(R.layout.bn)
                .setDelay(1200)
                .setAutoRefresh(true)
                .setMaxCount(30)
                .build()
        }

        reportButton = binding.reportButton
        selectButton = binding.selectButton

        // A value of 1 replaces both title and message, and 2 replaces only the message.
        if (showType == 1) {
            binding.titleText.text = getString(R.string.ac)
            binding.messageText.text = getString(R.string.`in`)
        } else if (showType == 2) {
            binding.messageText.text = getString(R.string.jl)
        }
    }

    fun bindListeners() {
        binding.backButton.setOnClickListener { view ->
            onBackClick(
                this@ErrorActivity,
                view
            )
        }
        reportButton?.setOnClickListener { view ->
            onReportClick(
                this@ErrorActivity,
                view
            )
        }
        selectButton?.setOnClickListener { view ->
            onSelectProxyClick(this@ErrorActivity, view)
        }
    }

    fun showNativeAd() {

        val adPosition = AdPosition.CONNECTREPORTAD


        // A disabled position hides both ad areas and returns before any cache lookup or preload,
        // so no ad is requested.
        if (!AdConfigChecker.isEnabled(adPosition)) {
            binding.adArea.visibility = View.GONE
            binding.adFrame.visibility = View.GONE
            return
        }


        // YIANSHENG_OFF is checked only if this state has no usable ad.
        if (AdCacheStore.hasAd(AdState.YUANSHENG_ON)) {
            val yuanshengOnHolder = AdCacheStore.getHolder(AdState.YUANSHENG_ON)
            if (yuanshengOnHolder?.marsNativeAd?.adMobNativeAd != null) {

                val marsNativeAd = yuanshengOnHolder.marsNativeAd

                // An ad not yet finished, or already showed, is skipped and the next source is
                // tried.
                if (marsNativeAd != null && marsNativeAd.isFinish && !marsNativeAd.isShowed) {

                    // The banner is released and hidden so that only the native ad fills the area.
                    if (adLoader != null) {
                        adLoader?.release()
                        binding.adContainer?.visibility = View.GONE
                    }

                    binding.adArea.visibility = View.VISIBLE
                    binding.adFrame.visibility = View.VISIBLE
                    binding.nativeAdView.visibility = View.VISIBLE

                    // Tags the ad's loader with this page's position.
                    marsNativeAd.nativeAdLoader?.setPositions(adPosition)


                    val adMobNativeAd = marsNativeAd.adMobNativeAd
                    val buttonStatus = marsNativeAd.adButtonStatus

                    val nativeAdStyle = NativeAdStyle.Builder().build()
                    nativeAdStyle.buttonStatus = buttonStatus
                    nativeAdStyle.styleType = 5
                    binding.nativeAdView.styles = nativeAdStyle
                    binding.nativeAdView.nativeAd = adMobNativeAd
                    adShown = true
                    return
                }
            }
        }


        // Same steps as above, taken from the second cache state.
        if (AdCacheStore.hasAd(AdState.YIANSHENG_OFF)) {
            val yuanshengOffHolder = AdCacheStore.getHolder(AdState.YIANSHENG_OFF)
            if (yuanshengOffHolder?.marsNativeAd?.adMobNativeAd != null) {

                val marsNativeAd = yuanshengOffHolder.marsNativeAd

                if (marsNativeAd != null && marsNativeAd.isFinish && !marsNativeAd.isShowed) {

                    if (adLoader != null) {
                        adLoader?.release()
                        binding.adContainer?.visibility = View.GONE
                    }

                    binding.adArea.visibility = View.VISIBLE
                    binding.adFrame.visibility = View.VISIBLE
                    binding.nativeAdView.visibility = View.VISIBLE

                    marsNativeAd.nativeAdLoader?.setPositions(adPosition)


                    val adMobNativeAd = marsNativeAd.adMobNativeAd
                    val buttonStatus = marsNativeAd.adButtonStatus

                    val nativeAdStyle = NativeAdStyle.Builder().build()
                    nativeAdStyle.buttonStatus = buttonStatus
                    nativeAdStyle.styleType = 5
                    binding.nativeAdView.styles = nativeAdStyle
                    binding.nativeAdView.nativeAd = adMobNativeAd
                    adShown = true
                    return
                }
            }
        }


        // No cached native ad is ready: request one for this position
            InterstitialAdManager.getInstance()
                .preloadAd(
                    this,
                    AdType.AD_YUANSHENG,
                    adPosition
                )

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Must precede initViews, which picks the texts from showType.
        showType = intent.getIntExtra("extra_show_type", 0)


        // Matched by unregister in onDestroy; otherwise EventBus would keep a reference to the
        // finished activity.
        EventBus.getDefault().register(this)


        initViews()
        bindListeners()
        // If nothing is cached, this only requests a preload. The page is filled later through
        // onAdLoaded.
        showNativeAd()
    }

    companion object {
        /**
         * Posts a CloseEvent to every EventBus subscriber before closing this page.
         */
        private fun onReportClick(activity: ErrorActivity, view: View) {

            EventBus.getDefault().post(CloseEvent())


            activity.finish()
        }

        /**
         * Finishes after starting SelectActivity, so back from there does not return to this error
         * page.
         */
        private fun onSelectProxyClick(activity: ErrorActivity, view: View) {
            val intent = Intent(activity, SelectActivity::class.java)
            activity.startActivity(intent)
            activity.finish()
        }

        private fun onBackClick(activity: ErrorActivity, view: View) {

            activity.finish()
        }
    }

    override fun onDestroy() {

        // Done before super.onDestroy, so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this)
        // The banner loader refreshes on its own until released, also when no native ad replaced it.
        adLoader?.release()
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(pageFinishEvent: PageFinishEvent) {

    }
}
