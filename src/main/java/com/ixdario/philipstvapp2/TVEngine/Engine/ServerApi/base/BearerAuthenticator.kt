/*
 * Authenticates only through a bearer header built from the token saved under the "token"
 * preference. It offers no username or password and rejects every auth challenge.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.ServerApi.base

import com.ixdario.philipstvapp2.PTAApp
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo
import com.ixdario.philipstvapp2.UIUtils.SharedPreferencesUtils
import java.net.URL

class BearerAuthenticator : DownloadRequestInfo.IAuthenticator {
    override fun getAuthUsername(): String {
        return ""
    }

    override fun getAuthPassword(): String {
        return ""
    }

    override fun hasValidCredentials(): Boolean {
        return false
    }

    override fun hasValidHeaders(): Boolean {
        return false
    }

    override fun isValidAuthChallengeAndSetParams(authChannelge: String?): Boolean {
        return false
    }

    override fun getAuthHeader(url: URL?, type: DownloadRequestInfo.RequestType?): String? {
        return "Bearer ${getToken()}"
    }

    /**
     * With no saved token this returns an empty string, so the header becomes "Bearer " with
     * nothing after it.
     */
    fun getToken(): String {
        return SharedPreferencesUtils.getObjectParam(PTAApp.context, "token", String::class.java)
                ?: ""
    }
}
