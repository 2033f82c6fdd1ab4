/*
 * Abstract muUUhu subclass whose implementers supply prepare, cancel, resume and take-result
 * hooks; onStart defaults to doing nothing.
 */
package unnamed

public abstract class AbstractJoinable : kotlinx.coroutines.internal.muUUhu() {
    public abstract fun prepare(op: kotlinx.coroutines.internal.muUUhu.nhnummu?): Outcome?
    public open fun onStart() {}
    public abstract fun onCancel()
    public abstract fun resumeWith(outcome: CloseSignal<*>?)
    public abstract fun takeResult(): Any?
}
