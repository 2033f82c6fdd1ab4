/*
 * Open subclass of AdIdUtil that adds no members of its own.
 */
package unnamed

open class EventLoopDispatcher : AdIdUtil()
