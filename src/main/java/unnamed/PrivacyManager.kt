package unnamed

import com.tencent.mmkv.MMKV

/**
 * The privacy page's state, persisted: isPrivacyPending() answers true until the page's Agree sets
 * it false, so only a first launch shows the page.
 */
object PrivacyManager {
    private const val KEY = "privacy_agreed"

    fun isPrivacyPending(): Boolean = MMKV.defaultMMKV().decodeBool(KEY, true)

    fun setPrivacyPending(pending: Boolean) {
        MMKV.defaultMMKV().encode(KEY, pending)
    }
}
