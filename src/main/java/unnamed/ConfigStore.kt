package unnamed

import android.content.Context
import com.tencent.mmkv.MMKV

/**
 * The last good copy of each backend config, kept for when a request fails. A missing copy reads
 * as "NULL".
 */
object ConfigStore {
    private fun store(): MMKV = MMKV.mmkvWithID("config_store")

    fun saveAppConfig(json: String) {
        store().encode("app_config", json)
    }

    fun getCachedAppConfig(): String = store().decodeString("app_config", "NULL")

    fun saveAdsConfig(context: Context, json: String) {
        store().encode("ads_config", json)
    }

    fun getCachedAdsConfig(context: Context): String = store().decodeString("ads_config", "NULL")

    fun saveVpsConfig(context: Context, json: String) {
        store().encode("vps_config", json)
    }

    fun getCachedVpsConfig(context: Context): String = store().decodeString("vps_config", "NULL")

    /** Whether the backend turned the local proxy on (app config localProxy == 1). */
    fun setLocalProxy(enabled: Boolean) {
        store().encode("local_proxy", enabled)
    }
}
