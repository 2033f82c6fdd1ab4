/*
 * Logging helper gated by a private flag that starts false.
 */
package unnamed

class MarsLog {
    companion object {
        private var enabled = false

        val isEnabled: Boolean get() = enabled

        fun log(tag: String, msg: String?) {
            if (isEnabled && msg != null) {
                // Builds the tagged prefix; nothing is printed.
                StringBuilder().append("MarsProxy --- ").append(tag)
            }
        }

        /**
         * Reads isEnabled and discards the result; msg is ignored.
         */
        fun logSilent(msg: String?) {
            isEnabled
        }
    }
}
