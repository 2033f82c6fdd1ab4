/*
 * Builds the VPN's ongoing status notification and answers small app queries: whether
 * notifications are on, the version name and long version code from the package manager, and a
 * byte count for display. createNotification registers its low-importance channel before it
 * builds, so the channel exists whatever the order of calls.
 */
package unnamed

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.pm.PackageInfoCompat
import com.drasano.marsproxy.R

class NotificationHelper private constructor() {

    /**
     * The ongoing notification of the VPN: title and text, opening the app when tapped.
     */
    fun createNotification(context: Context, title: String, text: String): Notification {
        val manager = NotificationManagerCompat.from(context)
        // Creating a channel whose ID already exists leaves that channel in place, so this can run
        // on every call.
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(context.getString(R.string.a9))
                .build()
        )
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        // Apps targeting Android 12 or later must give a PendingIntent a mutability flag; request
        // code 0 is the same on every call.
        val pendingIntent = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE)
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.a)
            .setContentTitle(title)
            .setContentText(text)
            .setOngoing(true)
            .setContentIntent(pendingIntent)
            .build()
    }

    companion object {
        private const val CHANNEL_ID = "vpn_status"
        private val instance = NotificationHelper()

        @JvmStatic
        fun getInstance(): NotificationHelper = instance

        fun areEnabled(context: Context): Boolean =
            NotificationManagerCompat.from(context).areNotificationsEnabled()

        fun getVersionName(context: Context): String? =
            context.packageManager.getPackageInfo(context.packageName, 0).versionName

        /**
         * PackageInfoCompat joins the major and minor version codes into one Long on every API
         * level.
         */
        fun getEditionCode(context: Context): Long =
            PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))

        /** A byte count as "1.5 MB". */
        fun formatBytes(bytes: Long): String = ByteUtils.byteToMB(bytes)
    }
}
