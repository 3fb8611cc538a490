/*
 * Exposes native actions to web pages hosted in a DWebView through methods marked with
 * @JavascriptInterface. These cover event reporting, screen height, saving images to the gallery,
 * sharing an image, web link or mini program, choosing a target school, checking for updates,
 * refreshing page config, closing the window and opening the system browser. Page payloads arrive
 * as JSON strings and are parsed with Gson into the inner classes JsImgObj, JsShareObj and
 * JsShareMinprogram, which do the actual work. Results go back to the page through a
 * CompletionHandler as JSON built by Response. Android calls these bridge methods on a WebView
 * background thread, so UI work is moved to the main thread with runOnUiThread or coroutines.
 */
package com.elrelio.logic.sys.widget.browser

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.webkit.JavascriptInterface
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.hjq.permissions.permission.base.IPermission
import com.elneren.common.util.EncodeUtils
import com.elneren.common.util.bytes2Bitmap
import com.elneren.common.util.logD
import com.elneren.common.util.px2dp
import com.elneren.common.util.saveImgToGallery
import com.elneren.common.util.imageloader.ImageLoader
import com.elneren.common.util.permissions.PermissionInterceptor
import com.elneren.common.util.permissions.showDefaultPermissionSettingDialog
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.BrowserActivity
import com.elrelio.logic.module.common.ui.H5PageConfig
import com.elrelio.logic.module.question.ui.ShareImgDialog
import com.elrelio.logic.sys.dialog.SubscribeDialog
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.share.OnShareListener
import com.elrelio.logic.sys.utils.Updater
import com.elrelio.logic.sys.utils.WxHelper
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.utils.serverTime
import com.elrelio.logic.sys.widget.ShareSheet
import com.elrelio.logic.sys.widget.ShareType
import com.misalix.router.RouterRegex
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.simple.eventbus.EventBus
import wendu.dsbridge.CompletionHandler
import wendu.dsbridge.DWebView

class JsApi(val activity: BrowserActivity, val webview: DWebView) {

    companion object {
        /**
         * Values the page sends in JsShareObj.type to pick a branch in share: 1 is a Base64 image,
         * 2 is an image URL and 3 is a web link; any other value does nothing.
         */
        const val SHARE_TYPE_IMG_BYTE = 1
        const val SHARE_TYPE_IMG_URL = 2
        const val SHARE_TYPE_WEB = 3

        /**
         * Values for JsImgObj.type: 1 means content holds Base64 text, 2 means content holds a URL
         * that is loaded through ImageLoader.
         */
        const val IMG_TYPE_BYTE = 1  // 字符串
        const val IMG_TYPE_URL = 2  // url

        /**
         * Key under which updateUserApplySchool keeps the page's handler in callbackMap.
         */
        const val CALLBACK_UPDATE_SCHOOL = "callback_school"
    }

    /**
     * Holds page handlers that are completed later instead of inside the bridge call; storing
     * again under the same key replaces the earlier handler.
     */
    var callbackMap = HashMap<String, CompletionHandler<String>>()

    // 上传埋点
    @JavascriptInterface
    fun umengEventReport(data: Any) {
        // Only non-blank String payloads are parsed; any other payload type is ignored without a
        // reply.
        if (data is String && data.isNotBlank())
            try {
                val jsonObj = JSONObject(data)
                // Reads eventId and removes it, so only event attributes are left; for
                // {"eventId":"e1","a":1} eventId is "e1" and the object keeps {"a":1}; a
                // non-String eventId becomes null through as?.
                val eventId = jsonObj.takeIf { it.has("eventId") }?.let {
                    val value = it["eventId"]
                    it.remove("eventId")

                    value
                } as? String
                // Attributes are collected only when a non-blank event id was found.
                if (eventId?.isNotBlank() == true) {
                    val eventMap = mutableMapOf<String, Any>()
                    val keys = jsonObj.keys()
                    // Copies each remaining key with its JSONObject value unchanged, so numbers,
                    // strings and nested JSON keep their parsed types.
                    while (keys.hasNext()) {
                        val key = keys.next()
                        eventMap[key] = jsonObj.get(key)
                    }
                }
            } catch (e: Exception) {
                // Malformed JSON is logged and swallowed, so the page never sees an exception from
                // this call.
                e.printErrorLog()
            }
    }

    @JavascriptInterface
    fun getScreenHeight(data: Any): Int {
        // Returns the WebView height converted with px2dp and truncated by toInt; the payload is
        // ignored.
        return webview.height.px2dp.toInt()
    }

    // 保存图片到本地
    @JavascriptInterface
    fun saveImage(data: Any, handler: CompletionHandler<String>) {
        logD("save image = $data")

        // A non-String payload fails the cast and malformed JSON fails parsing; both are logged
        // and give null.
        val imgObj = try {
            Gson().fromJson(data as String, JsImgObj::class.java)
        } catch (e: Exception) {
            e.printErrorLog()
            null
        }
        // A null parse result completes with status "err" at once, and the safe call below then
        // skips loading.
        if (imgObj == null) handler.complete(FragmentJsApi.Response.build(false).toJson())
        imgObj?.getBitMap(activity) {
            if (it != null) {
                // Saving runs on the IO dispatcher in the activity's lifecycle scope, so the write
                // stays off the main thread and is cancelled if the activity is destroyed.
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    saveImgToGallery(activity, it).onSuccess {
                        // A successful save that returns null is still reported as "err", because
                        // the status depends on it != null.
                        handler.complete(FragmentJsApi.Response.build(it != null).toJson())
                    }.onFailure {
                        handler.complete(FragmentJsApi.Response.build(false).toJson())
                    }
                }
            } else {
                handler.complete(FragmentJsApi.Response.build(false).toJson())
            }
        }
    }

    // 调起分享
    @JavascriptInterface
    fun shareMenu(data: Any, handler: CompletionHandler<String>) {
        logD("shareMenu--$data")
        // Same parsing rule as saveImage: a wrong type or bad JSON yields null, and sharing is
        // then skipped.
        val shareObj = try {
            Gson().fromJson(data as String, JsShareObj::class.java)
        } catch (e: Exception) {
            e.printErrorLog()
            null
        }
        // The source name from the hosting activity is passed along, and the share result is
        // mapped to "ok" or "err" for the page.
        shareObj?.share(
            activity,
            activity.fromSourceName(),
            resultCallback = { isSuccess ->
                handler.complete(Response.build(isSuccess).toJson())
            }
        )
    }

    @JavascriptInterface
    fun shareMinprogram(data: Any) {
        logD("shareMinprogram--$data")
        // Parsed the same way as the share payload; a null result means no mini program share is
        // started.
        val minProgramObj = try {
            Gson().fromJson(data as String, JsShareMinprogram::class.java)
        } catch (e: Exception) {
            e.printErrorLog()
            null
        }
        minProgramObj?.share()
    }

    // 设置默认目标院校
    @JavascriptInterface
    fun updateUserApplySchool(data: Any, schoolUpdateCompleteHandler: CompletionHandler<String>) {
        // The handler is kept rather than completed here, so the page's reply waits until code
        // holding callbackMap finishes it under CALLBACK_UPDATE_SCHOOL.
        callbackMap[CALLBACK_UPDATE_SCHOOL] = schoolUpdateCompleteHandler

        // 去我的目标
        MbaRouter.router(RouterRegex.USER_SCHOOL)
    }

    // 手动升级检查
    @JavascriptInterface
    fun upgradeApp(data: Any) {
        // Runs the silent update check; the payload is ignored.
        Updater(activity).checkForUpdateSilence()
    }

    // 刷新 window 配置数据()
    @JavascriptInterface
    fun refreshPageConfig(data: Any) {
        // A non-String payload reaches parseFromJson as null through as?, and dispatch runs on the
        // UI thread because it acts on the browser activity.
        activity.runOnUiThread {
            H5PageConfig.parseFromJson(data as? String).dispatchToBrowser(activity)
        }
    }

    // 关闭当前窗口
    @JavascriptInterface
    fun closeWindow(data: Any) {
        // finish is posted to the UI thread because bridge calls arrive on a background thread.
        activity.runOnUiThread {
            activity.finish()
        }
    }

    // 发起收藏成功
    @JavascriptInterface
    fun plusCollectionSuccessful(data: Any) {
        activity.runOnUiThread {
            logD("plusCollectionSuccessful")
            // Posts a BusEvent with code 78 and false to EventBus subscribers from the UI thread.
            EventBus.getDefault().post(BusEvent(78, false))
        }
    }

    // 打开系统浏览器
    @JavascriptInterface
    fun openSysBrowser(url: Any) {
        // Non-String values are ignored; the link opens in whichever app handles ACTION_VIEW for
        // that URI.
        if (url is String) {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        }
    }

    // 院校收藏状态变化
    @JavascriptInterface
    fun schoolCollectStatusUpdate(url: Any?) {
        // The collect-status event is always posted, and the subscribe dialog appears only when a
        // non-blank value is given, which is then used as its router URL.
        EventBus.getDefault().post(BusEvent(BusEvent.EVENT_UPDATE_SCHOOL_COLLECT))
        if (url != null && url.toString().isNotBlank())
            activity.runOnUiThread {
                SubscribeDialog(activity)
                    .setTitle(R.string.school_remind_tip_title)
                    .setRouterUrl(url.toString())
                    .viewName("院校详情")
                    .show()
            }
    }

    // H5微调端页面点击注册时确认学校
    @JavascriptInterface
    fun sureSetTargetSchool(any: Any?) {
        // The "fromH5" payload lets subscribers of EVENT_SCHOOL_SELECTED tell this source apart
        // from others; the argument is ignored.
        EventBus.getDefault().post(BusEvent(BusEvent.EVENT_SCHOOL_SELECTED, "fromH5"))
    }

    // 配置图片传递规则
    inner class JsImgObj(val type: Int, val content: String?) {
        /**
         * Delivers the bitmap through callback: at once on the calling thread for Base64 content,
         * later on the main thread for URLs, and null for an unknown type or a failed decode or
         * load.
         */
        fun getBitMap(context: Context, callback: (Bitmap?) -> Unit) {
            when (type) {
                // Only IllegalArgumentException from Base64 decoding is turned into null; other
                // exceptions thrown by decoding or bytes2Bitmap are not caught here.
                IMG_TYPE_BYTE -> callback(try {
                    EncodeUtils.base64Decode(content).bytes2Bitmap()
                } catch (e: IllegalArgumentException) {
                    null
                })
                IMG_TYPE_URL -> {
                    // The image load is started from MainScope, so the request is made on the main
                    // thread even though the bridge call came from a background thread.
                    MainScope().launch {
                        ImageLoader.bitmap(context, content, object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                callback(resource)
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                callback(null)
                            }
                        })
                    }
                }
                else -> callback(null)
            }
        }
    }

    // 配置分享规则
    inner class JsShareObj(
        private val preview: Boolean = false,
        internal val type: Int?,
        private val title: String?,
        private val desc: String?,
        internal val content: String?,
        private val thumbnail: String?
    ) {

        /**
         * All branches run inside MainScope on the main thread because permission requests and
         * dialogs need it; context must be an Activity for the two image branches, or the cast
         * throws ClassCastException.
         */
        fun share(context: Context, fromSource: String, resultCallback: (Boolean) -> Unit) {

            MainScope().launch {
                when (type) {
                    SHARE_TYPE_IMG_BYTE -> {
                        val activity = context as Activity
                        val permissions = arrayOf(
                            PermissionLists.getWriteExternalStoragePermission()
                        )
                        val showError: () -> Unit = {
                            activity.showDefaultPermissionSettingDialog(
                                title = null,
                                content = null,
                                permissions = permissions
                            )
                        }
                        // Asks only for the write-storage permission, with PermissionInterceptor
                        // passed as the request's interceptor.
                        XXPermissions.with(activity)
                            .permission(permissions[0])
                            .interceptor(
                                PermissionInterceptor(activity, null, null)
                            )
                            .request(object : OnPermissionCallback {
                                override fun onGranted(
                                    permissions: MutableList<IPermission>,
                                    allGranted: Boolean
                                ) {
                                    // Content is decoded as Base64 only after every requested
                                    // permission is granted; a partial grant is just logged, and
                                    // resultCallback is not called.
                                    if (allGranted) {
                                        val bitmap = EncodeUtils.base64Decode(content).bytes2Bitmap()
                                        shareBitmap(context, fromSource, bitmap, resultCallback)
                                    } else {
                                        logD("================部分权限被拒绝, $permissions")
                                    }
                                }

                                override fun onDenied(
                                    permissions: MutableList<IPermission>,
                                    doNotAskAgain: Boolean
                                ) {
                                    // A permanent denial adds a log line, but the settings dialog
                                    // opens on every denial.
                                    if (doNotAskAgain) {
                                        logD("================权限被永久拒绝, $permissions")
                                    }
                                    showError()
                                }
                            })
                    }
                    SHARE_TYPE_IMG_URL -> {
                        val activity = context as Activity
                        val permissions = arrayOf(
                            PermissionLists.getWriteExternalStoragePermission()
                        )
                        val showError: () -> Unit = {
                            activity.showDefaultPermissionSettingDialog(
                                title = null,
                                content = null,
                                permissions = permissions
                            )
                        }
                        XXPermissions.with(activity)
                            .permission(permissions[0])
                            .interceptor(PermissionInterceptor(activity, null, null))
                            .request(object : OnPermissionCallback {
                                override fun onGranted(
                                    permissions: MutableList<IPermission>,
                                    allGranted: Boolean
                                ) {
                                    if (allGranted) {
                                        // After the grant, the image at content is loaded and a
                                        // bitmap created from the loaded one with
                                        // Bitmap.createBitmap is shared.
                                        ImageLoader.bitmap(
                                            context,
                                            content,
                                            object : SimpleTarget<Bitmap>() {
                                                override fun onResourceReady(
                                                    resource: Bitmap,
                                                    transition: Transition<in Bitmap>?
                                                ) {
                                                    shareBitmap(
                                                        context,
                                                        fromSource,
                                                        Bitmap.createBitmap(
                                                            resource
                                                        ),
                                                        resultCallback
                                                    )
                                                }
                                            })
                                    } else {
                                        logD("================部分权限被拒绝, $permissions")
                                    }
                                }

                                override fun onDenied(
                                    permissions: MutableList<IPermission>,
                                    doNotAskAgain: Boolean
                                ) {
                                    if (doNotAskAgain) {
                                        logD("================权限被永久拒绝, $permissions")
                                    }
                                    showError()
                                }
                            })
                    }
                    // Sharing a web link writes no file, so this branch asks for no permission.
                    SHARE_TYPE_WEB -> {
                        shareWeb(context, fromSource, resultCallback)
                    }
                    else -> {
                    }
                }
            }
        }

        private fun shareBitmap(
            context: Context,
            fromSource: String,
            bitmap: Bitmap?,
            resultCallback: (Boolean) -> Unit
        ) {
            bitmap?.let {
                // shared records whether any channel reported success; the result is sent from
                // onFinish, so the page gets true only if onSuccess fired before the dialog
                // finished.
                var shared = false
                // The current server time is passed as a string, and a null title becomes an empty
                // page name.
                ShareImgDialog(context, it, preview, serverTime().toString(), false)
                    .provideSharePageName(title ?: "")
                    .setShareListener(object : OnShareListener {
                        override fun onStart(channel: String) {}
                        override fun onSuccess(channel: String) {
                            shared = true
                        }
                        override fun onCancel() {}
                        override fun onFail() {}
                        override fun onFinish() {
                            resultCallback.invoke(shared)
                        }
                    })
                    .show()
            }
        }

        /**
         * content is used as the link URL, desc as body text and thumbnail as the image URL, while
         * title fills both title and page name; each null becomes "".
         */
        private fun shareWeb(context: Context, fromSource: String, resultCallback: (Boolean) -> Unit) {
            val dialog = ShareSheet(context)
                .provideShareTitle(title ?: "")
                .provideSharePageName(title ?: "")
                .provideShareUrl(content ?: "")
                .provideShareContent(desc ?: "")
                .provideShareImgUrl(thumbnail ?: "")
                .setShareType(ShareType.URL)
                .showActionBrowser()
                .provideActionListener(object : OnShareListener {
                    override fun onStart(channel: String) {}
                    // Here the result comes from onSuccess, onCancel or onFail instead of
                    // onFinish, so each outcome reports on its own.
                    override fun onSuccess(channel: String) {
                        resultCallback.invoke(true)
                    }

                    override fun onCancel() {
                        resultCallback.invoke(false)
                    }

                    override fun onFail() {
                        resultCallback.invoke(false)
                    }

                    override fun onFinish() {}
                })
                .show()
        }
    }

    /**
     * Field names match the JSON keys Gson reads from the page, and share passes all eight values
     * to WxHelper.shareMiniProgram in that method's order.
     */
    inner class JsShareMinprogram(
        val title: String,
        val description: String,
        val userName: String,
        val path: String,
        val hdImageData: String,
        val webpageUrl: String,
        val withShareTicket: Boolean,
        val miniprogramType: Int
    ) {
        fun share() {
            WxHelper.shareMiniProgram(
                userName,
                hdImageData,
                title,
                description,
                webpageUrl,
                path,
                miniprogramType,
                withShareTicket
            )
        }
    }

    /**
     * Reply sent back to the page; build(true) serialises to {"status":"ok","msg":""} and
     * build(false) to {"status":"err","msg":""}.
     */
    data class Response(val status: String, val msg: String = "") {

        companion object {
            fun build(result: Boolean): Response {
                return Response(
                    if (result)
                        "ok"
                    else
                        "err"
                )
            }
        }

        fun toJson(): String {
            // A new Gson instance on each call serialises both fields, so msg appears even when it
            // is empty.
            return Gson().toJson(this)
        }
    }
}
