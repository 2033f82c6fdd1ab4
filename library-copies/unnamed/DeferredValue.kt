/*
 * Interface that adds nothing to CallableMember beyond covariance in V.
 */
package unnamed

internal interface DeferredValue<out V> : CallableMember<V>
