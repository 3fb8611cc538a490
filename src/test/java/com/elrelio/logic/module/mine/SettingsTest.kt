/*
 * Settings and the small screens reached from it: switches kept across visits, clearing the cache,
 * logging out to a guest session, About (version), push settings (new-message switch kept), service
 * notifications (not set up on the stand-in → offers to set up), each reached from the mine tab's settings row
 * (the consult QR of the mine tab is in MineTabTest).
 */
package com.elrelio.logic.module.mine

import android.view.View
import android.widget.CompoundButton
import com.elrelio.logic.R
import com.elrelio.logic.module.login.ui.PhoneLoginActivity
import com.elrelio.logic.module.mine.MineTestKit.await
import com.elrelio.logic.module.mine.MineTestKit.awaitText
import com.elrelio.logic.module.mine.ui.AboutActivity
import com.elrelio.logic.module.mine.ui.MineSettingActivity
import com.elrelio.logic.module.mine.ui.MsgPushSettingActivity
import com.elrelio.logic.module.mine.ui.SubscribeServiceActivity
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.UserController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Each test starts logged in and reaches its screens through the mine tab's setting row. Switch
 * states are checked both on the views and through UserController.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun switchesAreKeptCacheClearsAndLogoutEndsAsGuest() {
        val driver = MineTestKit.startLoggedIn()
        MineTestKit.mineRow(driver, R.id.tv_mine_setting)
        var setting = await<MineSettingActivity>(driver)
        val cellular = setting.findViewById<CompoundButton>(R.id.sw_3g_4g)
        // The cellular switch starts off for a fresh logged-in user, so the later checked state
        // can only come from the click.
        assertFalse(cellular.isChecked)
        MineTestKit.click(driver, cellular)
        MineTestKit.click(driver, setting.findViewById(R.id.sw_download_without_wifi))
        MineTestKit.mineRow(driver, R.id.tv_mine_setting)
        // Entering settings again gives a new MineSettingActivity; await takes its type from the
        // var declared above.
        setting = await(driver)
        // The waitFor allows for the switches being restored after the screen opens, rather than
        // right away.
        assertTrue(driver.waitFor { setting.findViewById<CompoundButton>(R.id.sw_3g_4g).isChecked })
        assertTrue(setting.findViewById<CompoundButton>(R.id.sw_download_without_wifi).isChecked)

        MineTestKit.click(driver, setting.findViewById(R.id.ly_clear_cache))
        // Clearing the cache and logging out each ask for confirmation first, so each click is
        // followed by a click on the confirm button.
        assertTrue(MineTestKit.clickText(driver, "确定"))
        assertTrue(driver.waitFor { MineTestKit.lastToast() == "缓存已清除" })

        MineTestKit.click(driver, setting.findViewById(R.id.tv_logout))
        assertTrue(MineTestKit.clickText(driver, "确定"))
        assertTrue(driver.waitFor { !SessionController.isLogin() && driver.top is PhoneLoginActivity })
        // The guest session is checked in its own wait, because it may be set after the login
        // screen is already on top.
        assertTrue(driver.waitFor { SessionController.isTouristLogin() })
    }

    @Test
    fun theNextUserToLogInDoesNotGetTheSwitchesOfTheOneWhoLoggedOut() {
        val driver = MineTestKit.startLoggedIn()
        MineTestKit.settingRow(driver, R.id.ly_msg_push)
        val newMsg = await<MsgPushSettingActivity>(driver).findViewById<CompoundButton>(R.id.sw_new_message)
        MineTestKit.click(driver, newMsg)
        // The first user turns new-message pushes off before logging out.
        assertFalse(newMsg.isChecked)
        MineTestKit.settingRow(driver, R.id.tv_logout)
        assertTrue(MineTestKit.clickText(driver, "确定"))
        // A second phone number logs in from the login screen, so the new session belongs to
        // another user.
        driver.loginOnScreen("13800003333")
        MineTestKit.settingRow(driver, R.id.ly_msg_push)
        // The switch is on again for the second user, so the first user's setting does not carry
        // over.
        assertTrue(await<MsgPushSettingActivity>(driver).findViewById<CompoundButton>(R.id.sw_new_message).isChecked)
    }

    @Test
    fun aboutPushSettingsAndServiceNotice() {
        val driver = MineTestKit.startLoggedIn()
        MineTestKit.settingRow(driver, R.id.ly_about)
        val about = await<AboutActivity>(driver)
        assertTrue(MineTestKit.text(about, R.id.tv_version_name).startsWith("版本 "))
        MineTestKit.settingRow(driver, R.id.ly_msg_push)
        val push = await<MsgPushSettingActivity>(driver)
        val newMsg = push.findViewById<CompoundButton>(R.id.sw_new_message)
        // The starting value is read from UserController, so the test holds whatever the default
        // is.
        val before = UserController.isNewMsgEnable()
        assertEquals(before, newMsg.isChecked)
        MineTestKit.click(driver, newMsg)
        // One click flips the stored value, not just the view.
        assertEquals(!before, UserController.isNewMsgEnable())

        MineTestKit.click(driver, push.findViewById(R.id.ly_study_reminder))
        val service = await<SubscribeServiceActivity>(driver)
        assertTrue(driver.waitFor { MineTestKit.text(service, R.id.textView1) == "开启服务通知" })
        // The set-up button shows together with the prompt header, so the service screen offers to
        // set up notifications.
        assertEquals(View.VISIBLE, service.findViewById<View>(R.id.btn_set_reminder).visibility)
    }
}
