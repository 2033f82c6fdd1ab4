package unnamed

import android.app.Activity
import android.content.Context

class InterstitialAdManager {

    private var adShowing = false

    /**
     * True only when the position is enabled and either the CHAYE_ON or CHAYE_OFF slot holds an ad
     * whose isFinish() is true. A missing holder or ad counts as not ready.
     */
    fun canShow(position: AdConfig.AdPosition): Boolean {
        if (!AdConfigChecker.isEnabled(position)) {
            return false
        }
        var chayeonReady = false
        if (AdCacheStore.hasAd(AdConfig.AdState.CHAYE_ON)) {
            val adHolder = AdCacheStore.getHolder(AdConfig.AdState.CHAYE_ON)
            if (adHolder?.ad?.isFinish() ?: false) {
                chayeonReady = true
            }
        }
        var chayeReady = false
        if (AdCacheStore.hasAd(AdConfig.AdState.CHAYE_OFF)) {
            val holder = AdCacheStore.getHolder(AdConfig.AdState.CHAYE_OFF)
            if (holder?.ad?.isFinish() ?: false) {
                chayeReady = true
            }
        }
        val result: Boolean = chayeonReady || chayeReady
        return result
    }

    fun setAdShowing(adShowing: Boolean) {
        this.adShowing = adShowing
    }

    /**
     * Tries CHAYE_ON first, then CHAYE_OFF. If neither shows, it requests a preload and clears
     * adShowing. A disabled position does nothing and leaves adShowing unchanged.
     */
    @Synchronized
    fun show(activity: Activity, position: AdConfig.AdPosition) {
        if (AdConfigChecker.isEnabled(position)) {
            val cachePosition = if (AdCacheStore.hasAd(AdConfig.AdState.CHAYE_ON)) {
                val adHolder = AdCacheStore.getHolder(AdConfig.AdState.CHAYE_ON)
                val finished = adHolder?.ad?.isFinish() ?: false
                finished
            } else {
                false
            }
            // Because of the short-circuit, tryShowLoaded is reached only for a slot whose ad
            // reported isFinish().
            if (cachePosition && tryShowLoaded(position, activity, AdCacheStore.getHolder(AdConfig.AdState.CHAYE_ON))) {
                return
            }
            val chayelongriding = if (AdCacheStore.hasAd(AdConfig.AdState.CHAYE_OFF)) {
                val adHolder = AdCacheStore.getHolder(AdConfig.AdState.CHAYE_OFF)
                if (adHolder?.ad?.isFinish() ?: false) {
                    true
                } else {
                    false
                }
            } else {
                false
            }
            if (chayelongriding && tryShowLoaded(position, activity, AdCacheStore.getHolder(AdConfig.AdState.CHAYE_OFF))) {
                return
            }
            preloadAd(activity, AdConfig.AdType.AD_CHAYE, position)
            adShowing = false
        }
    }

    /**
     * Sets adShowing to true only when an AdMob interstitial exists. The position is passed to the
     * loader before show() is called, and every other outcome clears adShowing.
     */
    @Synchronized
    fun tryShowLoaded(position: AdConfig.AdPosition, activity: Activity, holder: AdCacheStore.AdHolder?): Boolean {
        val item = holder?.ad
        if (item != null) {
            val adMobAd = item.getAdMobInterstitialAd()
            if (adMobAd != null) {
                adShowing = true
                item.getInterstitialAdLoader()?.setPosition(position)
                adMobAd.show(activity)
                return true
            }
        }
        adShowing = false
        return false
    }

    /**
     * AD_CHAYE is skipped when context is null, while AD_YUANSHENG loads even without a context.
     * Any other type is ignored.
     */
    fun preloadAd(context: Context?, marsAdType: AdConfig.AdType, adPosition: AdConfig.AdPosition) {
        when (marsAdType) {
            AdConfig.AdType.AD_CHAYE -> {
                if (context != null) AdManager.getInstance().showAd(adPosition)
            }
            AdConfig.AdType.AD_YUANSHENG -> {
                AdManager.getInstance().loadAdForNetwork(adPosition)
            }
            else -> {}
        }
    }

    fun isAdShowing(): Boolean = adShowing

    companion object {
        @Volatile
        private var setInstance: InterstitialAdManager? = null

        fun getInstance(): InterstitialAdManager {
            return setInstance ?: synchronized(this) {
                setInstance ?: run {
                    val created = InterstitialAdManager()
                    setInstance = created
                    created
                }
            }
        }
    }
}
