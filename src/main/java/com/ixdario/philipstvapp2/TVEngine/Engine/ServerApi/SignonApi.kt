/*
 * Gets an auth token from the "signon" endpoint, saves it in shared preferences and keeps it
 * fresh. start wraps the caller's callback. Failures, and bodies without a token, trigger a new
 * attempt one second later. Each success triggers another sign-on after 55 minutes. These attempts
 * continue without limit, so every call to start begins its own chain, and the caller's callback
 * fires on each failure and each token received. The companion reads and writes the stored token
 * for other classes.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.ServerApi

import android.os.Handler
import com.ixdario.philipstvapp2.PTAApp
import com.ixdario.philipstvapp2.TVEngine.Engine.ServerApi.base.BaseServerApi
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo
import com.ixdario.philipstvapp2.UIUtils.SharedPreferencesUtils
import org.json.JSONObject

class SignonApi : BaseServerApi<String>() {

    override fun getUrl(): String {
        return "signon?token=temptoken"
    }

    override fun requestType(): DownloadRequestInfo.RequestType {
        return DownloadRequestInfo.RequestType.POST
    }

    /**
     * Handler on the main looper, so the delayed retries and refreshes run on the main thread.
     */
    val mHandler = Handler(PTAApp.context.mainLooper)

    override fun start(requestBody: Any, callback: ApiCallback<String>?) {
        super.start(requestBody, object : ApiCallback<String> {
            override fun fail(code: Int, msg: String) {
                callback?.fail(code, msg)
                // Retry after one second
                mHandler.postDelayed({ start(requestBody, callback) }, 1000L)
            }

            override fun success(body: String?) {
                val token = parseToken(body)
                if (token.isEmpty()) {
                    // No usable token in the body: retry after one second
                    mHandler.postDelayed({ start(requestBody, callback) }, 1000L)
                    return
                }
                saveToken(token)
                callback?.success(token)

                // Sign on again after 55 minutes
                mHandler.postDelayed({ start(requestBody, callback) }, 55 * 60 * 1000L)
            }
        })
    }
    companion object {
        /**
         * Returns the "Authtoken" string of a JSON object body. It returns an empty string when
         * the body is null, is not JSON, or lacks that key, because JSONObject throws in those
         * cases.
         */
        fun parseToken(string: String?): String {
            return try {
                JSONObject(string?.removeSuffix("")?.removePrefix("")).getString("Authtoken")
                    ?: ""
            } catch (e: Throwable) {
                ""
            }
        }

        fun saveToken(value: String) {
            SharedPreferencesUtils.setObjectParam(PTAApp.context, "token", value)
        }

        /**
         * Returns an empty string when no token has been saved yet.
         */
        fun getToken() =
            (SharedPreferencesUtils.getObjectParam(PTAApp.context, "token", String::class.java)
                ?: "") as String
    }
}
