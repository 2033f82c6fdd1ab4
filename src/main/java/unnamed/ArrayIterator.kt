/*
 * Walks an array by index; a next call past the end restores index and throws
 * NoSuchElementException.
 */
package unnamed

class ArrayIterator<T>(private val array: Array<T>) : Iterator<T> {
    var index = 0
    override fun hasNext() = index < array.size
    override fun next() = try { array[index++] } catch (e: ArrayIndexOutOfBoundsException) { index -= 1; throw NoSuchElementException(e.message) }
}
