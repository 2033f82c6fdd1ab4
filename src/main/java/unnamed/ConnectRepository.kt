/*
 * Keeps at most one node-config request in flight. Both a new fetch and clear() cancel the one
 * still pending. The answer is parsed as ServerRsp and its clientInfo is Base64-decoded into UTF-8
 * text. Every outcome reaches the DecodeListener exactly once unless the request is cancelled.
 */
package unnamed

import android.content.Context
import android.util.Base64
import com.alibaba.fastjson.JSON
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.drasano.marsproxy.MarsApp
import com.drasano.marsproxy.bean.ServerRsp
import com.tencent.mmkv.MMKV

/**
 * Fetches the connection config of the node chosen in "connection_data" from the backend. The
 * backend sends it Base64-encoded (ServerRsp.record.punterPoop); the listener gets the decoded
 * config text, after the node's server id has been stored as "server_id".
 */
class ConnectRepository private constructor() {
    private var pending: Request<*>? = null

    fun fetchFileConfig(context: Context, listener: DecodeListener) {
        // With no stored node id, the literal "NULL" is sent as nodeId.
        val nodeId = MMKV.mmkvWithID("connection_data").decodeString("id", "NULL")
        val url = ApiConfig.nodeConfigUrl() + "?nodeId=" + nodeId + "&toolkitId=" + MarsApp.deviceId
        // Cancelling the earlier request keeps a stale answer from reaching a listener after a
        // newer fetch.
        pending?.cancel()
        val request = StringRequest(
            Request.Method.GET, url,
            Response.Listener { response: String -> onNodeConfig(response, listener) },
            Response.ErrorListener { listener.onDecodeFinish(null, DecodeListener.Status.REQUEST_FAILED) }
        )
        // add returns the request, which is kept so clear() or the next fetch can cancel it.
        pending = VolleyRequests.get(context).add(request)
    }

    private fun onNodeConfig(response: String, listener: DecodeListener) {
        // The request has finished, so there is nothing left to cancel.
        pending = null
        val serverRsp = try {
            JSON.parseObject(response, ServerRsp::class.java)
        } catch (e: Exception) {
            null
        }
        // An answer that cannot be parsed is a data failure.
        if (serverRsp == null) {
            listener.onDecodeFinish(null, DecodeListener.Status.DATA_FAILED)
            return
        }
        val record = serverRsp.data
        // A status other than 200, or no data, means the backend refused, which is reported as a
        // request failure.
        if (serverRsp.status != 200 || record == null) {
            listener.onDecodeFinish(null, DecodeListener.Status.REQUEST_FAILED)
            return
        }
        // Invalid Base64 throws IllegalArgumentException and becomes an empty string. Like a blank
        // config, it then ends as DATA_FAILED.
        val config = try {
            String(Base64.decode(record.clientInfo, Base64.DEFAULT), Charsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            ""
        }
        if (config.isBlank()) {
            listener.onDecodeFinish(null, DecodeListener.Status.DATA_FAILED)
            return
        }
        // server_id is written only on success, so a failed fetch leaves the previous value in
        // place.
        MMKV.mmkvWithID("connection_data").encode("server_id", record.serverId)
        listener.onDecodeFinish(config, DecodeListener.Status.SUCCESS)
    }

    /** Drops the request still under way, so its answer reaches no one. */
    fun clear() {
        pending?.cancel()
        pending = null
    }

    companion object {
        @Volatile
        private var instance: ConnectRepository? = null

        fun getInstance(): ConnectRepository {
            return instance ?: synchronized(this) {
                instance ?: ConnectRepository().also { instance = it }
            }
        }
    }
}
