/*
 * Decides whether and how to show a cached interstitial ad, trying the CHAYE_ON slot before
 * CHAYE_OFF. A slot counts as ready only when it holds an ad whose isFinish is true. show also
 * needs an AdMob interstitial on that ad to display it. When neither slot shows, it falls back to
 * asking AdManager for an ad. adShowing records whether a show was started. Callers share one
 * instance through getInstance.
 */
package unnamed

import android.app.Activity
import android.content.Context

class InterstitialAdManager {

    private var adShowing = false

    fun canShow(position: AdConfig.AdPosition): Boolean {
        // A disabled position is never shown, whatever is cached.
        if (!AdConfigChecker.isEnabled(position)) {
            return false
        }
        var chayeOnReady = false
        if (AdCacheStore.hasAd(AdConfig.AdState.CHAYE_ON)) {
            val adHolder = AdCacheStore.getHolder(AdConfig.AdState.CHAYE_ON)
            // A null holder or null ad counts as not ready.
            if (adHolder?.ad?.isFinish() ?: false) {
                chayeOnReady = true
            }
        }
        var chayeOffReady = false
        if (AdCacheStore.hasAd(AdConfig.AdState.CHAYE_OFF)) {
            val holder = AdCacheStore.getHolder(AdConfig.AdState.CHAYE_OFF)
            if (holder?.ad?.isFinish() ?: false) {
                chayeOffReady = true
            }
        }
        // canShow does not check for an AdMob ad, so it can return true where show still falls
        // back.
        return chayeOnReady || chayeOffReady
    }

    fun setAdShowing(adShowing: Boolean) {
        this.adShowing = adShowing
    }

    /**
     * Synchronized, so show and tryShowLoaded never run at the same time on this instance.
     */
    @Synchronized
    fun show(activity: Activity, position: AdConfig.AdPosition) {
        if (AdConfigChecker.isEnabled(position)) {
            val chayeOnReady = if (AdCacheStore.hasAd(AdConfig.AdState.CHAYE_ON)) {
                val adHolder = AdCacheStore.getHolder(AdConfig.AdState.CHAYE_ON)
                adHolder?.ad?.isFinish() ?: false
            } else {
                false
            }
            // A ready slot without an AdMob ad falls through to the next slot instead of
            // returning.
            if (chayeOnReady && tryShowLoaded(position, activity, AdCacheStore.getHolder(AdConfig.AdState.CHAYE_ON))) {
                return
            }
            val chayeOffReady = if (AdCacheStore.hasAd(AdConfig.AdState.CHAYE_OFF)) {
                val adHolder = AdCacheStore.getHolder(AdConfig.AdState.CHAYE_OFF)
                adHolder?.ad?.isFinish() ?: false
            } else {
                false
            }
            if (chayeOffReady && tryShowLoaded(position, activity, AdCacheStore.getHolder(AdConfig.AdState.CHAYE_OFF))) {
                return
            }
            // Reached only when neither slot showed; adShowing is cleared after the fallback
            // request.
            preloadAd(activity, AdConfig.AdType.AD_CHAYE, position)
            adShowing = false
        }
    }

    @Synchronized
    fun tryShowLoaded(position: AdConfig.AdPosition, activity: Activity, holder: AdCacheStore.AdHolder?): Boolean {
        val item = holder?.ad
        if (item != null) {
            val adMobAd = item.getAdMobInterstitialAd()
            if (adMobAd != null) {
                adShowing = true
                // The loader receives the position before the show starts.
                item.getInterstitialAdLoader()?.setPosition(position)
                adMobAd.show(activity)
                return true
            }
        }
        // A null holder, a null ad or a missing AdMob ad all return false and clear adShowing.
        adShowing = false
        return false
    }

    /**
     * AD_CHAYE is skipped when context is null, while AD_YUANSHENG loads even without a context.
     */
    fun preloadAd(context: Context?, adType: AdConfig.AdType, adPosition: AdConfig.AdPosition) {
        when (adType) {
            AdConfig.AdType.AD_CHAYE -> {
                if (context != null) AdManager.getInstance().showAd(adPosition)
            }
            AdConfig.AdType.AD_YUANSHENG -> {
                AdManager.getInstance().loadAdForNetwork(adPosition)
            }
        }
    }

    /**
     * adShowing can also be set from outside through setAdShowing, not only by show attempts.
     */
    fun isAdShowing(): Boolean = adShowing

    companion object {
        @Volatile
        private var instance: InterstitialAdManager? = null

        fun getInstance(): InterstitialAdManager {
            return instance ?: synchronized(this) {
                instance ?: InterstitialAdManager().also { instance = it }
            }
        }
    }
}
