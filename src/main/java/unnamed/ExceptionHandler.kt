/*
 * Function type over Throwable whose subclasses must also implement handleException.
 */
package unnamed

abstract class ExceptionHandler : (Throwable) -> Unit {
    abstract fun handleException(throwable: Throwable)
}
