/*
 * Reports whether android.os.Build can be loaded, checked once when the object initializes.
 */
package unnamed

object PlatformDetector {
    private val ANDROID = runCatching { Class.forName("android.os.Build") }.isSuccess;
    @JvmStatic
    fun isAndroid(): Boolean {
        return ANDROID
    }
}
