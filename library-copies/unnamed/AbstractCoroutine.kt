package unnamed

/**
 * Base class for coroutines: a job that also serves as the completion continuation of its coroutine.
 */
public abstract class AbstractCoroutine<in T>(
    parentContext: CoroutineContext,
    initParentJob: Boolean,
    active: Boolean
) : JobSupport(active), Continuation<T>, CoroutineScope {
    init {
        // Attach to the parent job found in the context.
        if (initParentJob) initParentJob(parentContext[Job])
    }

    /**
     * The context of this scope.
     */
    public override val coroutineContext: CoroutineContext get() = context

    /**
     * The parent context plus this job.
     */
    public final override val context: CoroutineContext = parentContext + this

    /**
     * A subclass named MyCoroutine gives "MyCoroutine was cancelled".
     */
    override fun cancellationExceptionMessage(): String =
        DebugStrings.classSimpleName(this) + " was cancelled"

    /**
     * With the name "io" in the context this returns "\"io\":" followed by the base name string.
     */
    override fun nameString(): String = context.nameOrNull()?.let {
        "\"$it\":" + super.nameString()
    } ?: super.nameString()

    override val isActive: Boolean
        get() = super.isActive

    /**
     * Called when the coroutine completes with a value.
     */
    open fun onCompleted(value: T) {}

    /**
     * Called when the coroutine completes exceptionally.
     */
    open fun onCancelled(cause: Throwable, handled: Boolean) {}

    /**
     * Invoked after a resume; by default passes the state to [afterCompletion].
     */
    open fun afterResume(state: Any?) {
        afterCompletion(state)
    }

    public final override fun resumeWith(result: Result<T>) {
        val state = makeCompletingOnce(result.toState())
        // Children are still running, so completion finishes later and afterResume is not called
        // from here.
        if (state === COMPLETING_WAITING_CHILDREN) return
        afterResume(state)
    }

    @Suppress("UNCHECKED_CAST")
    final override fun onCompletionInternal(state: Any?) {
        // Exceptional states go to onCancelled, and every other state is cast to T, so a
        // non-exceptional final state must be a T.
        if (state is CompletedExceptionally) {
            onCancelled(state.cause, state.handled)
        } else {
            onCompleted(state as T)
        }
    }

    public final override fun handleException(exception: Throwable) {
        context.handleCoroutineException(exception)
    }

    /**
     * Start the corresponding coroutine by its [CoroutineStart] parameter and the given [receiver] with [block].
     */
    fun <R> start(coroutineStart: CoroutineStart, receiver: R, block: (R, Continuation<T>) -> Any?) {
        // The CoroutineStart value is invoked as a function and decides how block runs, with this
        // coroutine as its completion.
        coroutineStart(block, receiver, this)
    }
}
