/*
 * Feedback payload in which only feedbackComment must be given; the device ID and app version
 * defaults are read from AppUtils each time an instance is built.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.ServerApi.entity

import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils

data class FeedbackReqEntity(val isTVRelated: Boolean = false, val isAppExperience: Boolean = false, val isOther: Boolean = false, val feedbackComment: String, val modelname: String = "TPVTV", val platform: String = "android", val deviceId: String = AppUtils.getAndroidDeviceID(), val appVersion: String = AppUtils.getAppVersion(), val ratingValue: Int = 0, val ratingComment: String = "", val region: String = "global")
