/*
 * Creates a new event loop bound to whichever thread calls createContext.
 */
package unnamed

object ThreadContextFactory {
    @JvmStatic
    fun createContext(): EventLoop {
        return ThreadContextImpl(Thread.currentThread())
    }
}
