package unnamed

import com.drasano.marsproxy.bean.AdBean
import unnamed.AdConfig.AdPosition

/**
 * The ad-unit lists AdManager asks for, taken from AdConfig.adsInfoList. Each config entry is one
 * ad unit (adsId) for one position (adsPosition holds an AdPosition's value); an entry switched off
 * (showStatus 0) feeds no list. The positions that feed each list:
 *  - connectedAds: CONNECTENTERAD, CONNECTAD (interstitials loaded while connected, CHAYE_ON);
 *  - fallbackAds: DISCONNECTAD, BACKAD (used for CHAYE_ON when connectedAds is empty);
 *  - chayeAds: SPLASHADCOLD, then chayeFallbackAds: SPLASHADHOT, then offlineAds: BACKAD
 *    (interstitials loaded while not connected, CHAYE_OFF, first non-empty list wins);
 *  - yuanshengAds: CONNECTREPORTAD (native ads loaded while connected, YUANSHENG_ON);
 *  - yianshengAds: MAINBANNERAD (native ads loaded while not connected, YIANSHENG_OFF).
 * The lists are built once per config; clear() drops them when a new config arrives.
 */
class AdRepository {
    private val lists = HashMap<String, List<AdBean>>()

    @Synchronized
    private fun unitsOf(name: String, vararg positions: AdPosition): List<AdBean> {
        return lists.getOrPut(name) {
            AdConfig.adsInfoList.filter { bean ->
                bean.showStatus == 1 && positions.any { it.value == bean.adsPosition }
            }
        }
    }

    fun connectedAds() = unitsOf("connected", AdPosition.CONNECTENTERAD, AdPosition.CONNECTAD)

    fun fallbackAds() = unitsOf("fallback", AdPosition.DISCONNECTAD, AdPosition.BACKAD)

    fun chayeAds() = unitsOf("chaye", AdPosition.SPLASHADCOLD)

    fun chayeFallbackAds() = unitsOf("chayeFallback", AdPosition.SPLASHADHOT)

    fun offlineAds() = unitsOf("offline", AdPosition.BACKAD)

    fun yuanshengAds() = unitsOf("yuansheng", AdPosition.CONNECTREPORTAD)

    fun yianshengAds() = unitsOf("yiansheng", AdPosition.MAINBANNERAD)

    @Synchronized
    fun clear() {
        lists.clear()
    }

    companion object {
        @Volatile
        private var instance: AdRepository? = null

        fun getInstance(): AdRepository {
            return instance ?: synchronized(this) {
                instance ?: AdRepository().also { instance = it }
            }
        }
    }
}
