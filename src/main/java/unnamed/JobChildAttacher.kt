/*
 * Job that accepts a CancellableJob as a child through attachChild.
 */
package unnamed

import kotlinx.coroutines.Job

interface JobChildAttacher : Job {
    fun attachChild(childJob: CancellableJob)
}
