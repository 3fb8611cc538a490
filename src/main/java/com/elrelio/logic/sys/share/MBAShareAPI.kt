/*
 * Wraps the QQ, WeChat, WeCom and Weibo SDKs behind one singleton so callers can log in or share
 * by naming a Platform. Each entry point (doShare, getPlatformInfo) records the target platform
 * and a weak Activity reference, lazily creates that platform's SDK client in initApi, then stops
 * early if isInstall finds the client or app missing. Content is routed by share type and platform
 * to a private shareXxx builder that sends the SDK request. Results return through SDK listeners,
 * through the shared WXHandler for WeChat, or through onActivityResult for Weibo and QQ login, and
 * are forwarded to the stored MBAShareListener or AuthCallBack.
 */
package com.elrelio.logic.sys.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle

import androidx.core.net.toUri
import com.elneren.common.ext.indexToHuman
import com.elneren.common.util.CommonUtils
import com.elneren.common.util.SPUtils
import com.elneren.common.util.getAppPackageName
import com.elneren.common.util.getString
import com.elneren.common.util.logD
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.sys.utils.AuthCallBack
import com.elrelio.logic.sys.utils.WXAuthUtils
import com.elrelio.logic.sys.utils.WXHandler
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.service_lib.requestDailyShare
import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.WebpageObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.openapi.IWBAPI
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.sina.weibo.sdk.share.WbShareCallback
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.DefaultUiListener
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.tencent.wework.api.IWWAPI
import com.tencent.wework.api.WWAPIFactory
import com.tencent.wework.api.model.WWMediaLink

import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.UUID

import org.json.JSONObject

/**
 * describe :Self encapsulation third party sharing,
 * only need to understand the business layer
 * also doShare method,parameter sharing action can be.
 * @see MBAShareAction
 */
class MBAShareAPI {
    /**
     * QQ SDK client, created lazily by initQQ and read by login, install checks and the QQ share
     * paths; release leaves it in place, so it is reused afterwards.
     */
    private var tencent: Tencent? = null

    /**
     * Receiver for QQ and WeChat login results, replaced on every getPlatformInfo call and read
     * later by loginListener.
     */
    private var authCallBack: AuthCallBack? = null

    fun getTencent(): Tencent? {
        return tencent
    }

    fun setTencent(tencent: Tencent?) {
        this.tencent = tencent
    }

    /**
     * WeChat client shared by the WeChat, Moments and mini-program paths and handed to WXHandler
     * each time getWXHandler is called.
     */
    private var iwxapi: IWXAPI? = null

    fun getIwxapi(): IWXAPI? {
        return iwxapi
    }

    fun setIwxapi(iwxapi: IWXAPI?) {
        this.iwxapi = iwxapi
    }

    /**
     * WeCom client; it stays null on API levels above TIRAMISU because initEWX returns before
     * creating it.
     */
    private var iwwapi: IWWAPI? = null

    fun getIwwapi(): IWWAPI? {
        return iwwapi
    }

    fun setIwwapi(iwwapi: IWWAPI?) {
        this.iwwapi = iwwapi
    }

    /**
     * Weibo client; its share results arrive through onActivityResult rather than a listener
     * passed at send time.
     */
    private var mWBAPI: IWBAPI? = null

    /**
     * Platform of the latest doShare or getPlatformInfo call; initApi, checkInit, isInstall, the
     * scene choice and onActivityResult all branch on it, so it must be set before any of them
     * runs.
     */
    private var mPlatform: Platform? = null

    /**
     * Lazily built by getWXHandler and dropped by release; it carries the WeChat login and share
     * listeners.
     */
    private var wxHandler: WXHandler? = null

    /**
     * Share result receiver, set only after the install check passes, so a failed check leaves the
     * previous listener in place.
     */
    private var mbaShareListener: MBAShareListener? = null

    /**
     * QQ app id read from build config and passed to Tencent.createInstance.
     */
    private val qqId: String = MbaBuildConfig.qqAppId()

    /**
     * Weak reference so this long-lived singleton does not keep a finished Activity alive.
     */
    private var weakReference: WeakReference<Activity>? = null

    /**
     * 获取Activity
     *
     * @return Activity
     */
    private val activity: Activity?
        get() {
            // Yields null when no reference was set, the Activity was collected, or it is
            // finishing; callers then skip the share or init step silently.
            return if (weakReference != null && weakReference!!.get() != null && !weakReference!!.get()!!
                    .isFinishing
            ) {
                weakReference!!.get()
            } else null
        }

    /**
     * 新建平台的Api
     */
    private fun initApi() {
        // With no usable Activity, nothing is created and the later checkInit reports init
        // failure.
        val context = activity ?: return
        // Clients are built only when missing, so repeated calls reuse the same instance; the
        // three WeChat-based platforms share one client.
        when (mPlatform) {
            Platform.WECHAT, Platform.WECHAT_MOMENTS, Platform.MINPROGRAM -> {
                if (iwxapi == null) {
                    initWX(context)
                }
            }
            Platform.QQ -> if (tencent == null) {
                initQQ(context)
            }
            Platform.SINA -> if (mWBAPI == null) {
                initSINA(context)
            }
            Platform.EWX -> if (iwwapi == null) {
                initEWX(context)
            }
            else -> {
            }
        }
    }

    /**
     * release all
     */
    fun release() {
        // tencent, mPlatform and both listeners are not cleared, so the next call rebuilds only
        // the nulled clients.
        iwxapi = null
        iwwapi = null
        mWBAPI = null
        wxHandler = null
        weakReference = null
    }

    /**
     * QQ
     *
     * @param context context
     */
    private fun initQQ(context: Context) {
        // The permission flag is set before createInstance.
        setIsPermissionGranted()
        // The third argument is the app's FileProvider authority, which the QQ SDK can use when
        // shared local files must be exposed to the QQ app.
        tencent = Tencent.createInstance(qqId, context, CommonUtils.fileProviderAuthority(context))
    }

    /**
     * 授予QQ SDK 权限
     */
    private fun setIsPermissionGranted() {
        // 开启权限
        if (Tencent.isPermissionNotGranted()) {
            Tencent.setIsPermissionGranted(true)
        }
    }

    /**
     * The WeChat id used for login is also the id under which every WeChat share request is sent.
     */
    private val appId: String = MbaBuildConfig.wechatAppIdForLogin()

    /**
     * Wechat Api
     *
     * @param context context
     */
    fun initWX(context: Context) {
        // The third argument asks the SDK to check the app signature.
        iwxapi = WXAPIFactory.createWXAPI(context, appId, true)
    }

    /**
     * 企业微信 Api
     *
     * @param context context
     */
    fun initEWX(context: Context) {
        // On newer API levels iwwapi is left null, so a WeCom share then fails the init and
        // install checks.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.TIRAMISU) {
            return
        }
        iwwapi = WWAPIFactory.createWWAPI(context)
        // Registers with the WeCom schema so WeCom can route its callbacks back to this app.
        iwwapi?.registerApp(MbaBuildConfig.eWxSchema())
    }

    /**
     * 新浪微博 Api，注册应用
     *
     * @param context context
     */
    private fun initSINA(context: Context) {
        // The fourth argument is the scope list from getRedorectUrl, despite the method's name.
        val authInfo = AuthInfo(
            context,
            MbaBuildConfig.sinaAppId(),
            "http://www.sina.com",
            getRedorectUrl()
        )

        // Registration must follow creation; both steps are guarded because createWBAPI's result
        // is treated as nullable.
        mWBAPI = WBAPIFactory.createWBAPI(context)
        if (mWBAPI != null) {
            mWBAPI!!.registerApp(context, authInfo)
        }

        if (mWBAPI != null) {
            mWBAPI!!.setLoggerEnable(true)
        }
    }

    /**
     * 校验检查
     */
    private fun checkInit() {
        // Any platform outside the switch, including null, counts as not initialised.
        var init = true
        when (mPlatform) {
            Platform.WECHAT, Platform.WECHAT_MOMENTS, Platform.MINPROGRAM -> init = iwxapi != null
            Platform.QQ -> init = tencent != null
            Platform.SINA -> init = mWBAPI != null
            Platform.EWX -> init = iwwapi != null
            else -> init = false
        }
        // Only a toast is shown; the caller still goes on to the install check, which then also
        // fails and toasts.
        if (!init) {
            toastShort(mPlatform?.name + " init failure,Please try again!")
        }
    }

    /**
     * Check whether the installed：验证平台是否安装
     */
    private fun isInstall(): Boolean {
        // checkInit runs first, so a missing client can produce two toasts, the init failure and
        // the not-installed alert.
        checkInit()
        var isInstall = false
        when (mPlatform) {
            Platform.WECHAT, Platform.WECHAT_MOMENTS, Platform.MINPROGRAM -> isInstall =
                iwxapi != null && iwxapi!!.isWXAppInstalled

            // QQ's check takes the Activity straight from the weak reference, even when it is
            // finishing.
            Platform.QQ -> isInstall =
                tencent != null && tencent!!.isQQInstalled(weakReference?.get())

            Platform.SINA -> isInstall = mWBAPI != null && mWBAPI!!.isWBAppInstalled
            Platform.EWX -> isInstall = iwwapi != null && iwwapi!!.isWWAppInstalled

            else -> {
            }
        }
        // Both doShare and getPlatformInfo return early on false, so listeners get no start or
        // error callback in that case.
        if (!isInstall) {
            toastShort(R.string.com_not_install_alert)
        }
        return isInstall
    }

    /**
     * 获取平台的信息 By Platform
     *
     * @param activity activity
     * @param mPlatform Platform
     * @param authCallBack AuthCallBack
     */
    fun getPlatformInfo(
        activity: Activity,
        mPlatform: Platform,
        authCallBack: AuthCallBack?
    ) {
        // State is set before initApi and isInstall because both read mPlatform and the weak
        // reference.
        this.mPlatform = mPlatform
        this.authCallBack = authCallBack
        weakReference = WeakReference(activity)
        initApi()
        if (!isInstall()) {
            return
        }
        // onStart fires only after the install check passes, so a caller never sees a start
        // without the app present.
        if (this.authCallBack != null) {
            this.authCallBack!!.onStart()
        }
        // Only WeChat and QQ can log in; other platforms get onStart and then nothing more from
        // here.
        when (mPlatform) {
            Platform.WECHAT -> getWXHandler().login(authCallBack)
            Platform.QQ -> qqLogin(activity)
            else -> {
            }
        }
    }

    private fun qqLogin(activity: Activity) {
        // The login starts even when the session is still valid, so loginListener always answers.
        if (tencent != null) {
            tencent!!.login(
                activity,
                "all",
                loginListener
            )
        }
    }

    /**
     * Shared by qqLogin and onActivityResult, so results of a login finished in another Activity
     * still reach the current authCallBack.
     */
    private val loginListener: IUiListener = object : DefaultUiListener() {
        override fun onCancel() {
            if (authCallBack != null) {
                authCallBack!!.onCancel()
            }
        }

        override fun onComplete(p0: Any?) {
            // The token and openid come from the login JSON; a second HTTP call is then needed to
            // obtain the unionid.
            val response = p0 as JSONObject
            val accessToken: String = response.getString("access_token")
            val openId: String = response.getString("openid")
            // unionid=1 asks the endpoint to include the unionid, which is then read from the
            // response below.
            val url = "https://graph.qq.com/oauth2.0/me?access_token=" + accessToken + "&unionid=1"
            WXAuthUtils.httpRequest(url, {
                // 响应为 callback( {...} ) 形式，截取括号内的 JSON
                val jsonStart = it.indexOf("(")
                // The JSON sits inside a function-call wrapper; the substring runs from
                // indexToHuman of the first '(' to the last ')' and is trimmed before parsing.
                val jsonEnd = it.lastIndexOf(")")
                val json = it.substring(jsonStart.indexToHuman(), jsonEnd).trim()
                var jsonObj = JSONObject(json)
                if (authCallBack != null)
                    // The callback gets the token and openid from the login step plus the unionid
                    // from the second request.
                    authCallBack!!.onComplete(accessToken, openId, jsonObj.getString("unionid"))
            }, {
                // A failed HTTP request is reported as a plain error, with no detail from the
                // response.
                authCallBack?.onError()
            })
        }

        // QQ warnings are reported to the login callback as errors.
        override fun onWarning(p0: Int) {
            if (authCallBack != null) {
                authCallBack!!.onError()
            }
        }

        override fun onError(p0: UiError?) {
            if (authCallBack != null) {
                authCallBack!!.onError()
            }
        }

    }

    /**
     * 处理第三方平台的回调结果
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //Sina在分享或登录结束后，会回调该方法
        try {
            // Weibo results are handled whatever the request code, since the Weibo SDK reads them
            // from the returned intent.
            if (mPlatform === Platform.SINA) {
                if (mWBAPI != null) {
                    mWBAPI!!.doResultIntent(data, object : WbShareCallback {
                        override fun onComplete() {
                            mbaShareListener?.onResult()
                        }

                        override fun onError(p0: com.sina.weibo.sdk.common.UiError?) {
                            mbaShareListener?.onError(Throwable(p0?.errorMessage ?: ""))
                        }

                        override fun onCancel() {
                            mbaShareListener?.onCancel()
                        }

                    })
                }
            } else if (mPlatform === Platform.QQ && requestCode == 11101) {
                // Only request code 11101 is passed to the QQ SDK, and it goes to loginListener,
                // so this path serves QQ login results, not QQ shares.
                Tencent.onActivityResultData(requestCode, resultCode, data, loginListener)
            }
        } catch (e: Exception) {
            // Parsing or SDK failures are only logged, and no listener is told.
            printErrorLog("MBAShareAPI.onActivityResult", e.message)
        }
    }

    /**
     * Get the WXHandler
     *
     * @return WXHandler
     */
    fun getWXHandler(): WXHandler {
        if (wxHandler == null) {
            wxHandler = WXHandler()
        }
        // The client is set again on every call, so a handler made before initWX or after release
        // gets the current client.
        wxHandler?.iwxapi = iwxapi
        return wxHandler!!
    }

    /**
     * MBAShare sdk 分享调用
     *
     * @param activity    activity
     * @param shareAction MBAShareAction
     * @param listener    MBAShareListener
     */
    fun doShare(activity: Activity, shareAction: MBAShareAction, listener: MBAShareListener?) {
        // The daily-share request runs before any check, so it fires even when the target app is
        // missing.
        requestDailyShare()
        mPlatform = shareAction.platform
        weakReference = WeakReference(activity)
        initApi()
        if (!isInstall()) {
            return
        }
        // The listener is stored before dispatch because WXHandler and the QQ and Weibo callbacks
        // read it later, after this method returns.
        mbaShareListener = listener
        if (mbaShareListener != null) {
            mbaShareListener!!.onStart()
        }
        // 1 文本，2 图片，3 网页
        when (shareAction.type) {
            // Text sharing covers only WeChat chat and QQ; other platforms do nothing and get no
            // callback after onStart.
            1 -> shareAction.textShare?.let {
                when (mPlatform) {
                    Platform.WECHAT -> shareWXText(it)
                    Platform.QQ -> this.activity?.let { act ->
                        shareQQText(act, it)
                    }
                    else -> {}
                }
            }

            2 -> shareAction.imageShare?.let {
                when (mPlatform) {
                    Platform.WECHAT, Platform.WECHAT_MOMENTS -> {
                        // WeChat needs both the full bitmap and a byte-array thumbnail; a null
                        // bitmap skips the share.
                        it.bitmap?.let { bitmap ->
                            val byteArray=it.asThumb()
                            shareWXImgae(bitmap, byteArray)
                        }
                    }
                    Platform.QQ -> {
                        // QQ takes a local file path rather than a bitmap, so the image is written
                        // to a file first; a null file skips the share.
                        it.asFile { file ->
                            if (file != null) {
                                this.activity?.let { act -> shareQQImgae(act, file.path) }
                            }
                        }
                    }
                    Platform.SINA -> {
                        it.bitmap?.let { bitmap ->
                            shareSINAImage(
                                bitmap
                            )
                        }
                    }
                    else -> {}
                }
            }

            3 -> {
                // Check the parameters
                val webShare = shareAction.webShare ?: return
                // A null parameter map is reported to the listener as an error, while a null
                // webShare returns silently.
                if (webShare.toUrlExtraParams() == null) {
                    if (listener != null) {
                        listener.onError(Throwable("weburl is null!"))
                    }
                    return
                }
                when (mPlatform) {
                    Platform.WECHAT, Platform.WECHAT_MOMENTS -> // Convert thumbnail is a byte array
                        webShare.asThumb {
                            if (it != null) {
                                shareWxWeb(webShare.toUrlExtraParams(), it)
                            } else {
                                shareWxWeb(webShare.toUrlExtraParams(), null)
                            }
                        }
                    // The mini program gets the same url map; shareWXMiniProgram reads the page
                    // url's id and majorType query values.
                    Platform.MINPROGRAM -> webShare.asMiniProgram {
                        shareWXMiniProgram(webShare.toUrlExtraParams(), it)
                    }
                    Platform.QQ -> webShare.asFile { file ->
                        val map = webShare.toUrlExtraParams()
                        if (map != null) {
                            if (file != null) {
                                // Stored under the lower-case key imgurl, which shareQQWeb reads
                                // as imageUrl.
                                map.put("imgurl", file.path)
                            }
                            this.activity?.let { act -> shareQQWeb(act, map) }
                        }
                    }
                    Platform.SINA -> webShare.asThumb {
                        if (it != null) {
                            shareSINAWeb(
                                webShare.toUrlExtraParams(),
                                it
                            )
                        } else {
                            shareSINAWeb(webShare.toUrlExtraParams(), null)
                        }
                    }
                    Platform.EWX -> {
                        // No thumbnail bytes are made for WeCom; shareEWx passes the url from the
                        // map instead.
                        shareEWx(webShare.toUrlExtraParams())
                    }
                    else -> {}
                }
            }

            else -> {}
        }
    }

    /**
     * wx text Share
     *
     * @param text Text information
     */
    private fun shareWXText(text: String) {
        //Initialize a WXTextObject object
        val textObj = WXTextObject()
        textObj.text = text

        //Parameters WXMediaMessage
        val msg = WXMediaMessage()
        msg.mediaObject = textObj
        // The description is fixed and ignores the text; the WeChat chat scene is always used.
        msg.description = "share handouts"

        // The Req
        val req = SendMessageToWX.Req()
        // buildTransaction returns the type string unchanged, so every text request carries the
        // same transaction value.
        req.transaction = buildTransaction("text") // transaction字段用于唯一标识一个请求
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession
        // call the api interface, send to the wechat
        if (iwxapi != null) {
            iwxapi!!.sendReq(req)
        }
        // The listener is handed to WXHandler after sending, since WeChat reports results through
        // that handler.
        getWXHandler().setMBAShareListener(mbaShareListener)
    }

    /**
     * wx Picture WXImageObject (Settings only a single picture)
     *
     * @param bitmap Picture resources
     */
    private fun shareWXImgae(bitmap: Bitmap, array: ByteArray?) {
        //Initialize a WXImageObject object
        val imgObj = WXImageObject(bitmap)

        //Parameters WXMediaMessage object
        val msg = WXMediaMessage()
        msg.mediaObject = imgObj

        //Set up a small thumbnail
        msg.thumbData = array

        // The Req
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("img")
        req.message = msg
        // Only chat and Moments set a scene; other platforms keep the request default.
        if (mPlatform === Platform.WECHAT) {
            req.scene = SendMessageToWX.Req.WXSceneSession
        } else if (mPlatform === Platform.WECHAT_MOMENTS) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline
        }
        // The user id stored under "uid" in SharedPreferences is sent as userOpenId.
        req.userOpenId = getOpenId()
        // call the api interface, send to the wechat
        if (iwxapi != null) {
            iwxapi!!.sendReq(req)
        }
        //clean up cache
        if (!bitmap.isRecycled) {
            // The caller's bitmap is recycled right after sending, so it must not be drawn or
            // shared again.
            bitmap.recycle()
        }
        getWXHandler().setMBAShareListener(mbaShareListener)
    }

    /**
     * 分享网页web
     *
     * @param map   Web address
     * @param array thumbnail
     */
    private fun shareWxWeb(map: HashMap<String, String>?, array: ByteArray? = null) {
        if (map == null) {
            return
        }
        //Initialize a web WXWebpageObject, set the URL
        val webpage = WXWebpageObject()
        // Expects the keys webUrl, title and description; missing keys give null fields in the
        // message.
        webpage.webpageUrl = map["webUrl"]

        val msg = WXMediaMessage(webpage)
        msg.title = map["title"]
        msg.description = map["description"]
        msg.thumbData = array

        // The Req
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage") // transaction字段用于唯一标识一个请求

        req.message = msg
        if (mPlatform === Platform.WECHAT) {
            req.scene = SendMessageToWX.Req.WXSceneSession
        } else if (mPlatform === Platform.WECHAT_MOMENTS) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline
        } // session to your friend, timeline stands for sharing to the wechat friends cycle of friends.

        req.userOpenId = getOpenId()
        // call the api interface, send to the wechat
        if (iwxapi != null) {
            iwxapi!!.sendReq(req)
        }
        getWXHandler().setMBAShareListener(mbaShareListener)
    }


    /**
     *  企业微信分享
     */
    private fun shareEWx(map: HashMap<String, String>?){
        if (map == null) {
            return
        }
        // Reads imgUrl (camel case) for the thumbnail url, and adds app identity and the WeCom app
        // and agent ids from build config; no result listener is attached.
        val link = WWMediaLink();
        link.thumbUrl = map["imgUrl"]
        link.webpageUrl = map["webUrl"]
        link.title = map["title"]
        link.description = map["description"]
        link.appPkg = getAppPackageName()
        link.appName = getString(R.string.app_name)
        link.appId = MbaBuildConfig.eWxAppId()
        link.agentId = MbaBuildConfig.eWxAgentId()
        iwwapi?.sendMessage(link);
    }

    /**
     * 分享微信小程序
     *
     * @param map   Web address
     * @param array thumbnail
     */
    private fun shareWXMiniProgram(map: HashMap<String, String>?, array: ByteArray? = null) {
        if (map == null) {
            return
        }
        // Only webUrl and description are used; title is not read.
        val webpage = map["webUrl"]
        val description = map["description"]

        webpage?.let {
            val uri = it.toUri()
            uri?.let {
                // For example, a webUrl ending in ?id=12&majorType=3 gives id "12" and major "3";
                // missing parameters become the text "null" in the built url and path.
                val id = it.getQueryParameter("id")
                val major = it.getQueryParameter("majorType")
                val miniProgramObj: WXMiniProgramObject = WXMiniProgramObject()
                miniProgramObj.webpageUrl =
                    "https://webapp.school-share.example/chooseSchool/chooseSchoolDetails?id=${id}&majorType=${major}"
                // Release type is used, per the existing note where 0 is release.
                miniProgramObj.miniprogramType =
                    WXMiniProgramObject.MINIPROGRAM_TYPE_RELEASE// 正式版:0，测试版:1，体验版:2
                miniProgramObj.userName = "YOUR_MINIPROGRAM_USERNAME" // 小程序原始id
                miniProgramObj.path = "/pages/webViewPage/index?schoolId=${id}&type=1&majorType=${major}"
                val msg = WXMediaMessage(miniProgramObj)
                // The description becomes the card title.
                msg.title = description
                msg.thumbData = array

                // The Req
                val req: SendMessageToWX.Req = SendMessageToWX.Req()
                req.transaction = buildTransaction("miniProgram") // transaction字段用于唯一标识一个请求
                req.message = msg

                // Mini-program cards go only to a chat, whatever the platform.
                req.scene = SendMessageToWX.Req.WXSceneSession

                // call the api interface, send to the wechat
                if (iwxapi != null) {
                    iwxapi!!.sendReq(req)
                }
            }
        }
    }

    /**
     * 分享图片到新浪微博
     *
     * @param bitmap 图片资源
     */
    private fun shareSINAImage(bitmap: Bitmap) {
        // No text is attached; the result arrives later through onActivityResult.
        val weiboMessage = WeiboMultiMessage()

        //初始化一个图片对象
        val imageObject = ImageObject()

        //设置图片对象里面的图片数据
        imageObject.setImageData(bitmap)

        weiboMessage.imageObject = imageObject

        //执行图片分享
        if (mWBAPI != null) {
            // The second argument is passed true on both Weibo share paths.
            mWBAPI!!.shareMessage(weiboMessage, true)
        }
    }

    /**
     * 新浪微博 webpage Share
     *
     * @param map   web网页地址
     * @param array 缩略图
     */
    private fun shareSINAWeb(map: HashMap<String, String>?, array: ByteArray? = null) {
        logD("MBAShareAPI", "sina share")
        //初始化一个WeiboMultiMessage对象
        if (map == null) {
            return
        }
        val weiboMessage = WeiboMultiMessage()

        //Initialize a WebpageObject
        val webObject = WebpageObject()

        // A fresh random UUID gives each web object its own identifier.
        webObject.identify = UUID.randomUUID().toString()

        //设置标题和描述
        webObject.title = map["title"]
        // Only title, description and thumbnail come from the map; webUrl is not used.
        webObject.description = map["description"]

        //设置缩略图
        webObject.thumbData = array

        //设置网页的url
        webObject.actionUrl = "https://weibo.com"

        webObject.defaultText = "share WEB"

        //将web对象设置到消息里面去
        weiboMessage.mediaObject = webObject

        //执行web分享
        if (mWBAPI != null) {
            mWBAPI!!.shareMessage(weiboMessage, true)
        }
    }

    /**
     * QQ图片分享
     *
     * @param dir 文件地址
     */
    private fun shareQQImgae(activity: Activity, dir: String) {
        if (tencent != null) {
            val params = Bundle()
            params.putString("imageLocalUrl", dir)
            // The parameters are QQ SDK share keys; this request type shares a local image by
            // path.
            params.putInt("req_type", 5)
            tencent!!.shareToQQ(
                activity, params, object : IUiListener {
                    override fun onComplete(o: Any?) {
                        if (mbaShareListener != null) mbaShareListener!!.onResult()
                    }

                    override fun onError(uiError: UiError?) {
                        mbaShareListener?.onError(Throwable(uiError?.errorMessage ?: ""))
                    }

                    override fun onCancel() {
                        mbaShareListener?.onCancel()
                    }

                    override fun onWarning(i: Int) {
                        // A warning with code -19 is only logged, and the listener is not told.
                        if (i == -19) {
                            logD("onWarning: 请授权手Q访问分享的文件的读取权限!")
                        }
                    }
                })
        }
    }

    /**
     * QQ网页分享
     *
     * @param activity activity
     * @param map      标题、描述、跳转url和图片
     */
    private fun shareQQWeb(
        activity: Activity,
        map: HashMap<String, String>?,
    ) {
        // Returns silently, with no listener callback, when the map or the client is missing.
        if (map != null && tencent != null) {
            val params: Bundle = Bundle()
            // This request type sends a titled link card built from the map values.
            params.putInt("req_type", 1)
            params.putString("title", map["title"])
            params.putString("summary", map["description"])
            params.putString("targetUrl", map["webUrl"])
            // Reads the lower-case imgurl key that doShare fills from the local image file.
            params.putString("imageUrl", map["imgurl"])
            tencent!!.shareToQQ(
                activity, params, object : IUiListener {
                    override fun onComplete(o: Any?) {
                        if (mbaShareListener != null) mbaShareListener!!.onResult()
                    }

                    override fun onError(uiError: UiError?) {
                        mbaShareListener?.onError(Throwable(uiError?.errorMessage ?: ""))
                    }

                    override fun onCancel() {
                        mbaShareListener?.onCancel()
                    }

                    override fun onWarning(i: Int) {
                        if (i == -19) {
                            logD("onWarning: 请授权手Q访问分享的文件的读取权限!")
                        }
                    }
                })
        }
    }

    /**
     * QQ文本分享
     *
     * @param activity activity
     * @param content  分享内容
     */
    private fun shareQQText(activity: Activity, content: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, content)
        intent.type = "text/plain"
        try {
            //指定由QQ打开
            intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity")
            // The chooser wraps the explicit intent, so the user confirms before QQ opens; no
            // result listener is called on success.
            val test = Intent.createChooser(
                intent, activity.getString(R.string.choose_share_way)
            )
            if (test == null) {
                mbaShareListener?.onError(Throwable("share failure"))
            } else {
                activity.startActivity(test)
            }
        } catch (e: Exception) {
            e.printErrorLog()
            // If building or starting the chooser throws, the raw intent is started directly.
            activity.startActivity(intent)
        }
    }

    //******************************************  WX  **********************************************
    /**
     * 参考微信开放平台的官方文档
     */
    private fun buildTransaction(type: String?): String {
        // Returns the type unchanged; a null type gives the text "null".
        return type.toString()
    }

    private fun getOpenId(): String? {
        // Returns the value stored under "uid" in SharedPreferences.
        return SPUtils.getInstance().getString("uid")
    }

    /**
     * The comma-joined Weibo scopes here are passed as AuthInfo's scope argument in initSINA.
     */
    private fun getRedorectUrl(): String {
        // 微博授权 scope
        return "email,direct_messages_read,direct_messages_write,"
            .plus("friendships_groups_read,friendships_groups_write,statuses_to_me_read,")
            .plus("follow_app_official_microblog,invitation_write")
    }

    companion object {

        /**
         * The getter creates the instance on first read, so get never sees null; creation is not
         * synchronised.
         */
        private var instance: MBAShareAPI? = null
            get() {
                if (field == null) {
                    field = MBAShareAPI()
                }
                return field as MBAShareAPI
            }

        fun get(): MBAShareAPI {
            // All callers share this one instance and its platform, Activity and listener state,
            // so overlapping calls overwrite each other's state.
            return instance!!
        }
    }
}
