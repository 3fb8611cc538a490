/*
 * Help and feedback (FAQ from the help setting's address, a feedback post the server keeps, its type chips
 * keeping their size when ticked), the
 * message centre (a system message pushed over IM is listed), feedback sent again after a wrong phone,
 * inviting friends (the server's poster shows and is shared), the weekly report (computed from what the user
 * studied) and study reminders (a daily reminder at the time picked on the wheels, on the chosen days).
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
import com.elrelio.logic.module.mine.ui.StudyPlanReminderActivity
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
import org.robolectric.annotation.GraphicsMode
import com.elrelio.apistub.ApiStub
import com.elrelio.service_lib.api.bean.PaperDetail
import com.elrelio.service_lib.api.bean.VideoProgressReq
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.runBlocking

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class HelpMessageTest {

    @Test
    fun helpFaqAndFeedbackReachTheServer() {
        val driver = MineTestKit.startLoggedIn()
        MineTestKit.mineRow(driver, R.id.tv_mine_feedback)
        await<HelpAndFeedbackActivity>(driver)
        assertTrue(awaitText(driver, "下载的视频在哪里看？"))
        assertTrue(MineTestKit.clickText(driver, "下载的视频在哪里看？"))
        await<HelpQuesDetailActivity>(driver)
        assertTrue(awaitText(driver, "下载管理"))
        driver.top!!.finish(); driver.pump()

        MineTestKit.click(driver, driver.top!!.findViewById(R.id.tv_i_want_feedback))
        val feedback = await<FeedBackActivity>(driver)
        val types = feedback.findViewById<ViewGroup>(R.id.type_box)
        val chips = (0 until types.childCount).map { types.getChildAt(it) }
        val widths = chips.map { it.width }
        MineTestKit.click(driver, chips.first { it.tag == "2" })
        // the ticked chip keeps its size: the three stay side by side on one line
        driver.settle(200)
        assertEquals(widths, chips.map { it.width })
        assertEquals(1, chips.map { it.top }.distinct().size)
        MineTestKit.shot(driver, "feedback_type")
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
        MineTestKit.mineRow(driver, R.id.iv_news)
        await<MsgFlowActivity>(driver)
        assertTrue(awaitText(driver, "课程更新通知"))
    }

    @Test
    fun feedbackCanBeSentAgainAfterAWrongPhone() {
        val driver = MineTestKit.startLoggedIn()
        MineTestKit.mineRow(driver, R.id.tv_mine_feedback)
        MineTestKit.click(driver, await<HelpAndFeedbackActivity>(driver).findViewById(R.id.tv_i_want_feedback))
        val feedback = await<FeedBackActivity>(driver)
        feedback.findViewById<EditText>(R.id.et_feedback_content).setText("课程播放时声音和画面不同步")
        val phone = feedback.findViewById<EditText>(R.id.et_phone)
        phone.setText("1380000")
        val submit = feedback.findViewById<android.widget.TextView>(R.id.tv_submit)
        MineTestKit.click(driver, submit)
        assertEquals("手机号格式不正确", MineTestKit.lastToast())
        // the button is given back: the corrected phone is sent
        assertTrue(submit.isEnabled)
        assertEquals("提交", submit.text.toString())
        MineTestKit.shot(driver, "feedback")
        phone.setText("13800002222")
        MineTestKit.click(driver, submit)
        assertTrue(driver.waitFor { MineRoutes.feedbacksOf(MineTestKit.userId()).size == 1 })
        assertEquals("13800002222", MineRoutes.feedbacksOf(MineTestKit.userId()).single().get("mobile").asString)
    }

    @Test
    fun invitePosterShowsAndIsShared() {
        val driver = MineTestKit.startLoggedIn()
        MineTestKit.mineRow(driver, R.id.tv_mine_invite_friend)
        val invite = await<InviteFriendActivity>(driver)
        assertTrue(awaitText(driver, "邀请好友一起备考"))
        // the poster of the server shows, with the inviter's link as its QR code
        assertTrue(driver.waitFor { invite.findViewById<ViewGroup>(R.id.viewPager).let { vp ->
            vp.isShown && (0 until vp.childCount).any { (vp.getChildAt(it).findViewById<android.widget.ImageView>(R.id.iv_invite_poster)?.drawable) != null } } })
        MineTestKit.shot(driver, "invite")
        // sharing to WeChat captures the poster and hands it to the share SDK (WeChat is not installed here)
        MineTestKit.click(driver, invite.findViewById(R.id.ll_wechat))
        assertTrue(driver.waitFor { MineTestKit.lastToast() == "未安装该应用" })
    }

    @Test
    fun weeklyReportFollowsTheUsersStudy() {
        val driver = MineTestKit.startLoggedIn()
        MineTestKit.open(driver, RouterRegex.LEARNING_WEEK_REPORT)
        await<WeekReportActivity>(driver)
        assertTrue(awaitText(driver, "本周还没有学习"))
        driver.top!!.finish(); driver.pump()

        // the user studies (on this or another device): 5 minutes of a lesson and a paper of two questions, one right
        runBlocking {
            ApiClient.retrofit().batchUploadPlayProgress(mapOf("list" to listOf(
                VideoProgressReq(11, 1001, 101, false, 5000, 1, 300, "2026-12-18 10:00:00", ""))))
            ApiClient.retrofit().submitPaperV2(ApiStub.gson.fromJson(
                """{"titleList":[{"quesList":[{"answerList":[{"quesId":1001,"userSign":"A"},{"quesId":1002,"userSign":"A"}]}]}]}""", PaperDetail::class.java))
        }
        MineTestKit.open(driver, RouterRegex.LEARNING_WEEK_REPORT)
        val report = await<WeekReportActivity>(driver)
        assertTrue(driver.waitFor { MineTestKit.text(report, R.id.tv_ques_count) == "2" })
        assertTrue(MineTestKit.text(report, R.id.tv_study_time_value).startsWith("5"))
        assertTrue(MineTestKit.text(report, R.id.tv_accuracy).startsWith("50"))
        assertTrue(awaitText(driver, "继续保持学习节奏"))
        MineTestKit.shot(driver, "week_report")
    }

    @Test
    fun dailyReminderOnTheChosenDays() {
        val driver = MineTestKit.startLoggedIn()
        // the user has let the app post notifications
        org.robolectric.Shadows.shadowOf(com.elrelio.logic.AppDriver.app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        MineTestKit.mineRow(driver, R.id.tv_mine_reminder)
        val reminders = await<StudyReminderActivity>(driver)
        // this week's plan: its tasks and the time they are put in at
        MineTestKit.click(driver, reminders.findViewById(R.id.cl_this_week_plan))
        val plan = await<StudyPlanReminderActivity>(driver)
        MineTestKit.shot(driver, "reminder_week_plan")
        plan.finish(); driver.pump()
        val add = reminders.findViewById<View>(R.id.cl_add_everyday_reminder)
        assertTrue(driver.waitFor { add.visibility == View.VISIBLE })
        MineTestKit.click(driver, add)
        val edit = await<ReminderActivity>(driver)
        val days = edit.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view_week_picker)
        assertTrue(driver.waitFor { (days.adapter?.itemCount ?: 0) == 7 })
        // the chips say their days
        val chips = (0 until 7).map { MineTestKit.row(driver, days, it) as android.widget.CheckedTextView }
        assertEquals(listOf("一", "二", "三", "四", "五", "六", "日"), chips.map { it.text.toString() })
        MineTestKit.shot(driver, "reminder")
        // the wheels of the time picker come to rest on 21 and 30
        edit.findViewById<StudyRemindWheelView>(R.id.hour_time).currentItem = 21
        edit.findViewById<StudyRemindWheelView>(R.id.minutes_time).currentItem = 30
        // only Friday is left on
        // (a tapped chip is redrawn by a new row view, so each chip is looked up as it is now)
        fun chip(i: Int) = MineTestKit.row(driver, days, i) as android.widget.CheckedTextView
        if (!chip(4).isChecked) MineTestKit.click(driver, chip(4))
        (0 until 7).filter { it != 4 }.forEach { if (chip(it).isChecked) MineTestKit.click(driver, chip(it)) }
        driver.settle(300)
        assertEquals(listOf("五"), (0 until 7).map { chip(it) }.filter { it.isChecked }.map { it.text.toString() })
        MineTestKit.click(driver, edit.findViewById(R.id.btn_save))
        assertTrue(driver.waitFor { driver.top is StudyReminderActivity })
        assertTrue(driver.waitFor { reminders.findViewById<View>(R.id.cl_cancel_everyday_reminder).visibility == View.VISIBLE })
        assertEquals("21:30", MineTestKit.text(reminders, R.id.tv_reminder_time))
        assertTrue(awaitText(driver, "周五"))
        assertTrue(driver.visibleTexts().none { it == "周一" })
    }
}
