/*
 * The course home tab from the app's start: labels, cards, live cards and newer zone, pull to
 * refresh, switching the exam project (the global project opens the global shell), the global
 * search with its history, recent history and the recent/past lives.
 */
package com.elrelio.logic.module.course

import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elrelio.common.ui.ClearAbleEditText
import com.elrelio.logic.R
import com.elrelio.logic.module.course.CourseTestKit.await
import com.elrelio.logic.module.course.CourseTestKit.awaitText
import com.elrelio.logic.module.course.ui.CourseCardFragment
import com.elrelio.logic.module.course.ui.CourseFragment
import com.elrelio.logic.module.course.ui.RecentHistoryActivity
import com.elrelio.logic.module.course.ui.RecentLiveActivity
import com.elrelio.logic.module.course.ui.SearchActivity
import com.elrelio.logic.module.globalmba.ui.GlobalMbaActivity
import com.elrelio.logic.sys.ProjectController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = CourseTestKit.TALL_SCREEN)
class CourseHomeTest {

    @After
    fun closeApp() = CourseTestKit.finish()

    @Test
    fun homeTabShowsLabelsCardsLivesAndRefreshesOnPull() {
        val (driver, main) = CourseTestKit.start()
        assertTrue(awaitText(driver, "精选"))
        assertTrue(awaitText(driver, "逻辑强化班"))
        assertTrue(awaitText(driver, "直播答疑课"))
        assertTrue(awaitText(driver, "新人专享写作课"))

        val page = main.supportFragmentManager.fragments.filterIsInstance<CourseFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<CourseCardFragment>().first()
        val refresh = page.requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        refresh.isRefreshing = true
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(driver.waitFor { !refresh.isRefreshing })
        assertTrue(awaitText(driver, "写作入门公开课"))
    }

    @Test
    fun switchingProjectReloadsHomeAndGlobalProjectOpensGlobalShell() {
        val (driver, main) = CourseTestKit.start()
        assertTrue(awaitText(driver, "逻辑强化班"))
        val home = main.supportFragmentManager.fragments.filterIsInstance<CourseFragment>().single()
        val projects = ProjectController.fetchProjects()!!

        home.presenter!!.switchProjectItem(projects.first { it.majorFlag == 2 })
        assertTrue(awaitText(driver, "MPAcc"))
        assertEquals(2, ProjectController.fetchProject()?.majorFlag)

        home.presenter!!.switchProjectItem(projects.first { it.majorFlag == 8 })
        await<GlobalMbaActivity>(driver)
        assertTrue(awaitText(driver, "逻辑强化班"))
    }

    @Test
    fun searchShowsCourseResultsAndKeepsHistory() {
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.route(driver, "${CourseTestKit.WEB}/search")
        var search = await<SearchActivity>(driver)
        val field = search.findViewById<ClearAbleEditText>(R.id.et_keyword).editText
        field.setText("逻辑")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(awaitText(driver, "逻辑强化班"))

        search.finish()
        driver.pump()
        CourseTestKit.route(driver, "${CourseTestKit.WEB}/search")
        search = await<SearchActivity>(driver)
        assertTrue(driver.waitFor { search.findViewById<android.view.View>(R.id.ly_search_history).isShown })
        assertTrue(awaitText(driver, "逻辑"))
    }

    @Test
    fun recentHistoryAndLivesOpenFromTheirRoutes() {
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.route(driver, "${CourseTestKit.WEB}/recent_history")
        await<RecentHistoryActivity>(driver)
        assertTrue(awaitText(driver, "1.1 整数与分数"))

        CourseTestKit.route(driver, "${CourseTestKit.WEB}/live_page")
        val lives = await<RecentLiveActivity>(driver)
        assertTrue(awaitText(driver, "直播答疑课"))
        assertFalse(lives.findViewById<TextView>(R.id.tv_tab_live).text.isNullOrEmpty())

        // Reminder for a bought course's coming live: the row turns to "subscribed".
        CourseTestKit.login(driver)
        val list = lives.findViewById<RecyclerView>(R.id.recyclerView)
        val row = { (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.tv_live_title)?.text == "数学直播串讲" } }
        assertTrue(driver.waitFor { row() != null })
        CourseTestKit.click(driver, row()!!.findViewById(R.id.btn_subscribe_live))
        assertTrue(driver.waitFor { row()?.findViewById<TextView>(R.id.btn_subscribe_live)?.text == "已订阅" })
    }
}
