package unnamed

import java.util.concurrent.CancellationException

interface CancellableJob : Job {
    /**
     * Exposes the exception that describes why this job was cancelled.
     */
    fun getCancellationException(): CancellationException
}
