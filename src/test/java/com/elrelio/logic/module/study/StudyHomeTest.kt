/*
 * The study tab: its pages by the user's roles and the saved page, and the daily plan with its
 * calendar, the day's task dialog, joining a recommended plan and the week timetable.
 */
package com.elrelio.logic.module.study

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.elrelio.apistub.StudyRoutes
import com.elrelio.logic.R
import com.elrelio.logic.module.study.StudyTestKit.awaitText
import com.elrelio.logic.module.study.ui.AIClassSystemFragment
import com.elrelio.logic.module.study.ui.StudyWeekScheduleActivity
import com.elrelio.timepicker.wheel.WheelView
import com.haibin.calendarview.CalendarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.LocalDate

// a phone-sized screen: the plan page shows the month calendar above the day's list
@Config(qualifiers = "w411dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class StudyHomeTest {

    @Test
    fun studyTabShowsItsPagesByRoleAndKeepsTheChosenPage() {
        val (driver, main) = StudyTestKit.startLoggedIn()
        val study = StudyTestKit.openStudyTab(driver, main)
        val indicator = study.requireView().findViewById<View>(R.id.vp_indicator)
        // The user has the AI class roles: the third tab is the AI class, and it opens first.
        assertTrue(driver.waitFor { StudyTestKit.find(indicator) { it is TextView && it.text == "AI系统班" } != null })
        assertTrue(StudyTestKit.find(indicator) { it is TextView && it.text == "计划" } != null)
        val pager = study.requireView().findViewById<ViewPager2>(R.id.view_pager)
        assertTrue(driver.waitFor { pager.currentItem == 2 })
        val aiClass = StudyTestKit.page<AIClassSystemFragment>(driver, study)
        assertTrue(driver.waitFor { StudyTestKit.texts(aiClass).any { it.contains("距离考试还有12天") } })

        // The chosen page is saved and read back by the next start of the tab.
        StudyTestKit.clickTab(driver, indicator, "课程")
        assertEquals(1, pager.currentItem)
        StudyTestKit.clickTab(driver, indicator, "计划")
        assertEquals(0, pager.currentItem)
        study.presenter?.checkViewPagerIndex(-1)
        driver.settle(1_000)
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun dailyPlanShowsTheDayByCalendarJoinsARecommendedPlanAndOpensTheTimetable() {
        val (driver, main) = StudyTestKit.startLoggedIn { StudyRoutes.join(it, "dx_math"); StudyRoutes.setMajor(it) }
        val plan = StudyTestKit.openPlanPage(driver, main)

        // The day's first visit signs in and lists today's tasks in a dialog.
        assertTrue(awaitText(driver, "今日任务：数学基础计划 2节课，私教升格计划 2项任务"))
        driver.top!!.findViewById<View>(R.id.tv_confirm).performClick()
        driver.pump()

        // Today's chapter of the joined plan (the plans give one chapter a day, in turn).
        val today = LocalDate.now()
        val todayTitle = if (today.dayOfYear % 2 == 0) "1.1 整数与分数" else "2.1 方程与不等式"
        val tomorrowTitle = if (today.dayOfYear % 2 == 0) "2.1 方程与不等式" else "1.1 整数与分数"
        val list = plan.requireView().findViewById<RecyclerView>(R.id.rv_plan)
        assertTrue(driver.waitFor(5_000) { StudyTestKit.rowWith(driver, list, todayTitle) != null })
        assertTrue(StudyTestKit.rowWith(driver, list, tomorrowTitle) == null)

        // A recommended plan joins from its card and its tasks join the day.
        StudyTestKit.clickInRow(driver, list, "逻辑强化计划", R.id.btn_join_plan)
        assertTrue(driver.waitFor { StudyRoutes.joinedPlans(StudyTestKit.userId).contains("dx_logic") })
        assertTrue(driver.waitFor(5_000) { StudyTestKit.rowWith(driver, list, "假言命题") != null || StudyTestKit.rowWith(driver, list, "三段论") != null })

        // Another day picked in the calendar shows that day's chapter.
        val tomorrow = today.plusDays(1)
        plan.requireView().findViewById<CalendarView>(R.id.calendarView).scrollToCalendar(tomorrow.year, tomorrow.monthValue, tomorrow.dayOfMonth)
        assertTrue(driver.waitFor(5_000) { StudyTestKit.rowWith(driver, list, tomorrowTitle) != null })

        // The 1v1 plan has a week timetable: pick the week, open its table.
        val week = plan.requireView().findViewById<View>(R.id.tv_week_schedule)
        assertTrue(driver.waitFor { week.visibility == View.VISIBLE })
        week.performClick()
        driver.pump()
        // the week wheel draws its rows itself: read the row it shows selected
        assertTrue(driver.waitFor {
            val wheel = driver.top!!.findViewById<WheelView?>(R.id.week_picker)
            (wheel?.viewAdapter?.getItem(wheel.currentItem, null, wheel.parent as android.view.ViewGroup) as? TextView)?.text == "第1周"
        })
        driver.top!!.findViewById<View>(R.id.tv_create_schedule).performClick()
        val table = StudyTestKit.await<StudyWeekScheduleActivity>(driver)
        // The week's table image is fetched from the address the server made for that week.
        assertTrue(driver.waitFor { !table.presenter?.getImgFilePath().isNullOrEmpty() })
    }
}
