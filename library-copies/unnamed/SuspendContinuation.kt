/*
 * Base for suspend continuations that wraps itself with the context's interceptor on first use and
 * caches the result until it is released.
 */
package unnamed

/**
 * 暂停续体基类
 */
abstract class SuspendContinuation(completion: Continuation<Any?>?, private val _context: CoroutineContext?)
    : BaseContinuation(completion) {
    @Transient
    private var intercepted: Continuation<Any?>? = null

    constructor(completion: Continuation<Any?>?) : this(completion, completion?.context)

    /**
     * The secondary constructor copies completion's context, so a null completion with no explicit
     * context makes this getter fail on !!.
     */
    override val context: CoroutineContext get() = _context!!

    /**
     * The first call asks the context's ContinuationInterceptor, or uses this when there is none,
     * and caches the result for later calls.
     */
    fun intercepted(): Continuation<Any?> =
            intercepted
                    ?: (context[ContinuationInterceptor]?.interceptContinuation(this) ?: this)
                            .also { intercepted = it }

    override fun releaseIntercepted() {
        val intercepted = intercepted
        if (intercepted != null && intercepted !== this) {
            context[ContinuationInterceptor]!!.releaseInterceptedContinuation(intercepted)
        }
        // After release, intercepted() returns CompletedContinuation instead of rebuilding a
        // wrapper.
        this.intercepted = CompletedContinuation
    }
}
