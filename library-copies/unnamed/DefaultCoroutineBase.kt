/*
 * Open subclass of CoroutineBase with no members of its own.
 */
package unnamed

open class DefaultCoroutineBase : CoroutineBase()
