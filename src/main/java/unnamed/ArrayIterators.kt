/*
 * Wraps an array in an ArrayIterator through a single factory function.
 */
package unnamed

object ArrayIterators {
    fun <T> iteratorOf(array: Array<T>): Iterator<T> {
        return ArrayIterator(array)
    }
}
