/*
 * Picks the server root for requests: a non-empty saved "base_url" preference wins, otherwise a
 * debug build gets the acc address and any other build gets production.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.ServerApi.base

import com.ixdario.philipstvapp2.PTAApp
import com.ixdario.philipstvapp2.UIUtils.SharedPreferencesUtils
import com.ixdario.philipstvapp2.UIUtils.UIUtils

object ApiConfig {
    private val PRO_BASEURL = "https://prod.vendor-api.example/"
    private val DEBUG_BASEURL = "https://acc.vendor-api.example/"//debug is acc
    private var BaseUrl = DEBUG_BASEURL

    var baseUrl: String
        get() = SharedPreferencesUtils.getObjectParam(PTAApp.context, "base_url", String::class.java)?.takeIf { it.isNotEmpty() } ?: if (UIUtils.isApkInDebug(PTAApp.context)) DEBUG_BASEURL else PRO_BASEURL
        set(value) {
            // The getter reads this preference on every access, so a value set here stays in use
            // across restarts.
            SharedPreferencesUtils.setObjectParam(PTAApp.context, "base_url", value)
            BaseUrl = value
        }
}
