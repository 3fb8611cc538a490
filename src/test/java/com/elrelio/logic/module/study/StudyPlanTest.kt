/*
 * Study plans away from the tab: managing plans (join, drag order), a plan's detail page, the plan
 * video player with its trial-note quota, a course's custom lesson plan and the optional tasks.
 */
package com.elrelio.logic.module.study

import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.apistub.StudyRoutes
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.MainActivity
import com.elrelio.logic.module.study.StudyTestKit.WEB
import com.elrelio.logic.module.study.StudyTestKit.await
import com.elrelio.logic.module.study.StudyTestKit.awaitText
import com.elrelio.logic.module.study.ui.LessonPlanPlanActivity
import com.elrelio.logic.module.study.ui.MorePlanListActivity
import com.elrelio.logic.module.study.ui.PlanAdjustActivity
import com.elrelio.logic.module.study.ui.PlanDetailActivity
import com.elrelio.logic.module.study.ui.PlanPlayerActivity
import com.elrelio.logic.module.study.ui.StudyOptionTaskActivity
import com.elrelio.service_lib.api.bean.NoteBean
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

// a phone-sized screen: the plan page shows the month calendar above the day's list
@Config(qualifiers = "w411dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class StudyPlanTest {

    @Test
    fun managePlansJoinsAPlanAndSavesTheDraggedOrder() {
        val (driver, _) = StudyTestKit.startLoggedIn { StudyRoutes.join(it, "dx_math") }
        StudyTestKit.route(driver, "$WEB/more_plan_list")
        val manage = await<MorePlanListActivity>(driver)

        // "not joined" tab: the logic plan joins from its card
        StudyTestKit.clickTab(driver, manage.findViewById(R.id.vp_indicator), manage.getString(R.string.study_plan_not_join))
        assertTrue(awaitText(driver, "逻辑强化计划"))
        val notJoined = lists(manage).first { StudyTestKit.rowWith(driver, it, "逻辑强化计划") != null }
        StudyTestKit.clickInRow(driver, notJoined, "逻辑强化计划", R.id.btn_join_plan)
        assertTrue(driver.waitFor { StudyRoutes.joinedPlans(StudyTestKit.userId) == listOf("dx_logic", "dx_math") })

        // "joined" tab → adjust: drag the second plan above the first and save
        StudyTestKit.clickTab(driver, manage.findViewById(R.id.vp_indicator), manage.getString(R.string.study_plan_joined))
        assertTrue(driver.waitFor { StudyTestKit.find(manage.window.decorView) { it.id == R.id.btn_adjust && it.isShown } != null })
        StudyTestKit.find(manage.window.decorView) { it.id == R.id.btn_adjust && it.isShown }!!.performClick()
        driver.pump()
        val adjust = await<PlanAdjustActivity>(driver)
        val list = adjust.findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(driver.waitFor { list.childCount == 2 })
        val helper = PlanAdjustActivity::class.java.getDeclaredField("mItemTouchHelper").apply { isAccessible = true }.get(adjust) as ItemTouchHelper
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        assertTrue(callback.onMove(list, list.findViewHolderForAdapterPosition(1)!!, list.findViewHolderForAdapterPosition(0)!!))
        adjust.findViewById<View>(R.id.tv_done).performClick()
        assertTrue(driver.waitFor { StudyRoutes.joinedPlans(StudyTestKit.userId) == listOf("dx_math", "dx_logic") })
        assertEquals(adjust.getString(R.string.com_adjust_success), StudyTestKit.lastToast())
    }

    @Test
    fun planDetailJoinsThePlanAndThenOffersToStudyItsChapters() {
        val (driver, _) = StudyTestKit.startLoggedIn()
        StudyTestKit.route(driver, "$WEB/plan_detail?dx_role=dx_logic")
        val detail = await<PlanDetailActivity>(driver)
        val button = detail.findViewById<android.widget.TextView>(R.id.btn_buy)
        assertTrue(driver.waitFor { button.text == detail.getString(R.string.study_plan_join_plan) })
        assertTrue(awaitText(driver, "逻辑强化计划"))

        button.performClick()
        assertTrue(driver.waitFor { StudyRoutes.joinedPlans(StudyTestKit.userId).contains("dx_logic") })
        assertTrue(driver.waitFor(5_000) { button.text == detail.getString(R.string.course_package_go_study) })
        // joined: the page opens on the chapters
        assertTrue(awaitText(driver, "1.1 假言命题"))
    }

    @Test
    fun planPlayerPlaysTheSectionAndKeepsTheTrialNoteQuota() {
        val (driver, _) = StudyTestKit.startLoggedIn { StudyRoutes.join(it, "dx_math") }
        StudyTestKit.route(driver, "$WEB/plan_video_player?dxRole=dx_math&sectionId=102")
        val player = await<PlanPlayerActivity>(driver)
        assertTrue(driver.waitFor { player.presenter?.isJoinPlan() == true })
        assertTrue(awaitText(driver, "1.2 比与比例"))

        // a user without membership: three trial notes, offered before the note dialog
        player.onSnap(player.findViewById(R.id.mba_player))
        assertTrue(awaitText(driver, "3次"))
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }

        // used up: the next snap only offers the membership
        runBlocking { repeat(3) { ApiClient.retrofit().note(NoteBean(courseId = 1001, chapterId = 3011, sectionId = 102, text = "笔记")) } }
        player.onSnap(player.findViewById(R.id.mba_player))
        assertTrue(awaitText(driver, player.getString(R.string.common_ui_player_plus_try_out)))
    }

    @Test
    fun customLessonPlanPreviewsTheDaysAndJoins() {
        val (driver, _) = StudyTestKit.startLoggedIn()
        StudyTestKit.route(driver, "$WEB/course_plan_preview?courseId=1001")
        val lesson = await<LessonPlanPlanActivity>(driver)
        assertTrue(awaitText(driver, "数学基础精讲班"))
        assertTrue(awaitText(driver, "1.1 数学基础第1讲"))

        lesson.findViewById<View>(R.id.btn_save_or_join).performClick()
        assertTrue(driver.waitFor { StudyRoutes.joinedLessons(StudyTestKit.userId) == listOf(1001) })
        // the server's answer leads back to the study tab
        assertTrue(driver.waitFor { driver.top is MainActivity })
    }

    @Test
    fun optionalTasksListTheDaysElectivesAndOpenAHandout() {
        val (driver, _) = StudyTestKit.startLoggedIn()
        StudyTestKit.route(driver, "$WEB/course/gxt/task?role=dx_math&date=${LocalDate.now()}")
        val tasks = await<StudyOptionTaskActivity>(driver)
        assertTrue(awaitText(driver, "选修："))
        assertTrue(awaitText(driver, "讲义：本章速记要点"))

        val list = tasks.findViewById<RecyclerView>(R.id.recycler_task)
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { r -> StudyTestKit.find(r) { it is android.widget.TextView && it.text.contains("讲义：本章速记要点") } != null }
        row.performClick()
        assertTrue(driver.waitFor { driver.top !is StudyOptionTaskActivity })
    }

    /** The plan lists of the tabs (the pager keeps its pages). */
    private fun lists(activity: android.app.Activity): List<RecyclerView> {
        val out = mutableListOf<RecyclerView>()
        StudyTestKit.find(activity.window.decorView) { if (it is RecyclerView && it.id == R.id.rv_plan) out.add(it); false }
        return out
    }
}
