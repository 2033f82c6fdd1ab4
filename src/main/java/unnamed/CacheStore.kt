/*
 * Stores each value in a private SharedPreferences file. Beside it goes a second entry, the key
 * plus "#expires", holding the time the value stops being valid. put writes both asynchronously
 * through apply. getString checks the clock before reading. There is one instance per process,
 * built on the application context.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.text.format.DateUtils

/**
 * An expiring cache of backend answers: a value put for N seconds reads back null after them.
 */
class CacheStore private constructor(context: Context) {
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("cache_store", Context.MODE_PRIVATE)

    fun put(key: String, value: String, seconds: Int) {
        prefs.edit()
            .putString(key, value)
            .putLong(key + EXPIRES, System.currentTimeMillis() + seconds * DateUtils.SECOND_IN_MILLIS)
            .apply()
    }

    fun getString(key: String): String? {
        // A key that was never put has no expiry and reads as 0, so it counts as expired. For
        // example, a value put at 1000000 ms for 3600 s reads null from 4600000 ms on.
        if (System.currentTimeMillis() >= prefs.getLong(key + EXPIRES, 0L)) return null
        return prefs.getString(key, null)
    }

    companion object {
        private const val EXPIRES = "#expires"

        @Volatile
        private var instance: CacheStore? = null

        fun get(context: Context): CacheStore {
            return instance ?: synchronized(this) {
                instance ?: CacheStore(context).also { instance = it }
            }
        }
    }
}
