package unnamed

import com.drasano.marsproxy.bean.AdBean
import com.drasano.marsproxy.bean.CacheAdConfig

/**
 * Today's show and click counts per ad position, kept in a CacheAdConfig each; a new day starts
 * them from zero.
 */
object AdStatsTracker {
    private const val DAY_MILLIS = 24 * 60 * 60 * 1000L
    private val stats = HashMap<AdConfig.AdPosition, CacheAdConfig>()

    private fun statsOf(position: AdConfig.AdPosition): CacheAdConfig {
        val today = System.currentTimeMillis() / DAY_MILLIS
        val config = stats.getOrPut(position) { CacheAdConfig() }
        if (config.adsShowTimeFlag != today) {
            config.adsShowTimeFlag = today
            config.adsShowTimes = 0
            config.adsClickTimes = 0
        }
        return config
    }

    @Synchronized
    fun recordShow(position: AdConfig.AdPosition, count: Int) {
        val config = statsOf(position)
        config.adsShowTimes += count
        config.isShow = 1
    }

    @Synchronized
    fun recordClick(position: AdConfig.AdPosition, count: Int) {
        statsOf(position).adsClickTimes += count
    }

    /** The ad of the position is off the screen. */
    @Synchronized
    fun recordClose(position: AdConfig.AdPosition) {
        statsOf(position).isShow = 0
    }

    /** Whether today's counts are under the limits the config entry gives. */
    @Synchronized
    fun canShow(position: AdConfig.AdPosition, bean: AdBean): Boolean {
        val config = statsOf(position)
        config.adsShowTimesLimit = bean.maxShowNum
        config.adsClickTimesLimit = bean.maxClickNum
        config.isCanShow = config.adsShowTimes < config.adsShowTimesLimit &&
            config.adsClickTimes < config.adsClickTimesLimit
        return config.isCanShow
    }
}
