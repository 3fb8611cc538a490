/*
 * Optional tasks: the elective row of a joined plan in the daily plan opens the day's electives
 * that the server answers for that plan and day; a handout read is marked done.
 */
package com.elrelio.logic.module.study

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.apistub.StudyRoutes
import com.elrelio.logic.R
import com.elrelio.logic.module.study.StudyTestKit.await
import com.elrelio.logic.module.study.StudyTestKit.rowWith
import com.elrelio.logic.module.study.ui.StudyOptionTaskActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class OptionTaskTest {

    @Test
    fun electiveRowListsTheDaysElectivesAndMarksAReadHandoutDone() {
        val (driver, main) = StudyTestKit.startLoggedIn { StudyRoutes.join(it, "dx_math") }
        val plan = StudyTestKit.openPlanPage(driver, main).requireView().findViewById<RecyclerView>(R.id.rv_plan)
        // the joined plan's day ends with a row counting its electives
        assertTrue(driver.waitFor { rowWith(driver, plan, "选学任务（2）") != null })
        StudyTestKit.tapRow(driver, plan, "选学任务（2）")

        // the server's electives of the day, not the plan's ordinary sections
        val list = await<StudyOptionTaskActivity>(driver).findViewById<RecyclerView>(R.id.recycler_task)
        assertTrue(driver.waitFor { rowWith(driver, list, "讲义：本章速记要点") != null })
        assertTrue(rowWith(driver, list, "选修：1.2 比与比例") != null)
        assertNull(rowWith(driver, list, "1.1 整数与分数"))
        assertEquals(2, list.adapter!!.itemCount)
        StudyTestKit.shot(driver, "option_tasks")

        // reading the handout tells the server, and the reloaded list shows it done
        driver.tap(rowWith(driver, list, "讲义：本章速记要点")!!)
        assertTrue(driver.waitFor {
            rowWith(driver, list, "讲义：本章速记要点")?.let { row -> StudyTestKit.find(row) { it is TextView && it.text == "已完成" } } != null
        })
    }

    @Test
    fun anElectivesActionButtonOpensItAsItsRowDoes() {
        val (driver, main) = StudyTestKit.startLoggedIn { StudyRoutes.join(it, "dx_math") }
        val plan = StudyTestKit.openPlanPage(driver, main).requireView().findViewById<RecyclerView>(R.id.rv_plan)
        assertTrue(driver.waitFor { rowWith(driver, plan, "选学任务（2）") != null })
        StudyTestKit.tapRow(driver, plan, "选学任务（2）")
        val list = await<StudyOptionTaskActivity>(driver).findViewById<RecyclerView>(R.id.recycler_task)
        assertTrue(driver.waitFor { rowWith(driver, list, "讲义：本章速记要点") != null })

        // the handout's button, not its row: it is read, and the reloaded list shows it done
        StudyTestKit.clickInRow(driver, list, "讲义：本章速记要点", R.id.btn_section_action)
        assertTrue(driver.waitFor {
            rowWith(driver, list, "讲义：本章速记要点")?.let { row -> StudyTestKit.find(row) { it is TextView && it.text == "已完成" } } != null
        })
    }
}
