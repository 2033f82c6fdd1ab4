package unnamed

import com.tencent.mmkv.MMKV

/**
 * The privacy page's state, persisted: isAgreed() answers true until the page's Agree sets it
 * false, so only a first launch shows the page.
 */
object PrivacyManager {
    private const val KEY = "privacy_agreed"

    fun isAgreed(): Boolean = MMKV.defaultMMKV().decodeBool(KEY, true)

    fun setAgreed(agreed: Boolean) {
        MMKV.defaultMMKV().encode(KEY, agreed)
    }
}
