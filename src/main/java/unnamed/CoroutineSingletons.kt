/*
 * Three markers; SuspendIntrinsics returns COROUTINE_SUSPENDED to signal suspension.
 */
package unnamed

public enum class CoroutineSingletons { COROUTINE_SUSPENDED, UNDECIDED, RESUMED }
