/*
 * Asks the server whether logging is enabled, making at most one network call per 24 hours, and
 * parses the answer with Gson into LogRespEntity. The time of the last call and the last raw
 * response body are kept in shared preferences, so the throttle holds across restarts. Inside the
 * window, start skips the network and passes the stored body to onResponse instead. getBaseUrl
 * lets a stored override replace the build-dependent host.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.ServerApi

import com.google.gson.Gson
import com.ixdario.philipstvapp2.PTAApp
import com.ixdario.philipstvapp2.TVEngine.Engine.ServerApi.base.BaseServerApi
import com.ixdario.philipstvapp2.TVEngine.Engine.ServerApi.entity.LogRespEntity
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog
import com.ixdario.philipstvapp2.UIUtils.SharedPreferencesUtils
import com.ixdario.philipstvapp2.UIUtils.UIUtils

class LogEnableApi : BaseServerApi<LogRespEntity>() {
    private val releaseUrl = "https://prod.service.example/"
    private val debugUrl = "https://acc.service.example/"

    override fun getUrl(): String {
        return "isloggingenabled"
    }
    override fun getBaseUrl(): String {
        // A non-empty stored "log_base_url" wins; otherwise debug builds use the acceptance host and
        // all other builds use the production host.
        return SharedPreferencesUtils.getObjectParam(PTAApp.context, "log_base_url", String::class.java)?.takeIf { it.isNotEmpty() } ?: if (UIUtils.isApkInDebug(PTAApp.context)) debugUrl else releaseUrl
    }

    /**
     * Epoch milliseconds of the last network call, persisted. A missing value reads as 0, which
     * start treats as never called.
     */
    private var callLastTime: Long
        get() = (SharedPreferencesUtils.getObjectParam(
            PTAApp.context,
            "callLogEnableApiLastTime",
            Long::class.java
        ) ?: 0L) as Long
        set(value) {
            SharedPreferencesUtils.setObjectParam(PTAApp.context, "callLogEnableApiLastTime", value)
        }

    /**
     * Raw body of the last response handled by onResponse, replayed while the window is open; null
     * if nothing has been stored.
     */
    private var recordDataLast: String?
        get() = SharedPreferencesUtils.getObjectParam(
            PTAApp.context,
            "recordLogEnableDataLast",
            String::class.java
        )
        set(value) {
            SharedPreferencesUtils.setObjectParam(PTAApp.context, "recordLogEnableDataLast", value)
        }

    /**
     * True when timestamp2 is at least 86,400,000 ms after timestamp1, so a gap of 86,399,999
     * gives false. A timestamp1 later than timestamp2 gives a negative gap and false.
     */
    fun isAbove24(timestamp1: Long, timestamp2: Long): Boolean {
        val diffInMillies = timestamp2 - timestamp1
        return diffInMillies >= 24 * 60 * 60 * 1000 // 1天（24小时）= 毫秒
    }

    // Within 24 hours of the last request, the cached response is replayed instead
    override fun start(requestBody: Any, callback: ApiCallback<LogRespEntity>?) {
        if (callLastTime == 0L || isAbove24(callLastTime, System.currentTimeMillis())) {
            // Stored before the request is sent, so the window opens whether or not this call
            // succeeds.
            callLastTime = System.currentTimeMillis()
            super.start(requestBody, callback)
        } else {
            onResponse(recordDataLast, callback)
        }
    }

    override fun requestType(): DownloadRequestInfo.RequestType {
        return DownloadRequestInfo.RequestType.POST
    }

    override fun onResponse(body: String?, callback: ApiCallback<LogRespEntity>?) {
        TLog.i("response:", "${getUrl()} ==> $body")
        try {
            // Stored before parsing, so a body that Gson rejects is still kept and replayed later.
            recordDataLast = body
            callback?.success(Gson().fromJson(body, LogRespEntity::class.java))
        } catch (e: Throwable) {
            // Any exception from parsing or from the success callback is reported as code -1 with
            // an empty message.
            callback?.fail(-1, "")
        }
    }
}
