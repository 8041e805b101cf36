/*
 * Log request body giving the operating system and the current app version.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.ServerApi.entity

import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils

data class LogReqEntity(val operatingSystem: String = "android", val appVersion: String = AppUtils.getAppVersion())
