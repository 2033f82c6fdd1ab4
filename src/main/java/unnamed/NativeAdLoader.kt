/*
 * Loads one native ad for the wrapped MarsNativeAd and passes each ad event on to the cache, stats
 * and event trackers. loadAd must run first, because it stores a holder, sets adId and adPosition,
 * and then builds the AdLoader. The callbacks arrive later. A load stores the NativeAd with a new
 * holder, and a failure or impression removes the cache entry. Load and failure events report
 * adPosition, while clicks and impressions report displayPosition, which changes only through
 * setPositions.
 */
package unnamed

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.drasano.marsproxy.MarsApp
import com.drasano.marsproxy.bean.MarsNativeAd
import unnamed.AdConfig.AdPosition
import unnamed.AdEventManager.Listener.Event.CLICK
import unnamed.AdEventManager.Listener.Event.FAILED
import unnamed.AdEventManager.Listener.Event.LOADED
import unnamed.AdEventManager.Listener.Event.SHOWED
import java.util.Date

class NativeAdLoader(private val myNativeAd: MarsNativeAd) {
    private val tag = "ADS_N"
    /**
     * Only loadAd sets this, and the callbacks read it, so calling buildAndLoad before loadAd
     * leaves it uninitialized when a callback uses it.
     */
    private lateinit var adId: String
    /**
     * Position copied from the wrapped ad, used when reporting loads and failures.
     */
    private var adPosition = AdPosition.NULL

    // Position reported for clicks and impressions.
    private var displayPosition = AdPosition.NULL

    fun setPositions(positions: AdPosition) {
        displayPosition = positions
    }

    /**
     * Attaches the listener and the loaded callback to the builder, then sends a default
     * AdRequest. Results arrive later through those callbacks.
     */
    fun buildAndLoad(builder: AdLoader.Builder) {
        val adRequest = AdRequest.Builder().build()
        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdClicked() {
                super.onAdClicked()
                MarsLog.log(tag, "onAdClicked -- ${displayPosition} -- $adId")
                // isClick makes sure repeated clicks on the same ad are counted only once.
                if (myNativeAd.isClick) return
                myNativeAd.isClick = true
                AdStatsTracker.recordClick(displayPosition, 1)
                AdEventManager.track(CLICK, displayPosition, myNativeAd.adCachePosition, myNativeAd.adType)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                MarsLog.log(tag, "onAdFailedToLoad -- ${displayPosition} -- $adId -- code:${error.code} message:${error.message}")
                ProxyConnectManager.getInstance().logAdLoadFailed(adId, adPosition.value.toString(), "code:${error.code} message:${error.message}")
                // Drops the holder that loadAd stored at this cache position.
                AdCacheStore.remove(myNativeAd.adCachePosition)
                AdEventManager.track(FAILED, adPosition, myNativeAd.adCachePosition, myNativeAd.adType)
            }

            override fun onAdImpression() {
                super.onAdImpression()
                MarsLog.log(tag, "onAdImpression -- ${displayPosition} -- $adId")
                // Drops the cache entry before the show and close counts are recorded.
                AdCacheStore.remove(myNativeAd.adCachePosition)
                AdEventManager.track(SHOWED, displayPosition, myNativeAd.adCachePosition, myNativeAd.adType)
                myNativeAd.isShowed = true
                AdStatsTracker.recordShow(displayPosition, 1)
                AdStatsTracker.recordClose(displayPosition)

            }
        }).forNativeAd { onNativeAdLoaded(it) }
            .withNativeAdOptions(NativeAdOptions.Builder().build()) // Methods in the NativeAdOptions.Builder class can be
            // used here to specify individual options settings.
            .build()

        adLoader.loadAd(adRequest)
    }

    private fun onNativeAdLoaded(nativeAd: NativeAd) {
        myNativeAd.isLoading = false
        myNativeAd.isFinish = true
        MarsLog.log(tag, "forNativeAd loaded -- ${adPosition} -- $adId")
        nativeAd.setOnPaidEventListener { onPaidEvent(it) }
        myNativeAd.adMobNativeAd = nativeAd
        // Replaces the holder from loadAd with one stamped with the load time in milliseconds.
        val holder = AdCacheStore.createHolder(myNativeAd, Date().time)
        AdCacheStore.put(myNativeAd.adCachePosition, holder)
        AdEventManager.track(LOADED, adPosition, myNativeAd.adCachePosition, myNativeAd.adType)
    }

    private fun onPaidEvent(value: AdValue) {
        // Paid events are reported only if isConnected is true when the event fires.
        if (!myNativeAd.isConnected) return
        MarsLog.log(tag, "OnPaidEventListener: ${value.currencyCode} --- ${value.valueMicros} --- ${value.precisionType}")
        ProxyConnectManager.getInstance().reportPaidEvent(MarsApp.appContext, myNativeAd.adId, myNativeAd.adFormat, myNativeAd.serviceIp, myNativeAd.userCountry, value)
    }

    fun loadAd() {
        // Stores a holder before the request is sent, so the cache position has an entry while the
        // ad loads.
        val holder = AdCacheStore.createHolder(myNativeAd, Date().time)
        AdCacheStore.put(myNativeAd.adCachePosition, holder)
        adId = myNativeAd.adId
        adPosition = myNativeAd.adPosition
        MarsLog.log(tag, "loadAd :  $adId")
        ProxyConnectManager.getInstance().logAdLoad(adId, adPosition.value.toString())
        buildAndLoad(AdLoader.Builder(MarsApp.appContext, adId))
    }
}
