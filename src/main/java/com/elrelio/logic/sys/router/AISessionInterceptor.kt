/*
 * Gates ARouter navigation to the "/mba/ai_qa_home" page on how many AI answers the user has left.
 * Every other path, and every sourceType other than 4, continues at once. For sourceType 4 without
 * a positive historyId, process asks the server for the remaining count through checkAIPlusCount.
 * It then continues or interrupts, so the ARouter callback is resolved later from the network
 * result, not inside process.
 */
package com.elrelio.logic.sys.router

import android.content.Context
import androidx.core.net.toUri
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor
import com.elrelio.logic.module.mine.ui.PlusCenterActivity
import com.elrelio.logic.sys.getQueryParameterInt
import com.elrelio.logic.sys.http.HttpRequest
import com.elrelio.service_lib.client.ApiClient
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.ActivityUtils

class AISessionInterceptor : IInterceptor {
    /**
     * Created on the first visit to the AI home path and reused for every later count request made
     * by this interceptor.
     */
    private var httpRequest: HttpRequest? = null

    override fun init(context: Context) {}

    override fun process(
        postcard: Postcard?,
        callback: InterceptorCallback?
    ) {
        when (postcard?.path) {
            "/mba/ai_qa_home" -> {
                if (this.httpRequest == null) {
                    this.httpRequest = HttpRequest.create()
                }
                // Query parameters come from the URL stored in the extras under "original_url". If
                // it is absent, uri and sourceType are null, which takes the else branch and
                // continues.
                val url = postcard.extras?.getString("original_url")
                val uri = url?.toUri()
                val sourceType = uri?.getQueryParameterInt("sourceType", 0)
                // A missing uri gives -1 and a missing parameter gives the default 0, so neither
                // counts as an existing session. For example, historyId=12 skips the count check
                // entirely.
                val historyId = uri?.getQueryParameterInt("historyId", 0) ?: -1
                when (sourceType) {
                    4 -> {
                        if (historyId > 0) {
                            callback?.onContinue(postcard)
                        } else {
                            // A new session needs remaining AI answers; otherwise send the user to the Plus center
                            checkAIPlusCount(sourceType!!) {
                                // Zero covers an empty count, a null response body and a failed
                                // request alike, because checkAIPlusCount maps all three to 0.
                                if (it == 0) {
                                    ActivityUtils.getTopActivity()?.apply {
                                        internalStartActivity(PlusCenterActivity::class.java)
                                    }
                                    // Interrupting after starting PlusCenterActivity stops the
                                    // original navigation, so only the Plus center opens.
                                    callback?.onInterrupt(null)
                                } else {
                                    callback?.onContinue(postcard)
                                }
                            }
                        }
                    }

                    else -> {
                        callback?.onContinue(postcard)
                    }
                }
            }

            else -> {
                callback?.onContinue(postcard)
            }
        }
    }

    /**
     * Reports the server's remaining AI answer count for the given sourceType to callback, or 0
     * when the response carries no data or the request errors.
     */
    private fun checkAIPlusCount(sourceType: Int, callback: (Int) -> Unit) {
        httpRequest?.request(
            { ApiClient.retrofit().getUserAiAnswerCnt(sourceType) }
        ) {
            onSuccess = { callback(it.data ?: 0) }
            onError = { callback(0) }
        }
    }
}
