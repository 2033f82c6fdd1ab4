/*
 * Coordinates ad loading through one process-wide instance. loadAds registers a status callback
 * and requests the remote ad config when AdConfig holds none; once AdStateController reports
 * SUCCESS, onAdsLoaded clears the repository, unregisters the callback and sets the status to
 * FINISH. showAd picks an interstitial ad id by connection state and hands it to AdPreloader,
 * while loadAdForNetwork and loadAdForType pick a native ad id for NativeAdPreloader. Each pick
 * encodes the adsId of a list's first entry with AdIdUtil, and records a NONE event with
 * AdEventManager when the lists it checks are empty.
 */
package unnamed

import com.drasano.marsproxy.MarsApp
import unnamed.AdConfig.AdPosition
import unnamed.AdConfig.AdState
import unnamed.AdConfig.AdType

class AdManager {
    private val interstitialPreloader = AdPreloader.getInstance()
    private val nativePreloader = NativeAdPreloader.getInstance()
    private val adRepository = AdRepository.getInstance()
    /**
     * loadAds registers this callback with AdStateController; only SUCCESS leads to onAdsLoaded,
     * and other statuses are ignored.
     */
    private val onAdStateResult = AdStateController.Result {
        if (it === AdStateController.Result.Status.SUCCESS) {
            onAdsLoaded()
        }
    }

    companion object InstanceHolder {
        /**
         * Volatile plus the locked recheck in getInstance means concurrent first calls still build
         * a single AdManager.
         */
        @Volatile
        private var instance: AdManager? = null

        fun getInstance(): AdManager {
            return instance ?: synchronized(this) {
                instance ?: AdManager().also { instance = it }
            }
        }
    }

    fun loadAds() {
        // On restricted devices, CONNECTENTERAD's value is set to 202 on every call, before the
        // config check.
        if (DeviceInfo.isRestricted()) {
            AdPosition.CONNECTENTERAD.value = 202
        }
        // The callback is registered before the fetch starts, so a SUCCESS from that fetch can
        // reach onAdsLoaded; calling again before a config arrives calls register again with the
        // same callback.
        if (AdConfig.adsInfoList.isEmpty()) {
            AdStateController.register(onAdStateResult)
            ProxyConnectManager.getInstance().fetchAdsConfigAsync(MarsApp.appContext)
        }
    }

    @Synchronized
    fun showAd(adPosition: AdPosition) {
        // Exceptions raised while choosing or preloading are printed and not rethrown to the
        // caller.
        try {
            when (MarsApp.connectionState) {
                ConnectState.CONNECTED -> {
                    // When connected, connectedAds is used if it has entries, otherwise
                    // fallbackAds. For example, an empty connectedAds and one fallback entry picks
                    // that entry. If both are empty, CHAYE_ON is tracked with position NULL and
                    // the method returns.
                    val chayeAds = if (adRepository.connectedAds().isNotEmpty()) {
                        adRepository.connectedAds()
                    } else {
                        if (adRepository.fallbackAds().isEmpty()) {
                            AdEventManager.track(
                                AdEventManager.Listener.Event.NONE,
                                AdPosition.NULL,
                                AdState.CHAYE_ON,
                                AdType.AD_CHAYE
                            )
                            return
                        }
                        adRepository.fallbackAds()
                    }
                    if (chayeAds.isEmpty()) {
                        return
                    }
                    // Only the first entry counts; its adsId is encoded and turned into the string
                    // id that is given to the preloader.
                    val chayeAdsId = AdIdUtil.encode(chayeAds[0].adsId).toString()
                    interstitialPreloader.preload(chayeAdsId,
                        AdState.CHAYE_ON,
                        AdType.AD_CHAYE,
                        adPosition)
                }

                else -> {
                    // When not connected, each list yields the encoded id of its first entry, or
                    // no id when the list is empty.
                    val chayeAds = if (adRepository.chayeAds().isNotEmpty()) {
                        AdIdUtil.encode(adRepository.chayeAds()[0].adsId).toString()
                    } else {
                        ""
                    }
                    val chayeFallbackAds = if (adRepository.chayeFallbackAds().isNotEmpty()) {
                        AdIdUtil.encode(adRepository.chayeFallbackAds()[0].adsId).toString()
                    } else {
                        ""
                    }
                    val offlineAds = if (adRepository.offlineAds().isNotEmpty()) {
                        AdIdUtil.encode(adRepository.offlineAds()[0].adsId).toString()
                    } else {
                        ""
                    }
                    // Priority runs chayeAds, then chayeFallbackAds, then offlineAds; for example,
                    // if only offlineAds has entries, its id is used. With none, CHAYE_OFF is
                    // tracked and the empty result makes the check below return.
                    val chayeOffAdsId = if (chayeAds.isNotEmpty()) {
                        chayeAds
                    } else if (chayeFallbackAds.isNotEmpty()) {
                        chayeFallbackAds
                    } else if (offlineAds.isNotEmpty()) {
                        offlineAds
                    } else {
                        AdEventManager.track(
                            AdEventManager.Listener.Event.NONE,
                            AdPosition.NULL,
                            AdState.CHAYE_OFF,
                            AdType.AD_CHAYE
                        )
                        ""
                    }
                    if (chayeOffAdsId.isEmpty()) {
                        return
                    }
                    interstitialPreloader.preload(chayeOffAdsId,
                        AdState.CHAYE_OFF,
                        AdType.AD_CHAYE,
                        adPosition)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only YIANSHENG_OFF and YUANSHENG_ON load anything; every other state reaches the empty else
     * and does nothing.
     */
    @Synchronized
    fun loadAdForType(adState: AdState, adPosition: AdPosition) {
         when (adState) {
            // Reads yianshengAds and passes the first entry's encoded id to the native preloader
            // under AD_YUANSHENG; an empty list records a NONE event with the caller's position
            // and state.
            AdState.YIANSHENG_OFF -> {
                if (adRepository.yianshengAds().isNotEmpty()) {
                    val yianshengAds = adRepository.yianshengAds()
                    if (yianshengAds.isEmpty()) return
                    val yianshengAdsId = AdIdUtil.encode(yianshengAds[0].adsId).toString()
                    // adButtonStatus comes from the same first entry as the id, so it matches the
                    // chosen ad.
                    val adButtonStatus = yianshengAds[0].adButtonStatus
                    nativePreloader.loadAd(yianshengAdsId,
                        adState,
                        AdType.AD_YUANSHENG,
                        adPosition,
                        adButtonStatus)
                } else {
                    AdEventManager.track(
                        AdEventManager.Listener.Event.NONE,
                        adPosition,
                        adState,
                        AdType.AD_YUANSHENG
                    )
                    return
                }
            }
            // Same flow for the connected state, reading yuanshengAds instead.
            AdState.YUANSHENG_ON -> {
                if (adRepository.yuanshengAds().isEmpty()) {
                    AdEventManager.track(
                        AdEventManager.Listener.Event.NONE,
                        adPosition,
                        adState,
                        AdType.AD_YUANSHENG
                    )
                    return
                }
                val yuanshengAds = adRepository.yuanshengAds()
                if (yuanshengAds.isEmpty()) return
                val yuanshengAdsId = AdIdUtil.encode(yuanshengAds[0].adsId).toString()
                val adButtonStatus = yuanshengAds[0].adButtonStatus
                nativePreloader.loadAd(yuanshengAdsId,
                    adState,
                    AdType.AD_YUANSHENG,
                    adPosition,
                    adButtonStatus)
            }
             else -> {}
        }
    }

    /**
     * This calls loadAdForType, which locks the same instance; JVM monitors are reentrant, so the
     * nested call does not block.
     */
    @Synchronized
    fun loadAdForNetwork(adPosition: AdPosition) {
        // CONNECTED maps to YUANSHENG_ON, and every other connection state maps to YIANSHENG_OFF.
        when (MarsApp.connectionState) {
             ConnectState.CONNECTED -> {
                 loadAdForType(AdState.YUANSHENG_ON, adPosition)
             }
            else -> {
                loadAdForType(AdState.YIANSHENG_OFF, adPosition)
            }
        }
    }

    /**
     * With a config present it clears adRepository, stops listening and marks FINISH; an empty
     * config only logs, so the callback stays registered for a later SUCCESS.
     */
    fun onAdsLoaded() {
        if (AdConfig.adsInfoList.isNotEmpty()) {
            adRepository.clear()
            AdStateController.unregister(onAdStateResult)
            AdStateController.setStatus(AdStateController.Result.Status.FINISH)
        } else {
            MarsLog.log("ADS__", "AdsInfoList为空")
        }
    }
}
