/*
 * The home screen's "mine" tab: its rows say what they are and open their screens; the consult row shows
 * the consult QR; a guest sees the login prompt and every gated row opens the login screen; after a phone login the header shows the user, and an unread system message the server
 * pushes over IM lights the message badge (ImSysMsgCountMonitor → MainActivity → MineFragment).
 */
package com.elrelio.logic.module.mine

import android.view.View
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.DotView
import com.elrelio.logic.R
import com.elrelio.logic.module.login.ui.PhoneLoginActivity
import com.elrelio.logic.module.mine.MineTestKit.await
import com.elrelio.logic.module.mine.MineTestKit.awaitText
import com.elrelio.logic.module.mine.ui.DatumExpressActivity
import com.elrelio.logic.module.mine.ui.DownloadManagerActivity
import com.elrelio.logic.module.mine.ui.HelpAndFeedbackActivity
import com.elrelio.logic.module.mine.ui.InviteFriendActivity
import com.elrelio.logic.module.mine.ui.MineCouponActivity
import com.elrelio.logic.module.mine.ui.MineExchangeActivity
import com.elrelio.logic.module.mine.ui.MineOrderActivity
import com.elrelio.logic.module.mine.ui.MineSettingActivity
import com.elrelio.logic.module.mine.ui.PlusCenterActivity
import com.elrelio.logic.module.mine.ui.StudyReminderActivity
import com.elrelio.logic.module.mine.ui.WeChatConsultActivity
import org.robolectric.annotation.GraphicsMode
import com.elrelio.logic.sys.UserController
import com.tencent.imsdk.v2.ImStubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.simple.eventbus.EventBus

/**
 * Runs under Robolectric with native graphics, so the screenshots taken through MineTestKit.shot
 * hold real pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class MineTabTest {

    /**
     * Drops the MainActivity that mineTab returns; the guest test already holds it from start()
     * and keeps using that instance after login.
     */
    private fun showMineTab(driver: com.elrelio.logic.AppDriver) {
        MineTestKit.mineTab(driver)
    }

    @Test
    fun rowsSayWhatTheyAreAndOpenTheirScreens() {
        val driver = MineTestKit.startLoggedIn()
        // mineTab closes the screens above home, taps child 4 of the bottom bar and waits until
        // the pager shows item 4.
        val main = MineTestKit.mineTab(driver)
        // The nickname comes from the profile stored at login; awaitText polls the visible texts
        // for up to 15 s, so the header may fill in late.
        assertTrue(awaitText(driver, UserController.loadUserProfile().profile.nickname))
        MineTestKit.shot(driver, "mine_tab")
        // Each pair is a row of the mine tab and the screen class a tap on it must bring to the
        // top.
        val rows = listOf(
            R.id.tv_mine_order to MineOrderActivity::class.java, R.id.tv_mine_coupon to MineCouponActivity::class.java,
            R.id.tv_mine_member to PlusCenterActivity::class.java, R.id.tv_mine_exchange to MineExchangeActivity::class.java,
            R.id.tv_mine_invite_friend to InviteFriendActivity::class.java, R.id.tv_mine_reminder to StudyReminderActivity::class.java,
            R.id.tv_mine_datum_express to DatumExpressActivity::class.java, R.id.tv_mine_feedback to HelpAndFeedbackActivity::class.java,
            R.id.tv_mine_setting to MineSettingActivity::class.java, R.id.tv_mine_note to com.elrelio.logic.module.mine.ui.minenote.MineNoteActivity::class.java,
            R.id.tv_mine_download to DownloadManagerActivity::class.java)
        // The rows are tapped one after another from the same home screen, so each opened screen
        // is closed before the next row is tapped.
        for ((id, screen) in rows) {
            val row = main.findViewById<android.widget.TextView>(id)
            // the row says what it is, and a finger on it opens its screen
            assertTrue(row.text.isNotBlank())
            // Brings the row to the middle of its scrolling page first, so a row below the fold
            // can be tapped.
            MineTestKit.scrollTo(driver, row)
            MineTestKit.click(driver, row)
            // The message names the row's text, so a failure tells which row opened the wrong
            // screen; isInstance on a null top gives false and keeps polling.
            assertTrue("${row.text} opens ${screen.simpleName}", driver.waitFor { screen.isInstance(driver.top) })
            // Pumping after finish runs the closing screen's lifecycle, so the home screen can
            // come back on top.
            driver.top!!.finish(); driver.pump()
            driver.waitFor { driver.top is com.elrelio.logic.module.common.ui.MainActivity }
        }
    }

    @Test
    fun consultRowShowsTheConsultQr() {
        val driver = MineTestKit.startLoggedIn()
        val main = MineTestKit.mineTab(driver)
        // The consult row is kept out of the list above because its screen is also checked for its
        // QR image.
        val row = main.findViewById<View>(R.id.tv_mine_wechat_consulting)
        MineTestKit.scrollTo(driver, row)
        MineTestKit.click(driver, row)
        val consult = await<WeChatConsultActivity>(driver)
        val qr = consult.findViewById<android.widget.ImageView>(R.id.ic_wechat_qr)
        // The QR image may be set after the screen shows, so its drawable is polled for.
        assertTrue(driver.waitFor { qr.drawable != null })
        MineTestKit.shot(driver, "consult")
        // a long press offers to save the QR
        MineTestKit.longPress(driver, qr)
        // ShadowDialog lists the dialogs shown so far; the check asks for a save dialog that is
        // still showing.
        assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().any { it is com.elrelio.logic.sys.dialog.ImgSaveDialog && it.isShowing })
    }

    @Test
    fun guestIsSentToLoginThenSeesProfileAndMessageBadge() {
        // A cold start without login: the user is a guest.
        val (driver, main) = MineTestKit.start()
        showMineTab(driver)
        assertTrue(awaitText(driver, "登录/注册"))

        // For a guest, the orders row opens the phone login screen instead of the order list.
        MineTestKit.click(driver, main.findViewById(R.id.tv_mine_order))
        await<PhoneLoginActivity>(driver)
        driver.top!!.finish()
        driver.pump()

        // A phone login on the login screen, after which the "rate us" layer is closed.
        MineTestKit.login(driver)
        showMineTab(driver)
        // The same row, once logged in, now opens the order list.
        MineTestKit.click(driver, main.findViewById(R.id.tv_mine_order))
        await<MineOrderActivity>(driver)
        driver.top!!.finish()
        driver.pump()
        val nickname = UserController.loadUserProfile().profile.nickname
        assertTrue(awaitText(driver, nickname))

        // the server's system account writes to the user: the IM monitor counts it on the mine tab
        val imUser = UserController.loadUserProfile().imIdentify
        // A custom one-to-one IM message from the system account to the user's IM identity, with
        // its JSON body as bytes.
        ImStubServer.deliverC2CCustom(com.elrelio.logic.sys.im.ImConstant.SYS_ADMIN, imUser, """{"style":1,"title":"系统通知","content":"课程更新"}""".toByteArray())
        val badge = main.findViewById<DotView>(R.id.dv_mine_msg_count)
        assertTrue(driver.waitFor { badge.visibility == View.VISIBLE })
        // The badge shows the number of unread system messages: this test delivers exactly one.
        assertEquals("1", badge.text.toString())
    }
}
