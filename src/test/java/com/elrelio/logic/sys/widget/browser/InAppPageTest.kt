/*
 * In-app web pages: the login page's agreement links open their pages, which are on
 * another host and get no sign; a page of the app's own host (https://www.<web_domain>.com/…) opens with a
 * sign that the settings file's key decrypts to the session and its expiry, and with the token cookie.
 * A page that asks to save data that is no image is told the save failed.
 */
package com.elrelio.logic.sys.widget.browser

import android.util.Base64
import android.widget.TextView
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.module.common.ui.BrowserActivity
import com.elrelio.logic.module.login.ui.PhoneLoginActivity
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.utils.serverTime
import com.elrelio.logic.sys.widget.SharedTestKit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

// text is measured as drawn, so a tap on a word of a link lands on it
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class InAppPageTest {

    /** The page the browser's web view (X5 over the system WebView) was told to load. */
    private fun loadedUrl(driver: AppDriver): String? =
        (driver.top as? BrowserActivity)?.findViewById<com.tencent.smtt.sdk.WebView>(R.id.webView)?.url

    /** The back key, until [activity] is on top again (a page that loads nothing here keeps its loading layer). */
    private fun backTo(driver: AppDriver, activity: android.app.Activity) {
        repeat(3) {
            if (driver.top === activity) return
            driver.top!!.onBackPressed()
            driver.settle(300)
        }
    }

    @Test
    fun theLoginPagesTwoAgreementLinksOpenTheirPages() {
        val (driver, main) = SharedTestKit.start()
        SharedTestKit.tapTab(driver, main, R.id.tv_mine)
        driver.clickId(main, R.id.tv_login_name)
        assertTrue(driver.waitFor { driver.top is PhoneLoginActivity })
        val login = driver.top as PhoneLoginActivity
        driver.settle(500)
        val protocol = login.findViewById<TextView>(R.id.tv_protocol)

        SharedTestKit.tapWord(driver, protocol, "《用户协议》")
        assertTrue(driver.waitFor { loadedUrl(driver) != null })
        val user = android.net.Uri.parse(loadedUrl(driver))
        assertEquals("https" to "/app/user_policy.html", user.scheme to user.path)
        backTo(driver, login)
        assertTrue(driver.waitFor { driver.top === login })

        SharedTestKit.tapWord(driver, protocol, "《隐私政策》")
        assertTrue(driver.waitFor { loadedUrl(driver) != null })
        val privacy = android.net.Uri.parse(loadedUrl(driver))
        assertEquals("https" to "/app/privacy_policy.html", privacy.scheme to privacy.path)
        // another host than the app's own pages: no sign
        assertNull(privacy.getQueryParameter("sign"))
    }

    @Test
    fun aPageOfTheAppsOwnHostGetsTheSessionSignAndTheTokenCookie() {
        val driver = SharedTestKit.start().first
        driver.loginWithPhone()
        driver.finishAll()
        val page = "https://www.${MbaBuildConfig.baseWebUrl()}.com/activity/page.html?from_source=link"

        driver.launch(AppDriver.viewIntent(page.replace("https", MbaBuildConfig.scheme())))
        assertTrue(driver.waitFor(30_000) { loadedUrl(driver) != null })

        val loaded = android.net.Uri.parse(loadedUrl(driver))
        assertEquals("link", loaded.getQueryParameter("from_source"))
        val sign = loaded.getQueryParameter("sign")!!
        val cipher = Cipher.getInstance("AES")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(MbaBuildConfig.browserSignKey().toByteArray(), "AES"))
        val (session, expiry) = String(cipher.doFinal(Base64.decode(sign.replace('-', '+').replace('_', '/'), Base64.DEFAULT))).split("_")
        assertEquals(SessionController.fetchSession(), session)
        assertTrue(expiry.toLong() - serverTime() in 9 * 60_000L..10 * 60_000L)
        assertEquals("token=${SessionController.fetchSession()}",
            com.tencent.smtt.sdk.CookieManager.getInstance().getCookie(page))
    }

    @Test
    fun aPageThatAsksToSaveDataThatIsNoImageIsToldTheSaveFailed() {
        val driver = SharedTestKit.start().first
        driver.loginWithPhone()
        driver.finishAll()
        val page = "https://www.${MbaBuildConfig.baseWebUrl()}.com/activity/page.html?from_source=link"
        driver.launch(AppDriver.viewIntent(page.replace("https", MbaBuildConfig.scheme())))
        assertTrue(driver.waitFor(30_000) { loadedUrl(driver) != null })
        val web = (driver.top as BrowserActivity).findViewById<com.tencent.smtt.sdk.WebView>(R.id.webView).view
            as android.webkit.WebView

        // the page calls saveImage through the bridge as dsbridge.js does, with the base64 of "hello"
        val bridge = shadowOf(web).getJavascriptInterface("_dsbridge")
        bridge.javaClass.getMethod("call", String::class.java, String::class.java).apply { isAccessible = true }
            .invoke(bridge, "saveImage", JSONObject().put("data", """{"type":1,"content":"aGVsbG8="}""")
                .put("_dscbstub", "saved").toString())
        assertTrue(driver.waitFor { shadowOf(web).lastEvaluatedJavascript?.startsWith("try{window['saved'](") == true })
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("""\"status\":\"err\""""))
    }
}
