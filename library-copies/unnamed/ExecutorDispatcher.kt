/*
 * Turns an executor into a dispatcher, reusing any dispatcher already held.
 */
package unnamed

import java.util.concurrent.Executor

internal fun Executor.asDispatcher(): CoroutineDispatcher =
    (this as? ExecutorCoroutineDispatcherImpl)?.dispatcher ?: ExecutorAdapter(this)
