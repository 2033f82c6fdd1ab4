/*
 * Provides one shared sequence that yields no elements, backed by EmptyIterator.
 */
package unnamed

object EmptyIterable : ElementSequence<Nothing> {
    override fun iterator(): Iterator<Nothing> = EmptyIterator
}
