package unnamed

/**
 * Turns an ads-config key into the ad unit id the ad SDK takes.
 */
open class AdIdUtil {
    companion object {
        /** The key without the whitespace a config entry may carry around it. */
        fun encode(adsId: String): StringBuilder = StringBuilder(adsId.trim())
    }
}
