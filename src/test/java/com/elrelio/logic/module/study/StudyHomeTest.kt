/*
 * The study tab: its page tabs by the user's roles and the page kept for the next visit, the
 * last-watched banner, and the daily plan with its calendar, the day's task
 * dialog, joining a recommended plan and the week timetable; a keyboard over the home after the
 * pager has let the course page go.
 */
package com.elrelio.logic.module.study

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.elrelio.apistub.StudyRoutes
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.MainActivity
import com.elrelio.logic.module.study.StudyTestKit.awaitText
import com.elrelio.logic.module.study.ui.AIClassSystemFragment
import com.elrelio.logic.module.study.ui.StudyCourseFragment
import com.elrelio.logic.module.study.ui.PlanPlayerActivity
import com.elrelio.logic.module.study.ui.StudyWeekScheduleActivity
import com.elrelio.logic.module.player.MBATXVodPlayer
import com.elrelio.timepicker.wheel.WheelView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay
import com.blankj.utilcode.util.KeyboardUtils
import org.robolectric.annotation.GraphicsMode
import java.time.LocalDate

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class StudyHomeTest {

    private val todayTitle = if (LocalDate.now().dayOfYear % 2 == 0) "1.1 整数与分数" else "2.1 方程与不等式"

    @Test
    fun studyTabShowsItsPageTabsAndKeepsTheChosenPage() {
        val (driver, main) = StudyTestKit.startLoggedIn()
        val study = StudyTestKit.openStudyTab(driver, main)
        val indicator = study.requireView().findViewById<View>(R.id.vp_indicator)
        val pager = study.requireView().findViewById<ViewPager2>(R.id.view_pager)
        // The user has the AI class: its tab is the third, and it opens first.
        assertTrue(driver.waitFor { StudyTestKit.find(indicator) { it is TextView && it.isShown && it.text == "AI系统班" } != null })
        assertTrue(driver.waitFor { pager.currentItem == 2 })
        val aiClass = StudyTestKit.page<AIClassSystemFragment>(driver, study)
        assertTrue(driver.waitFor { StudyTestKit.texts(aiClass).any { it.contains("距离考试还有12天") } })
        StudyTestKit.shot(driver, "study_tab")

        // The tabs above the pages switch them.
        StudyTestKit.clickTab(driver, indicator, "课程")
        assertEquals(1, pager.currentItem)
        StudyTestKit.clickTab(driver, indicator, "计划")
        assertEquals(0, pager.currentItem)

        // The page chosen is where the tab opens next time.
        driver.finishAll()
        val again = StudyTestKit.openStudyTab(driver, driver.startToMain())
        val pagerAgain = again.requireView().findViewById<ViewPager2>(R.id.view_pager)
        // the tab picks its page once the user's roles have come, which bring the AI class tab
        val indicatorAgain = again.requireView().findViewById<View>(R.id.vp_indicator)
        assertTrue(driver.waitFor { StudyTestKit.find(indicatorAgain) { it is TextView && it.isShown && it.text == "AI系统班" } != null })
        assertEquals(0, pagerAgain.currentItem)
    }

    @Test
    fun keyboardOverTheHomeAfterThePagerLetTheCoursePageGoLeavesTheHomeOn() {
        val (driver, main) = StudyTestKit.startLoggedIn()
        val study = StudyTestKit.openStudyTab(driver, main)
        val indicator = study.requireView().findViewById<View>(R.id.vp_indicator)
        assertTrue(driver.waitFor { study.requireView().findViewById<ViewPager2>(R.id.view_pager).currentItem == 2 })
        StudyTestKit.clickTab(driver, indicator, "课程")
        val course = StudyTestKit.page<StudyCourseFragment>(driver, study)
        // the plan page and both AI class pages: the pager lets the course page go
        StudyTestKit.clickTab(driver, indicator, "计划")
        StudyTestKit.clickTab(driver, indicator, "AI系统班")
        StudyTestKit.clickTab(driver, indicator, "AI系统班")
        assertTrue(driver.waitFor { !course.isAdded })
        // a keyboard opens: the window's visible part shrinks to the upper half
        val display = ShadowDisplay.getDefaultDisplay()
        shadowOf(display).setHeight(Rect().also { display.getRectSize(it) }.height() / 2)
        main.findViewById<View>(android.R.id.content).requestLayout()
        driver.settle(300)
        assertTrue(KeyboardUtils.isSoftInputVisible(main))
        assertTrue(driver.top === main)
    }

    @Test
    fun lastWatchedBannerShowsTheSectionAndReopensIt() {
        val (driver, main) = StudyTestKit.startLoggedIn { StudyRoutes.join(it, "dx_math") }
        val plan = StudyTestKit.openPlanPage(driver, main)
        val list = plan.requireView().findViewById<RecyclerView>(R.id.rv_plan)
        StudyTestKit.expect(driver, driver.waitFor(5_000) { StudyTestKit.rowWith(driver, list, todayTitle) != null })
        StudyTestKit.tapRow(driver, list, todayTitle)
        val player = StudyTestKit.await<PlanPlayerActivity>(driver)
        StudyTestKit.expect(driver, driver.waitFor { player.findViewById<MBATXVodPlayer>(R.id.mba_player).isPlaying() })
        driver.settle(3_000)
        // leaving the player uploads where the user got to
        val back = player.findViewById<MBATXVodPlayer>(R.id.mba_player).findViewById<View>(R.id.iv_top_ctl_back)
        if (!back.isShown) driver.tap(player.findViewById(R.id.mba_player))
        StudyTestKit.expect(driver, driver.waitFor { back.isShown })
        driver.tap(back)
        StudyTestKit.expect(driver, driver.waitFor { driver.top is MainActivity })

        val study = plan.requireParentFragment() as com.elrelio.logic.module.study.ui.StudyFragment
        val banner = study.requireView().findViewById<View>(R.id.ll_continue_watch)
        StudyTestKit.expect(driver, driver.waitFor { banner.isShown && study.requireView().findViewById<TextView>(R.id.tv_continue_watch).text == todayTitle })
        // the upload brings up the rating layer, which the user closes
        StudyTestKit.expect(driver, driver.waitFor { StudyTestKit.layerView(driver, R.id.btn_close) != null })
        driver.tap(StudyTestKit.layerView(driver, R.id.btn_close)!!)
        StudyTestKit.expect(driver, driver.waitFor { StudyTestKit.layerView(driver, R.id.btn_close) == null })
        StudyTestKit.shot(driver, "last_watched")
        driver.tap(banner)
        val again = StudyTestKit.await<PlanPlayerActivity>(driver)
        StudyTestKit.expect(driver, driver.waitFor { again.presenter?.getPlaySection()?.title == todayTitle })
    }

    @Test
    fun dailyPlanShowsTheDayByCalendarJoinsARecommendedPlanAndOpensTheTimetable() {
        // a 1v1 user without the AI class: the study tab opens on the daily plan
        val (driver, main) = StudyTestKit.startLoggedIn(aiRoles = false) { StudyRoutes.join(it, "dx_math"); StudyRoutes.setMajor(it) }
        val study = StudyTestKit.openStudyTab(driver, main)
        // The day's first visit signs in and lists today's tasks in a dialog.
        assertTrue(awaitText(driver, "今日任务：数学基础计划 2节课，私教升格计划 2项任务"))
        StudyTestKit.dismissTodayTasks(driver)
        StudyTestKit.clickTab(driver, study.requireView().findViewById(R.id.vp_indicator), "计划")
        val plan = StudyTestKit.page<com.elrelio.logic.module.study.ui.StudyPlanFragment>(driver, study)

        // Today's chapter of the joined plan (the plans give one chapter a day, in turn).
        val today = LocalDate.now()
        val tomorrowTitle = if (today.dayOfYear % 2 == 0) "2.1 方程与不等式" else "1.1 整数与分数"
        val list = plan.requireView().findViewById<RecyclerView>(R.id.rv_plan)
        StudyTestKit.expect(driver, driver.waitFor(5_000) { StudyTestKit.rowWith(driver, list, todayTitle) != null })
        assertTrue(StudyTestKit.rowWith(driver, list, tomorrowTitle) == null)
        StudyTestKit.shot(driver, "daily_plan")

        // A recommended plan joins from its card and its tasks join the day.
        StudyTestKit.clickInRow(driver, list, "逻辑强化计划", R.id.btn_join_plan)
        StudyTestKit.expect(driver, driver.waitFor { StudyRoutes.joinedPlans(StudyTestKit.userId).contains("dx_logic") })
        StudyTestKit.expect(driver, driver.waitFor(5_000) { StudyTestKit.rowWith(driver, list, "假言命题") != null || StudyTestKit.rowWith(driver, list, "三段论") != null })
        // the join brings the teacher's QR code dialog over the tab: the user closes it
        StudyTestKit.expect(driver, driver.waitFor { StudyTestKit.layerView(driver, R.id.iv_close) != null })
        driver.tap(StudyTestKit.layerView(driver, R.id.iv_close)!!)

        // Another day picked in the calendar shows that day's chapter.
        StudyTestKit.tapDay(driver, plan.requireView().findViewById(R.id.calendarView), today.plusDays(1))
        StudyTestKit.expect(driver, driver.waitFor(5_000) { StudyTestKit.rowWith(driver, list, tomorrowTitle) != null })

        // The 1v1 plan has a week timetable: pick the week, open its table.
        val week = plan.requireView().findViewById<View>(R.id.tv_week_schedule)
        StudyTestKit.expect(driver, driver.waitFor { week.visibility == View.VISIBLE })
        driver.tap(week)
        // the week wheel draws its rows itself: read the row it shows selected
        StudyTestKit.expect(driver, driver.waitFor {
            val wheel = driver.top!!.findViewById<WheelView?>(R.id.week_picker)
            (wheel?.viewAdapter?.getItem(wheel.currentItem, null, wheel.parent as android.view.ViewGroup) as? TextView)?.text == "第1周"
        })
        StudyTestKit.shot(driver, "week_schedule_dialog")
        driver.tap(StudyTestKit.layerView(driver, R.id.tv_create_schedule) ?: driver.top!!.findViewById(R.id.tv_create_schedule))
        val table = StudyTestKit.await<StudyWeekScheduleActivity>(driver)
        // The week's table image is fetched from the address the server made for that week.
        StudyTestKit.expect(driver, driver.waitFor { !table.presenter?.getImgFilePath().isNullOrEmpty() })
        StudyTestKit.shot(driver, "week_schedule")
    }

    @Test
    fun weekWheelShowsTheSelectedWeekOnItsGreyBand() {
        val (driver, main) = StudyTestKit.startLoggedIn(aiRoles = false) { StudyRoutes.join(it, "dx_math"); StudyRoutes.setMajor(it) }
        // the tab opens on the daily plan, with today's tasks over it
        val study = StudyTestKit.openStudyTab(driver, main)
        StudyTestKit.dismissTodayTasks(driver)
        StudyTestKit.clickTab(driver, study.requireView().findViewById(R.id.vp_indicator), "计划")
        val plan = StudyTestKit.page<com.elrelio.logic.module.study.ui.StudyPlanFragment>(driver, study)
        val week = plan.requireView().findViewById<View>(R.id.tv_week_schedule)
        StudyTestKit.expect(driver, driver.waitFor { week.visibility == View.VISIBLE })
        driver.tap(week)
        StudyTestKit.expect(driver, driver.waitFor { StudyTestKit.layerView(driver, R.id.week_picker) != null })
        // the wheel drawn: the selected week's text, in the theme blue, shows on the opaque grey band in its middle
        val wheel = StudyTestKit.layerView(driver, R.id.week_picker) as WheelView
        val bitmap = Bitmap.createBitmap(wheel.width, wheel.height, Bitmap.Config.ARGB_8888).also { wheel.draw(Canvas(it)) }
        val band = wheel.height / 2 - wheel.itemHeight / 2 until wheel.height / 2 + wheel.itemHeight / 2
        val blue = band.sumOf { y -> (0 until wheel.width).count { x -> bitmap.getPixel(x, y).let { Color.blue(it) - Color.red(it) > 100 } } }
        assertTrue("theme-blue text pixels on the band: $blue", blue > 50)
    }
}
