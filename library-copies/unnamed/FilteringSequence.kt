/*
 * Lazily yields only the elements of a wrapped sequence whose predicate result equals sendWhen, so
 * passing false keeps the rejected ones. The iterator looks ahead by one match and caches it until
 * next consumes it.
 */
package unnamed

class FilteringSequence<T>(
    private val sequence: ElementSequence<T>,
    private val sendWhen: Boolean,
    private val predicate: OneArgFunction<T, Boolean>,
) : ElementSequence<T> {
    override fun iterator(): Iterator<T> = object : Iterator<T>, IteratorMarker {
        val iterator = sequence.iterator()
        var nextItem: T? = null
        var state = -1 // -1 for unknown, 0 for done, 1 for continue

        // Stops at the first match. If none remains, it sets state 0, so later calls return false
        // or throw without reading the source again.
        fun calcNext() {
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (predicate.invoke(item) == sendWhen) {
                    nextItem = item
                    state = 1
                    return
                }
            }
            state = 0
        }

        override fun next(): T {
            if (state == -1)
                calcNext()
            if (state == 0)
                throw NoSuchElementException()
            val result = nextItem
            // Resetting to -1 makes the next call search again, so each match is returned once.
            nextItem = null
            state = -1
            @Suppress("UNCHECKED_CAST")
            return result as T
        }

        override fun hasNext(): Boolean {
            if (state == -1)
                calcNext()
            return state == 1
        }
    }
}
