package unnamed

/**
 * Answer of ConnectRepository.fetchFileConfig: the chosen node's connection config, decoded, or
 * why there is none.
 */
interface DecodeListener {
    enum class Status {
        SUCCESS,
        /** The request failed or the backend refused it. */
        REQUEST_FAILED,
        /** The backend answered, but its data could not be read. */
        DATA_FAILED
    }

    fun onDecodeFinish(config: String?, status: Status)
}
