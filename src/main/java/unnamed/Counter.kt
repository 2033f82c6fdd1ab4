/*
 * Contract for something exposing an integer count that can be reset.
 */
package unnamed

interface Counter {
    fun getCount(): Int

    fun reset()
}
