/*
 * The user's own data: editing the nickname (saved on the server and shown in the profile; a name of spaces is
 * refused), picking the
 * target school by province (saved on the server), the
 * account page with its bindings (WeChat can't be bound: not installed), and closing the account:
 * reason → notice → SMS code, where a wrong code is refused and the right one ends in a guest session.
 */
package com.elrelio.logic.module.mine

import android.widget.EditText
import android.widget.TextView
import com.elrelio.apistub.ApiStub
import com.elrelio.apistub.MineRoutes
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.MineTestKit.await
import com.elrelio.logic.module.mine.MineTestKit.awaitText
import com.elrelio.logic.module.mine.ui.CancelAccountActivity
import com.elrelio.logic.module.mine.ui.UserAccountActivity
import com.elrelio.logic.module.mine.ui.UserCenterActivity
import com.elrelio.logic.module.mine.ui.UserNameModifyActivity
import com.elrelio.logic.module.mine.ui.UserSchoolActivity
import com.elrelio.logic.module.mine.ui.UserVoluntaryTargetsActivity
import com.elrelio.logic.module.mine.ui.VerificationAccountActivity
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.UserController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Each test builds its own logged-in session with MineTestKit.startLoggedIn and moves between
 * screens by clicking views. It only goes on once await or driver.waitFor sees the expected screen
 * or state, and its assertions check both what the screens show and what ApiStub or MineRoutes
 * hold.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileAccountTest {

    @Test
    fun nicknameIsSavedOnTheServerAndShownAndSpacesAreRefused() {
        val driver = MineTestKit.startLoggedIn()
        MineTestKit.mineRow(driver, R.id.iv_mine_avatar)
        // The center screen is kept because the final check reads the nickname from this same
        // instance, so the edit screen has to return to it rather than open a new one.
        val center = await<UserCenterActivity>(driver)
        MineTestKit.click(driver, center.findViewById(R.id.ly_user_nick_name))
        val edit = await<UserNameModifyActivity>(driver)
        // a name of spaces is refused by the server, which keeps the old name
        val old = ApiStub.accounts.byToken(UserController.loadUserProfile().token)?.nickname
        // setText fills the box directly, without key events, so the check on submit is the only
        // thing that sees the spaces.
        edit.findViewById<EditText>(R.id.et_name).setText("   ")
        MineTestKit.click(driver, edit.findViewById(R.id.tv_conform))
        assertTrue(driver.waitFor { MineTestKit.lastToast() == "昵称不能为空" })
        // A refused name leaves the edit screen on top, so the user can retry from the same box.
        assertTrue(driver.top is UserNameModifyActivity)
        // The stored nickname is looked up by the token of the current profile, which is the same
        // account as when old was read.
        assertEquals(old, ApiStub.accounts.byToken(UserController.loadUserProfile().token)?.nickname)
        edit.findViewById<EditText>(R.id.et_name).setText("考研小明")
        MineTestKit.click(driver, edit.findViewById(R.id.tv_conform))

        // Only a name that is accepted closes the edit screen and brings the center back on top.
        assertTrue(driver.waitFor { driver.top is UserCenterActivity })
        // The earlier center instance now shows the new name, so it refreshes when the user comes
        // back to it.
        assertEquals("考研小明", center.findViewById<TextView>(R.id.tv_user_nick_name).text.toString())
        assertEquals("考研小明", ApiStub.accounts.byToken(UserController.loadUserProfile().token)?.nickname)
    }

    @Test
    fun targetSchoolIsPickedByProvinceAndSavedOnTheServer() {
        val driver = MineTestKit.startLoggedIn()
        MineTestKit.mineRow(driver, R.id.iv_mine_avatar)
        MineTestKit.click(driver, await<UserCenterActivity>(driver).findViewById(R.id.ly_voluntary_targets))
        val targets = await<UserVoluntaryTargetsActivity>(driver)
        MineTestKit.click(driver, targets.findViewById(R.id.ly_user_school))
        // The province labels load after the screen opens, so awaitText waits for them before the
        // click.
        await<UserSchoolActivity>(driver)
        assertTrue(awaitText(driver, "沪"))
        assertTrue(MineTestKit.clickText(driver, "沪"))
        // Both conditions are waited for together, so the check passes only once the list has
        // switched provinces: the picked province's school shows and the other one is gone.
        assertTrue(driver.waitFor { driver.visibleTexts().contains("申江财经大学") && !driver.visibleTexts().contains("北京工商大学") })
        // the card gives the school's enrolment number
        assertTrue(awaitText(driver, "招生人数：420"))
        assertTrue(MineTestKit.clickText(driver, "申江财经大学"))

        assertTrue(driver.waitFor { driver.top is UserVoluntaryTargetsActivity })
        // At this point the choice is shown on the targets screen but has not been sent; the
        // submit click below sends it.
        assertEquals("申江财经大学", MineTestKit.text(targets, R.id.tv_user_school))
        MineTestKit.click(driver, targets.findViewById(R.id.btn_submit))
        // The schoolName field is read from the profile body that MineRoutes holds for this user
        // id, and the wait covers the request still being in flight.
        assertTrue(driver.waitFor { MineRoutes.patchedProfile(MineTestKit.userId())?.get("schoolName")?.asString == "申江财经大学" })
    }

    @Test
    fun accountShowsBindingsAndWechatIsNotInstalled() {
        val driver = MineTestKit.startLoggedIn()
        MineTestKit.settingRow(driver, R.id.ly_account_manager)
        val account = await<UserAccountActivity>(driver)
        // The phone number arrives after the screen opens, so the test waits for its prefix before
        // reading the other rows.
        assertTrue(driver.waitFor { MineTestKit.text(account, R.id.tv_user_phone).startsWith("138") })
        assertEquals("未绑定", MineTestKit.text(account, R.id.tv_wechat_state))
        MineTestKit.click(driver, account.findViewById(R.id.ly_wechat))
        // settle lets the pending work run before the toast is read, because no waitFor guards the
        // next lines.
        driver.settle()
        assertEquals(account.getString(R.string.com_not_install_alert), MineTestKit.lastToast())
        assertEquals("未绑定", MineTestKit.text(account, R.id.tv_wechat_state))
        assertTrue(driver.top is UserAccountActivity)
    }

    @Test
    fun closingTheAccountNeedsTheSmsCodeAndEndsAsGuest() {
        val driver = MineTestKit.startLoggedIn()
        // The user id and token are taken before closing, because the session becomes a guest one
        // afterwards; the token is what the last line uses to look the account up.
        val userId = MineTestKit.userId()
        val token = UserController.loadUserProfile().token
        MineTestKit.settingRow(driver, R.id.ly_account_manager)
        MineTestKit.click(driver, await<UserAccountActivity>(driver).findViewById(R.id.ly_cancel_account))
        val cancel = await<CancelAccountActivity>(driver)
        assertTrue(awaitText(driver, "不再需要该账号"))
        // The first child of the reasons layout is the first reason. It is picked without ticking
        // the notice, so the next line can show that a reason alone does not enable submit.
        MineTestKit.click(driver, cancel.findViewById<android.view.ViewGroup>(R.id.layout_choose).getChildAt(0))
        assertFalse(cancel.findViewById<TextView>(R.id.btn_submit_apply).isEnabled)
        MineTestKit.click(driver, cancel.findViewById(R.id.cb_notice))
        assertTrue(cancel.findViewById<TextView>(R.id.btn_submit_apply).isEnabled)
        MineTestKit.click(driver, cancel.findViewById(R.id.btn_submit_apply))
        assertTrue(awaitText(driver, "确认注销"))
        assertTrue(MineTestKit.clickText(driver, "确认注销"))

        val verify = await<VerificationAccountActivity>(driver)
        // The code is read back from MineRoutes for this user id once the request has been made,
        // rather than being known in advance.
        MineTestKit.click(driver, verify.findViewById(R.id.btn_get_code))
        assertTrue(driver.waitFor { MineRoutes.cancelCode(userId) != null })
        val code = MineRoutes.cancelCode(userId)!!
        // The wrong code is chosen to differ from the real one: if the real one is "0000" it types
        // "1111", otherwise "0000".
        verify.findViewById<EditText>(R.id.et_ver_code).setText(if (code == "0000") "1111" else "0000")
        MineTestKit.click(driver, verify.findViewById(R.id.btn_confirm_cancel))
        assertTrue(driver.waitFor { MineTestKit.lastToast() == "验证码错误" })
        // A refused code leaves the session logged in.
        assertTrue(SessionController.isLogin())

        verify.findViewById<EditText>(R.id.et_ver_code).setText(code)
        MineTestKit.click(driver, verify.findViewById(R.id.btn_confirm_cancel))
        assertTrue(driver.waitFor { !SessionController.isLogin() })
        // After the right code, the old token no longer finds an account.
        assertNull(ApiStub.accounts.byToken(token))
    }

    @Test
    fun typedTextIsNoReasonAndTheOtherReasonNeedsText() {
        val driver = MineTestKit.startLoggedIn()
        MineTestKit.settingRow(driver, R.id.ly_account_manager)
        MineTestKit.click(driver, await<UserAccountActivity>(driver).findViewById(R.id.ly_cancel_account))
        val cancel = await<CancelAccountActivity>(driver)
        assertTrue(awaitText(driver, "不再需要该账号"))
        val submit = cancel.findViewById<TextView>(R.id.btn_submit_apply)
        val other = cancel.findViewById<EditText>(R.id.et_other_reason)
        // text typed before any reason is picked is no reason: submit stays off with the notice ticked
        other.setText("换了手机号")
        MineTestKit.click(driver, cancel.findViewById(R.id.cb_notice))
        assertFalse(submit.isEnabled)
        // the fifth reason takes the typed text; emptying the box takes the reason away again
        MineTestKit.click(driver, cancel.findViewById(R.id.rb_choose_5))
        assertTrue(submit.isEnabled)
        other.setText("")
        assertFalse(submit.isEnabled)
    }
}
