/*
 * Converts a Result to a stored completion object and back: failure becomes
 * CompletedExceptionally, success becomes the bare value, or CompletedWithHandler when a handler
 * is given; unwrapResult maps CompletedExceptionally back to failure and anything else to success.
 */
package unnamed

@Suppress("NOTHING_TO_INLINE")
internal fun <T> Result<T>.wrapResult(handler: ((cause: Throwable) -> Unit)? = null): Any? {
    val exception = exceptionOrNull()
    return if (exception == null) {
        val value = getOrNull()
        if (handler != null) CompletedWithHandler(value, handler) else value
    } else {
        CompletedExceptionally(exception)
    }
}

@Suppress("UNCHECKED_CAST")
internal inline fun <T> Any?.unwrapResult(continuation: Continuation<T>): Result<T> {
    return if (this is CompletedExceptionally) {
        Result.failure(cause)
    } else Result.success(this as T)
}

internal fun <T> Result<T>.wrapResultForCaller(caller: ResultCaller<*>): Any? {
    val exception = exceptionOrNull()
    return if (exception != null) CompletedExceptionally(exception) else getOrNull()
}
