/*
 * Callback that reports a loaded LocalBean on success, or a failure with no details.
 */
package unnamed

import com.drasano.marsproxy.bean.LocalBean

interface LocalInfoCallback {
    fun onLoadSuccess(localBean: LocalBean)

    fun onLoadFailed()
}
