/*
 * Volley request and listener types for talking to the backend. GET requests return their body as
 * text, and POST requests send and receive JSON. ConnectEventTask lets a POST run on a pool
 * thread. Its replies go through ConnectSuccessListener and ConnectErrorListener to
 * ProxyConnectManager. The token listeners turn a token answer into ConnectListener.onSuccess or
 * onError.
 */
package unnamed

import android.content.Context
import com.alibaba.fastjson.JSON
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.drasano.marsproxy.bean.TokenRsp
import org.json.JSONObject

/** The backend requests and answers that ProxyConnectManager builds. */

class VpsConfigRequest(url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener) :
    StringRequest(Request.Method.GET, url, listener, errorListener)

/**
 * Like VpsConfigRequest, each of these GET requests hands its body to the listener as a String.
 * They differ only in their type name.
 */
class AppConfigRequest(url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener) :
    StringRequest(Request.Method.GET, url, listener, errorListener)

class AdsConfigRequest(url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener) :
    StringRequest(Request.Method.GET, url, listener, errorListener)

class LocalInfoRequest(url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener) :
    StringRequest(Request.Method.GET, url, listener, errorListener)

class PriceRequest(url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener) :
    StringRequest(Request.Method.GET, url, listener, errorListener)

class TkInfoRequest(url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener) :
    StringRequest(Request.Method.GET, url, listener, errorListener)

/** A POST of a JSON body whose answer is JSON. */
open class JsonPostRequest(
    method: Int,
    url: String,
    jsonBody: JSONObject?,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener?
) : JsonObjectRequest(method, url, jsonBody, listener, errorListener)

/** Uploads the device ids. */
class IdsUpRequest(
    jsonBody: JSONObject,
    url: String,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener
) : JsonPostRequest(Request.Method.POST, url, jsonBody, listener, errorListener)

/** Posts one event (connect status, ad load) to the backend. */
class ConnectEventRequest(
    url: String,
    jsonBody: JSONObject,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener
) : JsonPostRequest(Request.Method.POST, url, jsonBody, listener, errorListener)

/** Posts an event from the thread pool. */
class ConnectEventTask(
    private val context: Context,
    private val listener: ConnectListener?,
    private val url: String,
    private val jsonObject: JSONObject
) : Runnable {
    // Runs on whatever thread executes the task. The listener may be null and is passed on as it
    // is.
    override fun run() {
        ProxyConnectManager.postJsonRequest(context, listener, url, jsonObject)
    }
}

class ConnectSuccessListener(private val listener: ConnectListener?) : Response.Listener<JSONObject> {
    override fun onResponse(response: JSONObject?) {
        // The response may be null and is handed over unchecked.
        ProxyConnectManager.reportConnectSuccess(listener, response)
    }
}

class ConnectErrorListener(private val listener: ConnectListener?) : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
        ProxyConnectManager.reportConnectError(listener, error)
    }
}

/** Applies a freshly fetched ads config, which is then cached. */
class AdsConfigListener(private val manager: ProxyConnectManager, private val context: Context) :
    Response.Listener<String> {
    override fun onResponse(response: String) {
        ProxyConnectManager.applyAdsConfig(manager, context, response, true)
    }
}

/** Caches the geo-IP answer under its address for an hour, then parses it for the listener. */
class LocalInfoListener(
    private val manager: ProxyConnectManager,
    private val listener: LocalInfoCallback,
    private val cache: CacheStore,
    private val url: String
) : Response.Listener<String> {
    override fun onResponse(response: String) {
        // The request URL is the cache key, so each address gets its own entry. After 3600 seconds
        // CacheStore.getString returns null for it. The raw answer is stored before it is parsed.
        cache.put(url, response, 3600)
        ProxyConnectManager.setLocalInfo(manager, response, listener)
    }
}

/** A token answer with status 200 and data is a success; anything else an error. */
class TkInfoSuccessListener(private val listener: ConnectListener) : Response.Listener<String> {
    override fun onResponse(response: String) {
        // A body that fastjson cannot parse becomes null instead of throwing out of the listener,
        // and so ends in onError.
        val tokenRsp = try {
            JSON.parseObject(response, TokenRsp::class.java)
        } catch (e: Exception) {
            null
        }
        // All three checks must hold. For example, status 200 with no data ends in onError, and so
        // does data with status 500.
        if (tokenRsp != null && tokenRsp.status == 200 && tokenRsp.data != null) {
            listener.onSuccess()
        } else {
            listener.onError()
        }
    }
}

class TkInfoErrorListener(private val listener: ConnectListener) : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
        // The Volley error is dropped, so the listener learns only that the request failed.
        listener.onError()
    }
}
