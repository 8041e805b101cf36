/*
 * Builds registration request fields. Omitted deviceid and appversion are computed by AppUtils at
 * construction, and platform and appname are fixed strings.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.ServerApi.entity

import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils

data class RegisterReqEntity(val deviceid: String = AppUtils.getAndroidDeviceID(), val platform: String = "android", val appname:String = "smarttv", val appversion: String = AppUtils.getAppVersion())
