/*
 * Shows a web page inside the Tencent X5 WebView and ties that page to native features such as
 * login, payment, file picking, sharing and in-app routing. The url comes from the "url" extra,
 * and the presenter keeps it and signs it before each load. initView wires the toolbar and calls
 * initWebView, which sets up the settings and JS bridges and then posts the first load. After
 * that, the two inner clients drive progress, the title, button visibility, the file chooser,
 * HttpDNS interception of static files and routing of every navigation. EventBus events and
 * activity results feed back into the same signed-url reload path.
 */
package com.elrelio.logic.module.common.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup

import androidx.core.net.toUri

import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.elneren.common.util.FileUtils
import com.elneren.common.util.click
import com.elneren.common.util.getAppPackageName
import com.elneren.common.util.getAppVersionName
import com.elneren.common.util.logD
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.module.common.constracts.BrowserPresenter
import com.elrelio.logic.module.common.constracts.BrowserView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.dns.HttpDnsExclude
import com.elrelio.logic.sys.ext.buildMsgDialog
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.JumpOutAppUtils
import com.elrelio.logic.sys.utils.WxHelper
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.widget.ShareSheet
import com.elrelio.logic.sys.widget.ShareType
import com.elrelio.logic.sys.widget.browser.JsApi
import com.tencent.msdk.dns.MSDKDnsResolver
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.misalix.router.RouterRegex

import java.io.File
import java.net.HttpURLConnection
import java.net.URL

import javax.net.ssl.HttpsURLConnection

import kotlinx.android.synthetic.main.activity_browser.*

import org.simple.eventbus.Subscriber

class BrowserActivity : BaseMvpActivity<BrowserPresenter>(), BrowserView {
    /**
     * Holds the page's pending file-chooser callback from onShowFileChooser until onActivityResult
     * answers it; it is reset to null after each answer so that no callback is answered twice.
     */
    private var uploadMessage: ValueCallback<Array<Uri>>? = null
    /**
     * Kept so handleEvent can complete the callback that the page registered under
     * "callback_school".
     */
    private var jsApi: JsApi? = null

    /**
     * Runs when an existing instance is reused for a new launch. It swaps the stored url, applies
     * the page config and loads the signed url, but it does not resend any post data that came
     * with the new intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            it.getStringExtra("url")?.let { url ->
                presenter?.url = url
                H5PageConfig.parseFromUrl(url).dispatchToBrowser(this)
                val signUrl = presenter?.signUrl(url)
                webView?.loadUrl(signUrl)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()
    }

    /**
     * The url must be in the presenter before initWebView runs, because the posted first load
     * reads presenter.url with a non-null assertion.
     */
    override fun initView() {
        presenter?.url = intent?.getStringExtra("url") ?: ""
        H5PageConfig.parseFromUrl(presenter?.url).dispatchToBrowser(this)
        iv_back.click {
            if (webView.canGoBack()) webView.goBack()
            else finish()
        }
        iv_close.click {
            finish()
        }
        iv_share.click {
            presenter?.injectShareJs()
        }
        // Both buttons start hidden, and doUpdateVisitedHistory turns them back on once there is
        // history to go back to or the presenter allows sharing.
        iv_share.visibility = View.GONE
        iv_close.visibility = View.GONE
        initWebView()
    }

    /**
     * The close button appears only while the WebView has a back entry, because the back button
     * already finishes the activity when there is none.
     */
    private fun switchCloseVisible() {
        if (webView.canGoBack()) {
            iv_close.visibility = View.VISIBLE
        } else {
            iv_close.visibility = View.GONE
        }
    }

    /**
     * Several event ids lead to the same reload, which re-signs the stored url so the page gets a
     * fresh signature rather than a cached one.
     */
    @Subscriber
    private fun handleEvent(busEvent: BusEvent) {
        val eventId = busEvent.eventId
        val refreshPage =
            eventId == BusEvent.EVENT_WEB_BROWSER_RELOAD || eventId == 15 || eventId == BusEvent.EVENT_TRAIN_CLOCK_SUBMIT_SUCCESS
        if (refreshPage) {
            webView.loadUrl(presenter?.signUrl(presenter?.url ?: ""))
        } else if (eventId == BusEvent.EVENT_CLOSE_BROSWER) {
            webView.destroy()
            finish()
        } else if (eventId == BusEvent.EVENT_BIND_SUCCESS) {
            webView.loadUrl(presenter?.signUrl(presenter?.url ?: ""))
        } else if (eventId == BusEvent.EVENT_SCHOOL_SELECTED) {
            // Completes the page-side callback stored under "callback_school", if the page
            // registered one; nothing happens otherwise.
            jsApi?.callbackMap?.get("callback_school")?.complete()
        } else if (eventId == BusEvent.EVENT_LOGIN_SUCCESS) {
            // Asks the page whether it exposes loginCallback. If it does, the new sign is passed
            // to it so the page updates without a reload; if not, the whole signed page is loaded
            // again.
            webView.hasJavascriptMethod("loginCallback") {
                if (it) {
                    webView.callHandler("loginCallback", arrayOf(presenter?.fetchSign()))
                }
                if (!it) {
                    webView.loadUrl(presenter?.signUrl(presenter?.url ?: ""))
                }
            }
        }
    }

    private fun initWebView() {
        window.setFormat(PixelFormat.TRANSLUCENT)
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        settings.allowFileAccess = true
        settings.domStorageEnabled = true
        settings.loadsImagesAutomatically = true
        // Appends " MBA/" and the app version name to the default user agent, so a page can detect
        // that it runs inside this app.
        settings.userAgentString =
            settings.userAgentString + " MBA/" + getAppVersionName(getAppPackageName())
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        // LOAD_NO_CACHE makes each load fetch fresh content, so re-signed reloads are not served
        // from cache.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.mixedContentMode =
            android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        settings.setAllowFileAccessFromFileURLs(false)
        // 给h5提供的接口
        webView.addJavascriptInterface(presenter, "ANDROID_CLIENT")
        jsApi = JsApi(this, webView)
        // Registers jsApi with a null namespace; handleEvent later reads its callbackMap.
        webView.addJavascriptObject(jsApi, null)
        // The clients are set and the first load starts only in this posted runnable, so the load
        // always runs with both clients in place and after initView has finished.
        webView.post {
            webView.webViewClient = MBAWebViewClient()
            webView.webChromeClient = MBAWebChromeClient()

            // When startSelf passed a non-empty post body, the page is opened with a POST of that
            // body; otherwise a plain signed GET is used.
            val postData = intent.getByteArrayExtra(PARAM_POST_DATA)
            if (postData != null && postData.isNotEmpty()) {
                webView.postUrl(
                    presenter?.signUrl(
                        presenter?.url!!
                    ), postData
                )
            } else {
                webView.loadUrl(presenter?.signUrl(presenter?.url!!))
            }
        }
        // The dialog stays up until onProgressChanged reports more than 95.
        showLoadingDialog()
    }

    private inner class MBAWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // Progress above 95 counts as done. For example, 96 sets the bar to 100, hides it and
            // closes the loading dialog, while 60 shows the bar at 60.
            if (newProgress > 95) {
                pb_load_progress.progress = 100
                pb_load_progress.visibility = View.GONE
                hideLoadingDialog()
            } else {
                pb_load_progress.visibility = View.VISIBLE
                pb_load_progress.progress = newProgress
            }
        }

        override fun onReceivedTitle(view: WebView, title: String?) {
            super.onReceivedTitle(view, title)
            updateTitle(title)
        }

        override fun onShowCustomView(
            view: View?,
            callback: IX5WebChromeClient.CustomViewCallback?
        ) {
            super.onShowCustomView(view, callback)
        }

        override fun onShowCustomView(
            view: View?,
            requestedOrientation: Int,
            callback: IX5WebChromeClient.CustomViewCallback?
        ) {
            super.onShowCustomView(view, requestedOrientation, callback)
        }

        /**
         * Always returns true, which means this client takes over the request and must answer
         * filePathCallback later in onActivityResult.
         */
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams?
        ): Boolean {
            // An earlier request that was never answered gets null first, so the page is released
            // before its callback is replaced.
            if (uploadMessage != null) {
                uploadMessage!!.onReceiveValue(null)
                uploadMessage = null
            }
            uploadMessage = filePathCallback
            // Only the first accept type is checked. If it starts with "image/", the media gallery
            // picker opens; any other type, or no type at all, falls through to a generic picker
            // for any openable file.
            if (fileChooserParams != null && fileChooserParams.acceptTypes != null && fileChooserParams.acceptTypes.isNotEmpty()) {
                val firstType = fileChooserParams.acceptTypes[0]
                if (firstType.startsWith("image/")) {
                    startActivityForResult(
                        Intent.createChooser(
                            Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            ), "File Chooser"
                        ),
                        FILE_CHOOSER_RESULT_CODE
                    )
                    return true
                }
            }
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "*/*"
            startActivityForResult(
                Intent.createChooser(intent, "File Chooser"),
                FILE_CHOOSER_RESULT_CODE
            )
            return true
        }
    }

    inner class MBAWebViewClient : WebViewClient() {

        /**
         * Cancels every SSL error, so a page with a certificate problem does not load.
         */
        override fun onReceivedSslError(
            p0: WebView?,
            handler: SslErrorHandler?,
            p2: SslError?
        ) {
            handler?.cancel()
        }

        override fun onPageStarted(view: WebView, url: String?, icon: Bitmap?) {
            super.onPageStarted(view, url, icon)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // Uses the page's title once loading ends as well as in onReceivedTitle; updateTitle
            // ignores empty titles, so an empty title leaves the previous one in place.
            updateTitle(view.title)
        }

        /**
         * Both overloads pass the url string to shouldOverrideUrl, so new and old WebView versions
         * route navigation the same way.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            logD(Gson().toJson(request))
            return shouldOverrideUrl(
                view,
                request.url.toString()
            )
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return shouldOverrideUrl(view, url)
        }

        /**
         * Each shouldInterceptRequest overload first tries interceptUrl and falls back to the
         * default handling when it returns null.
         */
        override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
            return interceptUrl(view, url) ?: super.shouldInterceptRequest(view, url)
        }

        override fun shouldInterceptRequest(view: WebView, requestUrl: WebResourceRequest): WebResourceResponse? {
            return interceptUrl(view, requestUrl.url.toString()) ?: super.shouldInterceptRequest(view, requestUrl)
        }

        override fun shouldInterceptRequest(
            view: WebView,
            requestUrl: WebResourceRequest,
            extra: Bundle?
        ): WebResourceResponse? {
            return interceptUrl(view, requestUrl.url.toString()) ?: super.shouldInterceptRequest(view, requestUrl, extra)
        }

        override fun doUpdateVisitedHistory(
            view: WebView?,
            url: String?,
            isReload: Boolean
        ) {
            super.doUpdateVisitedHistory(view, url, isReload)
            // Updates the close and share buttons on each history change, using the WebView's
            // current url and not the url passed in.
            this@BrowserActivity.switchCloseVisible()
            switchShareVisible(this@BrowserActivity.webView.url.orEmpty())
        }

        /**
         * Maps a host to its HttpDNS answer for as long as this client lives; entries are only
         * ever added, so each host is resolved once.
         */
        private val cacheMap = HashMap<String, String>()

        private fun schemeIsHttpOrHttps(scheme: String): Boolean {
            return scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true)
        }

        /**
         * ".css" may appear anywhere in the url, but images must end with the extension. For
         * example, "a.png?v=1" does not match, while "a.css?v=1" does.
         */
        private fun urlHasCssPngJpgGif(url: String): Boolean {
            return url.contains(".css") ||
                    url.endsWith(".png") ||
                    url.endsWith(".jpg") ||
                    url.endsWith(".gif")
        }

        /**
         * Fetches the resource itself and returns it, or returns null to let the WebView load it.
         * It runs only when HttpDNS is on and only for http or https css and image urls whose
         * domain is not excluded.
         */
        private fun interceptUrl(webView: WebView?, url: String): WebResourceResponse? {
            if (!MbaBuildConfig.isHttpDnsEnable()) {
                return null
            }
            val scheme = Uri.parse(url).scheme?.trim()
            if (url.isEmpty() || scheme == null || HttpDnsExclude.isExcludeDomain(url)
                || !schemeIsHttpOrHttps(scheme = scheme)
                || !urlHasCssPngJpgGif(url)
            ) {
                return null
            }
            try {
                // 获取请求的URL地址
                val mUrl = URL(url)
                //通过HttpDNS返回的ip会替换到URL中
                var urlConn = mUrl.openConnection()
                // A cache hit skips the resolver. On a miss, the answer is stored even before it
                // is checked below.
                val resolveIP: String = if (cacheMap.containsKey(mUrl.host)) {
                    cacheMap.getValue(mUrl.host)
                } else {
                    logD("---------- ${mUrl.host} ${cacheMap.size}")
                    val httpdnsIP =
                        MSDKDnsResolver.getInstance().getAddrByName(mUrl.host)
                    cacheMap[mUrl.host] = httpdnsIP
                    httpdnsIP
                }
                //过滤出正常的可用的ip（正常情况得到的是一个ip列表，如果其中的ip为0，是非法ip需要过滤掉）
                val sips = resolveIP.split(";".toRegex()).toTypedArray()
                //默认选择返回的第一个ip
                if (2 == sips.size && "0" != sips[0]) {
                    //获取到新的请求url
                    val newUrlStr = url.replaceFirst(mUrl.host, sips[0])
                    //获取到重置后的url
                    val newUrl = URL(newUrlStr)
                    // Replacing the host with an IP would lose the virtual host, so the original
                    // host name goes into the Host header.
                    urlConn = newUrl.openConnection() as HttpURLConnection
                    //设置请求头的Host字段
                    urlConn.setRequestProperty("Host", mUrl.host)
                }
                // Because the url now holds an IP, hostname verification checks the certificate
                // against the original host with the default verifier.
                if (urlConn is HttpsURLConnection) {
                    // 证书校验仍以原始域名为准
                    urlConn.setHostnameVerifier { _, session ->
                        HttpsURLConnection.getDefaultHostnameVerifier().verify(mUrl.host, session)
                    }
                }
                // The charset is fixed to UTF-8 whatever the server sends; if the connection or
                // the stream fails, the catch logs the error and the WebView loads the resource
                // itself.
                val webResourceResponse: WebResourceResponse =
                    WebResourceResponse(
                        urlConn.contentType,
                        "UTF-8",
                        urlConn.inputStream
                    )
                return webResourceResponse
            } catch (e: Exception) {
                e.printErrorLog()
            }
            return null
        }

        /**
         * Always returns true, so the WebView never follows a link by itself; every navigation
         * goes through one of these branches. The branches are the pay scheme, the pay host, the
         * payment interceptor, native routes, app jumps, and finally an in-WebView or external
         * load.
         */
        private fun shouldOverrideUrl(webView: WebView, url: String): Boolean {
            if (url.startsWith("weixin://wap/pay")) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } else if (url.startsWith("https://wx.tenpay.com")) {
                // On these two release strings, the pay page is reached through a script redirect
                // inside a document that has a fixed base URL. On other versions, the same origin
                // is sent as an explicit Referer header.
                if ("4.4.3" == Build.VERSION.RELEASE || "4.4.4" == Build.VERSION.RELEASE) {
                    webView.loadDataWithBaseURL(
                        "https://cashier.youzan.com",
                        "<script>window.location.href=\"$url\";</script>",
                        "text/html",
                        "utf-8",
                        null
                    )
                } else {
                    val map = HashMap<String, String>()
                    map["Referer"] = "https://cashier.youzan.com"
                    webView.loadUrl(url, map)
                }
            } else {
                // The Alipay SDK decides whether the url is a payment. If it takes the url, its
                // result comes back through the lambda, which switches to the UI thread before
                // touching the WebView or showing a toast.
                val task = PayTask(this@BrowserActivity)
                if (!task.payInterceptorWithUrl(url, true) { resultModel ->
                        val returnUrl = resultModel.returnUrl
                        // Only result code "9000" with a non-empty returnUrl loads that url; any
                        // other code shows the payment error toast.
                        if (resultModel.resultCode == "9000") {
                            if (!returnUrl.isNullOrEmpty()) {
                                this@BrowserActivity.runOnUiThread {
                                    webView.loadUrl(returnUrl)
                                }
                            }
                        } else {
                            this@BrowserActivity.runOnUiThread {
                                toastShort(R.string.com_pay_err)
                            }
                        }
                    }) {
                    // Native router urls open app screens instead of pages. For the two course
                    // routes, the url is first rewritten by addFromParam using a fixed prefix plus
                    // the current title, and the raw url is kept if that returns null.
                    if (MbaRouter.isNativeRouter(url)) {
                        MbaRouter.routerWithUrl(url, urlInterceptor = {
                            when(MbaRouter.decodeRouter(url)) {
                                RouterRegex.COURSE_PACKAGE,RouterRegex.COURSE_DETAIL -> {
                                    MbaRouter.addFromParam(url, "活动页_${tv_title.text}") ?: url
                                }
                                else -> {
                                    url
                                }
                            }
                        })
                    } else {
                        val uri = Uri.parse(url)
                        // A host containing the base web url with path "/weixin" opens the WeChat
                        // app instead of loading the page.
                        val wxH5Ok = uri.host?.contains(MbaBuildConfig.baseWebUrl()) ?: false && uri.path.equals("/weixin")
                        if (wxH5Ok) {
                            WxHelper.openWXApp()
                        } else if (uri.toString().contains("work.weixin.qq")) {
                            //原 url，非 uri 中拼接的
                            val from = Uri.parse(webView.url).getQueryParameter("entranceId")
                                .let {
                                    if (it.isNullOrEmpty()) "wechat" else it
                                }
                            // The entranceId comes from the current page url, not the link, and
                            // defaults to "wechat". When a warning is needed, a dialog confirms
                            // the jump and marks the id as used. Dismissing the dialog finishes
                            // this activity whichever choice is made.
                            if (JumpOutAppUtils.needPopupWarn(from)) {
                                    buildMsgDialog(
                                        "",
                                        getString(R.string.com_jump_wechat),
                                        {
                                            this@BrowserActivity.openApp(url)
                                            JumpOutAppUtils.setUsed(from)
                                        }
                                    ).apply {
                                        setOnDismissListener {
                                            this@BrowserActivity.finish()
                                        }
                                        show()
                                    }
                            } else {
                                this@BrowserActivity.openApp(url)
                            }
                        }  else {
                            // A link to the page already shown is dropped, so the page is not
                            // reloaded onto itself.
                            if (url == webView.url) return true
                            logD("url:   $url")
                            // Hosts accepted by MbaRouter.isSafeHost stay in this WebView with a
                            // signed url; any other url is handed to the system as a VIEW intent.
                            if (MbaRouter.isSafeHost(url)) {
                                webView.loadUrl(presenter?.signUrl(url))
                            } else {
                                val intent = Intent()
                                intent.action = "android.intent.action.VIEW"
                                intent.data = Uri.parse(url)
                                startActivity(intent)
                            }
                        }
                    }
                }
            }
            return true
        }
    }

    /**
     * The WebView is detached from its parent and stopped before destroy, and errors from destroy
     * are swallowed so that super.onDestroy still runs.
     */
    override fun onDestroy() {
        webView?.let {
            if (it.parent != null) {
                (it.parent as ViewGroup).removeView(webView)
            }
            it.stopLoading()
            it.settings.javaScriptEnabled = false
            it.clearHistory()
            it.clearView()
            it.removeAllViews()
            try {
                it.destroy()
            } catch (ignored: Throwable) {
            }
        }
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK, including a cancelled picker, answers a pending file
        // callback with null so the page's input is not left waiting.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                FILE_CHOOSER_RESULT_CODE -> {
                    if (null == uploadMessage) return
                    val result =
                        if (data == null || resultCode != RESULT_OK) null else data.data
                    if (result == null) {
                        uploadMessage!!.onReceiveValue(null)
                        uploadMessage = null
                        return
                    }
                    // The picked content uri is turned into a file path and then into a file uri.
                    // If there is no data or no path, the page gets null.
                    val path = FileUtils.getPath(this, result)
                    if (path.isNullOrEmpty()) {
                        uploadMessage!!.onReceiveValue(null)
                        uploadMessage = null
                        return
                    }
                    val uri = Uri.fromFile(File(path))
                    uploadMessage!!.onReceiveValue(arrayOf(uri))
                    uploadMessage = null
                }
                // Passes the result to the presenter only when it comes back with RESULT_OK.
                UPDATE_USER_SCHOOL_REQUEST_CODE ->
                    presenter?.onUpdateUserSchoolComplete()
            }
        } else {
            if (uploadMessage != null) {
                uploadMessage!!.onReceiveValue(null)
                uploadMessage = null
            }
        }
    }

    /**
     * Opens the url in another app and finishes this screen. If startActivity throws, for example
     * because no app handles the scheme, the error is logged and the signed url is loaded in the
     * WebView instead.
     */
    fun openApp(url: String) {
        try {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            startActivity(intent)
            finish()
        } catch (e: Exception) {
            e.printErrorLog()
            webView.loadUrl(presenter?.signUrl(url))
        }
    }

    /**
     * Null or empty titles are skipped, so the last non-empty title stays shown.
     */
    private fun updateTitle(title: String?) {
        if (!title.isNullOrEmpty()) {
            tv_title.text = title
        }
    }

    /**
     * The presenter decides from the url alone; a null presenter hides the button.
     */
    private fun switchShareVisible(url: String) {
        if (presenter?.isShareEnable(url) == true) {
            iv_share.visibility = View.VISIBLE
        } else {
            iv_share.visibility = View.GONE
        }
    }

    /**
     * The script from the presenter runs by loading it into the WebView as a url.
     */
    override fun injectShareJs(js: String) {
        webView.loadUrl(js)
    }

    /**
     * System back first walks the WebView history and leaves the activity only when there is no
     * entry left.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            logD(webView.copyBackForwardList())
            webView.goBack()
            return
        }
        super.onBackPressed()
    }

    override fun setUpShareSheet(
        shareUrl: String,
        image: String?,
        title: String?,
        desc: String?
    ) {
        // An empty shareUrl falls back to the current page url, and nothing is shown if both are
        // empty.
        val url =
            if (shareUrl.isNotEmpty()) shareUrl else webView.url
        if (url.isEmpty()) {
            return
        }
        val shareTitle = if (title.isNullOrEmpty()) {
            resources.getString(R.string.com_share_course_title)
        } else {
            title
        }
        // Uses shareUrl and not the fallback, so the mini-program option is on only when the given
        // share url has exactly this path; an empty shareUrl has no path and leaves it off.
        val isMiniProgramWithPath = shareUrl.toUri().path == "/chooseSchool/chooseSchoolDetails"
        ShareSheet(this)
            .enabledMiniProgram(isMiniProgramWithPath)
            .provideShareTitle(shareTitle)
            .provideShareContent(desc.orEmpty())
            .provideShareUrl(url)
            .provideShareImgUrl(image.orEmpty())
            .setShareType(
                ShareType.URL
            )
            .provideSharePageName(shareTitle)
            .showActionBrowser()
            .show()
    }

    override fun loadData() {

    }

    override fun provideViewRes(): Int {
        return R.layout.activity_browser
    }

    override fun useEventBus() = true

    override fun providePresenter(): BrowserPresenter {
        return BrowserPresenter(this)
    }

    companion object {
        /**
         * Request codes for startActivityForResult; onActivityResult tells the two cases apart by
         * these codes.
         */
        const val FILE_CHOOSER_RESULT_CODE = 1
        const val UPDATE_USER_SCHOOL_REQUEST_CODE = 2
        private const val PARAM_POST_DATA = "postData"

        /**
         * The url and optional POST body travel as extras. initWebView reads the body once, and
         * onNewIntent ignores it.
         */
        fun startSelf(context: Context, url: String, postData: ByteArray? = null) {
            Intent(context, BrowserActivity::class.java).apply {
                putExtra("url", url)
                putExtra(PARAM_POST_DATA, postData)
                // CLEAR_TOP removes activities above an existing instance of this screen in the
                // task; when that instance is reused, the new url arrives through onNewIntent.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                context.startActivity(this)
            }
        }
    }
}
