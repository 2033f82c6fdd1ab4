package unnamed

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.telephony.TelephonyManager
import java.util.Locale

object AppUtils {
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** Opens the app's store page, in the store app when there is one. */
    fun rateApp(context: Context) {
        val packageName = context.packageName
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
            )
        }
    }

    /** The country of the SIM, else of the mobile network, else of the locale, upper case. */
    fun getCountry(context: Context): String {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val country = telephony?.simCountryIso?.takeIf { it.isNotEmpty() }
            ?: telephony?.networkCountryIso?.takeIf { it.isNotEmpty() }
            ?: Locale.getDefault().country
        return country.uppercase(Locale.ROOT)
    }
}
