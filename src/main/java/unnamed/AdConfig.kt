package unnamed

import com.drasano.marsproxy.bean.AdBean
import com.drasano.marsproxy.bean.ServerBaseBean

/**
 * App-wide state shared by the screens, the ads and ProxyConnectService (Java reads the fields as
 * static fields).
 */
object AdConfig {

    /** The ads config from the backend, set by ProxyConnectManager.handleAdsConfig. */
    @JvmField
    var adsInfoList: List<AdBean> = ArrayList()

    /** The server list from the backend, set by ProxyConnectManager.handleServerList. */
    @JvmField
    var nodeInfoList: ArrayList<ServerBaseBean> = ArrayList()

    /** Copies of nodeInfoList taken after a speed test: original order, and fastest first. */
    @JvmField
    var jiedianListWithDelayDefault: ArrayList<ServerBaseBean> = ArrayList()

    @JvmField
    var jiedianListWithDelaySpeed: ArrayList<ServerBaseBean> = ArrayList()

    /** Connected time as "mm:ss" and "HH:mm:ss", and in milliseconds, written every second by ProxyConnectService. */
    @JvmField
    var connectTime: String = "00:00"

    @JvmField
    var connectTimeFull: String = "00:00:00"

    @JvmField
    var connectDuration: Long = 0L

    /** Set by a stop request; ProxyConnectService's timer cancels itself on its next tick. */
    @JvmField
    @Volatile
    var stopped: Boolean = false

    @JvmField
    @Volatile
    var isPinging: Boolean = false

    @JvmField
    @Volatile
    var isStopPing: Boolean = false

    /** Whether the device ids are still to be uploaded; persisted under blockFlagKey. */
    @JvmField
    var blockFlag: Boolean = true

    const val blockFlagKey = "ids_upload_pending"

    /**
     * Ad positions. value is the position code the ads config uses for it (AdBean.adsPosition);
     * it may be changed at run time (AdManager moves CONNECTENTERAD off the config on restricted
     * devices).
     */
    enum class AdPosition(var value: Int) {
        NULL(0),
        SPLASHADCOLD(1),
        SPLASHADHOT(2),
        CONNECTAD(3),
        CONNECTENTERAD(4),
        CONNECTREPORTAD(5),
        DISCONNECTAD(6),
        BACKAD(7),
        MAINBANNERAD(8)
    }

    /** AD_CHAYE is an interstitial ad, AD_YUANSHENG a native ad; format is the name reported with revenue. */
    enum class AdType(val format: String) {
        AD_CHAYE("interstitial"),
        AD_YUANSHENG("native")
    }

    /** The ad cache slots: interstitial or native, loaded while connected (ON) or not (OFF). */
    enum class AdState {
        CHAYE_ON,
        CHAYE_OFF,
        YUANSHENG_ON,
        YIANSHENG_OFF
    }
}
