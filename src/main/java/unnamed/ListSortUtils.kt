package unnamed

import java.util.Collections
import java.util.Comparator

/**
 * Sorts the list in place with [comparator] when it has more than one element.
 */
public fun <T> MutableList<T>.sortWith(comparator: Comparator<in T>): Unit {
    // Collections.sort is stable, so elements that compare equal keep their relative order.
    if (size > 1) Collections.sort(this, comparator)
}
