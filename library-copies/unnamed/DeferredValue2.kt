package unnamed

/**
 * Combines Deferred and CoroutineValue and adds no members of its own.
 */
interface DeferredValue<out V> : Deferred<V>, CoroutineValue
