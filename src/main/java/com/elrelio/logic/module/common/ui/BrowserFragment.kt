/*
 * Hosts a web page inside a fragment with a DSBridge WebView built on the X5 engine. The page is
 * either loaded or posted from a URL held in the fragment arguments and passed through the
 * presenter's signUrl. initView stores the URL on the presenter and calls initWebView, which sets
 * up the WebView and registers the presenter and a FragmentJsApi as JavaScript bridges. On the
 * next frame it attaches the two inner clients and starts the load. MBAWebViewClient sends
 * navigations to payment apps, the native router or a re-signed load, and when HTTP DNS is enabled
 * it can fetch matching static assets by IP; MBAWebChromeClient drives the progress bar and the
 * file chooser, whose pending callback is finished in onActivityResult.
 */
package com.elrelio.logic.module.common.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.elneren.common.ext.gone
import com.elneren.common.ext.isNotNull
import com.elneren.common.util.FileUtils
import com.elneren.common.util.getAppPackageName
import com.elneren.common.util.getAppVersionName
import com.elneren.common.util.logD
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.module.common.constracts.BrowserPresenter
import com.elrelio.logic.module.common.constracts.BrowserView
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.dns.HttpDnsExclude
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.share.OnShareListener
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.utils.printInfoLog
import com.elrelio.logic.sys.utils.WxHelper
import com.elrelio.logic.sys.widget.ShareSheet
import com.elrelio.logic.sys.widget.ShareType
import com.elrelio.logic.sys.widget.browser.FragmentJsApi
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
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import org.simple.eventbus.Subscriber
import wendu.dsbridge.DWebView

/**
 * 通用 WebView 页面
 */
class BrowserFragment : BaseMvpFragment<BrowserPresenter>(), BrowserView {
    /**
     * Pending file-chooser callback from the page. onShowFileChooser stores it and answers any
     * older one with null first; onActivityResult completes it and clears it on every branch.
     */
    private var uploadMessage: ValueCallback<Array<Uri>>? = null
    /**
     * Created in initWebView, so it is null before the view is set up. handleEvent reads its
     * callbackMap to complete the page's pending "callback_school" call.
     */
    private var jsApi: FragmentJsApi? = null

    override fun providePresenter(): BrowserPresenter = BrowserPresenter(this)

    override fun onResume() {
        super.onResume()
        // Forwards the fragment's resume to the WebView, so the page's own resume handling follows
        // the fragment lifecycle.
        requireView().findViewById<DWebView>(R.id.webView)?.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Forwards the fragment's pause to the WebView, matching onResume.
        requireView().findViewById<DWebView>(R.id.webView)?.onPause()
    }

    override fun loadData() {

    }

    override fun initView() {
        requireView().findViewById<DWebView>(R.id.webView).overScrollMode = View.OVER_SCROLL_NEVER
        // A missing "url" argument becomes an empty string. initWebView later reads presenter?.url
        // with !!, so a presenter must exist by then.
        presenter?.let { it.url = arguments?.getString("url") ?: "" }
        logD("========================${presenter?.url}")
        // The title bar is hidden. shouldOverrideUrl still reads the text of tv_title for its
        // source tag.
        requireView().findViewById<LinearLayout>(R.id.ll_titlebar).gone()
        initWebView()
    }

    @Subscriber
    private fun handleEvent(event: BusEvent) {
        // Three event ids reload the current page in place, keeping its current URL and state.
        if (event.eventId == BusEvent.EVENT_WEB_BROWSER_RELOAD ||
            event.eventId == 15 ||
            event.eventId == BusEvent.EVENT_TRAIN_CLOCK_SUBMIT_SUCCESS
        ) {
            requireView().findViewById<DWebView>(R.id.webView).reload()
        } else if (event.eventId == BusEvent.EVENT_CLOSE_BROSWER) {
            // The close event destroys the WebView at once, without waiting for onDestroyView.
            requireView().findViewById<DWebView>(R.id.webView).destroy()
        } else if (event.eventId == BusEvent.EVENT_BIND_SUCCESS) {
            // After a bind succeeds, the original URL is signed and loaded again instead of
            // reloaded, so signUrl runs once more.
            requireView().findViewById<DWebView>(R.id.webView).loadUrl(presenter?.signUrl(presenter?.url ?: ""))
        } else if (event.eventId == BusEvent.EVENT_SCHOOL_SELECTED) {
            // Completes the JavaScript callback that FragmentJsApi stored under "callback_school".
            // Nothing happens if none is pending.
            jsApi?.callbackMap?.get("callback_school")?.complete()
        }
    }

    private fun switchCloseVisible() {}

    /**
     * webView 初始化
     */
    private fun initWebView() {
        val webSettings = requireView().findViewById<DWebView>(R.id.webView).settings
        webSettings.javaScriptEnabled = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.allowFileAccess = true
        webSettings.domStorageEnabled = true
        webSettings.loadsImagesAutomatically = true
        //添加UA
        webSettings.userAgentString = webSettings.userAgentString + " MBA/" + getAppVersionName(getAppPackageName())
        //解决加载的网页为竖向两边有空
        webSettings.loadWithOverviewMode = true
        //解决加载的网页为横向两边有空
        webSettings.useWideViewPort = true
        // Caching is turned off, so every load fetches the page from the network.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        // The mixed-content mode uses the constant from the platform android.webkit.WebSettings
        // class, although the settings object belongs to the X5 SDK.
        webSettings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        // Exposes the presenter to page scripts under the global name ANDROID_CLIENT, through the
        // classic JavaScript-interface mechanism.
        requireView().findViewById<DWebView>(R.id.webView).addJavascriptInterface(presenter, "ANDROID_CLIENT")
        jsApi = FragmentJsApi(requireActivity(), requireView().findViewById<DWebView>(R.id.webView))
        // Registers jsApi with DSBridge under a null namespace, so page scripts call its methods
        // without a prefix.
        requireView().findViewById<DWebView>(R.id.webView).addJavascriptObject(jsApi, null)

        // Deferred with post until the view is attached. Both clients are installed before the
        // first load, so its callbacks reach them.
        requireView().findViewById<DWebView>(R.id.webView).post {
            requireView().findViewById<DWebView>(R.id.webView).webViewClient = MBAWebViewClient()
            requireView().findViewById<DWebView>(R.id.webView).webChromeClient = MBAWebChromeClient()
            val postData = arguments?.getByteArray(PARAM_POST_DATA)

            // A non-empty post-data array sends the signed URL as a POST with that body. A null or
            // empty array falls back to a plain GET through loadUrl.
            if (postData != null && postData.isNotEmpty()) {
                requireView().findViewById<DWebView>(R.id.webView).postUrl(presenter?.signUrl(presenter?.url!!), postData)
            } else {
                requireView().findViewById<DWebView>(R.id.webView).loadUrl(presenter?.signUrl(presenter?.url!!))
            }
        }
    }

    /**
     * 注入分享回调
     */
    override fun injectShareJs(js: String) {
        // The string is given to loadUrl, so it runs in the current page only when it is a
        // javascript: URL.
        requireView().findViewById<DWebView>(R.id.webView).loadUrl(js)
    }

    override fun setUpShareSheet(shareUrl: String, image: String?, title: String?, desc: String?) {
        // An empty shareUrl falls back to the URL on display. If that is also empty, no sheet is
        // shown.
        val url = if (shareUrl.isEmpty()) requireView().findViewById<DWebView>(R.id.webView).url else shareUrl
        if (url.isEmpty()) return

        // A missing title falls back to the course-share string resource, and a missing
        // description falls back to the URL itself.
        val t = if (title.isNullOrEmpty()) resources.getString(R.string.com_share_course_title) else title
        ShareSheet(requireContext())
            .provideShareTitle(t)
            .provideShareContent(if (desc.isNullOrEmpty()) url else desc)
            .provideShareUrl(url)
            .provideShareImgUrl(image ?: "")
            .setShareType(ShareType.URL)
            .showActionBrowser()
            .provideActionListener(object : OnShareListener {
                override fun onStart(channel: String) {
                }

                override fun onFail() {
                }

                override fun onFinish() {
                }

                override fun onSuccess(channel: String) {
                }

                override fun onCancel() {
                }
            })
            .show()
    }

    override fun onDestroyView() {
        // Teardown order: detach from the parent, stop loading, turn off JavaScript, clear history
        // and content, and only then destroy.
        view?.findViewById<DWebView>(R.id.webView)?.let {
            val parent = it.parent
            parent?.let { webViewParent ->
                (webViewParent as ViewGroup).removeView(it)
            }
            it.stopLoading()
            it.settings.javaScriptEnabled = false
            it.clearHistory()
            it.clearView()
            it.removeAllViews()

            try {
                // A failure inside destroy is logged instead of crashing the fragment while its
                // view is torn down.
                it.destroy()
            } catch (ex: Throwable) {
                printErrorLog("can not destory webview:" + ex.stackTrace)
            }
        }
        // super is called last, so view still returns the WebView during the teardown above.
        super.onDestroyView()
    }

    override fun provideViewRes(): Int = R.layout.activity_browser

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * WebChromeClient，处理进度条刷新，对 alert 提示语的处理， Confirm、Prompt 等对话框的处理
     */
    private inner class MBAWebChromeClient : com.tencent.smtt.sdk.WebChromeClient() {

        override fun onProgressChanged(webView: WebView, i: Int) {
            super.onProgressChanged(webView, i)
            logD("newProgress=$i")
            // Any progress above 95 counts as done: the bar is set to 100 and hidden. For example,
            // 96 hides the bar, while 95 shows it at 95.
            if (i > 95) {
                requireView().findViewById<ProgressBar>(R.id.pb_load_progress).progress = 100
                requireView().findViewById<ProgressBar>(R.id.pb_load_progress).visibility = View.GONE
            } else {
                requireView().findViewById<ProgressBar>(R.id.pb_load_progress).visibility = View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.pb_load_progress).progress = i
            }
        }

        override fun onReceivedTitle(webView: WebView, s: String?) {
            super.onReceivedTitle(webView, s)
        }

        override fun onShowCustomView(view: View?, customViewCallback: IX5WebChromeClient.CustomViewCallback?) {
            super.onShowCustomView(view, customViewCallback)
            logD("onShowCustomView")
        }

        override fun onShowCustomView(view: View?, p1: Int, customViewCallback: IX5WebChromeClient.CustomViewCallback?) {
            super.onShowCustomView(view, p1, customViewCallback)
            logD("onShowCustomView")
        }

        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>,
                                       fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
            // Any earlier pending request is answered with null so the page waiting on it is
            // released before the new callback replaces it.
            if (uploadMessage != null) {
                uploadMessage?.onReceiveValue(null)
            }

            uploadMessage = filePathCallback

            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            if (fileChooserParams == null || fileChooserParams.acceptTypes == null || fileChooserParams.acceptTypes.isEmpty() || fileChooserParams.acceptTypes[0].isNullOrEmpty()) {
                i.type = "*/*"
            } else {
                i.type = fileChooserParams.acceptTypes[0]
            }
            // The result comes back in onActivityResult under FILE_CHOOSER_RESULT_CODE. Returning
            // true tells the WebView that the app will call the callback.
            startActivityForResult(Intent.createChooser(i, "File Chooser"),
                FILE_CHOOSER_RESULT_CODE)
            return true
        }
    }

    /**
     * WebViewClient，进行 shouldOverrideUrlLoading 以及 onPageStarted、onPageFinished 拦截。
     */
    inner class MBAWebViewClient : WebViewClient() {

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            printErrorLog("webview ssl err: $error")
            // Every SSL error cancels the load after logging it. No certificate error is ever
            // allowed through.
            handler?.cancel()
        }

        override fun onPageStarted(webView: WebView, url: String?, bitmap: Bitmap?) {
            super.onPageStarted(webView, url, bitmap)
            logD("onPageStarted $url")
        }

        override fun onPageFinished(webView: WebView, url: String) {
            super.onPageFinished(webView, url)
            logD("onPageFinished $url")
        }

        override fun shouldOverrideUrlLoading(webView: WebView, webResourceRequest: WebResourceRequest): Boolean {
            // Logs the whole request serialised to JSON before handing it on.
            logD(Gson().toJson(webResourceRequest))
            val url = webResourceRequest.url.toString()
            // Both overloads hand off to shouldOverrideUrl, which always returns true, so the
            // WebView never follows a link itself. Each navigation that does go ahead is an
            // explicit load made there.
            return shouldOverrideUrl(webView, url)
        }

        override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
            return shouldOverrideUrl(webView, url)
        }

        override fun shouldInterceptRequest(webView: WebView, url: String): WebResourceResponse? {
            // Each of the three intercept overloads uses interceptUrl's response when it returns
            // one, and otherwise falls back to the engine's default handling.
            return interceptUrl(webView, url) ?: super.shouldInterceptRequest(webView, url)
        }

        override fun shouldInterceptRequest(webView: WebView, webResourceRequest: WebResourceRequest): WebResourceResponse? {
            val url = webResourceRequest.url.toString()
            return interceptUrl(webView, url) ?: super.shouldInterceptRequest(webView, webResourceRequest)
        }

        override fun shouldInterceptRequest(webView: WebView, webResourceRequest: WebResourceRequest, p2: Bundle?): WebResourceResponse? {
            val url = webResourceRequest.url.toString()
            return interceptUrl(webView, url) ?: super.shouldInterceptRequest(webView, webResourceRequest, p2)
        }

        /**
         * WebView 的每一次跳转均会回调该接口
         *
         * @param view      WebView
         * @param url       跳转的 url
         * @param isReload  是否为 Reload
         */
        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            super.doUpdateVisitedHistory(view, url, isReload)
            // Logs the original URL and the current URL on every history update, reloads included.
            printInfoLog("webView.originalUrl=${requireView().findViewById<DWebView>(R.id.webView).originalUrl}\n" +
                    "webView.url=${requireView().findViewById<DWebView>(R.id.webView).url}")
            switchCloseVisible()
        }

        /**
         * 判断 Url 协议是否为有效协议
         */
        private fun schemeIsHttpOrHttps(scheme: String): Boolean {
            // Compares case-insensitively, so "HTTPS" and "Http" also pass.
            return "http".equals(scheme, ignoreCase = true) || "https".equals(scheme, ignoreCase = true)
        }

        /**
         * 判断 Url 是否为需要拦截的 Url
         */
        private fun urlHasCssPngJpgGif(url: String): Boolean {
            // ".css" may appear anywhere, but image extensions must end the URL. So "a.css?v=1"
            // matches, while "a.png?v=1" does not.
            return url.contains(".css") || url.endsWith(".png") || url.endsWith(".jpg") || url.endsWith(".gif")
        }

        /**
         * 进行 Url 拦截
         *
         * @param webView WebView
         * @param url     拦截的 Url
         * @return WebResourceResponse
         */
        private fun interceptUrl(webView: WebView, url: String): WebResourceResponse? {
            // Interception happens only when HTTP DNS is enabled in the build config. Otherwise
            // the method returns null and the WebView loads normally.
            if (MbaBuildConfig.isHttpDnsEnable()) {
                // The scheme is trimmed of leading and trailing whitespace and control characters,
                // which are all characters at or below a space.
                val scheme = Uri.parse(url).scheme?.trim { it <= ' ' }
                // Empty URLs, URLs with no scheme and excluded domains are left to the WebView.
                if (url.isEmpty() || !scheme.isNotNull() || HttpDnsExclude.isExcludeDomain(url)) {
                    return null
                }
                logD("http dns  intercept url $url")
                // Only http or https URLs that pass urlHasCssPngJpgGif go on. The !! is safe here
                // because the null scheme was already rejected above.
                if (!schemeIsHttpOrHttps(scheme!!)
                        || !urlHasCssPngJpgGif(url)) return null

                try {
                    val oldUrl = URL(url)
                    var connection = oldUrl.openConnection()
                    val ip = MSDKDnsResolver.getInstance().getAddrByName(oldUrl.host)
                    // The resolver's answer is split on ";". Only an answer with exactly two parts
                    // whose first part is not "0" rewrites the request. Any other answer keeps the
                    // connection to the original host.
                    val ips = ip.split(";".toRegex()).toTypedArray()
                    if (2 == ips.size && "0" != ips[0]) {
                        // replaceFirst swaps the first occurrence of the host name in the URL for
                        // the resolved address. The Host header carries the original name, so the
                        // server still sees the domain it expects.
                        val newUrl = url.replaceFirst(oldUrl.host, ips[0])
                        connection = URL(newUrl).openConnection() as HttpURLConnection
                        connection.setRequestProperty("Host", oldUrl.host)
                    }
                    // Applies to both the rewritten and the original connection. The certificate
                    // is always checked against the original host name, not the IP in the URL.
                    if (connection is HttpsURLConnection) {
                        // 以 IP 直连时按原域名校验证书
                        connection.hostnameVerifier = HostnameVerifier { _, session ->
                            HttpsURLConnection.getDefaultHostnameVerifier().verify(oldUrl.host, session)
                        }
                    }
                    logD("http dns  new url: ${connection.url}")
                    // The connection's body stream becomes the resource given to the WebView.
                    // Opening it sends the request from inside this callback.
                    return WebResourceResponse("text/css", "UTF-8", connection.getInputStream())
                } catch (mue: MalformedURLException) {
                    mue.printErrorLog()
                } catch (ioe: IOException) {
                    ioe.printErrorLog()
                }
            }
            return null
        }

        /**
         * 页面跳转 Url 拦截
         *
         * @param webView WebView
         * @param url     拦截的 Url
         * @return true - 拦截 Url，不再往下执行；false - 不拦截
         */
        private fun shouldOverrideUrl(webView: WebView, url: String): Boolean {

            // The WeChat pay scheme is handed to the system as a VIEW intent. If no app can open
            // it, the failure is only logged.
            if (url.startsWith("weixin://wap/pay")) {
                //跳转微信客户端从而支付
                val ali_intent = Intent("android.intent.action.VIEW",
                    Uri.parse(url))
                try {
                    startActivity(ali_intent)
                } catch (e: ActivityNotFoundException) {
                    printErrorLog("can not open url: $e")
                }

            } else if (url.startsWith("https://wx.tenpay.com")) {
                //微信H5拉起微信失败
                if ("4.4.3" == Build.VERSION.RELEASE || "4.4.4" == Build.VERSION.RELEASE) {
                    webView.loadDataWithBaseURL("https://cashier.youzan.com",
                        "<script>window.location.href=\"$url\";</script>",
                        "text/html",
                        "utf-8",
                        null)
                } else {
                    val extraHeaders = HashMap<String, String>()
                    extraHeaders.put("Referer", "https://cashier.youzan.com")
                    webView.loadUrl(url, extraHeaders)
                }
            } else {
                // Every other URL is first offered to the Alipay SDK interceptor. Its callback
                // posts all UI work to the UI thread.
                val alipay = PayTask(requireActivity())
                val ret = alipay.payInterceptorWithUrl(url, true) { result ->
                    val returnUrl = result.returnUrl
                    // Only result code "9000" with a non-empty returnUrl loads that URL. Any other
                    // code shows the com_pay_err toast.
                    if (result.resultCode == "9000") {
                        if (!returnUrl.isNullOrEmpty()) {
                            requireActivity().runOnUiThread { webView.loadUrl(returnUrl) }
                        }
                    } else {
                        requireActivity().runOnUiThread { R.string.com_pay_err.toastShort() }
                    }
                }
                // ret is false when the payment SDK did not take the URL. In that case the router
                // checks and plain loading below take over.
                if (!ret) {
                    if (MbaRouter.isNativeRouter(url)) {
                        MbaRouter.routerWithUrl(url, urlInterceptor = {
                            //添加来源埋点
                            when (MbaRouter.decodeRouter(url)) {
                                // For course-package and course-detail routes, a source tag built
                                // from the title text is added. If addFromParam returns null, the
                                // URL is used unchanged.
                                RouterRegex.COURSE_PACKAGE, RouterRegex.COURSE_DETAIL -> MbaRouter.addFromParam(url, "活动页_${requireView().findViewById<TextView>(R.id.tv_title).text}") ?: url
                                else -> url
                            }
                        })
                    } else {
                        val uri = Uri.parse(url)
                        // A URL on the base web host whose path is exactly "/weixin" opens the
                        // WeChat app instead of loading a page.
                        if (null != uri.host && uri.host.contains(MbaBuildConfig.baseWebUrl()) && TextUtils.equals(uri.path, "/weixin")) {
                            //跳转微信
                            WxHelper.openWXApp()
                        } else if (url != webView.url) {
                            logD("url:   $url")
                            logD("web url:   ${webView.url} ")
                            webView.loadUrl(presenter?.signUrl(url))
                        }
                    }
                }
            }
            // Always true, whichever branch ran, matching the overloads above.
            return true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        if (resultCode != Activity.RESULT_OK && requestCode != FILE_CHOOSER_RESULT_CODE) return

        when (requestCode) {
            FILE_CHOOSER_RESULT_CODE ->
                uploadMessage?.let {
                    // A result that is cancelled or has no data gives a null result, which is
                    // passed to the page as "nothing chosen".
                    val result = if (intent == null || resultCode != Activity.RESULT_OK) null else intent.data

                    if (null == result) {
                        it.onReceiveValue(null)
                        uploadMessage = null
                        return
                    }

                    val realPath = FileUtils.getPath(requireContext(), result)

                    if (realPath.isNullOrEmpty()) {
                        it.onReceiveValue(null)
                        uploadMessage = null
                        return
                    }

                    val valueUri = Uri.fromFile(File(realPath))
                    it.onReceiveValue(arrayOf(valueUri))
                    uploadMessage = null
                }
            // Tells the presenter that the school update screen has returned, whatever its result
            // code.
            UPDATE_USER_SCHOOL_REQUEST_CODE ->
                presenter?.onUpdateUserSchoolComplete()
        }
    }

    companion object {

        /**
         * Request code that links onShowFileChooser's startActivityForResult to the handling in
         * onActivityResult.
         */
        const val FILE_CHOOSER_RESULT_CODE = 1

        /**
         * Request code for the school update screen. onActivityResult forwards its return to the
         * presenter.
         */
        const val UPDATE_USER_SCHOOL_REQUEST_CODE = 2

        /**
         * Argument key for the POST body, which initWebView reads to choose between postUrl and
         * loadUrl.
         */
        private const val PARAM_POST_DATA = "postData"

        /**
         * 生成一个通用网页页面
         *
         * @param url       网页加载的 Url
         * @param postData  加载 Url 所需要的参数
         *
         * @return BrowserFragment
         */
        fun newInstance(url: String, postData: ByteArray? = null): BrowserFragment {
            val fragment = BrowserFragment()
            val args = Bundle()
            args.putString("url", url)
            // A null postData is stored as null, which makes initWebView load the URL with a GET.
            args.putByteArray(PARAM_POST_DATA, postData)
            fragment.arguments = args

            return fragment
        }
    }
}
