/*
 * Abstract base combining BaseContinuation with ResumableMarker, adding no members.
 */
package unnamed

abstract class ContinuationBase : BaseContinuation(), ResumableMarker
