/*
 * Callback pair with one method for failure and one for success.
 */
package unnamed

interface ConnectListener {
    fun onError()

    fun onSuccess()
}
