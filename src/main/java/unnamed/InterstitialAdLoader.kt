package unnamed

import com.drasano.marsproxy.MarsApp
import com.drasano.marsproxy.bean.MarsInterstitialAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import unnamed.AdEventManager.Listener.Event
import java.util.Date

/**
 * Loads one interstitial for the given MarsInterstitialAd, keeps AdCacheStore in step with it and
 * reports each load, failure, show, click and close to the listeners and the backend.
 */
class InterstitialAdLoader(private val myAd: MarsInterstitialAd) {
    private val tag = "ADS_I"

    // Position reported for shows, clicks and closes; set by whoever shows the ad.
    private var displayPosition = AdConfig.AdPosition.NULL

    fun setPosition(position: AdConfig.AdPosition) {
        displayPosition = position
    }

    fun load() {
        // The loading ad holds its slot, so AdPreloader does not start a second load for it.
        AdCacheStore.put(myAd.adCachePosition, AdCacheStore.createHolder(myAd, Date().time))
        MarsLog.log(tag, "load : ${myAd.adId}")
        ProxyConnectManager.getInstance().logAdLoad(myAd.adId, myAd.adPosition.value.toString())
        InterstitialAd.load(MarsApp.appContext, myAd.adId, AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    onLoaded(ad)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    onFailed(error)
                }
            })
    }

    private fun onLoaded(ad: InterstitialAd) {
        myAd.isLoading = false
        myAd.isFinish = true
        myAd.adMobInterstitialAd = ad
        ad.setOnPaidEventListener { onPaidEvent(it) }
        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                // A shown ad leaves the cache, so it is not handed out again.
                myAd.isShowed = true
                AdCacheStore.remove(myAd.adCachePosition)
                AdStatsTracker.recordShow(displayPosition, 1)
                AdEventManager.track(Event.SHOWED, displayPosition, myAd.adCachePosition, myAd.adType)
            }

            override fun onAdClicked() {
                if (myAd.isClick) return
                myAd.isClick = true
                AdStatsTracker.recordClick(displayPosition, 1)
                AdEventManager.track(Event.CLICK, displayPosition, myAd.adCachePosition, myAd.adType)
            }

            override fun onAdDismissedFullScreenContent() {
                InterstitialAdManager.getInstance().setAdShowing(false)
                AdStatsTracker.recordClose(displayPosition)
                AdEventManager.track(Event.CLOSE, displayPosition, myAd.adCachePosition, myAd.adType)
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                MarsLog.log(tag, "show failed -- ${error.message}")
                InterstitialAdManager.getInstance().setAdShowing(false)
                AdCacheStore.remove(myAd.adCachePosition)
                AdEventManager.track(Event.FAILED, displayPosition, myAd.adCachePosition, myAd.adType)
            }
        })
        AdCacheStore.put(myAd.adCachePosition, AdCacheStore.createHolder(myAd, Date().time))
        AdEventManager.track(Event.LOADED, myAd.adPosition, myAd.adCachePosition, myAd.adType)
    }

    private fun onFailed(error: LoadAdError) {
        MarsLog.log(tag, "onAdFailedToLoad -- ${myAd.adId} -- code:${error.code} message:${error.message}")
        ProxyConnectManager.getInstance()
            .logAdLoadFailed(myAd.adId, myAd.adPosition.value.toString(), "code:${error.code} message:${error.message}")
        AdCacheStore.remove(myAd.adCachePosition)
        AdEventManager.track(Event.FAILED, myAd.adPosition, myAd.adCachePosition, myAd.adType)
    }

    private fun onPaidEvent(value: AdValue) {
        // As for native ads, revenue is reported only for ads loaded while connected.
        if (!myAd.isConnected) return
        ProxyConnectManager.getInstance().reportPaidEvent(
            MarsApp.appContext, myAd.adId, myAd.adFormat, myAd.serviceIp, myAd.userCountry, value
        )
    }
}
