/*
 * Seven-parameter function type returning R; declares nothing beyond Invokable.
 */
package unnamed

public interface SevenArgFunction<in P1, in P2, in P3, in P4, in P5, in P6, in P7, out R> : Invokable<R>
