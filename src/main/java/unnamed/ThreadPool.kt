package unnamed

import android.content.Context
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The app's background threads for backend calls and cache reads.
 */
object ThreadPool {
    private val executor: ExecutorService = Executors.newFixedThreadPool(4) { runnable ->
        Thread(runnable, "MarsPool").apply { isDaemon = true }
    }

    fun get(context: Context): ExecutorService = executor
}
