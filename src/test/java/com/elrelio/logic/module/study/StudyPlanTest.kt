/*
 * A course's custom lesson plan: its preview builds the study days from the course's sections,
 * and joining it leads back to the study tab.
 */
package com.elrelio.logic.module.study

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.apistub.StudyRoutes
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.MainActivity
import com.elrelio.logic.module.study.StudyTestKit.WEB
import com.elrelio.logic.module.study.StudyTestKit.await
import com.elrelio.logic.module.study.StudyTestKit.awaitText
import com.elrelio.logic.module.study.ui.LessonPlanPlanActivity
import com.elrelio.logic.module.study.ui.PlanDetailActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// a phone-sized screen: the plan page shows the month calendar above the day's list
@Config(qualifiers = "w411dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class StudyPlanTest {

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
    fun recommendedPlanDetailJoinsAndShowsItsChapters() {
        val (driver, main) = StudyTestKit.startLoggedIn { StudyRoutes.join(it, "dx_math") }
        // the daily plan recommends the plans not joined yet; tapping a card opens its detail
        val list = StudyTestKit.openPlanPage(driver, main).requireView().findViewById<RecyclerView>(R.id.rv_plan)
        assertTrue(driver.waitFor { StudyTestKit.rowWith(driver, list, "逻辑强化计划") != null })
        StudyTestKit.rowWith(driver, list, "逻辑强化计划")!!.performClick()
        driver.pump()
        val detail = await<PlanDetailActivity>(driver)
        assertTrue(awaitText(driver, "逻辑强化计划"))
        assertTrue(awaitText(driver, "加入计划"))

        detail.findViewById<View>(R.id.btn_buy).performClick()
        assertTrue(driver.waitFor { StudyRoutes.joinedPlans(StudyTestKit.userId) == listOf("dx_logic", "dx_math") })
        // the rebuilt tabs open on the task index, which lists the plan's chapters
        assertTrue(awaitText(driver, "去学习"))
        assertTrue(awaitText(driver, "第一章 形式逻辑"))
        assertTrue(StudyTestKit.hasText(driver, "任务目录"))
    }
}
