/*
 * Decides, slot by slot, whether to start a native ad load. loadAd looks at the cache slot and
 * drops an ad that was already shown or has been loading too long. It then builds a fresh
 * MarsNativeAd with its type, position, button status and, when connected, connection details, and
 * hands it to its own NativeAdLoader.
 */
package unnamed

import android.text.format.DateUtils
import com.drasano.marsproxy.MarsApp
import com.drasano.marsproxy.bean.MarsNativeAd
import com.tencent.mmkv.MMKV

/**
 * Loads native ads into their cache slot, as AdPreloader does for interstitials: a slot holding an
 * ad not shown yet, or one loading for under 2 minutes, is left alone.
 */
class NativeAdPreloader {

    /**
     * Synchronized so two callers cannot both pass the cache check for the same slot at once.
     */
    @Synchronized
    fun loadAd(
        adId: String,
        adState: AdConfig.AdState,
        adType: AdConfig.AdType,
        adPosition: AdConfig.AdPosition,
        adButtonStatus: Int
    ) {
        if (adId.isEmpty()) return
        val cached = AdCacheStore.getHolder(adState)?.marsNativeAd
        if (cached != null) {
            // Example: an ad marked loading since 150 s ago is past 120 000 ms, so it is removed
            // and reloaded; at 60 s the call returns and lets that load go on.
            val stale = cached.isLoading && System.currentTimeMillis() - cached.loadTime > 2 * DateUtils.MINUTE_IN_MILLIS
            if (!cached.isShowed && !stale) return
            AdCacheStore.remove(adState)
        }

        val nativeAd = MarsNativeAd()
        nativeAd.adType = adType
        nativeAd.adPosition = adPosition
        nativeAd.adCachePosition = adState
        nativeAd.adId = adId
        nativeAd.adButtonStatus = adButtonStatus
        nativeAd.isLoading = true
        nativeAd.loadTime = System.currentTimeMillis()
        if (MarsApp.connectionState == ConnectState.CONNECTED) {
            nativeAd.isConnected = true
            nativeAd.serviceIp = MMKV.mmkvWithID("connection_data").decodeString("server_ip", "")
            nativeAd.userCountry = MarsApp.country
        }
        val loader = NativeAdLoader(nativeAd)
        nativeAd.nativeAdLoader = loader
        loader.loadAd()
    }

    companion object {
        @Volatile
        private var instance: NativeAdPreloader? = null

        fun getInstance(): NativeAdPreloader {
            return instance ?: synchronized(this) {
                instance ?: NativeAdPreloader().also { instance = it }
            }
        }
    }
}
