package unnamed

/**
 * Neither callback carries data. They report only which outcome happened.
 */
interface SuccessCallback {
    fun onError()

    fun onSuccess()
}
