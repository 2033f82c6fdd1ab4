/*
 * Holds one shared zero-length array of nullable Unit continuations.
 */
package unnamed

import kotlin.coroutines.Continuation

internal object EmptyHandlerArray {
    @JvmField
    val EMPTY_HANDLERS: Array<Continuation<Unit>?> = arrayOfNulls(0)
}
