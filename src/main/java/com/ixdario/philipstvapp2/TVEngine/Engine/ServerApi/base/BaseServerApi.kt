/*
 * Runs one JSON request per call on a background thread and delivers the outcome to a callback on
 * the main thread. A subclass supplies the path and method, and may supply its own base URL. The
 * request goes to the downloader with bearer auth, and the reply is parsed as ResponseData of T. A
 * statusCode of 200 means success; any other code, a download error, a parse failure or downloader
 * status -11 reaches fail.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.ServerApi.base

import android.os.Handler
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixdario.philipstvapp2.PTAApp
import com.ixdario.philipstvapp2.TVEngine.Engine.ServerApi.entity.ResponseData
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadHelper
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadResponseInfo
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog
import java.io.InputStream
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.net.HttpURLConnection
import kotlin.concurrent.thread

abstract class BaseServerApi<T> {

    protected fun contentType() = "application/json;charset=utf-8"

    /**
     * This handler is bound to the main looper, so every callback runs on the UI thread rather
     * than on the worker thread that made the request.
     */
    protected val mainThread: Handler = Handler(PTAApp.context.mainLooper)

    interface ApiCallback<T> {
        fun success(body: T?)
        fun fail(code: Int, msg: String)
    }

    protected open fun getBaseUrl(): String? {
        return null
    }

    protected abstract fun getUrl(): String
    protected abstract fun requestType(): DownloadRequestInfo.RequestType

    protected fun getAuthenticator(): DownloadRequestInfo.IAuthenticator {
        return BearerAuthenticator()
    }

    protected fun createDownLoadRequest(requestBody: Any, callback: ApiCallback<T>?): DownloadRequestInfo {
        return defaultDownloadRequest(requestBody, callback)
    }

    open fun start(requestBody: Any, callback: ApiCallback<T>?) {

        // A new thread for each call keeps the blocking downloader off the caller's thread.
        thread {
            val request: DownloadRequestInfo = createDownLoadRequest(requestBody, callback)

            request.contentType = contentType()
            request.authenticator = getAuthenticator()

            TLog.i("request:", getUrl() + " ==> " + Gson().toJson(requestBody))
            val requestStatus = DownloadHelper.downloader(request)
            // -11: the server could not be reached
            if (requestStatus == -11) {
                mainThread.post {
                    callback?.fail(requestStatus, "server connect fail")
                }
            }
        }
    }

    private fun defaultDownloadRequest(requestBody: Any, callback: ApiCallback<T>?): DownloadRequestInfo {
        // A null or empty override falls back to ApiConfig.baseUrl; for example, a subclass
        // returning "" still reaches the configured server.
        val baseUrl = getBaseUrl().let {
            if (!it.isNullOrEmpty()) {
                return@let it
            } else {
                return@let ApiConfig.baseUrl
            }
        }
        return DownloadRequestInfo(baseUrl + getUrl(), requestType(), Gson().toJson(requestBody), object : DownloadRequestInfo.DownloadResponseCb {
            override fun onError(errorCode: Int, errorData: String?) {
                TLog.i("response:", getUrl() + " : " + errorCode + " ==> " + errorData)
                mainThread.post {
                    callback?.fail(errorCode, errorData ?: "")
                }
            }

            // The body is read as UTF-8 on the download thread, and parsing also happens there
            // before the result is posted.
            override fun onResponseReceived(stream: InputStream, responseInfo: DownloadResponseInfo?) {
                val response = AppUtils.getUtf8String(stream)
                onResponse(response, callback)
            }

            override fun dataNotChanged(etag: String?, headers: MutableMap<String, MutableList<String>>?) {
            }

            override fun onConnect(connection: HttpURLConnection?) {
            }

            override fun onDisconnect(connection: HttpURLConnection?) {

            }
        })
    }

    /**
     * Walks up from the runtime class to the direct subclass of BaseServerApi and reads its type
     * argument, so FooApi : BaseServerApi<Foo>() yields ResponseData<Foo>. If that argument is
     * still a type variable, the result is null.
     */
    private fun responseDataType(): Type? {
        var cls: Class<*>? = javaClass
        while (cls != null && cls.superclass != BaseServerApi::class.java) cls = cls.superclass
        val arg = (cls?.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.get(0)
        return if (arg == null || arg is TypeVariable<*>) null else TypeToken.getParameterized(ResponseData::class.java, arg).type
    }

    protected open fun onResponse(body: String?, callback: ApiCallback<T>?) {
        runCatching {
            // The fallback token sees T only as a type variable, so Gson decodes the body without
            // its concrete type.
            val dataType = responseDataType() ?: object : TypeToken<ResponseData<T>>() {}.type
            val data: ResponseData<T> = Gson().fromJson(body, dataType)
            TLog.i("response:", getUrl() + " ==> " + body)
            mainThread.post {
                // Only 200 counts as success; any other code reaches fail with an empty message.
                if (data.statusCode == 200) {
                    callback?.success(data.body)
                } else {
                    callback?.fail(data.statusCode, "")
                }
            }
        }.onFailure {
            TLog.i("response:", getUrl() + ": " + it.message)
            mainThread.post {
                // -1 marks a local exception, such as a parse error, as distinct from codes sent
                // by the server.
                callback?.fail(-1, it.message ?: "")
            }
        }
    }
}
