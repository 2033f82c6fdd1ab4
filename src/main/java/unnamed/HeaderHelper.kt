package unnamed

import com.drasano.marsproxy.MarsApp

/**
 * Headers sent with the feedback POST: the JSON body type and who sends it.
 */
object HeaderHelper {
    fun getHead(): Map<String, String> = mapOf(
        "Content-Type" to "application/json; charset=utf-8",
        "handsetId" to ApiConfig.applianceId(),
        "hardWareId" to MarsApp.deviceId
    )
}
