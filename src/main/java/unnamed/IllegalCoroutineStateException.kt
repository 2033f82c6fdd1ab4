/*
 * Exception type that carries only a message, as an IllegalStateException.
 */
package unnamed

class IllegalCoroutineStateException(message: String) : IllegalStateException(message)
