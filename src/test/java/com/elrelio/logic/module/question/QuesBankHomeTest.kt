/*
 * The question-bank home from the app's start by taps: the 题库 tab with a page per
 * subject, its entries and knowledge tree; the past papers' store filter; the exam-track (GK) shell whose tabs open their own
 * pages, its own subjects, and its free course that opens once joined; its mine tab's entries.
 */
package com.elrelio.logic.module.question

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.elrelio.apistub.CourseRoutes
import com.elrelio.apistub.QuestionRoutes
import com.elrelio.logic.module.question.ui.QuesCustomSettingActivity
import com.elrelio.service_lib.api.bean.Subject
import com.google.gson.Gson
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.MainActivity
import com.elrelio.logic.module.course.CourseTestKit
import com.elrelio.logic.module.course.new_course.ui.CourseDirectoryActivity
import com.elrelio.logic.module.gk.ui.GKMainActivity
import com.elrelio.logic.module.gk.ui.GKQuesBankFragment
import com.elrelio.logic.module.gk.ui.GKRecommendFragment
import com.elrelio.logic.module.common.ui.ScanActivity
import com.elrelio.logic.module.mine.ui.DatumExpressActivity
import com.elrelio.logic.module.mine.ui.DownloadManagerActivity
import com.elrelio.logic.module.mine.ui.MineOrderActivity
import com.elrelio.logic.module.mine.ui.MineSettingActivity
import com.elrelio.logic.module.mine.ui.MsgFlowActivity
import com.elrelio.logic.module.mine.ui.PlusCenterActivity
import com.elrelio.logic.module.mine.ui.UserCenterActivity
import com.elrelio.logic.module.mine.ui.WeChatConsultActivity
import com.elrelio.logic.module.mine.ui.minenote.MineNoteActivity
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.module.question.QuestionTestKit.await
import com.elrelio.logic.module.question.QuestionTestKit.awaitText
import com.elrelio.logic.module.question.QuestionTestKit.onScreen
import com.elrelio.logic.module.question.QuestionTestKit.shot
import com.elrelio.logic.module.question.QuestionTestKit.tapText
import com.elrelio.logic.module.question.QuestionTestKit.textView
import com.elrelio.logic.module.question.ui.PastPapersActivity
import com.elrelio.logic.module.question.ui.SwitchRandomBankActivity
import org.robolectric.shadows.ShadowToast
import com.elrelio.logic.sys.ProjectController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Robolectric runs these tests on the JVM, and native graphics mode makes the views draw real
 * pixels, so the shot calls along the way capture what the user would see.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QuesBankHomeTest {

    @Test
    fun quesBankTabShowsEachSubjectsEntriesAndTree() {
        // The user from startLoggedIn is dropped here because this test checks only what the
        // screen shows, not what the routes recorded.
        val (driver, main, _) = QuestionTestKit.startLoggedIn()
        QuestionTestKit.openQuesBankTab(driver, main)
        // The subject tabs are waited for, but the entry labels on the next line are only looked
        // up once, so they must already be laid out by the time the subjects appear.
        listOf("逻辑", "数学", "英语", "写作").forEach { assertTrue(it, awaitText(driver, it)) }
        listOf("历年真题", "错题", "收藏", "记录").forEach { assertTrue(it, textView(driver, it) != null) }
        // 形式逻辑 comes from the knowledge tree of the page shown first, and the figures line after
        // it belongs to that same page.
        assertTrue(awaitText(driver, "形式逻辑"))
        // the subject's figures: none of its 4 questions done yet
        assertTrue(awaitText(driver, "0/4"))
        shot(driver, "bank_home")
        // Tapping another subject must swap the tree for that subject's own points, so 英语知识运用
        // showing proves the page loaded its own data.
        tapText(driver, "英语")
        assertTrue(awaitText(driver, "英语知识运用"))
    }

    @Test
    fun practiceSettingWithCustomKnowledgeIsSaved() {
        // The user is kept because the saved setting is read back from QuestionRoutes by user and
        // subject 1.
        val (driver, main, user) = QuestionTestKit.startLoggedIn()
        QuestionTestKit.openQuesBankTab(driver, main)
        QuestionTestKit.tap(driver, main.findViewById(R.id.ll_ques_setting))
        // the settings screen opens once the subject's settings have come
        check(driver.waitFor { onScreen(driver).any { it.id == R.id.rv_ques_setting } }) { driver.describe() }
        shot(driver, "setting")
        // the knowledge filter lies below the banks: the user drags the list up, then 自定义 opens
        // the knowledge tree, where the user drops 直言命题 and keeps 假言命题
        val list = onScreen(driver).first { it.id == R.id.rv_ques_setting }
        // Dragging by minus half the list's height moves the content up. For example, a 600px list
        // is dragged 300px, which brings the knowledge filter and its 自定义 into view.
        CourseTestKit.drag(driver, list, -list.height / 2f)
        tapText(driver, "自定义")
        assertTrue(awaitText(driver, "直言命题"))
        // Walks up the parents of the 直言命题 label to its ll_body row, so that the check icon tapped
        // next belongs to that row and not to another point's. first throws if no ancestor has
        // that id.
        val row = generateSequence<View>(textView(driver, "直言命题")) { it.parent as? View }.first { it.id == R.id.ll_body }
        QuestionTestKit.tap(driver, row.findViewById(R.id.iv_check_body))
        shot(driver, "setting_custom")
        // 确定 accepts the tree's choice, and 保存 then sends the whole setting. The route stores it
        // under the user and subject 1.
        tapText(driver, "确定")
        tapText(driver, "保存")
        // The not-null assertion on the next line relies on this wait having found a stored
        // setting.
        assertTrue(driver.waitFor { QuestionRoutes.quesSettingOf(user, 1) != null })
        val saved = QuestionRoutes.quesSettingOf(user, 1)!!
        // The stored JSON is checked in two ways: its flag must be 2, and the first-level subList
        // of knowSpecialTree must hold exactly one child with choiceFlag 1.
        assertEquals(2, saved.get("knowSpecialFlag").asInt)
        // Only the direct children of the tree are read. With 直言命题 unchecked and 假言命题 kept, the
        // filter leaves the single name that is expected.
        val chosen = saved.getAsJsonObject("knowSpecialTree").getAsJsonArray("subList").map { it.asJsonObject }
            .filter { it.get("choiceFlag").asInt == 1 }.map { it.get("knowSpecialName").asString }
        assertEquals(listOf("假言命题"), chosen)
    }

    @Test
    fun customSettingScreenSavesTheChosenKnowledgePoint() {
        val (driver, main, user) = QuestionTestKit.startLoggedIn()
        // Gson builds a Subject that carries only subject 1 and its name. It is passed as the
        // PARAM_SUBJECT extra of the screen launched next.
        val subject = Gson().fromJson("""{"subject":1,"subjectName":"逻辑"}""", Subject::class.java)
        // Launching the screen directly skips the bank tab. The cast gives access to its views and
        // to isFinishing.
        val setting = driver.launch(Intent(main, QuesCustomSettingActivity::class.java)
            .putExtra(QuesCustomSettingActivity.PARAM_SUBJECT, subject)) as QuesCustomSettingActivity
        // If the know_list_cls rows never appear, check fails with the driver's description of the
        // screen.
        check(driver.waitFor { onScreen(driver).any { it.id == R.id.know_list_cls } }) { driver.describe() }
        // Rows are matched by prefix because a row's text begins with the point's name and may
        // have more after it.
        QuestionTestKit.tap(driver, onScreen(driver).first { it.id == R.id.know_list_cls && (it as TextView).text.startsWith("假言命题") })
        shot(driver, "custom_setting")
        QuestionTestKit.tap(driver, setting.findViewById(R.id.btn_save))
        // The screen finishing is taken as the sign that the save went through, and only then is
        // the route's record read.
        assertTrue(driver.waitFor { setting.isFinishing })
        // The first component of what customSetOf returns must be exactly the set holding 1011,
        // the id behind the tapped 假言命题 row.
        assertEquals(setOf(1011), QuestionRoutes.customSetOf(user, 1)?.first)
    }

    @Test
    fun quesBankTabOpensAgainOnASecondStart() {
        val (driver, main, _) = QuestionTestKit.startLoggedIn()
        QuestionTestKit.openQuesBankTab(driver, main)
        assertTrue(driver.describe(), awaitText(driver, "形式逻辑"))
        // the user leaves the app and starts it again (skipping the launch ad): the tab's cache is filled now
        driver.finishAll()
        val again = driver.startToMain()
        QuestionTestKit.closeHomePopup(driver, again)
        QuestionTestKit.openQuesBankTab(driver, again)
        // The same tree root and the same four entries must show on the second start, when the tab
        // draws from its filled cache.
        assertTrue(driver.describe(), awaitText(driver, "形式逻辑"))
        listOf("历年真题", "错题", "收藏", "记录").forEach { assertTrue(it, textView(driver, it) != null) }
        shot(driver, "bank_home_again")
    }

    @Test
    fun pastPapersAreFilteredByTheChosenStore() {
        val (driver, main, _) = QuestionTestKit.startLoggedIn()
        QuestionTestKit.openQuesBankTab(driver, main)
        // The view with id tv_real opens PastPapersActivity, which await then returns for the
        // store tap.
        QuestionTestKit.tap(driver, onScreen(driver).first { it.id == R.id.tv_real })
        val past = await<PastPapersActivity>(driver)
        assertTrue(awaitText(driver, "2024年管理类联考逻辑真题（节选）"))
        // layout_papers_store opens the list of stores, and 模拟题 must be among its choices.
        QuestionTestKit.tap(driver, past.findViewById<View>(R.id.layout_papers_store))
        assertTrue(awaitText(driver, "模拟题"))
        shot(driver, "store_filter")
        tapText(driver, "模拟题")
        assertTrue(awaitText(driver, "管理类联考逻辑模拟卷（一）"))
        // The 2024 real paper must be gone after the choice, which proves the filter replaced the
        // list rather than adding to it.
        assertNull(textView(driver, "2024年管理类联考逻辑真题（节选）"))
    }

    @Test
    fun gkShellTabsOpenTheirOwnPagesAndAFreeCourseIsJoined() {
        val (driver, _, user) = QuestionTestKit.startLoggedIn()
        // The project whose majorFlag is 32 is saved as current before the shell is launched, so
        // the shell's tabs show that project's subjects. The !! fails the test if no project list
        // is available.
        ProjectController.saveProject(ProjectController.fetchProjects()!!.first { it.majorFlag == 32 })
        // The shell is launched from the application context held by AppDriver, not from the main
        // activity.
        val gk = driver.launch(Intent(AppDriver.app, GKMainActivity::class.java)) as GKMainActivity
        assertTrue(awaitText(driver, "题库"))
        QuestionTestKit.closeHomePopup(driver, gk)
        shot(driver, "gk_home")
        // A fragment counts as the shown page only if it is resumed, user-visible and its view is
        // on screen. The manager can hold the fragments of other tabs at the same time.
        fun shownPage() = gk.supportFragmentManager.fragments.firstOrNull { it.isResumed && it.userVisibleHint && it.view?.isShown == true }
        QuestionTestKit.tapNav(driver, gk, R.id.tv_practice)
        assertTrue(driver.waitFor { shownPage() is GKQuesBankFragment })
        // its subject tabs are the GK project's own subjects
        assertTrue(driver.waitFor { textView(driver, "行测") != null && textView(driver, "申论") != null })
        // 数学 is one of the main bank's subjects, so its absence shows the tabs did not come from
        // that project.
        assertNull(textView(driver, "数学"))
        shot(driver, "gk_practice")
        QuestionTestKit.tapNav(driver, gk, R.id.tv_home)
        assertTrue(driver.waitFor { shownPage() is GKRecommendFragment })
        // the newer zone's free course is joined: its order is placed and needs no payment, and the course opens
        tapText(driver, "免费领取")
        // The wait passes once an order for 5003 is recorded with its third field true.
        assertTrue(driver.waitFor { CourseRoutes.ordersOf(user).any { it.second == 5003 && it.third } })
        val course = await<CourseDirectoryActivity>(driver)
        // The course screen receives course_id 1003 as a string extra, which is not the same
        // number as the 5003 order.
        assertEquals("1003", course.intent.getStringExtra("course_id"))
        assertTrue(awaitText(driver, "写作入门公开课"))
        shot(driver, "gk_course")
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun gkMineEntriesSayWhatTheyAreAndOpenTheirScreens() {
        val (driver, main, _) = QuestionTestKit.startLoggedIn()
        val gk = QuestionTestKit.openGk(driver, main)
        QuestionTestKit.tapNav(driver, gk, R.id.tv_mine)
        // The nickname is read from the stored profile, so the row is checked against the same
        // value the page shows.
        val nickname = UserController.loadUserProfile().profile.nickname
        assertTrue(awaitText(driver, nickname))
        shot(driver, "gk_mine")
        // Each Triple holds a view id, the word expected on its row, and the activity that tapping
        // it must bring to the top.
        val entries = listOf(
            Triple(R.id.tv_mine_nickname, nickname, UserCenterActivity::class.java), Triple(R.id.tv_mine_note, "我的笔记", MineNoteActivity::class.java),
            Triple(R.id.tv_mine_download, "我的下载", DownloadManagerActivity::class.java), Triple(R.id.tv_mine_order, "我的订单", MineOrderActivity::class.java),
            Triple(R.id.tv_mine_member, "会员中心", PlusCenterActivity::class.java), Triple(R.id.tv_mine_wechat_consulting, "在线咨询", WeChatConsultActivity::class.java),
            Triple(R.id.tv_mine_datum_express, "查快递", DatumExpressActivity::class.java), Triple(R.id.iv_news, "消息中心", MsgFlowActivity::class.java),
            Triple(R.id.iv_scan, "扫一扫", ScanActivity::class.java), Triple(R.id.tv_mine_setting, "设置", MineSettingActivity::class.java))
        for ((id, word, screen) in entries) {
            // the entry shows its word on its row (the message and scan icons span their rows, over the word)
            val entry = gk.findViewById<View>(id)
            val label = textView(driver, word)
            // The check passes if the word's view is the entry itself, or a view that shares the
            // entry's parent.
            assertTrue(word, label === entry || label?.parent === entry.parent)
            QuestionTestKit.tap(driver, entry)
            assertTrue("$word opens ${screen.simpleName}", driver.waitFor { screen.isInstance(driver.top) })
            // The opened screen is finished, and the loop waits for the shell to be on top again.
            // Otherwise the next entry's tap would land on a covered screen.
            driver.top!!.finish()
            assertTrue(driver.waitFor { driver.top === gk })
        }
    }

    @Test
    fun randomPracticeBankIsSwitchedAndKept() {
        val (driver, main, _) = QuestionTestKit.startLoggedIn()
        // start opens the switch screen for subject 1. await then returns it so the test can wait
        // for it to finish.
        SwitchRandomBankActivity.start(main, 1)
        val switch = QuestionTestKit.await<SwitchRandomBankActivity>(driver)
        assertTrue(awaitText(driver, "管理类联考逻辑模拟卷（一）"))
        shot(driver, "switch_bank")
        tapText(driver, "管理类联考逻辑模拟卷（一）")
        // tv_conform confirms the tapped paper, and the screen finishing marks the switch as
        // applied.
        QuestionTestKit.tap(driver, onScreen(driver).first { it.id == R.id.tv_conform })
        assertTrue(driver.waitFor { switch.isFinishing })

        // opened again, the chosen paper is the bank in use
        SwitchRandomBankActivity.start(main, 1)
        QuestionTestKit.await<SwitchRandomBankActivity>(driver)
        // Tapping the paper already in use does not switch. Instead the ques_random_switch_to_curr
        // toast appears, which is read as the latest toast, proving the first choice was kept.
        tapText(driver, "管理类联考逻辑模拟卷（一）")
        assertEquals(AppDriver.app.getString(R.string.ques_random_switch_to_curr), ShadowToast.getTextOfLatestToast())
    }
}
