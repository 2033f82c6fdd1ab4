package unnamed

import com.drasano.marsproxy.MarsApp
import com.tencent.mmkv.MMKV
import java.util.Locale

object DeviceInfo {
    fun getFeedbackUrl(): String = ApiConfig.baseUrl() + "feedback"

    /**
     * True when the app config lists the device's country among the blocked ones
     * ("block_country" in "vpn_settings"); an empty code is no country.
     */
    fun isRestricted(): Boolean {
        val blocked = MMKV.mmkvWithID("vpn_settings").decodeString("block_country", "")
            .lowercase(Locale.ROOT).split(",").map { it.trim() }.filter { it.isNotEmpty() }
        return AppUtils.getCountry(MarsApp.appContext).lowercase(Locale.ROOT) in blocked
    }
}
