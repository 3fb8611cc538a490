/*
 * Help and feedback (FAQ from the help setting's address, a feedback post the server keeps), the
 * message centre (a system message pushed over IM is listed), inviting friends (poster text from the
 * server), the weekly report and study reminders (a daily reminder at the time picked on the wheels, saved and
 * shown on return).
 */
package com.elrelio.logic.module.mine

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.elrelio.apistub.MineRoutes
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.MineTestKit.await
import com.elrelio.logic.module.mine.MineTestKit.awaitText
import com.elrelio.logic.module.mine.ui.FeedBackActivity
import com.elrelio.logic.module.mine.ui.HelpAndFeedbackActivity
import com.elrelio.logic.module.mine.ui.HelpQuesDetailActivity
import com.elrelio.logic.module.mine.ui.InviteFriendActivity
import com.elrelio.logic.module.mine.ui.MsgFlowActivity
import com.elrelio.logic.module.mine.ui.ReminderActivity
import com.elrelio.logic.module.mine.ui.StudyReminderActivity
import com.elrelio.logic.module.mine.ui.StudyRemindWheelView
import com.elrelio.logic.module.mine.ui.WeekReportActivity
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.im.ImConstant
import com.misalix.router.RouterRegex
import com.tencent.imsdk.v2.ImStubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HelpMessageTest {

    @Test
    fun helpFaqAndFeedbackReachTheServer() {
        val driver = MineTestKit.startLoggedIn()
        MineTestKit.open(driver, RouterRegex.HELP)
        await<HelpAndFeedbackActivity>(driver)
        assertTrue(awaitText(driver, "下载的视频在哪里看？"))
        assertTrue(MineTestKit.clickText(driver, "下载的视频在哪里看？"))
        await<HelpQuesDetailActivity>(driver)
        assertTrue(awaitText(driver, "下载管理"))
        driver.top!!.finish(); driver.pump()

        MineTestKit.click(driver, driver.top!!.findViewById(R.id.tv_i_want_feedback))
        val feedback = await<FeedBackActivity>(driver)
        val types = feedback.findViewById<ViewGroup>(R.id.type_box)
        MineTestKit.click(driver, (0 until types.childCount).map { types.getChildAt(it) }.first { it.tag == "2" })
        feedback.findViewById<EditText>(R.id.et_feedback_content).setText("视频下载后在离线时无法播放，请检查")
        feedback.findViewById<EditText>(R.id.et_phone).setText("13800002222")
        MineTestKit.click(driver, feedback.findViewById(R.id.tv_submit))
        assertTrue(awaitText(driver, "提交成功") || driver.waitFor { MineRoutes.feedbacksOf(MineTestKit.userId()).isNotEmpty() })
        val posted = MineRoutes.feedbacksOf(MineTestKit.userId()).single()
        assertEquals("2", posted.get("feedType").asString)
        assertTrue(posted.get("feedContent").asString.startsWith("视频下载后"))
    }

    @Test
    fun messageCentreListsSystemMessages() {
        val driver = MineTestKit.startLoggedIn()
        val imUser = UserController.loadUserProfile().imIdentify
        ImStubServer.deliverC2CCustom(ImConstant.SYS_ADMIN, imUser,
            """{"style":1,"title":"课程更新通知","content":"你的课程已更新"}""".toByteArray())
        MineTestKit.open(driver, RouterRegex.MSG_CENTER)
        await<MsgFlowActivity>(driver)
        assertTrue(awaitText(driver, "课程更新通知"))
    }

    @Test
    fun inviteWeeklyReportAndDailyReminder() {
        val driver = MineTestKit.startLoggedIn()
        MineTestKit.open(driver, RouterRegex.INVITE_FRIEND)
        await<InviteFriendActivity>(driver)
        assertTrue(awaitText(driver, "邀请好友一起备考"))
        driver.top!!.finish(); driver.pump()

        MineTestKit.open(driver, RouterRegex.LEARNING_WEEK_REPORT)
        await<WeekReportActivity>(driver)
        assertTrue(awaitText(driver, "继续保持学习节奏"))
        driver.top!!.finish(); driver.pump()

        MineTestKit.open(driver, RouterRegex.REMINDER_SETTING)
        val reminders = await<StudyReminderActivity>(driver)
        val add = reminders.findViewById<View>(R.id.cl_add_everyday_reminder)
        assertTrue(driver.waitFor { add.visibility == View.VISIBLE })
        MineTestKit.click(driver, add)
        val edit = await<ReminderActivity>(driver)
        driver.settle()
        // the wheels of the time picker come to rest on 21 and 30
        edit.findViewById<StudyRemindWheelView>(R.id.hour_time).currentItem = 21
        edit.findViewById<StudyRemindWheelView>(R.id.minutes_time).currentItem = 30
        MineTestKit.click(driver, edit.findViewById(R.id.btn_save))
        assertTrue(driver.waitFor { driver.top is StudyReminderActivity })
        assertTrue(driver.waitFor { reminders.findViewById<View>(R.id.cl_cancel_everyday_reminder).visibility == View.VISIBLE })
        assertEquals("21:30", MineTestKit.text(reminders, R.id.tv_reminder_time))
        assertTrue(awaitText(driver, "周五"))
    }
}
