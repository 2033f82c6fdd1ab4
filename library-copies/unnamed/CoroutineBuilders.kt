/*
 * Runs a block under a merged context, and starts a coroutine in a scope either lazily or eagerly.
 * withCoroutineContext combines the caller's context with the given one and checks it is still
 * active. It then runs the block in place, runs it in place under the new thread context, or
 * dispatches it and waits for the result. A suspended result is reported to
 * probeCoroutineSuspended before being returned.
 */
package unnamed

fun <T> withCoroutineContext(
    context: CoroutineContext,
    block: TwoArgFunction<Scope, Continuation<T>, Any?>,
    continuation: Continuation<T>
): Any? {
    val oldContext = continuation.context
    // Update context
    val newContext = combineContexts(oldContext, context)
    ensureActive(newContext)
    val result: Any?
    // Very simple case -- nothing to change, run immediately
    if (newContext === oldContext) {
        val coroutine = ScopedCoroutine<T>(newContext, continuation)
        result = coroutine.startUndispatchedOrReturn(coroutine, block)
    } else if (newContext[ContinuationInterceptor] == oldContext[ContinuationInterceptor]) {
        // Same dispatcher -- run undispatched with the new thread context
        val coroutine = UndispatchedCoroutine<T>(newContext, continuation)
        // The thread context is restored in finally, so it is put back even when the block throws.
        val oldValue = updateThreadContext(newContext, null)
        result = try {
            coroutine.startUndispatchedOrReturn(coroutine, block)
        } finally {
            restoreThreadContext(newContext, oldValue)
        }
    } else {
        // Slow path -- actually dispatch
        val coroutine = DispatchedCoroutine<T>(newContext, continuation)
        block.startCoroutineCancellable(coroutine, coroutine)
        result = coroutine.getResult()
    }
    if (result === SuspendIntrinsics.getCoroutineSuspended()) {
        probeCoroutineSuspended(continuation)
    }
    return result
}

public fun startCoroutine(scope: Scope, context: CoroutineContext = EmptyContext, start: StartMode = StartMode.DEFAULT, block: TwoArgFunction<Scope, Continuation<UnitValue>, Any?>): StartedCoroutine {
    val newContext = scope.newCoroutineContext(context)
    // A lazy start defers the block until the coroutine is started later; an eager coroutine is
    // built without the block and gets it from start.
    val coroutine = if (start.isLazy) LazyCoroutine(newContext, block) else EagerCoroutine(newContext, true)
    coroutine.start(start, coroutine, block)
    return coroutine
}
