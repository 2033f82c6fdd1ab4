/*
 * Coroutine context element that takes and returns values of type S for a context.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

public interface AsyncValueHolder<S> : CoroutineContext.Element {

    fun deliverResult(coroutineScope: CoroutineContext, value: S)

    fun fetchValue(coroutineScope: CoroutineContext): S

}
