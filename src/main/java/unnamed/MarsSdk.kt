package unnamed

import android.app.Application
import android.content.Context
import com.blankj.utilcode.util.Utils
import com.google.android.gms.ads.MobileAds

/**
 * The app's SDK start-up, run once from MarsApp.onCreate.
 */
class MarsSdk private constructor(private val application: Application) {

    fun init(context: Context) {
        // ActivityUtils works on the activities Utils tracks from here on.
        Utils.init(application)
        MobileAds.initialize(context)
        // The ads config is fetched while the splash runs, so a splash ad can be ready.
        AdManager.getInstance().loadAds()
    }

    companion object {
        @Volatile
        private var instance: MarsSdk? = null

        fun getInstance(application: Application): MarsSdk {
            return instance ?: synchronized(this) {
                instance ?: MarsSdk(application).also { instance = it }
            }
        }
    }
}
