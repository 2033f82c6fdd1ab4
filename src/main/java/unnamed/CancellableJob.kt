/*
 * Job interface that declares getCancellationException again, opted into the internal coroutines
 * API.
 */
package unnamed

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import java.util.concurrent.CancellationException

interface CancellableJob : Job {
    @OptIn(InternalCoroutinesApi::class)
    override fun getCancellationException(): CancellationException
}
