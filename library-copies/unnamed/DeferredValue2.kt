/*
 * Interface that combines Deferred and CoroutineValue without adding members.
 */
package unnamed

interface DeferredValue2<out V> : Deferred<V>, CoroutineValue
