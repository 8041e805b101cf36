/*
 * Process-wide entry point that holds one lazily built instance of each endpoint class and starts
 * requests on them. Callers reach it through instant, which creates the single ServerApi on first
 * access. logEnable depends on signon having run first, because it reads the token that SignonApi
 * stores. Each endpoint object is built only when its property is first used.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.ServerApi

import com.ixdario.philipstvapp2.TVEngine.Engine.ServerApi.base.BaseServerApi
import com.ixdario.philipstvapp2.TVEngine.Engine.ServerApi.entity.FeedbackReqEntity
import com.ixdario.philipstvapp2.TVEngine.Engine.ServerApi.entity.LogReqEntity
import com.ixdario.philipstvapp2.TVEngine.Engine.ServerApi.entity.LogRespEntity

class ServerApi private constructor() {
    fun tempSignon(callback: BaseServerApi.ApiCallback<String>) {
        // An empty map is posted as the request body.
        signonApi.start(emptyMap<Any, Any>(), callback)
    }

    fun saveFeedback(
        isTVRelated: Boolean = false,
        isAppExperience: Boolean = false,
        isOther: Boolean = false,
        feedbackComment: String,
        modelname: String = "TPVTV",
        callback: BaseServerApi.ApiCallback<Any>?
    ) {
        // Only feedbackComment and callback have no defaults; modelname falls back to "TPVTV" when
        // the caller omits it.
        val entity = FeedbackReqEntity(
            isTVRelated = isTVRelated,
            isAppExperience = isAppExperience,
            isOther = isOther,
            feedbackComment = feedbackComment,
            modelname = modelname
        )
        feedbackApi.start(entity, callback)
    }

    fun logEnable(callback: BaseServerApi.ApiCallback<LogRespEntity>?) {
        val token = SignonApi.getToken()
        // With no stored token the request is skipped and the callback is never called.
        if (token.isBlank()) return
        logEnableApi.start(LogReqEntity(), callback)
    }

    private val registerApi by lazy {
        RegisterAppApi()
    }
    private val signonApi by lazy {
        SignonApi()
    }
    private val feedbackApi by lazy {
        FeedbackApi()
    }
    private val logEnableApi by lazy {
        LogEnableApi()
    }

    companion object {
        private val instance: ServerApi by lazy {
            ServerApi()
        }

        @JvmStatic
        val instant: ServerApi
            get() = instance
    }
}
