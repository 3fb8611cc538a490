/*
 * Wraps the WeChat open SDK to launch and share mini programs, share files, open customer service
 * chat and route replies from WeChat. Each call builds a new IWXAPI through api() with the login
 * app id, so no SDK instance is kept between calls. Requests are filled from arguments or URL
 * query parameters and then passed to sendReq. Shares that need a thumbnail load the image first
 * and send only from inside the loader callback. Intents can be passed to handleIntent, and launch
 * replies go to onRespMiniProgram, which opens the returned extMsg as an in-app link.
 */
package com.elrelio.logic.sys.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.core.content.FileProvider
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.elneren.common.Utils
import com.elneren.common.util.imageloader.ImageLoader
import com.elneren.common.util.logD
import com.elneren.common.util.toast
import com.elrelio.logic.R
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.getQueryParameterInt
import com.elrelio.logic.sys.router.MbaRouter
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXFileObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.misalix.router.addRouterParam
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * The private constructor blocks instances, so only the companion's members can be used.
 */
class WxHelper private constructor() {
    companion object {
        /**
         * Read once when the companion initialises, then used by every api() call.
         */
        private val appId = MbaBuildConfig.wechatAppIdForLogin()

        /**
         * The default application context means no Activity is held, and the third argument turns
         * on the SDK's signature check.
         */
        private fun api(context: Context = Utils.app.applicationContext): IWXAPI = WXAPIFactory.createWXAPI(
            context, appId, true
        )

        fun unregisterToWx() {
            api().unregisterApp()
        }

        /**
         * A null url returns without sending anything. For example,
         * "?id=abc&type=1&path=pages/a&foo=b" gives userName abc, type 1, and the path pages/a
         * with userId and foo added.
         */
        fun launchMiniProgram(url: Uri?) {
            if (url == null) return
            val req = WXLaunchMiniProgram.Req()
            /**
             * 小程序的原始id，在微信平台查询
             */
            req.userName = url.getQueryParameter("id")
            /**
             * 拉起小程序的type
             * WXMiniProgramTypeRelease  = 0;//正式版
             * WXMiniProgramTypeTest     = 1; //开发版
             * WXMiniProgramTypePreview  = 2; //体验版
             */
            req.miniprogramType = when (url.getQueryParameterInt("type", 0)) {
                // Any type outside 0..2 falls back to 0. For example, type=5 sends 0.
                0 -> 0
                1 -> 1
                2 -> 2
                else -> 0
            }
            // userId is added first, and every other query parameter except id, path and type is
            // added after it in iteration order.
            var routerPath = url.getQueryParameter("path").addRouterParam("userId" to UserController.userId())
            url.queryParameterNames.forEach {
                if (it != "id" && it != "path" && it != "type") {
                    routerPath = routerPath.addRouterParam(it to url.getQueryParameter(it).orEmpty())
                }
            }
            req.path = routerPath
            api().sendReq(req)
        }

        fun shareMiniProgram(
            originId: String,
            thumbUrl: String,
            title: String,
            description: String,
            webPageUrl: String,
            path: String = "",
            type: Int = 0,
            withShareTicket: Boolean = true
        ) {
            // A blank originId stops the call before any thumbnail is loaded or any request is
            // sent.
            if (originId.isBlank()) {
                return
            }
            // For example, with userid 42, "pages/home" becomes "pages/home?userId=42" and
            // "pages/home?a=1" becomes "pages/home?a=1&userId=42". With no profile loaded the
            // value is empty: "userId=".
            val pathBuild =
                path + (if (path.contains("?")) "&" else "?") + "userId=${UserController.loadUserProfileNullable()?.userid ?: ""}"
            // The request is built and sent only when onResourceReady delivers the bitmap, so the
            // share depends on the thumbnail loading.
            getThumb(thumbUrl) { thumbData ->
                val miniProgramObj = WXMiniProgramObject()
//兼容低版本的网页链接
                miniProgramObj.webpageUrl = webPageUrl
//小程序原始id
                miniProgramObj.userName = originId
//小程序页面路径
                miniProgramObj.path = pathBuild
                miniProgramObj.withShareTicket = withShareTicket
//正式版:0，测试版:1，体验版:2
                miniProgramObj.miniprogramType =
                    when (type) {
                        0 -> 0

                        1 -> 1

                        2 -> 2

                        else -> 0
                    }
                logD(miniProgramObj)
                val msg = WXMediaMessage(miniProgramObj)
//小程序消息title
                msg.title = title
//小程序消息desc
                msg.description = description
                msg.thumbData = thumbData
                val req = SendMessageToWX.Req()
                req.transaction = buildTransaction("miniProgram")
                req.message = msg
                // WXSceneSession sends the message to a chat conversation.
                req.scene = SendMessageToWX.Req.WXSceneSession
                api().sendReq(req)
            }
        }

        /**
         * The other shareFile overloads turn their thumbnail into bytes and delegate to this one.
         * filePath is handed to WXFileObject unchanged.
         */
        fun shareFile(filePath: String, title: String, thumbData: ByteArray) {
            val mediaObject = WXFileObject(filePath)
            val msg = WXMediaMessage()
            msg.mediaObject = mediaObject
// 分享的标题
            msg.title = title
// 分享的媒体缩略图
            msg.thumbData = thumbData;
            val req = SendMessageToWX.Req()
            req.transaction = buildTransaction("file")
            req.message = msg
//目前支持会话
            req.scene = SendMessageToWX.Req.WXSceneSession
            api().sendReq(req)
        }

        /**
         * Returns null when the file does not exist. Otherwise it returns a FileProvider content
         * URI for the "com.elrelio.logic.fileprovider" authority, after granting the WeChat package
         * read access to it.
         */
        fun getFileUri(context: Context, filePath: String?): String? {
            if (filePath == null) return null
            val file = File(filePath)
            if (file.exists().not()) {
                return null
            } else {
                val uri: Uri = FileProvider.getUriForFile(context, "com.elrelio.logic.fileprovider", file)
                context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                return uri.toString()
            }
        }

        /**
         * The drawable is encoded as PNG, where the quality of 100 has no effect. Any exception is
         * logged and nothing is shared.
         */
        fun shareFile(filePath: String, title: String, thumbRes: Int) {
            val bitmap = BitmapFactory.decodeResource(Utils.app.resources, thumbRes)
            try {
                val thumbData: ByteArray = ByteArrayOutputStream().use {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                    it.toByteArray()
                }
                shareFile(filePath, title, thumbData)
            } catch (e: Exception) {
                e.printErrorLog()
            }
        }

        /**
         * The thumbnail comes through getThumb, so the file is shared only after that image has
         * loaded.
         */
        fun shareFile(filePath: String, title: String, thumbPath: String) {
            getThumb(thumbPath) { thumbData ->
                shareFile(filePath, title, thumbData)
            }
        }

        /**
         * Returns its argument unchanged, so transactions are named just "miniProgram" or "file".
         */
        fun buildTransaction(type: String) = type

        /**
         * Encodes the loaded bitmap as JPEG at quality 80 and calls block while the stream is
         * still open.
         */
        private fun getThumb(url: String, block: (ByteArray) -> Unit) {
            ImageLoader.bitmap(Utils.app, url, object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap, transition: Transition<in Bitmap>?
                ) {
                    ByteArrayOutputStream().use {
                        resource.compress(Bitmap.CompressFormat.JPEG, 80, it)
                        val thumbData = it.toByteArray()
                        block(thumbData)
                    }
                }
            })
        }

        fun handleIntent(intent: Intent, handler: IWXAPIEventHandler) {
            api().handleIntent(intent, handler)
        }

        /**
         * Only response type 19 is handled, and it is cast to WXLaunchMiniProgram.Resp. An empty
         * or null extMsg is logged but not routed.
         */
        fun onRespMiniProgram(resp: BaseResp) {
            when (resp.type) {
                // launch mini program response
                19 -> {
                    val launchMiniProResp = resp as WXLaunchMiniProgram.Resp
                    logD(launchMiniProResp.extMsg)
                    if (launchMiniProResp.extMsg.isNullOrEmpty().not()) {
                        MbaRouter.routerWithUrl(
                            launchMiniProResp.extMsg
                        )
                    }
                }
            }
        }

        fun openWXApp() {
            api().openWXApp()
        }


        fun installed() = api().isWXAppInstalled

        /**
         * WeChat builds below minimumVersion get a toast instead of a request. customLink is
         * trimmed, and a null link falls back to the built-in customer service URL.
         */
        fun openWechatCustomer(customLink: String? = null, companyId: String = "YOUR_CORP_ID") {
            // lowest WeChat API level that supports customer service chat
            val minimumVersion = 671090490
            if (api().wxAppSupportAPI >= minimumVersion) {
                val req = WXOpenCustomerServiceChat.Req()
                req.corpId = companyId //企业ID
                req.url = customLink?.trim() ?: "https://work.weixin.qq.com/kfid/YOUR_KF_ID" //客服URL
                api().sendReq(req);
            } else {
                R.string.wechat_version_too_low_call_fail.toast()
            }
        }
    }
}
