package com.elrelio.logic.module.study

import com.elrelio.apistub.StudyRoutes
import com.elrelio.logic.R
import com.elrelio.logic.module.study.ui.StudyPlanFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// a phone-sized screen: the plan page shows the month calendar above the day's list
@Config(qualifiers = "w411dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class DebugSaTest {
    @Test
    fun dbg() {
        val (driver, main) = StudyTestKit.startLoggedIn { StudyRoutes.join(it, "dx_math"); StudyRoutes.setMajor(it) }
        val study = StudyTestKit.openStudyTab(driver, main)
        StudyTestKit.clickTab(driver, study.requireView().findViewById(R.id.vp_indicator), "计划")
        val plan = StudyTestKit.page<StudyPlanFragment>(driver, study)
        driver.settle(4000)
        println("DBG visible: " + driver.visibleTexts())
        println("DBG plan: " + StudyTestKit.texts(plan))
        val rv = plan.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_plan)
        println("DBG rv items=" + rv.adapter?.itemCount + " children=" + rv.childCount + " h=" + rv.height + " w=" + rv.width + " shown=" + rv.isShown)
        println("DBG joined: " + StudyRoutes.joinedPlans(StudyTestKit.userId) + " pager=" + study.requireView().findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.view_pager).currentItem)
    }
}
