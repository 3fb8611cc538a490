/*
 * Manage plans: from the study tab's plan page to the plan list, where a plan joins, then its adjust
 * screen, a drag that swaps the two joined plans, and the new order saved on the server and shown in the list.
 */
package com.elrelio.logic.module.study

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.apistub.StudyRoutes
import com.elrelio.logic.R
import com.elrelio.logic.module.study.StudyTestKit.await
import com.elrelio.logic.module.study.ui.MorePlanListActivity
import com.elrelio.logic.module.study.ui.PlanAdjustActivity
import com.elrelio.logic.module.study.ui.PlanListFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@Config(qualifiers = "w411dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class ManagePlansTest {

    @Test
    fun joinsAPlanThenDragsItsOrderOnTheAdjustScreenAndSavesIt() {
        val (driver, main) = StudyTestKit.startLoggedIn { StudyRoutes.join(it, "dx_math") }
        val plan = StudyTestKit.openPlanPage(driver, main)
        plan.requireView().findViewById<View>(R.id.tv_plan_more).performClick()
        driver.pump()
        val more = await<MorePlanListActivity>(driver)
        val indicator = more.findViewById<View>(R.id.vp_indicator)
        fun tab(type: Int) = more.supportFragmentManager.fragments.filterIsInstance<PlanListFragment>()
            .first { it.requireArguments().getInt("tab_type") == type }.requireView().findViewById<RecyclerView>(R.id.rv_plan)

        // join the other plan from the "not joined" tab
        StudyTestKit.clickTab(driver, indicator, "未加入")
        assertTrue(driver.waitFor { StudyTestKit.rowWith(driver, tab(2), "逻辑强化计划") != null })
        StudyTestKit.clickInRow(driver, tab(2), "逻辑强化计划", R.id.btn_join_plan)
        assertTrue(driver.waitFor { StudyRoutes.joinedPlans(StudyTestKit.userId) == listOf("dx_logic", "dx_math") })

        // the joined tab lists both in the user's order, under a tag with the adjust button
        StudyTestKit.clickTab(driver, indicator, "已加入")
        val list = tab(1)
        fun titles() = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_plan_title)?.text?.toString() }
        assertTrue(driver.waitFor { titles() == listOf("逻辑强化计划", "数学基础计划") })
        StudyTestKit.clickInRow(driver, list, "调整计划", R.id.btn_adjust)
        val adjust = await<PlanAdjustActivity>(driver)

        // drag the first row onto the second, as the screen's touch helper does
        val rows = adjust.findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(driver.waitFor { rows.childCount == 2 })
        val helper = rows.getItemDecorationAt(0) as ItemTouchHelper
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        assertTrue(callback.onMove(rows, rows.getChildViewHolder(rows.getChildAt(0)), rows.getChildViewHolder(rows.getChildAt(1))))
        driver.pump()
        adjust.findViewById<View>(R.id.tv_done).performClick()

        assertTrue(driver.waitFor { StudyRoutes.joinedPlans(StudyTestKit.userId) == listOf("dx_math", "dx_logic") })
        assertTrue(driver.waitFor { driver.top is MorePlanListActivity })
        assertTrue(driver.waitFor { titles() == listOf("数学基础计划", "逻辑强化计划") })
    }
}
