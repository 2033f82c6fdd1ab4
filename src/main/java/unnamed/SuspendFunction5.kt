/*
 * Generic function type with five parameters, declared as a plain Function.
 */
package unnamed

public interface SuspendFunction5<in P1, in P2, in P3, in P4, in P5, out R> : Function<R>
