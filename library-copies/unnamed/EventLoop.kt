/*
 * Counts users of a dispatcher loop and keeps a lazily created queue of unconfined tasks. Each
 * call to processUnconfinedEvent runs at most one queued task. Increments and decrements must pair
 * with the same unconfined flag. The last decrement shuts the loop down only if a non-unconfined
 * use was ever recorded.
 */
package unnamed

abstract class EventLoop : CoroutineDispatcher() {
    private var shared: Boolean = false
    private var unconfinedQueue: TaskQueue<Task<*>>? = null

    /**
     * Packs two counts. For example, one unconfined and one plain use give 2^32 + 1 = 4294967297.
     */
    private var useCount: Long = 0

    // Unconfined uses are counted in the upper 32 bits
    fun delta(unconfined: Boolean): Long = if (unconfined) 1L shl 32 else 1L

    fun incrementUseCount(unconfined: Boolean = false) {
        useCount += delta(unconfined)
        if (!unconfined) shared = true
    }

    /**
     * True once any unconfined use is counted, because that alone adds at least 2^32.
     */
    val isUnconfinedLoopActive: Boolean
        get() = useCount >= delta(unconfined = true)

    final override fun limitedParallelism(parallelism: Int): CoroutineDispatcher {
        checkParallelism(parallelism)
        return this
    }

    fun withDecrementUseCount(unconfined: Boolean) {
        useCount -= delta(unconfined)
        // Shutdown happens when the count falls to zero or below, and only if shared is set.
        if (useCount > 0) {
            return
        } else if (shared) {
            shutdown()
        }
    }

    open val nextTime: Long
        get() {
            // Returns 0 while unconfined tasks are queued, otherwise Long.MAX_VALUE.
            return if (unconfinedQueue != null && !unconfinedQueue!!.isEmpty) 0L else Long.MAX_VALUE
        }

    val isUnconfinedQueueEmpty: Boolean
        get() = unconfinedQueue?.isEmpty ?: true

    open fun shutdown() {}

    fun enqueueUnconfined(task: Task<*>) {
        if (unconfinedQueue == null) {
            unconfinedQueue = TaskQueue<Task<*>>()
        }
        unconfinedQueue!!.addLast(task)
    }

    fun processUnconfinedEvent(): Boolean {
        val queue = unconfinedQueue ?: return false
        val task = queue.removeFirstOrNull() ?: return false
        task.run()
        return true
    }
}
