/*
 * Settings and the small screens reached from it: switches kept across visits, clearing the cache,
 * logging out to a guest session, About (version), push settings (new-message switch kept), service
 * notifications (not set up on the stand-in → offers to set up) and the WeChat consult QR (long press
 * offers to save it).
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
import com.elrelio.logic.module.mine.ui.WeChatConsultActivity
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.dialog.ImgSaveDialog
import com.misalix.router.RouterRegex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun switchesAreKeptCacheClearsAndLogoutEndsAsGuest() {
        val driver = MineTestKit.startLoggedIn()
        MineTestKit.open(driver, RouterRegex.SETTING)
        var setting = await<MineSettingActivity>(driver)
        val cellular = setting.findViewById<CompoundButton>(R.id.sw_3g_4g)
        assertFalse(cellular.isChecked)
        MineTestKit.click(driver, cellular)
        MineTestKit.click(driver, setting.findViewById(R.id.sw_download_without_wifi))
        setting.finish()
        driver.pump()

        MineTestKit.open(driver, RouterRegex.SETTING)
        setting = await(driver)
        assertTrue(driver.waitFor { setting.findViewById<CompoundButton>(R.id.sw_3g_4g).isChecked })
        assertTrue(setting.findViewById<CompoundButton>(R.id.sw_download_without_wifi).isChecked)

        MineTestKit.click(driver, setting.findViewById(R.id.ly_clear_cache))
        assertTrue(MineTestKit.clickText(driver, "确定"))
        assertTrue(driver.waitFor { MineTestKit.lastToast() == "缓存已清除" })

        MineTestKit.click(driver, setting.findViewById(R.id.tv_logout))
        assertTrue(MineTestKit.clickText(driver, "确定"))
        assertTrue(driver.waitFor { !SessionController.isLogin() && driver.top is PhoneLoginActivity })
        assertTrue(driver.waitFor { SessionController.isTouristLogin() })
    }

    @Test
    fun aboutPushSettingsServiceNoticeAndWechatQr() {
        val driver = MineTestKit.startLoggedIn()
        MineTestKit.open(driver, RouterRegex.ABOUT)
        val about = await<AboutActivity>(driver)
        assertTrue(MineTestKit.text(about, R.id.tv_version_name).startsWith("版本 "))
        about.finish(); driver.pump()

        MineTestKit.open(driver, RouterRegex.MSG_PUSH_SETTING)
        val push = await<MsgPushSettingActivity>(driver)
        val newMsg = push.findViewById<CompoundButton>(R.id.sw_new_message)
        val before = UserController.isNewMsgEnable()
        assertEquals(before, newMsg.isChecked)
        MineTestKit.click(driver, newMsg)
        assertEquals(!before, UserController.isNewMsgEnable())

        MineTestKit.click(driver, push.findViewById(R.id.ly_study_reminder))
        val service = await<SubscribeServiceActivity>(driver)
        assertTrue(driver.waitFor { MineTestKit.text(service, R.id.textView1) == "开启服务通知" })
        assertEquals(View.VISIBLE, service.findViewById<View>(R.id.btn_set_reminder).visibility)
        service.finish(); push.finish(); driver.pump()

        MineTestKit.open(driver, RouterRegex.CUSTOMER_SERVICE)
        val consult = await<WeChatConsultActivity>(driver)
        val qr = consult.findViewById<View>(R.id.ic_wechat_qr)
        assertTrue(driver.waitFor { qr.hasOnLongClickListeners() })
        MineTestKit.longPress(driver, qr)
        assertTrue(ShadowDialog.getShownDialogs().any { it is ImgSaveDialog && it.isShowing })
    }
}
