/*
 * Suspending loader that asks the API to start or resume an AI answer session; each of the three
 * ids uses -1 to mean the argument is sent as null.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.AiAnswerHistoryVo
import com.elrelio.service_lib.client.ApiClient

/**
 * 功能描述: 初始化会话，-1 表示不传该参数
 */
internal class InitAiAnswerHistoryLoader(private val sourceType: Int, private val historyId: Int, private val questionId: Long) {

    suspend fun load(): ComResp<AiAnswerHistoryVo> {
        // Example: historyId 5, sourceType -1, questionId -1L sends (5, null, null, null, 0); the
        // last two arguments are always null and 0.
        return ApiClient.retrofit().initAiAnswerHistory(
            if (historyId != -1) historyId else null,
            if (sourceType != -1) sourceType else null,
            if (questionId != -1L) questionId else null,
            null, 0
        )
    }

}
