/*
 * Callback interface with a single onComplete notification, taking no arguments.
 */
package unnamed

interface CompletionListener {

    fun onComplete()

}
