/*
 * Checks two ways the app sends a user back to the phone login page, against the stubbed server. A
 * session the server has ended makes the next request fail, a dialog appears, and confirming it
 * leaves a guest on the login page. A code 602 sent through the login receiver opens the login
 * page at once and finishes the main screen. The server starts once for the class and is reset
 * before each test.
 */
package com.elrelio.logic.sys.base

import android.view.View
import com.elrelio.apistub.ApiStub
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.MainActivity
import com.elrelio.logic.module.login.ui.PhoneLoginActivity
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.UserController
import com.elrelio.service_lib.LoginReceiver
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ForcedLogoutTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            AppDriver.startServer()
        }
    }

    @Before
    fun resetServer() = ApiStub.reset()

    @Test
    fun aRejectedTokenLogsTheUserOutAfterTheDialogAndOpensTheLoginPage() {
        val driver = AppDriver()
        driver.startToMain()
        driver.loginWithPhone()
        assertTrue(driver.waitFor { driver.top is MainActivity })
        // the session ends on the server (signed in elsewhere): its next answer is code 401
        ApiStub.accounts.logout(SessionController.fetchSession()!!)

        // The profile update is the next server request, so its rejection is what brings up the
        // dialog.
        UserController.updateProfile()

        assertTrue(driver.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
        // The dialog is confirmed before the login page and the session state are checked.
        driver.tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_conform))
        assertTrue(driver.waitFor { driver.top is PhoneLoginActivity })
        assertFalse(SessionController.isLogin())
        assertNotNull(UserController.loadUserProfileNullable())   // back to a guest
    }

    @Test
    fun code602SendsAGuestStraightToTheLoginPage() {
        val driver = AppDriver()
        val main = driver.startToMain()

        // The user never logged in, so an empty token is sent along with the code.
        LoginReceiver.send("", 602)

        assertTrue(driver.waitFor { driver.top is PhoneLoginActivity })
        // The main screen is closed, not left under the login page.
        assertTrue(main.isFinishing)
    }
}
