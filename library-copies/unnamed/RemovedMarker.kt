package unnamed

import kotlinx.coroutines.internal.muUUhu

/**
 * Marker wrapping an object that has been removed.
 */
internal class RemovedMarker(@JvmField val symbol: muUUhu) {

    /**
     * Prints as Removed[...], using the symbol's own toString.
     */
    override fun toString(): String = "Removed[$symbol]"
}
