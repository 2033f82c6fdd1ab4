/*
 * Loads interstitial ads into cache slots, and replaces a cached ad once it has been shown or has
 * been loading for over two minutes. preload checks a slot and calls loadAd. loadAd drops a repeat
 * of the same ad ID within one second, builds an ad record, and tags it with connection details
 * when connected. It then starts the record's loader. One shared instance keeps the last-load
 * state that this throttle relies on.
 */
package unnamed

import android.text.format.DateUtils
import com.drasano.marsproxy.MarsApp
import com.drasano.marsproxy.bean.MarsInterstitialAd
import com.tencent.mmkv.MMKV

class AdPreloader {
    private var lastLoadTime: Long = 0
    private var lastAdId: String = ""

    // 预加载广告
    fun preload(
        adId: String,
        marsCachePst: AdConfig.AdState,
        marsAdType: AdConfig.AdType,
        adPosition: AdConfig.AdPosition
    ) {
        // 检查广告ID是否为空
        if (adId.isEmpty()) return

        // 检查缓存是否需要更新
        val adHolder = AdCacheStore.getHolder(marsCachePst)
        // An empty slot loads at once. A slot whose holder or ad is null is left unchanged.
        if (!AdCacheStore.hasAd(marsCachePst)) {
            loadAd(marsAdType, adPosition, marsCachePst, adId)
        } else if (adHolder != null) {
            val adData = adHolder.ad
            if (adData != null) {
                val currentTime = System.currentTimeMillis()
                // 检查缓存是否需要更新
                if (adData.isShowed() || (adData.isLoading() && (currentTime - adData.getLoadTime()) > (2 * DateUtils.MINUTE_IN_MILLIS))) {
                    AdCacheStore.remove(marsCachePst)
                    loadAd(marsAdType, adPosition, marsCachePst, adId)
                }
            }
        }
    }

    fun loadAd(
        adType: AdConfig.AdType,
        adPosition: AdConfig.AdPosition,
        cachePosition: AdConfig.AdState,
        adId: String
    ) {
        // 检查是否频繁加载
        val currentTime = System.currentTimeMillis()
        // Only the last ID is remembered, so alternating two IDs never triggers the throttle.
        if (lastAdId == adId && (currentTime - lastLoadTime) < 1000) {// 1秒内不重复加载同一广告
            return
        }
        lastLoadTime = currentTime
        lastAdId = adId

        val interstitialAd = MarsInterstitialAd()
        interstitialAd.setAdType(adType)
        interstitialAd.setAdPosition(adPosition)
        interstitialAd.setAdCachePosition(cachePosition)
        interstitialAd.setAdId(adId)
        interstitialAd.setLoading(true)
        interstitialAd.setLoadTime(System.currentTimeMillis())

        // 更新连接状态
        if (MarsApp.connectionState == ConnectState.CONNECTED) {
            // The server IP comes from the connection_data store and is empty when no value is
            // stored.
            val kv = MMKV.mmkvWithID("connection_data")
            val serverIp = kv.decodeString("server_ip", "")
            interstitialAd.setConnected(true)
            interstitialAd.setServiceIp(serverIp)
            interstitialAd.setUserCountry(MarsApp.country)
        }

        //加载广告
        val adLoader = InterstitialAdLoader(interstitialAd)
        adLoader.load()
        interstitialAd.setInterstitialAdLoader(adLoader)
    }

    companion object {
        @Volatile
        private var instance: AdPreloader? = null
        fun getInstance(): AdPreloader {
            // Double-checked locking on the volatile field creates at most one instance.
            return instance ?: synchronized(this) {
                instance ?: AdPreloader().also { instance = it }
            }
        }
    }
}
