/*
 * Sends each ad event to every registered listener, on the caller's thread, in the order the
 * listeners were registered. The list is copy-on-write, so a listener may register or unregister
 * during track without breaking the loop. A loop already running keeps using the list as it was
 * when it began.
 */
package unnamed

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Dispatches each ad event (loaded, shown, failed, closed, none to load, clicked) to the
 * registered listeners.
 */
object AdEventManager {

    interface Listener {
        enum class Event { LOADED, SHOWED, FAILED, CLOSE, NONE, CLICK }

        fun onAdEvent(
            state: Event,
            position: AdConfig.AdPosition,
            marsCachePst: AdConfig.AdState,
            type: AdConfig.AdType
        )
    }

    private val listeners = CopyOnWriteArrayList<Listener>()

    fun register(listener: Listener) {
        // addIfAbsent keeps a listener from being added twice, so it never hears one event twice.
        listeners.addIfAbsent(listener)
    }

    fun unregister(listener: Listener) {
        listeners.remove(listener)
    }

    fun track(event: Listener.Event, position: AdConfig.AdPosition, state: AdConfig.AdState, type: AdConfig.AdType) {
        for (listener in listeners) {
            listener.onAdEvent(event, position, state, type)
        }
    }
}
