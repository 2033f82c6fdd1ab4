package unnamed

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/**
 * Operation that is decided once: the first decision stored wins and is used by every later attempt.
 */
public abstract class ConsensusNode<T> : LockFreeNode() {
    /**
     * Holds noDecision until the first successful compare-and-set; this class never changes it
     * after that.
     */
    @Volatile
    private var _consensus: Any? = noDecision

    override val next: ConsensusNode<*> get() = this

    open val priority: Long get() = 0L

    /**
     * Prepares the operation on [affected]; the result is proposed as the decision.
     */
    public abstract fun prepare(affected: T): Any?

    /**
     * Completes the operation on [affected] with the decided value passed as [failure].
     */
    public abstract fun complete(affected: T, failure: Any?)

    /**
     * Prepares and decides if no decision was made yet, completes with the decision and returns it.
     */
    @Suppress("UNCHECKED_CAST")
    final override fun decide(affected: Any?): Any? {
        var decision: Any? = _consensus
        if (decision === noDecision) {
            // Several threads can run prepare at once, but only the first stored result counts, so
            // prepare must tolerate running more than once.
            decision = tryDecide(prepare(affected as T))
        }
        // complete runs on every call, even when the decision already existed, so it must be safe
        // to repeat.
        complete(affected as T, decision)
        return decision
    }

    /**
     * Stores [decision] unless a decision was already made.
     *
     * @return final decision. Either [decision] or previous decision.
     */
    public fun tryDecide(decision: Any?): Any? {
        val previousDecision = _consensus
        if (previousDecision !== noDecision) return previousDecision
        return if (consensusUpdater.compareAndSet(this, noDecision, decision)) decision
        else _consensus
    }


    public companion object {
        @JvmField
        val consensusUpdater: AtomicReferenceFieldUpdater<ConsensusNode<*>, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(ConsensusNode::class.java, Any::class.java, "_consensus")

    }
}
