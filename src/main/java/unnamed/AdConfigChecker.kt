package unnamed

import com.drasano.marsproxy.MarsApp

/**
 * Reads the ads config for one position: an entry with AdBean.adsPosition equal to the
 * position's value.
 */
object AdConfigChecker {
    /** AdMob ads can no longer be shown an hour after they were loaded. */
    private const val AD_LIFETIME = 60 * 60 * 1000L

    /** On when the config switches the position on and today's counts are under its limits. */
    fun isEnabled(position: AdConfig.AdPosition): Boolean {
        val bean = AdConfig.adsInfoList.firstOrNull { it.adsPosition == position.value } ?: return false
        return bean.showStatus == 1 && AdStatsTracker.canShow(position, bean)
    }

    /**
     * True when the interstitial held for the current connection state was loaded over an hour
     * ago; a load time of 0 was never set and does not expire.
     */
    fun isExpired(position: AdConfig.AdPosition): Boolean {
        val state = if (MarsApp.connectionState == ConnectState.CONNECTED) {
            AdConfig.AdState.CHAYE_ON
        } else {
            AdConfig.AdState.CHAYE_OFF
        }
        val loadTime = AdCacheStore.getHolder(state)?.ad?.loadTime ?: 0L
        return loadTime != 0L && System.currentTimeMillis() - loadTime > AD_LIFETIME
    }
}
