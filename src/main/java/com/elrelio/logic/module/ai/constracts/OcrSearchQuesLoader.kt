/*
 * Suspending loader that sends a session id, an uploaded image URL and input text as one search
 * request and returns the response wrapping a nullable Int.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.AiAnswerQuesSearchSo
import com.elrelio.service_lib.client.ApiClient

/**
 * 功能描述: 根据ocr上传参数 搜索题目
 */
internal class OcrSearchQuesLoader(private val sessionId: Int, private val imgUrl: String,
                                  private val inputContent: String) {
    suspend fun load(): ComResp<Int?> {
        // The three values are wrapped unchanged in the request body object; errors are not caught
        // here.
        return ApiClient.retrofit().searchQuesList(
            AiAnswerQuesSearchSo(sessionId, imgUrl, inputContent)
        )
    }

}
