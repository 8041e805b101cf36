/*
 * Posts feedback to the "savefeedbackratingstvapp" endpoint through the shared base request logic,
 * with the response left untyped as Any.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.ServerApi

import com.ixdario.philipstvapp2.TVEngine.Engine.ServerApi.base.BaseServerApi
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo

class FeedbackApi : BaseServerApi<Any>() {
    override fun getUrl(): String {
        return "savefeedbackratingstvapp"
    }
    override fun requestType(): DownloadRequestInfo.RequestType {
        return DownloadRequestInfo.RequestType.POST
    }
}
