/*
 * Requests a playback signature for a VodMedia from the API and turns it into a
 * TXPlayerAuthBuilder. On success the builder is filled with the configured app id, the media's
 * fileId and the returned sign, timeout and us, then passed to authSuccess. Any request error
 * calls authFailed. A null vodMedia means no request is made and neither callback fires.
 */
package com.elrelio.logic.module.player.mdoel

import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.sys.http.HttpRequest
import com.elrelio.service_lib.client.ApiClient
import com.tencent.rtmp.TXPlayerAuthBuilder

class VodAuth(
    private val vodMedia: VodMedia?,
    private val authSuccess: ((authBuilder: TXPlayerAuthBuilder) -> Unit)? = null,// 鉴权成功
    private val authFailed: (() -> Unit)? = null// 鉴权失败
) {
    private val httpRequest = HttpRequest.create()

    /**
     * 获取视频播放鉴权
     */
    fun author() {
        vodMedia?.let {
            httpRequest.request({
                ApiClient.retrofit().signVideo(it.fileId, it.playablePercent)
            }) {
                setOnSuccess { model ->
                    val auth = TXPlayerAuthBuilder().apply {
                        appId = MbaBuildConfig.vodAppId()
                        fileId = it.fileId
                        sign = model.data.sign
                        timeout = model.data.timeout
                        us = model.data.us
                        isHttps = true
                        // exper is copied only when the server returns a positive value; otherwise
                        // the builder keeps its own default.
                        if (model.data.exper > 0) {
                            exper = model.data.exper
                        }
                    }
                    authSuccess?.invoke(auth)
                }
                setOnError {
                    authFailed?.invoke()
                }
            }
        }
    }
}
