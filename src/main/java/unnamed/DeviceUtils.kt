package unnamed

import android.content.Context
import java.util.UUID

object DeviceUtils {
    /**
     * This install's id: made once and kept in the app's preferences (MarsApp reads it before
     * MMKV is set up).
     */
    fun getUniqueId(context: Context): String {
        val prefs = context.applicationContext.getSharedPreferences("device_info", Context.MODE_PRIVATE)
        prefs.getString("unique_id", null)?.let { return it }
        val id = UUID.randomUUID().toString()
        prefs.edit().putString("unique_id", id).apply()
        return id
    }
}
