package unnamed

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells the registered listeners how fetching the ads config went: SUCCESS when a config is
 * applied, FAILED when the request failed, FINISH once AdManager has taken the new config.
 */
object AdStateController {

    fun interface Result {
        enum class Status { SUCCESS, FAILED, FINISH }

        fun onStatusChanged(state: Status)
    }

    private val listeners = CopyOnWriteArrayList<Result>()

    fun register(result: Result) {
        listeners.addIfAbsent(result)
    }

    fun unregister(result: Result) {
        listeners.remove(result)
    }

    fun setStatus(status: Result.Status) {
        for (listener in listeners) {
            listener.onStatusChanged(status)
        }
    }
}
