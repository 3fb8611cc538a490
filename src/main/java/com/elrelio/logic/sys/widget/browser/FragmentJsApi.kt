/*
 * Exposes native actions to JavaScript running in a DWebView through methods marked
 * @JavascriptInterface. The page calls these by name with one argument, usually a JSON string.
 * Image, share and mini-program requests are parsed with Gson into the inner classes JsImgObj,
 * JsShareObj and JsShareMinprogram. Those classes load a Bitmap from base64 or a URL, ask for
 * storage permission and open a share dialog. Results go back to the page through a dsbridge
 * CompletionHandler as the JSON of Response. Interface methods run off the main thread, so UI work
 * is moved there with runOnUiThread, MainScope or lifecycleScope.
 */
package com.elrelio.logic.sys.widget.browser

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.webkit.JavascriptInterface
import androidx.fragment.app.FragmentActivity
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
import com.elrelio.logic.module.common.ui.H5PageConfig
import com.elrelio.logic.module.question.ui.ShareImgDialog
import com.elrelio.logic.sys.base.BaseMvpActivity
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

/**
 * One instance is bound to the activity that hosts the web view, and that activity supplies the
 * Context for dialogs, permission requests and the lifecycle scope used when saving images.
 */
class FragmentJsApi(val activity: FragmentActivity, val webview: DWebView) {

    companion object {
        //图片加载方式：1：base64 编码 ；2：url地址
        const val IMG_TYPE_BYTE = 1
        /**
         * JsShareObj.share matches its type against these two constants rather than
         * SHARE_TYPE_IMG_BYTE and SHARE_TYPE_IMG_URL, which works because both pairs hold 1 and 2.
         */
        const val IMG_TYPE_URL = 2

        //分享图片方式：1：base64 编码 ；2：url地址 ；3：web地址
        const val SHARE_TYPE_IMG_BYTE = 1
        const val SHARE_TYPE_IMG_URL = 2
        const val SHARE_TYPE_WEB = 3

        //更新申请学校后回调的key
        const val CALLBACK_UPDATE_SCHOOL = "callback_school"
    }

    /**
     * Holds CompletionHandlers that must outlive the JavaScript call that passed them in; a second
     * put under the same key replaces the earlier handler.
     */
    var callbackMap = HashMap<String, CompletionHandler<String>>()

    // 友盟自定义统计事件
    @JavascriptInterface
    fun umengEventReport(data: Any) {
        // Anything other than a non-blank String, such as null or a number, ends the call with no
        // effect.
        val dataStr = data as? String
        if (dataStr.isNullOrBlank()) {
            return
        }
        // Malformed JSON throws JSONException, which is caught and logged so a bad page argument
        // does not propagate out of the bridge call.
        try {
            val dataJson = JSONObject(dataStr)
            // eventId is removed from the JSON so only the remaining keys are copied into params;
            // for {"eventId":"click","page":"home"} params becomes {page=home}, and a non-string
            // eventId becomes null through the safe cast and ends the call at the next check.
            val eventId = if (dataJson.has("eventId")) {
                val value = dataJson["eventId"] as? String
                dataJson.remove("eventId")
                value
            } else null
            if (eventId.isNullOrBlank()) {
                return
            }
            val params = HashMap<String, Any>()
            val dataJsonKeys = dataJson.keys()
            while (dataJsonKeys.hasNext()) {
                val key = dataJsonKeys.next()
                params[key] = dataJson[key]
            }
        } catch (e: Exception) {
            e.printErrorLog()
        }
    }

    // 获取webview的高度（dp值）
    @JavascriptInterface
    fun getScreenHeight(data: Any): Int {
        // Converts the view's current pixel height to dp; before the view is laid out the height
        // is 0.
        return webview.height.px2dp.toInt()
    }

    // 保存图片到相册
    @JavascriptInterface
    fun saveImage(data: Any, handler: CompletionHandler<String>) {
        logD("save image = $data")
        try {
            // A non-String argument throws ClassCastException inside the try, and bad JSON is
            // caught the same way, so either yields null and the ?. chain skips loading.
            Gson().fromJson(data as String, JsImgObj::class.java)
        } catch (e: java.lang.Exception) {
            e.printErrorLog()
            null
        }?.getBitMap(activity) { bitmap ->
            if (bitmap != null) {
                // Writing to the gallery is disk work, so it runs on the IO dispatcher of the
                // activity's lifecycleScope and is cancelled if the activity is destroyed.
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    activity.saveImgToGallery(bitmap)
                        .onSuccess {
                            // The page gets ok only when the save succeeded with a non-null
                            // result, and Response.build(true).toJson() gives
                            // {"status":"ok","msg":""}; a failure or a null result replies with
                            // status err.
                            handler.complete(Response.build(it != null).toJson())
                        }.onFailure {
                            handler.complete(Response.build(false).toJson())
                        }
                }
            } else {
                handler.complete(Response.build(false).toJson())
            }
        } ?: handler.complete(Response.build(false).toJson())
    }

    @JavascriptInterface
    fun shareMenu(data: Any, handler: CompletionHandler<String>) {
        logD("shareMenu--$data")
        try {
            Gson().fromJson(data as String, JsShareObj::class.java)
        } catch (e: java.lang.Exception) {
            e.printErrorLog()
            null
        }?.let {
            // The share needs fromSourceName from BaseMvpActivity, so any other host activity
            // shares nothing.
            if (activity is BaseMvpActivity<*>) {
                it.share(activity, activity.fromSourceName()) {
                    // Here it is the Boolean share result, shadowing the parsed JsShareObj of the
                    // outer let.
                    handler.complete(Response.build(it).toJson())
                }
            }
        }
    }

    // 直接分享“小程序”
    @JavascriptInterface
    fun shareMinprogram(data: Any) {
        logD("shareMinprogram--$data")
        try {
            Gson().fromJson(data as String, JsShareMinprogram::class.java)
        } catch (e: java.lang.Exception) {
            e.printErrorLog()
            null
        }?.share()
    }

    //打开用户填写/修改申请学校的页面
    @JavascriptInterface
    fun updateUserApplySchool(data: Any, schoolUpdateCompleteHandler: CompletionHandler<String>) {
        // The handler is stored instead of completed, so the page's callback waits until something
        // completes the entry under this key.
        callbackMap[CALLBACK_UPDATE_SCHOOL] = schoolUpdateCompleteHandler
        MbaRouter.router(RouterRegex.USER_SCHOOL)
    }

    // 静默检查更新
    @JavascriptInterface
    fun upgradeApp(data: Any) {
        // A new Updater is created on every call, and the page's argument is not read.
        Updater(activity).checkForUpdateSilence()
    }

    // 单页面刷新配置
    @JavascriptInterface
    fun refreshPageConfig(data: Any) {
        // The config is applied on the main thread because it changes browser UI; a non-String
        // argument passes null to parseFromJson.
        activity.runOnUiThread {
            H5PageConfig.parseFromJson(data as? String).dispatchToBrowser(activity)
        }
    }

    // 关闭当前页面
    @JavascriptInterface
    fun closeWindow(data: Any) {
        activity.runOnUiThread {
            activity.finish()
        }
    }


    //收藏成功通知
    @JavascriptInterface
    fun plusCollectionSuccessful(data: Any) {
        activity.runOnUiThread {
            logD("plusCollectionSuccessful")
            EventBus.getDefault().post(BusEvent(78, false))
        }
    }

    /**
     * Reply format for the page: status is ok or err and msg stays empty.
     */
    data class Response(val status: String, val msg: String = "") {
        companion object {
            fun build(result: Boolean) = if (result)
                Response("ok")
            else
                Response("err")
        }

        fun toJson() = Gson().toJson(this)
    }

    /**
     * Gson builds instances without calling this constructor, so a field missing from the JSON
     * keeps its JVM default (false, 0 or null) despite the Kotlin defaults and non-null types.
     */
    inner class JsShareObj(
        private val preview: Boolean = false,// (预览)
        private val type: Int,//分享类型
        private val title: String,//标题，也作为分享页面名称
        private val desc: String,//分享文本
        val content: String,//分享内容
        private val thumbnail: String?,//网页分享时的缩略图
    ) {
        /**
         * Type 1 decodes content as base64 and type 2 loads content as an image URL, both only
         * after storage permission is granted, while type 3 shares content as a web link. Any
         * other type does nothing. For example, type 2 goes through ImageLoader and then
         * shareBitmap once the image is ready.
         */
        fun share(context: Context, fromSource: String, resultCallback: ((Boolean) -> Unit)) {
            when (type) {
                IMG_TYPE_BYTE -> {
                    // The permission request and dialog need the main thread, which MainScope
                    // dispatches to.
                    MainScope().launch {
                        requestWritePermission(context) {
                            EncodeUtils.base64Decode(content).bytes2Bitmap().let { bitmap ->
                                shareBitmap(context, fromSource, bitmap, resultCallback)
                            }
                        }
                    }
                }
                IMG_TYPE_URL -> {
                    MainScope().launch {
                        requestWritePermission(context) {
                            ImageLoader.bitmap(
                                context,
                                content,
                                object : SimpleTarget<Bitmap>() {
                                    override fun onResourceReady(
                                        resource: Bitmap,
                                        transition: Transition<in Bitmap>?,
                                    ) {
                                        shareBitmap(context, fromSource, resource, resultCallback)
                                    }
                                }
                            )
                        }
                    }
                }
                SHARE_TYPE_WEB -> {
                    shareWeb(context, fromSource, resultCallback)
                }
            }
        }

        // 申请写存储权限，全部授予后执行 action，被拒绝时弹出权限设置提示
        private fun requestWritePermission(context: Context, action: () -> Unit) {
            // The cast requires an Activity; shareMenu passes the host FragmentActivity here.
            val activity = context as Activity
            val permission = PermissionLists.getWriteExternalStoragePermission()
            XXPermissions.with(activity)
                .permission(permission)
                .interceptor(PermissionInterceptor(activity, null, null))
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<IPermission>, allGranted: Boolean) {
                        // action runs only when every requested permission is granted, otherwise
                        // the grant is just logged.
                        if (allGranted) {
                            action()
                        } else {
                            logD("================部分权限被拒绝, $permissions")
                        }
                    }

                    override fun onDenied(permissions: MutableList<IPermission>, doNotAskAgain: Boolean) {
                        if (doNotAskAgain) {
                            logD("================权限被永久拒绝, $permissions")
                        }
                        // Both plain and permanent denial show the settings dialog; doNotAskAgain
                        // only changes the log output.
                        activity.showDefaultPermissionSettingDialog(null, null, permission)
                    }
                })
        }

        private fun shareBitmap(
            context: Context,
            fromSource: String,
            bitmap: Bitmap?,
            resultCallback: ((Boolean) -> Unit),
        ) {
            // A null bitmap, for example from base64 that does not decode to an image, shows no
            // dialog and skips resultCallback.
            if (null != bitmap) {
                var shared = false
                // The dialog receives the bitmap, the preview flag and serverTime() as a string,
                // and the share title becomes its page name.
                ShareImgDialog(context, bitmap, preview, serverTime().toString(), false)
                    .provideSharePageName(title)
                    .setShareListener(object : OnShareListener {
                        override fun onStart(channel: String) {

                        }

                        override fun onFinish() {
                            // When the dialog finishes the page is told whether a channel reported
                            // success; cancel and fail leave it false.
                            resultCallback(shared)
                        }

                        override fun onCancel() {
                        }

                        override fun onSuccess(channel: String) {
                            shared = true
                        }

                        override fun onFail() {}
                    }).show()
            }
        }

        private fun shareWeb(
            context: Context,
            fromSource: String,
            resultCallback: ((Boolean) -> Unit),
        ) {
            // Builds a URL share with content as the link and desc as the text, using an empty
            // image URL when no thumbnail was given.
            ShareSheet(context)
                .provideShareTitle(title)
                .provideSharePageName(title)
                .provideShareUrl(content)
                .provideShareContent(desc)
                .provideShareImgUrl(thumbnail ?: "")
                .setShareType(ShareType.URL)
                .showActionBrowser()
                .provideActionListener(object : OnShareListener {
                    override fun onStart(channel: String) {

                    }

                    override fun onFinish() {

                    }

                    // Unlike the image dialog, the web sheet reports false on cancel or failure
                    // and true on success as they happen, and finish reports nothing.
                    override fun onCancel() {
                        resultCallback(false)
                    }

                    override fun onSuccess(channel: String) {
                        resultCallback(true)
                    }

                    override fun onFail() {
                        resultCallback(false)
                    }
                })
                .show()
        }
    }

    /**
     * Unlike JsShareObj, loading here asks for no permission. Type 1 calls back synchronously on
     * the calling thread, type 2 calls back later on the main thread once the image is ready (with
     * null if it fails to load), and any other type calls back with null.
     */
    inner class JsImgObj(val type: Int, val content: String?) {
        fun getBitMap(context: Context, callback: (Bitmap?) -> Unit) {
            when (type) {
                IMG_TYPE_BYTE -> {
                    callback(try {
                        EncodeUtils.base64Decode(content).bytes2Bitmap()
                    } catch (e: IllegalArgumentException) {
                        null
                    })
                }
                IMG_TYPE_URL -> {
                    MainScope().launch {
                        ImageLoader.bitmap(context, content, object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?,
                            ) {
                                callback(resource)
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                callback(null)
                            }
                        })
                    }
                }
                else -> {
                    callback(null)
                }
            }
        }
    }

    //小程序分享
    inner class JsShareMinprogram(
        private val title: String,//小程序标题
        private val description: String, //小程序描述
        private val userName: String, //小程序原始ID
        private val path: String,//小程序路径
        private val hdImageData: String,//小程序封面图
        private val webpageUrl: String,//小程序网页版路径
        private val withShareTicket: Boolean,//是否使用带shareTicket的分享
        private val miniprogramType: Int,//小程序版本类型
    ) {
        /**
         * Passes the parsed fields unchanged to WxHelper.shareMiniProgram; the page gets no reply
         * because shareMinprogram takes no handler.
         */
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
}
