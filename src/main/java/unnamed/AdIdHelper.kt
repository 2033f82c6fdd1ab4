package unnamed

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

object AdIdHelper {
    /** The advertising id, or "" when the device gives none. Call off the main thread. */
    fun getAdId(context: Context): String {
        return try {
            AdvertisingIdClient.getAdvertisingIdInfo(context).id ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
