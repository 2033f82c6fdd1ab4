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
    private val pending = ArrayDeque<Result.Status>()
    private var dispatching = false

    fun register(result: Result) {
        listeners.addIfAbsent(result)
    }

    fun unregister(result: Result) {
        listeners.remove(result)
    }

    /** A status set by a listener while another is being told waits its turn, so order holds. */
    @Synchronized
    fun setStatus(status: Result.Status) {
        pending.addLast(status)
        if (dispatching) return
        dispatching = true
        try {
            while (pending.isNotEmpty()) {
                val next = pending.removeFirst()
                for (listener in listeners) {
                    listener.onStatusChanged(next)
                }
            }
        } finally {
            dispatching = false
        }
    }
}
