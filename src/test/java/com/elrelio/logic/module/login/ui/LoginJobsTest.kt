/*
 * Drives the login-related screens end to end against the stub server: each test starts the app
 * with AppDriver, opens a screen through MbaRouter as a link would, fills its fields, and then
 * checks the session, the bind state or what the stub recorded. SMS codes are never guessed; they
 * are read back from ApiStub.accounts once the stub has sent one. The stub is started once for the
 * class and reset before every test, so codes, binds and QR statuses do not carry from one test to
 * the next.
 */
package com.elrelio.logic.module.login.ui

import android.os.Looper
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.elrelio.apistub.ApiStub
import com.elrelio.apistub.StartRoutes
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.StartTestKit
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.router.MbaRouter
import com.misalix.router.RouterRegex
import com.misalix.router.addRouterParam
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URI

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoginJobsTest {

    companion object {
        /**
         * Runs once before any test in the class; the server then stays up for all of them.
         */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            AppDriver.startServer()
        }

        private const val MOBILE = "13800001111"
    }

    /**
     * Clears the stub's accounts and recorded answers before each test, so every test begins as a
     * guest with no sent code.
     */
    @Before
    fun resetServer() = ApiStub.reset()

    @Test
    fun phoneLoginRefusesAWrongSmsCodeAndAcceptsTheSentOne() {
        val driver = AppDriver()
        driver.startToMain()
        MbaRouter.routerWithUrl(RouterRegex.NATIVE_LOGIN.url())
        assertTrue(driver.waitFor { driver.top is PhoneLoginActivity })
        val login = driver.top as PhoneLoginActivity
        driver.clickId(login, R.id.cb_protocol)
        login.findViewById<EditText>(R.id.et_phone).setText(MOBILE)
        driver.clickId(login, R.id.btn_get_code)
        // Waits until the stub has recorded a code for this number; reading it before then would
        // give null.
        assertTrue(driver.waitFor { ApiStub.accounts.sentCode(MOBILE) != null })
        val code = ApiStub.accounts.sentCode(MOBILE)!!
        val codeBoxes = login.findViewById<EditText>(R.id.et_code)
        StartTestKit.shot(driver, "login_code")

        // Picks a code that surely differs from the sent one: a sent "000000" gets "111111", any
        // other code gets "000000".
        codeBoxes.setText(if (code == "000000") "111111" else "000000")
        // Gives the wrong code time to be answered; neither a session nor a closing screen may
        // follow.
        driver.settle(1_500)
        assertFalse(SessionController.isLogin())
        assertFalse(login.isFinishing)

        // No button is tapped after this: filling the code boxes alone must send the login and
        // close the screen.
        codeBoxes.setText(code)
        assertTrue(driver.waitFor { login.isFinishing })
        assertTrue(SessionController.isLogin())
        assertEquals(MOBILE, UserController.loadUserProfile().mobile)
    }

    @Test
    fun aGuestBindsAPhoneWithAnSmsCode() {
        val driver = AppDriver()
        driver.startToMain()
        // Precondition: the fresh guest starts unbound, so the later isBind check shows the bind's
        // effect.
        assertFalse(UserController.isBind())
        MbaRouter.routerWithUrl(RouterRegex.BIND.url())
        assertTrue(driver.waitFor { driver.top is BindActivity })
        val bind = driver.top as BindActivity
        StartTestKit.shot(driver, "bind")

        bind.findViewById<EditText>(R.id.et_phone).setText(MOBILE)
        driver.clickId(bind, R.id.btn_get_code)
        assertTrue(driver.waitFor { ApiStub.accounts.sentCode(MOBILE) != null })
        bind.findViewById<EditText>(R.id.et_code).setText(ApiStub.accounts.sentCode(MOBILE))

        assertTrue(driver.waitFor { bind.isFinishing })
        assertTrue(UserController.isBind())
        assertTrue(SessionController.isLogin())
    }

    @Test
    fun aBindWhoseProfileCannotBeFetchedStopsLoadingOnTheBindScreen() {
        val driver = AppDriver()
        driver.startToMain()
        MbaRouter.routerWithUrl(RouterRegex.BIND.url())
        assertTrue(driver.waitFor { driver.top is BindActivity })
        val bind = driver.top as BindActivity
        bind.findViewById<EditText>(R.id.et_phone).setText(MOBILE)
        driver.clickId(bind, R.id.btn_get_code)
        assertTrue(driver.waitFor { ApiStub.accounts.sentCode(MOBILE) != null })
        // Kept so that the finally block can restart the stub on the same port for the tests that
        // follow.
        val port = URI(ApiStub.baseUrl()).port

        // the bind is sent and answered, then the stand-in goes down before the profile is asked for
        bind.findViewById<EditText>(R.id.et_code).setText(ApiStub.accounts.sentCode(MOBILE))
        // Steps the main looper one task at a time, sleeping 10 ms when it is idle. It stops as
        // soon as the success toast shows or 10 s pass, so the stub goes down at that point rather
        // than after a whole pump.
        val main = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 10_000
        while (ShadowToast.getTextOfLatestToast() != "绑定成功" && System.currentTimeMillis() < end) {
            if (main.isIdle) Thread.sleep(10) else main.runOneTask()
        }
        ApiStub.stop()
        try {
            // With the server gone, the loading animation must leave within 5 s and the bind
            // screen must stay open.
            assertTrue(driver.waitFor(5_000) { driver.shownViews().none { it.id == R.id.lav_loading } })
            assertFalse(bind.isFinishing)
        } finally {
            // Runs even when an assertion fails, so a failure here never leaves the later tests
            // without a server.
            ApiStub.start(port)
        }
    }

    @Test
    fun aScannedPcLoginIsConfirmedOnThePhone() {
        val driver = AppDriver()
        driver.startToMain()
        driver.loginWithPhone(MOBILE)
        // The guid names the PC session whose answer the stub records under "pc-7".
        val pcLogin = RouterRegex.AUTHOR.url().addRouterParam("guid" to "pc-7", "channel" to "web")

        MbaRouter.routerWithUrl(pcLogin)
        assertTrue(driver.waitFor { driver.top is AuthorActivity })
        val author = driver.top as AuthorActivity
        StartTestKit.shot(driver, "author")
        driver.clickId(author, R.id.tv_author)

        assertTrue(driver.waitFor { author.isFinishing })
        // The stub records "2" for a confirmed scan; the cancel test below expects "1".
        assertEquals("2", StartRoutes.qrLoginStatus("pc-7"))
        assertEquals(author.getString(R.string.login_author_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aStatusInTheScannedLinkIsNotSentAsTheUsersAnswer() {
        val driver = AppDriver()
        driver.startToMain()
        driver.loginWithPhone(MOBILE)
        // the scanned link carries a status of its own; the user opens the page and cancels
        val pcLogin = RouterRegex.AUTHOR.url().addRouterParam("guid" to "pc-8", "channel" to "web", "status" to "2")

        MbaRouter.routerWithUrl(pcLogin)
        assertTrue(driver.waitFor { driver.top is AuthorActivity })
        val author = driver.top as AuthorActivity
        // Waits for the page's first report, so the "1" checked below comes from the cancel tap
        // and not from the link's own "2".
        assertTrue(driver.waitFor { StartRoutes.qrLoginStatus("pc-8") != null })
        driver.clickId(author, R.id.tv_author_cancel)

        assertTrue(driver.waitFor { author.isFinishing })
        assertEquals("1", StartRoutes.qrLoginStatus("pc-8"))
    }

    @Test
    fun theUserAgreementLinkOfTheConsentDialogOpensThePolicyPage() {
        val driver = AppDriver()
        // Launches without going to the home screen, so the consent dialog is still showing.
        driver.launch()
        assertTrue(driver.waitFor { driver.consentDialog() != null })
        val content = driver.consentDialog()!!.findViewById<TextView>(R.id.tv_content)
        StartTestKit.shot(driver, "consent")

        StartTestKit.tapLink(driver, content)

        assertTrue(driver.waitFor { driver.top is PolicyActivity })
        val policy = driver.top as PolicyActivity
        assertTrue(driver.waitFor { shadowOf(policy.findViewById<WebView>(R.id.webView)).lastLoadedUrl != null })
        // The page must load the user policy, not some other policy.
        assertTrue(shadowOf(policy.findViewById<WebView>(R.id.webView)).lastLoadedUrl.contains("user_policy"))
    }
}
