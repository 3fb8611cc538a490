/*
 * Keeps the web view's cookies for the base web host in the SPUtils store named h5_cookies, keyed
 * by MbaBuildConfig.baseWebUrl(), so they outlast the CookieManager's own state. saveCookies
 * copies the current cookie string out of the CookieManager, and syncCookies writes it back for a
 * URL. removeCookies clears both the manager and the stored copy. Both save and sync ignore empty
 * URLs and URLs whose host fails isBaseHost.
 */
package com.elrelio.logic.sys.widget.browser

import android.net.Uri
import android.os.Build
import android.text.TextUtils

import com.elneren.common.Utils
import com.elneren.common.util.SPUtils
import com.elrelio.logic.config.MbaBuildConfig
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.WebView

/**
 *desc   : Cookies 同步管理类（用于实现Cookies的同步与共享），目前tx使用，如果有Cookies相关问题，可以定位到此处。
 */
object CookiesUtils {

    private const val SP_NAME = "h5_cookies"

    /**
     * 同步cookies
     */
    fun syncCookies(url: String) {
        if (TextUtils.isEmpty(url)) return

        // 只加载base的cookie
        val host = Uri.parse(url).host
        if (host == null || !isBaseHost(host)) return

        val cookies = SPUtils.getInstance(SP_NAME).getString(MbaBuildConfig.baseWebUrl(), "")
        if (cookies.isEmpty()) return

        val cookieManager = CookieManager.getInstance()

        cookieManager.setAcceptCookie(true)
        // Session cookies are dropped before the stored string is set, so the page starts from the
        // persisted cookies plus any non-session ones still held.
        cookieManager.removeSessionCookies(null)

        cookies.split(";").map { it.trim() }.filter { it.isNotEmpty() }
            .forEach { cookieManager.setCookie(url, it) }
        cookieManager.flush()

        // The sync manager must be created before getInstance is called, which is why
        // createInstance runs on every call.
        CookieSyncManager.createInstance(Utils.getApp())
        CookieSyncManager.getInstance().sync()
    }

    fun saveCookies(url: String) {
        if (TextUtils.isEmpty(url)) return

        // 只保存base的cookie
        val host = Uri.parse(url).host
        if (host == null || !isBaseHost(host)) return
        val cookieManager = CookieManager.getInstance()
        val cookies = cookieManager.getCookie(url)
        if (!cookies.isNullOrEmpty()) {
            SPUtils.getInstance(SP_NAME).put(MbaBuildConfig.baseWebUrl(), cookies)
        }
    }

    private fun isBaseHost(host: String): Boolean {
        val base = MbaBuildConfig.baseWebUrl()
        if (base.isEmpty()) return false
        // Matches the base itself or any subdomain. With base b.com, the hosts b.com and x.b.com
        // pass, but xb.com fails because the suffix check needs the leading dot.
        return host.equals(base, ignoreCase = true) || host.endsWith(".$base", ignoreCase = true)
    }

    /**
     * 移除cookies
     */
    fun removeCookies() {
        val cookieManager = CookieManager.getInstance()

        cookieManager.removeAllCookies(null)
        cookieManager.flush()

        CookieSyncManager.createInstance(Utils.getApp())
        CookieSyncManager.getInstance().sync()
        SPUtils.getInstance(SP_NAME).remove(MbaBuildConfig.baseWebUrl())
    }

    /**
     * 查看cookies
     */
    fun findCookies(url: String): String {
        val cookieManager = CookieManager.getInstance()
        val cookies = cookieManager.getCookie(url)
        return cookies ?: ""
    }

    /**
     * 允许第三方cookies
     */
    fun acceptThirdPartyCookies(webView: WebView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        }
    }
}
