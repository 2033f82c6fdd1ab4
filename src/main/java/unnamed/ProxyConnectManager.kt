/*
 * Fetches server-list, ad and app configuration, geo-IP data and team info, and sends analytics
 * events and ad-revenue reports, all through one shared instance. Each config fetch first checks
 * CacheStore under a fixed key and, on a hit, replays that text with saveToCache false. On a miss
 * it queues a Volley request. For the server list and app config, a successful reply is handled
 * with saveToCache true, and a failed one replays the ConfigStore copy with false. Events get
 * common device fields in buildAndSendEvent and run as a ConnectEventTask on ThreadPool. Shared
 * state lives in MMKV ("connection_data", "vpn_settings" and the default store's block flag) and
 * in AdConfig's fields.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.alibaba.fastjson.JSON
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.blankj.utilcode.util.LanguageUtils
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.ads.AdValue
import com.drasano.marsproxy.MarsApp
import com.drasano.marsproxy.bean.AdsRsp
import com.drasano.marsproxy.bean.AppRsp
import com.drasano.marsproxy.bean.LocalBean
import com.drasano.marsproxy.bean.ServerListRsp
import com.tencent.mmkv.MMKV
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.math.BigDecimal
import java.util.Currency

class ProxyConnectManager {
    /**
     * Built once per instance from the application context; only reportPaidEvent logs through it.
     */
    private val appEventsLogger = AppEventsLogger.newLogger(MarsApp.appContext)

    /**
     * The callback fires from the pool thread when the geo-IP cache has the entry, and otherwise
     * from the queued request's listeners.
     */
    fun fetchLocalInfoAsync(context: Context, ip: String, localInfoListener: LocalInfoCallback) {
        ThreadPool.get(context).execute { fetchLocalInfo(ip, context, this, localInfoListener) }
    }

    /**
     * A node id or server id that was never stored is sent as the text "NULL". For example, status
     * 1 with empty storage gives backState "1", packingNum "NULL" and hardwareNum "NULL".
     */
    fun logConnectStatus(context: Context, eventName: String, status: Int, failureReason: String) {
        val mmkv = MMKV.mmkvWithID("connection_data")
        val nodeIdNow = mmkv.decodeString("id", "NULL")
        val serverIdNow = mmkv.decodeString("server_id", "NULL")
        val map = HashMap<String, String>()
        map["backState"] = status.toString()
        map["packingNum"] = nodeIdNow ?: "NULL"
        map["hardwareNum"] = serverIdNow ?: "NULL"
        map["failureCause"] = failureReason
        buildAndSendEvent(context, eventName, map)
    }

    fun fetchAdsConfigAsync(context: Context) {
        ThreadPool.get(context).execute { fetchAdsConfig(context, this) }
    }

    /**
     * Adds the common keys to the caller's own map, so a caller value under the same key (for
     * example "region") is overwritten. The default map is a new HashMap on each call. A model M
     * on release 14 with SDK 34 gives channelVersion "M|Android-14|34".
     */
    fun buildAndSendEvent(
        context: Context,
        eventName: String,
        map: HashMap<String, String> = HashMap(),
        listener: ConnectListener? = null
    ) {
        map["eventName"] = eventName
        map["handsetId"] = ApiConfig.applianceId()
        map["hardWareId"] = MarsApp.deviceId
        map["region"] = MarsApp.country
        map["buildTime"] = System.currentTimeMillis().toString()
        val language = LanguageUtils.getSystemLanguage().language
        map["deliver"] = language
        map["editionCall"] = NotificationHelper.getEditionCode(context).toString()
        map["channelVersion"] = Build.MODEL + "|Android-" + Build.VERSION.RELEASE + "|" + Build.VERSION.SDK_INT
        val url = ApiConfig.eventUrl()
        // The JSON object is built from the map's entries at this point, so later changes to the
        // map are not sent.
        val jsonObject = JSONObject(map)
        MarsLog.log("upDateConnectStatus", "$url\n$jsonObject")
        // The network work happens inside ConnectEventTask on the pool, and the listener may be
        // null.
        val task = ConnectEventTask(context, listener, url, jsonObject)
        ThreadPool.get(context).execute(task)
    }

    /**
     * The try block also covers onLoadSuccess, so an exception thrown by the listener's success
     * handler leads to onLoadFailed as well.
     */
    fun parseLocalInfo(json: String, listener: LocalInfoCallback) {
        try {
            val localInfoFromMain = JSON.parseObject(json, LocalBean.LocalInfoFromMain::class.java)
            val localBean = LocalBean()
            localBean.localInfoFromMain = localInfoFromMain
            listener.onLoadSuccess(localBean)
        } catch (e: Exception) {
            // A parse failure reports the lookup as failed.
            e.printStackTrace()
            listener.onLoadFailed()
        }
    }

    /**
     * Always uses the "connect_status" event name, and the failure cause is empty unless a reason
     * is given.
     */
    fun logConnectResult(context: Context, status: Int, failureReason: String = "") {
        logConnectStatus(context, "connect_status", status, failureReason)
    }

    /**
     * The map and request are built on every call, but the request is queued only while the
     * persisted flag is true. userSort is always sent empty.
     */
    fun uploadUserInfo(context: Context, googleAdId: String, androidId: String, deviceId: String, country: String) {
        val map = HashMap<String, String>()
        map["machineKey"] = deviceId
        map["gpAdsKey"] = googleAdId
        map["teamType"] = androidId
        map["region"] = country
        map["userSort"] = ""
        map["applianceId"] = ApiConfig.applianceId()
        map["complexGenre"] = Build.MODEL + "|Android-" + Build.VERSION.RELEASE + "|" + Build.VERSION.SDK_INT
        val jsonObject = JSONObject(map)
        MarsLog.log("IDSUP", jsonObject.toString())
        val url = ApiConfig.ipsUpUrl()
        // clearBlockFlag changes only the in-memory AdConfig.blockFlag; the request-finished
        // listener below persists it.
        val listener = Response.Listener { response: JSONObject ->
            clearBlockFlag(
                response
            )
        }
        // markIdsFailed sets the in-memory flag to true, so the next uploadDeviceInfoAsync call
        // passes its check.
        val errorListener = Response.ErrorListener { e: VolleyError ->
            markIdsFailed(
                e
            )
        }
        val request = IdsUpRequest(jsonObject, url, listener, errorListener)
        // Only upload while the stored flag says so; the flag is persisted once this request finishes.
        if (MMKV.defaultMMKV().decodeBool(AdConfig.blockFlagKey, AdConfig.blockFlag)) {
            VolleyRequests.get(context).add(request)
            // Volley delivers the response or error before it finishes the request, so by the time
            // this listener runs, clearBlockFlag or markIdsFailed has already set
            // AdConfig.blockFlag. After a success, false is persisted and later calls skip the
            // upload. After a failure, true is persisted so the next launch tries again. The
            // identity check in cancelRequestIfFinished ignores every other request in the shared
            // queue; once this request has finished, the listener takes itself off the queue (from
            // the pool, as the queue is still walking its listeners).
            val queue = VolleyRequests.get(context).requestQueue
            queue.addRequestFinishedListener(object : RequestQueue.RequestFinishedListener<Any?> {
                override fun onRequestFinished(finished: Request<Any?>) {
                    cancelRequestIfFinished(
                        request,
                        finished
                    )
                    if (finished === request) ThreadPool.get(context).execute { queue.removeRequestFinishedListener(this) }
                }
            })
        }
    }

    /**
     * The text must parse and carry status 200 before anything changes, and a parse exception is
     * swallowed and leaves all state as it was. With saveToCache true, the raw text goes to
     * CacheStore for fetchAdsConfig and to ConfigStore for onAdsRequestFailed, before adsInfoList
     * is replaced.
     */
    fun handleAdsConfig(context: Context, adsConfig: String, saveToCache: Boolean) {
        MarsLog.log("ADS_INFO_JSON", adsConfig)
        try {
            val adsRsp = JSON.parseObject(adsConfig, AdsRsp::class.java)
            if (adsRsp.status == 200) {
                val data = adsRsp.data
                // A null or empty ad list changes nothing: adsInfoList keeps its previous value and the
                // status is not set to SUCCESS.
                if (data != null && !data.isEmpty()) {
                    if (saveToCache) {
                        CacheStore.get(context).put("cache_key_ads_config", adsConfig, 3600)
                        ConfigStore.saveAdsConfig(context, adsConfig)
                    }
                    AdConfig.adsInfoList = data
                    AdStateController.setStatus(AdStateController.Result.Status.SUCCESS)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun fetchAppConfigAsync(context: Context) {
        ThreadPool.get(context).execute { fetchAppConfig(context, this) }
    }

    /**
     * A non-200 status, null data or any exception ends in onError. The try also covers onSuccess,
     * so an exception from the listener also leads to onError. With saveToCache true, an empty
     * list throws at data[0] after nodeInfoList is set, and that also leads to onError.
     */
    fun handleServerList(context: Context, json: String, listener: ServerListCallback, saveToCache: Boolean) {
        try {
            MarsLog.log("CONFIG_VPS_JSON", json)
            val serverListRsp = JSON.parseObject(json, ServerListRsp::class.java)
            if (serverListRsp.status == 200) {
                val data = serverListRsp.data
                if (data != null) {
                    // Copied into a new list so AdConfig.nodeInfoList does not share the parsed list
                    // instance.
                    AdConfig.nodeInfoList = ArrayList(data)
                    if (saveToCache) {
                        CacheStore.get(context).put("cache_key_vps_config", json, 3600)
                        ConfigStore.saveVpsConfig(context, json)
                        // Keep the previously chosen node selected if it is still in the list.
                        val currentId = MMKV.mmkvWithID("connection_data").getString("id", "NULL")
                        val size = data.size
                        var selected = 0
                        // The last matching index wins, and with no match the first node is
                        // chosen. For example, stored id "b" against ids [a, b, c] selects index
                        // 1, and an id not in the list selects index 0.
                        for (index in 0 until size) {
                            if (data[index].id == currentId) {
                                selected = index
                            }
                        }
                        // Writes the chosen node's id, name, short name and IP back; server_id is
                        // not written here.
                        val mmkv = MMKV.mmkvWithID("connection_data")
                        val bean = data[selected]
                        mmkv.encode("id", bean.id)
                        mmkv.encode("city", bean.getNodeName())
                        mmkv.encode("image", bean.enSimpleName)
                        mmkv.encode("server_ip", bean.nodeIp)
                    }
                    listener.onSuccess(data)
                } else listener.onError()
            } else listener.onError()
        } catch (e: Exception) {
            e.printStackTrace()
            listener.onError()
        }
    }

    /**
     * Uses the application context, so callers need not pass one.
     */
    fun logAdLoad(adId: String, adsPosition: String) {
        logAdEvent(MarsApp.appContext, "ad_load", adId, adsPosition)
    }

    /**
     * hardwareNum is added only while connected; otherwise the key is absent rather than empty.
     * failureCause is always present, and empty by default.
     */
    fun logAdEvent(context: Context, eventName: String, adId: String, adsPosition: String, failureReason: String = "") {
        val map = HashMap<String, String>()
        map["posterId"] = adId
        map["adsLocation"] = adsPosition
        map["failureCause"] = failureReason
        if (MarsApp.connectionState == ConnectState.CONNECTED) {
            val serverId = MMKV.mmkvWithID("connection_data").decodeString("server_id", "")
            map["hardwareNum"] = serverId!!
        }
        buildAndSendEvent(context, eventName, map)
    }

    /**
     * A cache hit is handled at once on the calling thread with saveToCache false, so no caches
     * are rewritten and no node is re-selected. Only a fresh network reply goes through the saving
     * path.
     */
    fun fetchVpsConfig(context: Context, listener: ServerListCallback) {
        val cache = CacheStore.get(context)
        val cached = cache.getString("cache_key_vps_config")
        if (cached != null) handleServerList(context, cached, listener, false)
        else {
            val url =
                ApiConfig.vpsConfigUrl() + "?" + "mobilephoneNum=" + ApiConfig.applianceId() + "&" + "toolkitId=" + MarsApp.deviceId + "&signalType=en"
            MarsLog.log("getVpsNodeConfig", url)
            val manager = this
            val responseListener =
                Response.Listener { response: String ->
                    handleVpsConfigResponse(
                        manager,
                        context,
                        listener,
                        response
                    )
                }
            // On failure, onVpsError replays the ConfigStore copy with saveToCache false, so the
            // listener still gets onSuccess or onError.
            val errorListener =
                Response.ErrorListener { error: VolleyError? ->
                    onVpsError(
                        context,
                        manager,
                        listener,
                        error
                    )
                }
            val request = VpsConfigRequest(url, responseListener, errorListener)
            VolleyRequests.get(context).add(request)
        }
    }

    fun logAdLoadFailed(adId: String, adsPosition: String, failureReason: String) {
        logAdEvent(MarsApp.appContext, "ad_load_failed", adId, adsPosition, failureReason)
    }

    /**
     * The purchase is logged on the calling thread, while the server report is queued on the pool.
     */
    fun reportPaidEvent(
        context: Context,
        adId: String,
        adFormat: String,
        serviceIp: String,
        userCountry: String,
        adValue: AdValue
    ) {
        // Micros are divided by exactly one million; dividing by a power of ten always terminates,
        // so divide needs no rounding mode. For example, 1250000 micros becomes 1.25 in the ad's
        // currency.
        appEventsLogger.logPurchase(
            BigDecimal(adValue.getValueMicros()).divide(BigDecimal(1.0E6)),
            Currency.getInstance(adValue.getCurrencyCode())
        )
        val runnable = Runnable {
            uploadAdPrice(
                serviceIp,
                adId,
                adFormat,
                userCountry,
                adValue,
                context
            )
        }
        ThreadPool.get(context).execute(runnable)
    }

    fun fetchTkInfoAsync(context: Context, tkInfoListenerInterface: ConnectListener) {
        val runnable = Runnable { fetchTkInfo(context, tkInfoListenerInterface) }
        ThreadPool.get(context).execute(runnable)
    }

    /**
     * Returns early while the persisted flag is false; uploadUserInfo checks the same flag again
     * before queuing.
     */
    fun uploadDeviceInfoAsync(context: Context) {
        if (!MMKV.defaultMMKV().decodeBool(AdConfig.blockFlagKey, AdConfig.blockFlag)) return
        ThreadPool.get(context).execute { uploadDeviceInfo(context, this) }
    }

    /**
     * With saveToCache false (cache hits and fallbacks), the text is only logged and no setting is
     * applied. Otherwise it needs status 200 and non-null data before saving both caches and the
     * MMKV settings.
     */
    fun handleAppConfig(context: Context, json: String, saveToCache: Boolean) {
        try {
            MarsLog.log("CONFIG_APP_JSON", json)
            if (!saveToCache) return
            val appRsp = JSON.parseObject(json, AppRsp::class.java)
            val mmkv = MMKV.mmkvWithID("vpn_settings")
            val data = appRsp.data
            if (appRsp.status == 200 && data != null) {
                ConfigStore.saveAppConfig(json)
                CacheStore.get(context).put("cache_key_app_config", json, 3600)
                mmkv.encode("block_country", data.disableCountries)
                mmkv.encode("block_white", data.deviceWhiteList)
                mmkv.encode("auto_disconnect_time", data.autoDisconnectMinute)
                // A refresh time of zero or less is stored as 20; any positive value is kept as
                // given.
                if (data.bannerRefreshTime > 0) mmkv.encode(
                    "auto_refresh_ads_time",
                    data.bannerRefreshTime
                )
                else mmkv.encode("auto_refresh_ads_time", 20)
                // Only a localProxy value of exactly 1 turns the local proxy on; any other value
                // turns it off.
                ConfigStore.setLocalProxy(1 == data.localProxy)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * The error is not inspected. Whatever text ConfigStore holds goes through
         * handleServerList, which reports onError if it cannot be parsed.
         */
        fun onVpsError(
            context: Context,
            manager: ProxyConnectManager,
            listener: ServerListCallback,
            error: VolleyError?
        ) {
            manager.handleServerList(
                context,
                ConfigStore.getCachedVpsConfig(context),
                listener,
                false
            )
        }

        fun handleVpsConfigResponse(
            manager: ProxyConnectManager,
            context: Context,
            listener: ServerListCallback,
            response: String
        ) {
            var body: String? = response
            // Re-decode the response body as UTF-8.
            try {
                // Turns each char back into one byte (ISO-8859-1) and decodes those bytes as
                // UTF-8. For example, the two chars "Ã©" (0xC3 0xA9) become "é", which yields the
                // right text when the body was earlier read as ISO-8859-1.
                body = String(
                    body!!.toByteArray(Charsets.ISO_8859_1),
                    Charsets.UTF_8
                )
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            if (body != null) manager.handleServerList(context, body, listener, true)
        }

        /**
         * Volatile so the unlocked first read in getInstance sees an instance fully built by
         * another thread.
         */
        @Volatile
        private var instance: ProxyConnectManager? = null

        /**
         * Double-checked locking: only the first callers take the lock, and the second null check
         * inside it stops two instances from being created.
         */
        fun getInstance(): ProxyConnectManager {
            return instance ?: synchronized(this) {
                instance ?: ProxyConnectManager().also { instance = it }
            }
        }

        /**
         * Used as the error listener for price uploads, where failures are dropped.
         */
        fun ignoreError(error: VolleyError?) {}

        /**
         * Logs the error, and a null listener is skipped.
         */
        fun notifyConnectFailure(listener: ConnectListener?, error: VolleyError?) {
            MarsLog.log("upDateConnectStatus", "----$error")
            if (listener != null) listener.onError()
        }

        /**
         * Writes the current in-memory flag to the default store only when the finished request is
         * the very instance that uploadUserInfo queued; any other request in the shared queue
         * changes nothing.
         */
        fun cancelRequestIfFinished(jsonRequestPOST: JsonPostRequest, request: Request<*>) {
            if (request === jsonRequestPOST) {
                MMKV.defaultMMKV().encode(AdConfig.blockFlagKey, AdConfig.blockFlag)
            }
        }

        /**
         * Forwards to notifyConnectFailure.
         */
        fun reportConnectError(listener: ConnectListener?, error: VolleyError?) {
            notifyConnectFailure(listener, error)
        }

        /**
         * Forwards to onConnectStatusSuccess.
         */
        fun reportConnectSuccess(listener: ConnectListener?, response: JSONObject?) {
            onConnectStatusSuccess(listener, response)
        }

        /**
         * Forwards to sendJsonRequest unchanged.
         */
        fun postJsonRequest(
            context: Context,
            listener: ConnectListener?,
            links: String,
            jsonObject: JSONObject
        ) {
            sendJsonRequest(context, listener, links, jsonObject)
        }

        /**
         * A cache hit goes to handleAppConfig with saveToCache false; the network path passes the
         * reply with true through handleAppConfigResponse.
         */
        fun fetchAppConfig(context: Context, manager: ProxyConnectManager) {
            val cache = CacheStore.get(context)
            val cached = cache.getString("cache_key_app_config")
            if (cached != null) manager.handleAppConfig(context, cached, false)
            else {
                val url =
                    ApiConfig.appConfigUrl() + "?appId=" + ApiConfig.applianceId() + "&equipmentKey=" + MarsApp.deviceId + "&nation=" + MarsApp.country + "&gainForm=3"
                val listener = Response.Listener { response: String ->
                    handleAppConfigResponse(
                        manager,
                        context,
                        response
                    )
                }
                val errorListener = Response.ErrorListener { error: VolleyError ->
                    fallbackAppConfig(
                        manager, context, error
                    )
                }
                val request = AppConfigRequest(url, listener, errorListener)
                VolleyRequests.get(context).add(request)
            }
        }

        /**
         * A null response is logged as the text "null", and the listener is still told of success.
         */
        fun onConnectStatusSuccess(listener: ConnectListener?, jsonObject: JSONObject?) {
            MarsLog.log("upDateConnectStatus", jsonObject.toString())
            if (listener != null) listener.onSuccess()
        }

        /**
         * Forwards to the instance's parseLocalInfo.
         */
        fun setLocalInfo(manager: ProxyConnectManager, json: String, listener: LocalInfoCallback) {
            manager.parseLocalInfo(json, listener)
        }

        /**
         * Marks a fresh network reply for saving.
         */
        fun handleAppConfigResponse(manager: ProxyConnectManager, context: Context, response: String) {
            manager.handleAppConfig(context, response, true)
        }

        /**
         * The team type is always 1, and the success and error paths are each handed the same
         * callback.
         */
        fun fetchTkInfo(context: Context, tkInfoListenerInterface: ConnectListener) {
            val url = ApiConfig.teamUrl() + "?teamType=" + 1
            val successListener = TkInfoSuccessListener(tkInfoListenerInterface)
            val errorListener = TkInfoErrorListener(tkInfoListenerInterface)
            val request = TkInfoRequest(url, successListener, errorListener)
            VolleyRequests.get(context).add(request)
        }

        /**
         * The error is not inspected; every request failure becomes onLoadFailed.
         */
        fun notifyLocalInfoError(localInfoListener: LocalInfoCallback, volleyError: VolleyError) {
            localInfoListener.onLoadFailed()
        }

        fun fetchLocalInfo(
            ip: String,
            context: Context,
            manager: ProxyConnectManager,
            localInfoListener: LocalInfoCallback
        ) {
            // The URL also serves as the cache key, so each IP is cached under its own entry.
            val url = ApiConfig.geoIpUrl(ip)
            MarsLog.log("LOCAL_INFO_LOG", url)
            val cache = CacheStore.get(context)
            val cached = cache.getString(url)
            // A cache hit is parsed on the pool thread without a request; a parse failure there
            // is reported as a failed lookup too.
            if (cached != null) manager.parseLocalInfo(cached, localInfoListener)
            else {
                // The response listener is given the cache and URL along with the callback.
                val responseListener = LocalInfoListener(manager, localInfoListener, cache, url)
                val errorListener =
                    Response.ErrorListener { error: VolleyError ->
                        notifyLocalInfoError(
                            localInfoListener,
                            error
                        )
                    }
                val request = LocalInfoRequest(url, responseListener, errorListener)
                VolleyRequests.get(context).add(request)
            }
        }

        /**
         * Every value is joined into the query as given. For example, currency USD and 1250000
         * micros add "&stiff=USD" and "&tinyValue=1250000", while locationType and upgradeNames
         * are always 1 and 2.
         */
        fun uploadAdPrice(
            serviceIp: String,
            adId: String,
            adFormat: String,
            userCountry: String,
            adValue: AdValue,
            context: Context
        ) {
            val url = ApiConfig.priceUrl() +
                    "?siteIp=" + serviceIp +
                    "&adsKey=" + adId +
                    "&adFormat=" + adFormat +
                    "&country=" + userCountry +
                    "&stiff=" + adValue.getCurrencyCode() +
                    "&particularity=" + adValue.getPrecisionType() +
                    "&tinyValue=" + adValue.getValueMicros() +
                    "&triggerId=" + MarsApp.deviceId +
                    "&applianceId=" + ApiConfig.applianceId() +
                    "&locationType=" + 1 +
                    "&upgradeNames=" + 2
            MarsLog.log("updatePriceLog", url)
            val listener =
                Response.Listener { response: String -> ignoreAdPriceResponse(response) }
            val errorListener =
                Response.ErrorListener { error: VolleyError? -> ignoreError(error) }
            // Both the response and any error are ignored, so nothing is retried.
            val request = PriceRequest(url, listener, errorListener)
            VolleyRequests.get(context).add(request)
        }

        /**
         * Success listener for price uploads; the body is discarded.
         */
        fun ignoreAdPriceResponse(response: String) {}

        /**
         * Wraps the optional listener in the success and error adapters and queues a single
         * request.
         */
        fun sendJsonRequest(
            context: Context,
            listener: ConnectListener?,
            links: String,
            jsonObject: JSONObject
        ) {
            val successListener = ConnectSuccessListener(listener)
            val errorListener = ConnectErrorListener(listener)
            val request = ConnectEventRequest(links, jsonObject, successListener, errorListener)
            VolleyRequests.get(context).add(request)
        }

        /**
         * On a cache hit, the text is applied with saveToCache false; otherwise the reply goes to
         * AdsConfigListener, and failures go to onAdsRequestFailed.
         */
        fun fetchAdsConfig(context: Context, manager: ProxyConnectManager) {
            val cache = CacheStore.get(context)
            val cached = cache.getString("cache_key_ads_config")
            if (cached != null) manager.handleAdsConfig(context, cached, false)
            else {
                val url =
                    ApiConfig.adsConfigUrl() + "?applyKey=" + ApiConfig.applianceId() + "&triggerId=" + MarsApp.deviceId + "&plateType=0"
                MarsLog.log("getAdsConfig", url)
                val responseListener = AdsConfigListener(manager, context)
                val errorListener = Response.ErrorListener { error: VolleyError ->
                    onAdsRequestFailed(context, manager, error)
                }
                val request = AdsConfigRequest(url, responseListener, errorListener)
                VolleyRequests.get(context).add(request)
            }
        }

        /**
         * The status is set to FAILED first, so a stored copy with status 200 and a non-empty list
         * that passes through handleAdsConfig turns it back to SUCCESS. A stored value of "NULL",
         * in any letter case, is skipped.
         */
        fun onAdsRequestFailed(
            context: Context,
            manager: ProxyConnectManager,
            error: VolleyError
        ) {
            AdStateController.setStatus(AdStateController.Result.Status.FAILED)
            MarsLog.log("ADS_ERROR", "---" + error.message)
            val cached = ConfigStore.getCachedAdsConfig(context)
            if (!"NULL".equals(cached, ignoreCase = true))
                manager.handleAdsConfig(context, cached, false)
        }

        /**
         * Forwards to handleAdsConfig with the caller's saveToCache choice.
         */
        fun applyAdsConfig(manager: ProxyConnectManager, context: Context, adsConfig: String, saveToCache: Boolean) {
            manager.handleAdsConfig(context, adsConfig, saveToCache)
        }

        /**
         * Runs on the pool via uploadDeviceInfoAsync, gathering every id before handing them to
         * uploadUserInfo, which does the flag check and queuing.
         */
        fun uploadDeviceInfo(context: Context, manager: ProxyConnectManager) {
            val deviceId = MarsApp.deviceId
            val androidId =
                Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            val googleAdId = AdIdHelper.getAdId(context)
            val country = AppUtils.getCountry(context)
            manager.uploadUserInfo(context, googleAdId, androidId, deviceId, country)
        }

        /**
         * The error is not inspected; any failure marks the upload as still pending.
         */
        fun markIdsFailed(ipsError: VolleyError) {
            AdConfig.blockFlag = true
        }

        /**
         * The response body is not inspected; any success clears the flag.
         */
        fun clearBlockFlag(response: JSONObject) {
            AdConfig.blockFlag = false
        }

        /**
         * A stored value of "NULL", in any letter case, is skipped. Any other value is passed with
         * saveToCache false, which handleAppConfig only logs.
         */
        fun fallbackAppConfig(
            manager: ProxyConnectManager,
            context: Context,
            error: VolleyError
        ) {
            val cached = ConfigStore.getCachedAppConfig()
            if (!"NULL".equals(cached, ignoreCase = true)) manager.handleAppConfig(context, cached, false)
        }
    }
}
