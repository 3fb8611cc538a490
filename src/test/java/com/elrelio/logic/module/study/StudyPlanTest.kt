/*
 * A course's lesson plan: the default plan spreads all its sections over the study days; the custom
 * plan takes the sections the user picks; joining leads back to the study tab; another course's plan has
 * that course's sections. And a recommended plan's
 * detail, which joins and lists its chapters.
 */
package com.elrelio.logic.module.study

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.apistub.StudyRoutes
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.MainActivity
import com.elrelio.logic.module.study.StudyTestKit.WEB
import com.elrelio.logic.module.study.StudyTestKit.await
import com.elrelio.logic.module.study.StudyTestKit.awaitText
import com.elrelio.logic.module.study.ui.ChooseLPSectionActivity
import com.elrelio.logic.module.study.ui.LessonPlanPlanActivity
import com.elrelio.logic.module.study.ui.PlanDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class StudyPlanTest {

    /** The section names the plan's days list. */
    private fun sections(lesson: LessonPlanPlanActivity): List<String> {
        val rv = lesson.findViewById<RecyclerView>(R.id.recycler_view)
        return (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(R.id.tv_section_name)?.text?.toString() }
    }

    @Test
    fun customPlanTakesTheSectionsPickedAndJoins() {
        val (driver, _) = StudyTestKit.startLoggedIn()
        // the course's default plan: all four sections, two a day
        StudyTestKit.route(driver, "$WEB/course_plan_preview?courseId=1001&type=0")
        val preset = await<LessonPlanPlanActivity>(driver)
        assertTrue(awaitText(driver, "共2天，每天约20分钟"))
        assertEquals(listOf("1.1 数学基础第1讲", "1.2 数学基础第2讲", "1.3 数学基础第3讲", "1.4 数学基础第4讲"), sections(preset))

        // the custom plan, then its settings and the section picker
        driver.tap(preset.findViewById(R.id.btn_custom))
        assertTrue(driver.waitFor { driver.top is LessonPlanPlanActivity && driver.top !== preset })
        val custom = driver.top as LessonPlanPlanActivity
        assertTrue(awaitText(driver, "自定义课表"))
        val select = custom.findViewById<View>(R.id.layout_select_section)
        assertTrue(driver.waitFor { select.isShown && select.height > 0 })
        driver.tap(select)
        assertTrue(driver.waitFor { StudyTestKit.layerView(driver, R.id.btn_confirm) != null })
        // (the app takes one tap per view id within 500 ms: the dialog's row shares the page's id)
        driver.settle(600)
        driver.tap(StudyTestKit.layerView(driver, R.id.layout_select_section)!!)
        val picker = await<ChooseLPSectionActivity>(driver)
        val rows = picker.findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(driver.waitFor { rows.childCount == 4 })
        StudyTestKit.shot(driver, "custom_plan_sections")
        // all are picked at first: the user keeps the 2nd and the 4th
        driver.tap(picker.findViewById(R.id.cb_index_check))
        driver.tap(StudyTestKit.rowWith(driver, rows, "1.2 数学基础第2讲")!!)
        driver.tap(StudyTestKit.rowWith(driver, rows, "1.4 数学基础第4讲")!!)
        driver.tap(picker.findViewById(R.id.btn_confirm))
        driver.settle(600)

        // back in the settings: two sections, one a day, then the plan made of them
        assertTrue(driver.waitFor { driver.top === custom })
        assertTrue(driver.waitFor { (StudyTestKit.layerView(driver, R.id.tv_description) as? TextView)?.text?.startsWith("共2节") == true })
        driver.tap(StudyTestKit.layerView(driver, R.id.btn_minus_section)!!)
        StudyTestKit.shot(driver, "custom_plan_settings")
        driver.tap(StudyTestKit.layerView(driver, R.id.btn_confirm)!!)
        assertTrue(driver.waitFor { sections(custom) == listOf("1.2 数学基础第2讲", "1.4 数学基础第4讲") })
        assertTrue(awaitText(driver, "共2天，每天约10分钟"))
        StudyTestKit.shot(driver, "custom_plan")

        driver.tap(custom.findViewById(R.id.btn_save_or_join))
        assertTrue(driver.waitFor { StudyRoutes.joinedLessons(StudyTestKit.userId) == listOf(1001) })
        // the server's answer leads back to the study tab
        assertTrue(driver.waitFor { driver.top is MainActivity })
    }

    @Test
    fun anotherCoursesPlanShowsItsOwnSections() {
        val (driver, _) = StudyTestKit.startLoggedIn()
        StudyTestKit.route(driver, "$WEB/course_plan_preview?courseId=1002&type=0")
        val preset = await<LessonPlanPlanActivity>(driver)
        assertTrue(driver.waitFor { sections(preset) == listOf("2.1 逻辑强化第1讲", "2.2 逻辑强化第2讲", "2.3 逻辑强化第3讲") })
        assertTrue(awaitText(driver, "逻辑强化班"))
        StudyTestKit.shot(driver, "course_plan_1002")
    }

    @Test
    fun recommendedPlanDetailJoinsAndShowsItsChapters() {
        val (driver, main) = StudyTestKit.startLoggedIn { StudyRoutes.join(it, "dx_math") }
        // the daily plan recommends the plans not joined yet; tapping a card opens its detail
        val list = StudyTestKit.openPlanPage(driver, main).requireView().findViewById<RecyclerView>(R.id.rv_plan)
        assertTrue(driver.waitFor { StudyTestKit.rowWith(driver, list, "逻辑强化计划") != null })
        StudyTestKit.tapRow(driver, list, "逻辑强化计划")
        val detail = await<PlanDetailActivity>(driver)
        assertTrue(awaitText(driver, "逻辑强化计划"))
        assertTrue(awaitText(driver, "加入计划"))
        StudyTestKit.shot(driver, "plan_detail")

        driver.tap(detail.findViewById(R.id.btn_buy))
        assertTrue(driver.waitFor { StudyRoutes.joinedPlans(StudyTestKit.userId) == listOf("dx_logic", "dx_math") })
        // the rebuilt tabs open on the task index, which lists the plan's chapters
        assertTrue(awaitText(driver, "去学习"))
        assertTrue(awaitText(driver, "第一章 形式逻辑"))
        assertTrue(StudyTestKit.hasText(driver, "任务目录"))
    }
}
