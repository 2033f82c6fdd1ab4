/*
 * Job whose childCancelled always returns false, whatever cause a child reports.
 */
package unnamed

class DefaultExceptionHandler(parent: Job?) : JobImpl(parent) {
    override fun childCancelled(cause: Throwable): Boolean = false
}
