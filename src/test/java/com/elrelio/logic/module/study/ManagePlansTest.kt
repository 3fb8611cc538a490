/*
 * Manage plans: from the study tab's plan page to the plan list, where a plan joins, then its adjust
 * screen, a drag that swaps the two joined plans, and the new order saved on the server and shown in
 * the list; a joined plan delayed to a day picked on the calendar, and the persistence report's week then
 * counting no plan day before it; the 1v1 plan's schemes compared.
 */
package com.elrelio.logic.module.study

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.apistub.StudyRoutes
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.module.study.StudyTestKit.await
import com.elrelio.logic.module.study.ui.InsistStudyReportActivity
import com.elrelio.logic.module.study.ui.MorePlanListActivity
import com.elrelio.logic.module.study.ui.PlanAdjustActivity
import com.elrelio.logic.module.study.ui.PlanListFragment
import com.elrelio.logic.module.study.ui.StudyProgramActivity
import com.haibin.calendarview.CalendarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.time.LocalDate

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class ManagePlansTest {

    /** Study tab → plan page → "more plans". */
    private fun openMorePlans(driver: AppDriver, main: com.elrelio.logic.module.common.ui.MainActivity): MorePlanListActivity {
        val plan = StudyTestKit.openPlanPage(driver, main)
        driver.tap(plan.requireView().findViewById(R.id.tv_plan_more))
        return await(driver)
    }

    private fun tab(more: MorePlanListActivity, type: Int) = more.supportFragmentManager.fragments.filterIsInstance<PlanListFragment>()
        .first { it.requireArguments().getInt("tab_type") == type }.requireView().findViewById<RecyclerView>(R.id.rv_plan)

    @Test
    fun joinsAPlanThenDragsItsOrderOnTheAdjustScreenAndSavesIt() {
        val (driver, main) = StudyTestKit.startLoggedIn { StudyRoutes.join(it, "dx_math") }
        val more = openMorePlans(driver, main)
        val indicator = more.findViewById<View>(R.id.vp_indicator)

        // join the other plan from the "not joined" tab
        StudyTestKit.clickTab(driver, indicator, "未加入")
        assertTrue(driver.waitFor { StudyTestKit.rowWith(driver, tab(more, 2), "逻辑强化计划") != null })
        StudyTestKit.clickInRow(driver, tab(more, 2), "逻辑强化计划", R.id.btn_join_plan)
        assertTrue(driver.waitFor { StudyRoutes.joinedPlans(StudyTestKit.userId) == listOf("dx_logic", "dx_math") })

        // the joined tab lists both in the user's order, under a tag with the adjust button
        StudyTestKit.clickTab(driver, indicator, "已加入")
        val list = tab(more, 1)
        fun titles() = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_plan_title)?.text?.toString() }
        assertTrue(driver.waitFor { titles() == listOf("逻辑强化计划", "数学基础计划") })
        StudyTestKit.shot(driver, "more_plans")
        StudyTestKit.clickInRow(driver, list, "调整计划", R.id.btn_adjust)
        val adjust = await<PlanAdjustActivity>(driver)

        // drag the first row onto the second, as the screen's touch helper does
        val rows = adjust.findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(driver.waitFor { rows.childCount == 2 })
        val helper = rows.getItemDecorationAt(0) as ItemTouchHelper
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        assertTrue(callback.onMove(rows, rows.getChildViewHolder(rows.getChildAt(0)), rows.getChildViewHolder(rows.getChildAt(1))))
        driver.pump()
        driver.tap(adjust.findViewById(R.id.tv_done))

        assertTrue(driver.waitFor { StudyRoutes.joinedPlans(StudyTestKit.userId) == listOf("dx_math", "dx_logic") })
        assertTrue(driver.waitFor { driver.top is MorePlanListActivity })
        assertTrue(driver.waitFor { titles() == listOf("数学基础计划", "逻辑强化计划") })
    }

    /**
     * The joined tab of "more plans", where the card of the one joined plan says its tasks start today; its date
     * opens the calendar, which offers the days from today on, and [day] is picked. Returns the joined list.
     */
    private fun pickDelay(driver: AppDriver, main: com.elrelio.logic.module.common.ui.MainActivity, day: LocalDate): RecyclerView {
        val list = tab(openMorePlans(driver, main), 1)
        val today = LocalDate.now()
        val starts = "${today.monthValue}月${today.dayOfMonth}日开始"
        assertTrue(driver.waitFor { StudyTestKit.rowWith(driver, list, starts) != null })
        StudyTestKit.clickInRow(driver, list, starts, R.id.tv_white_remaining_time)
        val calendar = StudyTestKit.layerView(driver, R.id.calendarView) as CalendarView
        assertTrue(driver.waitFor { calendar.isShown && calendar.height > 0 })
        StudyTestKit.tapDay(driver, calendar, day)
        return list
    }

    @Test
    fun aJoinedPlanIsDelayedToADayPickedOnTheCalendar() {
        val (driver, main) = StudyTestKit.startLoggedIn { StudyRoutes.join(it, "dx_math") }
        // the user picks the third day from now
        val day = LocalDate.now().plusDays(3)
        val list = pickDelay(driver, main, day)
        assertEquals(day.dayOfMonth, (StudyTestKit.layerView(driver, R.id.calendarView) as CalendarView).selectedCalendar.day)
        StudyTestKit.shot(driver, "delay_calendar")
        driver.tap(StudyTestKit.layerView(driver, R.id.tv_confirm)!!)

        // the server moves the plan's first day, and the card shows it
        assertTrue(driver.waitFor { StudyTestKit.rowWith(driver, list, "${day.monthValue}月${day.dayOfMonth}日开始") != null })
        assertEquals("调整成功", StudyTestKit.lastToast())
    }

    @Test
    fun thePersistenceReportOfADelayedPlanCountsNoDayBeforeTheDelay() {
        val (driver, main) = StudyTestKit.startLoggedIn { StudyRoutes.join(it, "dx_math") }
        // delayed to tomorrow
        val day = LocalDate.now().plusDays(1)
        val list = pickDelay(driver, main, day)
        driver.tap(StudyTestKit.layerView(driver, R.id.tv_confirm)!!)
        assertTrue(driver.waitFor { StudyTestKit.rowWith(driver, list, "${day.monthValue}月${day.dayOfMonth}日开始") != null })
        // this week's plan days start tomorrow, two tasks each; today's sign-in is no plan day done
        StudyTestKit.route(driver, "${StudyTestKit.WEB}/Insist_study_center")
        val report = await<InsistStudyReportActivity>(driver)
        val days = 7 - LocalDate.now().dayOfWeek.value
        assertTrue(driver.waitFor { report.findViewById<TextView>(R.id.tv_task_cnt).text.toString().endsWith("\n0 /${days}天") })
        assertTrue(report.findViewById<TextView>(R.id.tv_sign_cnt).text.toString().endsWith(" /${days * 2}"))
        StudyTestKit.shot(driver, "insist_report_delayed")
    }

    @Test
    fun theOneToOnePlansSchemesOpenTheirComparison() {
        val (driver, main) = StudyTestKit.startLoggedIn { StudyRoutes.setMajor(it) }
        val list = tab(openMorePlans(driver, main), 1)
        assertTrue(driver.waitFor { StudyTestKit.rowWith(driver, list, "私教升格计划") != null })
        StudyTestKit.clickInRow(driver, list, "私教升格计划", R.id.iv_change)
        // the subject offers two schemes: its compare button opens their comparison
        val rows = await<StudyProgramActivity>(driver).findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(driver.waitFor { rows.childCount == 1 && rows.getChildAt(0).findViewById<View>(R.id.tv_contrast).isShown })
        driver.tap(rows.getChildAt(0).findViewById(R.id.tv_contrast))
        assertTrue(driver.waitFor { (StudyTestKit.layerView(driver, R.id.tv_subject_name) as? TextView)?.text == "数学" })
        StudyTestKit.shot(driver, "program_contrast")
    }
}
