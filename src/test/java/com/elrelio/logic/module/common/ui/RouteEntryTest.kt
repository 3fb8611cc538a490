/*
 * Drives the app through AppDriver against the stub API server to check four ways a route enters
 * the app from outside its normal screens: a deep link in a view intent, a QR code picked from the
 * album on the scan page, a native-page link caught by the in-app browser's web view client, and a
 * course link carried by a push message. Each case waits for the target activity to reach the top
 * and then checks what stays underneath it.
 */
package com.elrelio.logic.module.common.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import com.elrelio.QrcodeUtils
import com.elrelio.apistub.ApiStub
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.module.course.new_course.ui.CoursePurchaseActivity
import com.elrelio.logic.module.login.ui.PhoneLoginActivity
import com.elrelio.logic.sys.router.MbaRouter
import com.misalix.router.RouterRegex
import com.xiaomi.mipush.sdk.MiPushMessage
import org.json.JSONObject
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RouteEntryTest {

    companion object {
        /**
         * The stub server starts once for the whole class, and resetServer below clears its state
         * before every test, so no test depends on calls made by another.
         */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            AppDriver.startServer()
        }
    }

    @Before
    fun resetServer() = ApiStub.reset()

    @Test
    fun aDeepLinkOpensItsScreenOverTheHome() {
        val driver = AppDriver()
        driver.startToMain()
        // Reaching the home once and then closing every activity makes the view intent below a
        // fresh launch of the app.
        driver.finishAll()
        val link = "${MbaBuildConfig.scheme()}://www.${MbaBuildConfig.baseWebUrl()}.com/native_login?from_source=link"

        driver.launch(AppDriver.viewIntent(link))

        // a second start shows the splash ad: the user skips it
        assertTrue(driver.describe(), driver.waitFor { (driver.top as? SplashActivity)?.findViewById<View>(R.id.tv_splash_countdown)?.isShown == true })
        driver.clickId(driver.top!!, R.id.tv_splash_countdown)
        assertTrue(driver.describe(), driver.waitFor { driver.top is PhoneLoginActivity })
        // The login page opens on top of a live MainActivity rather than replacing it.
        assertTrue(driver.activities.any { it is MainActivity && !it.isFinishing })
    }

    @Test
    fun aPickedQrCodeOfARouteIsDecodedAndOpened() {
        val driver = AppDriver()
        driver.startToMain()
        // the user allows the camera: the page binds it (a stand-in camera that delivers no frame)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        MbaRouter.routerWithUrl(RouterRegex.QR_SCAN.url())
        assertTrue(driver.waitFor { driver.top is ScanActivity })
        val scan = driver.top as ScanActivity
        StartTestKit.shot(driver, "scan")
        // The encoded text is the native login route, so reaching PhoneLoginActivity proves the
        // picture was both decoded and routed.
        val image = qrImage(RouterRegex.NATIVE_LOGIN.url())

        driver.clickId(scan, R.id.tv_album)
        // Robolectric hands this result to the started request whose intent matches, so this pick
        // intent must equal the one the album tap started.
        shadowOf(scan).receiveResult(
            Intent(Intent.ACTION_PICK).setType("image/*"), Activity.RESULT_OK, Intent().setData(Uri.fromFile(image))
        )

        assertTrue(driver.waitFor { driver.top is PhoneLoginActivity })
        assertTrue(scan.isFinishing)
    }

    @Test
    fun aLinkInTheInAppBrowserToANativePageOpensThatPage() {
        val driver = AppDriver()
        val main = driver.startToMain()
        BrowserActivity.startSelf(main, "https://www.${MbaBuildConfig.baseWebUrl()}.com/activity/page.html")
        assertTrue(driver.waitFor { driver.top is BrowserActivity })
        val browser = driver.top as BrowserActivity
        StartTestKit.shot(driver, "browser")
        val webView = browser.findViewById<com.tencent.smtt.sdk.WebView>(R.id.webView)

        // Calls the web view client the way the web view does for a navigation; true means the app
        // took the URL instead of letting the page load it.
        val handled = webView.webViewClient.shouldOverrideUrlLoading(webView, RouterRegex.NATIVE_LOGIN.url())

        assertTrue(handled)
        assertTrue(driver.waitFor { driver.top is PhoneLoginActivity })
        // Unlike the scan page, the browser stays open under the login page.
        assertFalse(browser.isFinishing)
    }

    @Test
    fun aMessagesCourseLinkOpensTheCourse() {
        val driver = AppDriver()
        driver.startToMain()
        driver.finishAll()
        val link = "https://www.${MbaBuildConfig.baseWebUrl()}.com/course_detail/0/1002?seekTime=120"
        // a tapped push message starts the app with its route
        val message = MiPushMessage().apply { extra["ext"] = JSONObject().put("routePath", link).toString() }

        // The push message rides on the launcher intent as key_message, and the splash has to be
        // skipped before its route is followed.
        val splash = driver.launch(AppDriver.launcherIntent().putExtra("key_message", message))
        val skip = splash.findViewById<View>(R.id.tv_splash_countdown)
        assertTrue(driver.waitFor { skip.isShown })
        driver.tap(skip)

        // the home finds the link's course and opens the link at it
        assertTrue(driver.waitFor { coursePage(driver, link) != null })
        assertTrue(driver.waitFor { "逻辑强化班" in driver.visibleTexts(coursePage(driver, link)!!) })
    }

    /**
     * Picks the newest course page still open whose url extra equals the whole link, query
     * included.
     */
    private fun coursePage(driver: AppDriver, link: String): Activity? =
        driver.activities.lastOrNull { it is CoursePurchaseActivity && !it.isFinishing && it.intent.getStringExtra("url") == link }

    private fun qrImage(text: String): File {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "qr.png")
        // The error callback rethrows, so an encoding failure fails the test at once; the fixed
        // file name means each call overwrites the previous image.
        QrcodeUtils.createQRCode(text, 360, { bitmap: Bitmap ->
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }, { throw it })
        return file
    }
}
