/*
 * The AI class pages of the study tab: the AI class system page (today's tasks, skipping a task,
 * rearranging today), the AI class plan with its calendar, and the AI practice page (test result,
 * diagnosis, drills, the weekly practice plan).
 */
package com.elrelio.logic.module.study

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.elrelio.apistub.StudyRoutes
import com.elrelio.common.ui.SwipeLayout
import com.elrelio.logic.R
import com.elrelio.logic.module.study.StudyTestKit.await
import com.elrelio.logic.module.study.StudyTestKit.awaitText
import com.elrelio.logic.module.study.ui.AIClassQuesFragment
import com.elrelio.logic.module.study.ui.AIClassStudyActivity
import com.elrelio.logic.module.study.ui.AIClassSystemFragment
import com.elrelio.logic.module.study.ui.AIPracticeStudyPlanActivity
import com.haibin.calendarview.CalendarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.LocalDate

// a phone-sized screen: the plan page shows the month calendar above the day's list
@Config(qualifiers = "w411dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class AIClassTest {

    @Test
    fun aiClassSystemPageListsTodaySkipsATaskAndRearrangesTheDay() {
        val (driver, main) = StudyTestKit.startLoggedIn()
        val study = StudyTestKit.openStudyTab(driver, main)
        val page = StudyTestKit.page<AIClassSystemFragment>(driver, study)
        assertTrue(driver.waitFor { StudyTestKit.texts(page).any { it.contains("今日任务 0/3") } })
        val list = page.requireView().findViewById<RecyclerView>(R.id.rv_ai_class_task)

        // swipe a task open and skip it: it leaves today's list
        val row = rowWith(list, "整数与分数 随堂练习")
        (StudyTestKit.find(row) { it is SwipeLayout } as SwipeLayout).open(false)
        row.findViewById<View>(R.id.tv_skip).performClick()
        driver.pump()
        val confirm = StudyTestKit.find(driver.top!!.window.decorView) { it.id == R.id.tv_skip && insideDialog(it) }!!
        confirm.performClick()
        assertTrue(driver.waitFor { StudyRoutes.aidxSkipped(StudyTestKit.userId) == setOf("50002") })
        assertTrue(driver.waitFor { StudyTestKit.texts(page).any { it.contains("今日任务 0/2") } })

        // rearrange today to mathematics only: "generating" once, then the new day
        page.presenter?.rearrangeToday(listOf(1), 60)
        assertTrue(driver.waitFor(10_000) { StudyTestKit.texts(page).any { it.contains("今日任务 0/1") } })
        assertTrue(StudyTestKit.texts(page).none { it.contains("假言命题 专项复习") })
    }

    @Test
    fun aiClassPlanShowsTheStageWeekAndTheCalendarDay() {
        val (driver, main) = StudyTestKit.startLoggedIn()
        val study = StudyTestKit.openStudyTab(driver, main)
        val page = StudyTestKit.page<AIClassSystemFragment>(driver, study)
        page.requireView().findViewById<View>(R.id.tv_ai_class_plan).performClick()
        val plan = await<AIClassStudyActivity>(driver)
        // the stage tabs are drawn by their view; the chosen stage's week shows its summary
        assertTrue(awaitText(driver, "本周重点：数与代数、假言命题。"))

        val today = LocalDate.now()
        plan.findViewById<CalendarView>(R.id.calendarView).scrollToCalendar(today.year, today.monthValue, today.dayOfMonth)
        val tasks = plan.findViewById<RecyclerView>(R.id.rv_ai_class_calendar_task)
        assertTrue(driver.waitFor { tasks.adapter?.itemCount ?: 0 > 0 })
        assertTrue(awaitText(driver, "1.1 整数与分数"))
    }

    @Test
    fun aiPracticeDiagnosesThenDrillsAndOpensTheWeeklyPlan() {
        val (driver, main) = StudyTestKit.startLoggedIn()
        val study = StudyTestKit.openStudyTab(driver, main)
        val pager = study.requireView().findViewById<ViewPager2>(R.id.view_pager)
        assertTrue(driver.waitFor { pager.currentItem == 2 })
        // the AI tab toggles between the AI class and the AI practice page
        StudyTestKit.clickTab(driver, study.requireView().findViewById(R.id.vp_indicator), "AI系统班")
        assertTrue(driver.waitFor { pager.currentItem == 3 })
        val practice = StudyTestKit.page<AIClassQuesFragment>(driver, study)
        assertTrue(driver.waitFor { StudyTestKit.texts(practice).any { it.contains("逻辑得分率 62% 中等") } })

        // the weekly plan waits for the diagnosis
        practice.requireView().findViewById<View>(R.id.ll_xuexi_guihua).performClick()
        assertEquals("请完成AI考情与掌握度诊断", StudyTestKit.lastToast())

        // the diagnosis is written step by step, then the drills are arranged
        StudyTestKit.find(practice.requireView()) { it is TextView && it.text == "继续诊断" }!!.performClick()
        // after the first step the user confirms the target score before the rest is written
        val next = practice.requireView().findViewById<View>(R.id.tv_qiang_fen_next)
        assertTrue(driver.waitFor(15_000) { next.isShown })
        next.performClick()
        assertTrue(driver.waitFor(30_000) { StudyTestKit.texts(practice).any { it.contains("预计两周提升12分") } })
        // once the diagnosis is complete its score-boost button arranges the drills; the weekly plan opens now
        val boost = practice.requireView().findViewById<View>(R.id.tv_qiang_fen)
        assertTrue(driver.waitFor(15_000) { boost.isEnabled })
        boost.performClick()
        assertTrue(driver.waitFor(15_000) { (practice.presenter?.aistConfig?.aistStatus ?: 0) >= 11 })

        practice.requireView().findViewById<View>(R.id.ll_xuexi_guihua).performClick()
        await<AIPracticeStudyPlanActivity>(driver)
        assertTrue(awaitText(driver, "本周正确率80%，较上周提升5%"))
    }

    private fun rowWith(list: RecyclerView, text: String): View = (0 until list.childCount).map { list.getChildAt(it) }
        .first { r -> StudyTestKit.find(r) { it is TextView && it.text.contains(text) } != null }

    private fun insideDialog(v: View): Boolean {
        var p: View? = v.parent as? View
        while (p != null) {
            if (p.id == R.id.dialog_root) return true
            p = p.parent as? View
        }
        return false
    }
}
