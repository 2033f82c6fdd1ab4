/*
 * Holds two class names, each resolved once when the object initializes and replaced by a fixed
 * string if the lookup throws.
 */
package unnamed

/**
 * Canonical class names, with fixed fallbacks used when the lookup fails.
 **/
object StackTraceRecoveryUtils {
    public val baseContinuationClassName: String =
        runCatching { BaseContinuationImpl::class.java.canonicalName }
            .getOrElse { "kotlin.coroutines.jvm.internal.BaseContinuationImpl" }

    public val stackTraceRecoveryClassName: String =
        runCatching { StackTraceRecoveryUtils::class.java.canonicalName }
            .getOrElse { "kotlinx.coroutines.internal.StackTraceRecoveryKt" }

    /**
     * Returns the same exception unchanged; no stack frames are rebuilt.
     */
    fun <E : Throwable> recoverStackTrace(exception: E): E = exception

}
