/*
 * Holds one lazily built Volley RequestQueue for the process; get creates it under a lock on first
 * use, and later calls ignore their context.
 */
package unnamed

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/**
 * The app's one Volley request queue.
 */
class VolleyRequests private constructor(context: Context) {
    /**
     * The application context keeps the queue from holding on to an activity.
     */
    val requestQueue: RequestQueue = Volley.newRequestQueue(context.applicationContext)

    fun <T> add(request: Request<T>): Request<T> = requestQueue.add(request)

    companion object {
        @Volatile
        private var instance: VolleyRequests? = null

        fun get(context: Context): VolleyRequests {
            return instance ?: synchronized(this) {
                instance ?: VolleyRequests(context).also { instance = it }
            }
        }
    }
}
