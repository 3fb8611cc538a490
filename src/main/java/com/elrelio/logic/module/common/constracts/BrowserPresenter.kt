/*
 * Drives an in-app web browser by signing URLs on the base web host, pushing the stored login
 * token into the web cookie store, and injecting script that reads share metadata from the page.
 * The injected script calls window.ANDROID_CLIENT.provideShareInfo, which matches JS_NAME_SPACE.
 * That callback moves to the UI thread and passes the result to the view's share sheet. The url
 * field supplies the share link when the page gives none. schoolUpdateCompleteHandler holds a
 * dsbridge callback that onUpdateUserSchoolComplete completes.
 */
package com.elrelio.logic.module.common.constracts

import android.net.Uri
import android.webkit.JavascriptInterface
import com.elneren.common.util.CommonUtils
import com.elneren.common.util.SPUtils
import com.elneren.common.util.logD
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.utils.serverTime
import com.misalix.router.RouterUtils
import com.tencent.smtt.sdk.CookieManager
import wendu.dsbridge.CompletionHandler

class BrowserPresenter(view: BrowserView) : BaseRCPresenter<BrowserView>(view) {
    var schoolUpdateCompleteHandler: CompletionHandler<String>? = null
    var url = ""

    /**
     * The signed payload joins the session to an expiry time with an underscore, and the expiry is
     * 10 * 60 * 1000 = 600000 ms past serverTime(), ten minutes ahead.
     */
    fun fetchSign() = CommonUtils.browserSign("${SessionController.fetchSession()}_${serverTime() + 10 * 60 * 1000}", MbaBuildConfig.browserSignKey())

    fun signUrl(inUrl: String): String {
        var targetUrl = inUrl
        if (targetUrl.contains("/gk")) {
            targetUrl = targetUrl.replace("/gk", "")
        }
        val uri = Uri.parse(targetUrl)
        if (!isBaseWebHost(uri.host)) {
            return targetUrl
        }
        // The app's own pages also get the login token as a cookie.
        syncCookiesForUrl(targetUrl)

        logD("url before sign : $targetUrl")

        val sign = fetchSign()

        // The query is rebuilt without any old sign, and a fresh sign is appended last:
        // ?a=1&sign=old becomes ?a=1&sign=new. A repeated key keeps only its first value.
        val builder = Uri.parse(targetUrl).buildUpon().clearQuery()

        uri.queryParameterNames.filter {
            it != "sign"
        }.forEach {
            builder.appendQueryParameter(it, uri.getQueryParameter(it))
        }

        builder.appendQueryParameter("sign", sign)

        val signedUrl = builder.build().toString()

        // A URL in the app's own scheme comes back with https in its place.
        if (uri.scheme == MbaBuildConfig.scheme()) {
            return signedUrl.replaceFirst(MbaBuildConfig.scheme(), "https")
        }

        logD("url after sign : $signedUrl")

        return signedUrl
    }

    /**
     * Sharing stays on unless shareEnable is false or 0. An empty URL turns it off, and a parse
     * failure leaves it on.
     */
    fun isShareEnable(url: String): Boolean {
        if (url.isEmpty()) {
            return false
        }
        try {
            val uri = Uri.parse(url)
            return uri.getBooleanQueryParameter("shareEnable", true)
        } catch (e: Exception) {
            printErrorLog(e)
            return true
        }
    }

    /**
     * Each getter prefers an attribute of the first meta name=share tag. Failing that, the image
     * falls back to the first img, the description to the description meta and the title to
     * document.title, while the URL has no fallback. The four results are then passed to
     * provideShareInfo.
     */
    fun injectShareJs() {
        val promiseString =
            "javascript:window.getShareImg = function() {\n" +
                    "    var shareImg = \"\";\n" +
                    "    var share = document.querySelectorAll('meta[name=\"share\"]');\n" +
                    "    if(share.length > 0) {\n" +
                    "        shareImg = share[0].getAttribute('thumbnail') || \"\";\n" +
                    "    }\n" +
                    "    if(shareImg == \"\") {\n" +
                    "        var imgs = document.getElementsByTagName('img');\n" +
                    "        if(imgs.length > 0) {\n" +
                    "            shareImg = imgs[0].src;\n" +
                    "        }\n" +
                    "    }\n" +
                    "    return shareImg;\n" +
                    "};\n" +
                    "javascript:window.getShareDesc = function() {\n" +
                    "    var shareDesc = \"\";\n" +
                    "    var share = document.querySelectorAll('meta[name=\"share\"]');\n" +
                    "    if(share.length > 0) {\n" +
                    "        shareDesc = share[0].getAttribute('desc') || \"\";\n" +
                    "    }\n" +
                    "    if(shareDesc == \"\") {\n" +
                    "        var desc = document.querySelectorAll('meta[name=\"description\"]');\n" +
                    "        if(desc.length > 0) {\n" +
                    "            shareDesc = desc[0].getAttribute('content');\n" +
                    "        }\n" +
                    "    }\n" +
                    "    return shareDesc;\n" +
                    "};\n" +
                    "javascript:window.getShareTitle = function() {\n" +
                    "    var shareTitle = \"\";\n" +
                    "    var share = document.querySelectorAll('meta[name=\"share\"]');\n" +
                    "    if(share.length > 0) {\n" +
                    "        shareTitle = share[0].getAttribute('title') || \"\";\n" +
                    "    }\n" +
                    "    if(shareTitle == \"\") {\n" +
                    "        shareTitle = document.title;\n" +
                    "    }\n" +
                    "    return shareTitle;\n" +
                    "};\n" +
                    "javascript:window.getShareUrl = function() {\n" +
                    "    var shareUrl = \"\";\n" +
                    "    var share = document.querySelectorAll('meta[name=\"share\"]');\n" +
                    "    if(share.length > 0) {\n" +
                    "        shareUrl = share[0].getAttribute('url');\n" +
                    "    }\n" +
                    "    return shareUrl;\n" +
                    "};\n" +
                    "javascript:window.ANDROID_CLIENT.provideShareInfo(\n" +
                    "    getShareUrl(), getShareImg(), getShareTitle(), getShareDesc()\n" +
                    ");"
        viewNotify {
            injectShareJs(promiseString)
        }
    }

    /**
     * Page script calls this off the main thread, so the view update is posted with runOnUiThread.
     * Nothing is shown when mvpActivity is null.
     */
    @JavascriptInterface
    fun provideShareInfo(shareUrl: String?, image: String?, title: String?, desc: String?) {
        val finalShareUrl = if (shareUrl.isNullOrBlank()) {
            url
        } else {
            shareUrl
        }
        mvpActivity?.runOnUiThread {
            viewNotify {
                setUpShareSheet(finalShareUrl, image, title, desc)
            }
        }
    }

    fun onUpdateUserSchoolComplete() {
        schoolUpdateCompleteHandler?.complete()
    }

    /**
     * Only base-host URLs get the token. Session cookies are dropped first, the token is written
     * under a debug or release cookie name, and flush persists the store.
     */
    fun syncCookiesForUrl(url: String?) {
        if (url.isNullOrEmpty()) {
            return
        }
        val uri = Uri.parse(url)
        if (!isBaseWebHost(uri.host)) {
            return
        }
        CookieManager.getInstance().also {
            it.setAcceptCookie(true)
            it.removeSessionCookies(null)
            val token = SPUtils.getInstance().getString("token", "")
            val tokenName = if (MbaBuildConfig.isDebugMode()) "tokendebug" else "token"
            it.setCookie(url, "$tokenName=$token")
            logD("$tokenName=***")
            it.flush()
        }
    }

    /**
     * The host of the app's own pages (https://www.<web_domain>.com/…) or a subdomain of it, as the
     * router reads links.
     */
    private fun isBaseWebHost(host: String?) = RouterUtils.isWebHost(host)

    companion object {
        const val JS_NAME_SPACE = "ANDROID_CLIENT"
    }
}
