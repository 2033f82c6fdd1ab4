package unnamed

import com.drasano.marsproxy.MarsApp

/**
 * The backend's addresses. Every one is built on one base address, read at run time from the
 * system property "marsproxy.api"; without it the stand-in server on this machine is used.
 */
object ApiConfig {
    const val BASE_URL_PROPERTY = "marsproxy.api"
    private const val DEFAULT_BASE_URL = "http://127.0.0.1:8730/"

    fun baseUrl(): String {
        val url = System.getProperty(BASE_URL_PROPERTY) ?: DEFAULT_BASE_URL
        return if (url.endsWith("/")) url else "$url/"
    }

    fun appConfigUrl() = baseUrl() + "app/config"

    fun adsConfigUrl() = baseUrl() + "ads/config"

    fun vpsConfigUrl() = baseUrl() + "vps/list"

    fun nodeConfigUrl() = baseUrl() + "vps/node"

    fun teamUrl() = baseUrl() + "token"

    fun eventUrl() = baseUrl() + "event"

    fun ipsUpUrl() = baseUrl() + "ids"

    fun priceUrl() = baseUrl() + "price"

    fun geoIpUrl(ip: String) = baseUrl() + "geoip/" + ip

    /** The id the backend knows this app by: its package name. */
    fun applianceId(): String = MarsApp.appContext.packageName
}
