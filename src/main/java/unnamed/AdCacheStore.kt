package unnamed

import com.drasano.marsproxy.MarsApp
import com.drasano.marsproxy.bean.MarsInterstitialAd
import com.drasano.marsproxy.bean.MarsNativeAd

/**
 * The ad cache: one holder per slot (AdConfig.AdState) in MarsApp.cacheMap.
 */
object AdCacheStore {

    /** An interstitial (ad) or a native ad (marsNativeAd), and when it was put in the cache. */
    class AdHolder(val ad: MarsInterstitialAd?, val marsNativeAd: MarsNativeAd?, val time: Long)

    fun createHolder(ad: MarsInterstitialAd, time: Long) = AdHolder(ad, null, time)

    fun createHolder(ad: MarsNativeAd, time: Long) = AdHolder(null, ad, time)

    fun hasAd(state: AdConfig.AdState): Boolean = MarsApp.cacheMap.containsKey(state)

    fun getHolder(state: AdConfig.AdState): AdHolder? = MarsApp.cacheMap[state]

    fun put(state: AdConfig.AdState, holder: AdHolder) {
        MarsApp.cacheMap[state] = holder
    }

    fun remove(state: AdConfig.AdState) {
        MarsApp.cacheMap.remove(state)
    }
}
