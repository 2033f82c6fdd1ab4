/*
 * Exposes the COROUTINE_SUSPENDED marker statically, so results can be compared to it by identity.
 */
package unnamed

open class SuspendIntrinsics : SuspendBase() {

    companion object {
        @JvmStatic
        fun getCoroutineSuspended(): Any {
            val coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED
            return coroutineSingletons
        }
    }
}
