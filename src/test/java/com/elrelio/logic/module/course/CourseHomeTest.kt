/*
 * The course home tab from the app's start, by taps and drags: labels, cards, live cards and the
 * newer zone (its free course taken), a card's sales page (the course's own directory, its buyer
 * count and intro), pull to refresh, switching the exam project (the global
 * project opens the global shell), the global search with its history and its no-result page,
 * recent history, the recent/past lives, the study tools and the recommended courses of an empty
 * course list.
 */
package com.elrelio.logic.module.course

import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elrelio.apistub.CourseRoutes
import com.elrelio.common.ui.ClearAbleEditText
import com.elrelio.logic.R
import com.elrelio.logic.module.course.CourseTestKit.await
import com.elrelio.logic.module.course.CourseTestKit.awaitText
import com.elrelio.logic.module.course.new_course.ui.CourseDirectoryActivity
import com.elrelio.logic.module.course.new_course.ui.CoursePurchaseActivity
import com.elrelio.logic.module.course.ui.CourseCardFragment
import com.elrelio.logic.module.course.ui.CourseFragment
import com.elrelio.logic.module.course.ui.HomeStudyToolActivity
import com.elrelio.logic.module.course.ui.RecentHistoryActivity
import com.elrelio.logic.module.course.ui.RecentLiveActivity
import com.elrelio.logic.module.course.ui.SearchActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        CourseTestKit.closeRatingDialog(driver)
        // the pull shows the refresh spinner (its end, which runs the page's refresh, is a view
        // animation that the test host's frames do not play: see the report)
        CourseTestKit.drag(driver, refresh, 400f)
        assertTrue(refresh.isRefreshing)
        assertTrue(awaitText(driver, "写作入门公开课"))
    }

    @Test
    fun eachCourseCardOpensItsOwnDirectory() {
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.closeRatingDialog(driver)
        // the sales page's directory tab: the course's own chapters and try-see sections, not another course's
        for ((course, chapter, trySee) in listOf(Triple("逻辑强化班", "第一章 形式逻辑", "2.1 削弱与加强"), Triple("写作入门公开课", "第一章 论证有效性分析", "2.1 审题与立意"))) {
            tapCard(driver, course)
            val sales = await<CoursePurchaseActivity>(driver)
            assertTrue(awaitText(driver, "课程目录"))
            CourseTestKit.tapText(driver, "课程目录")
            assertTrue(awaitText(driver, trySee))
            CourseTestKit.scrollTo(driver, sales.findViewById(R.id.rv_chapter)) { CourseTestKit.shownViews(driver).lastOrNull { (it as? TextView)?.text == chapter } }
            assertFalse(driver.visibleTexts().any { it.contains("数与代数") })
            CourseTestKit.shot(driver, "directory_$course")
            CourseTestKit.back(driver)
            assertTrue(driver.waitFor { sales.isDestroyed })
        }
    }

    @Test
    fun aCardsSalesPageCountsItsBuyersAndShowsItsIntro() {
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.closeRatingDialog(driver)
        // the sales page counts the card's buyers (the course's sku), and its intro tab shows the course's intro
        assertTrue(awaitText(driver, "1200人已购买"))
        tapCard(driver, "逻辑强化班")
        val sales = await<CoursePurchaseActivity>(driver)
        assertTrue(awaitText(driver, "1200人已报名"))
        // the tabs come with the course's tab list
        assertTrue(awaitText(driver, "课程目录"))
        CourseTestKit.tapText(driver, "介绍")
        val intro = sales.findViewById<android.view.ViewGroup>(R.id.iv_intro)
        assertTrue(driver.waitFor { intro.isShown && intro.childCount > 0 && intro.getChildAt(0).height > 0 })
        CourseTestKit.shot(driver, "sales_intro")
    }

    /** Drags the home list until the course card titled [title] shows clear of the bottom ad, and taps it. */
    private fun tapCard(driver: com.elrelio.logic.AppDriver, title: String) {
        val list = CourseTestKit.shownViews(driver).first { it.id == R.id.rv_course_child }
        val adTop = { CourseTestKit.shownViews(driver).firstOrNull { it.id == R.id.ll_bottom_ad }?.let { a -> Rect().also { a.getGlobalVisibleRect(it) }.top } ?: Int.MAX_VALUE }
        val card = { CourseTestKit.shownViews(driver).lastOrNull { (it as? TextView)?.text == title }?.let { generateSequence(it) { v -> v.parent as? View }.first { v -> v.isClickable } } }
        CourseTestKit.tap(driver, CourseTestKit.scrollTo(driver, list) { card()?.takeIf { c -> Rect().also { c.getGlobalVisibleRect(it) }.bottom <= adTop() } })
    }

    @Test
    fun newerZoneFreeCourseIsTakenAndOpens() {
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.login(driver)
        assertTrue(awaitText(driver, "新人专享写作课"))
        CourseTestKit.closeRatingDialog(driver)
        CourseTestKit.tapText(driver, "免费领取")
        val directory = await<CourseDirectoryActivity>(driver)
        assertEquals("1003", directory.intent.getStringExtra("course_id"))
        assertTrue(CourseRoutes.ordersOf(CourseTestKit.userId()).any { it.second == 5003 && it.third })
    }

    @Test
    fun searchShowsCoursesAtTheirPricesKeepsHistoryAndTellsWhenNothingIsFound() {
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.route(driver, "${CourseTestKit.WEB}/search")
        var search = await<SearchActivity>(driver)
        val field = search.findViewById<ClearAbleEditText>(R.id.et_keyword).editText
        CourseTestKit.tap(driver, field)
        field.setText("班")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // every course whose title has the word, at its price
        assertTrue(awaitText(driver, "逻辑强化班"))
        assertTrue(awaitText(driver, "数学基础精讲班"))
        assertTrue(awaitText(driver, "¥299.00"))
        CourseTestKit.shot(driver, "search_results")
        CourseTestKit.tapText(driver, "逻辑强化班")
        assertTrue(driver.waitFor { driver.top !is SearchActivity })
        driver.top!!.finish()
        driver.pump()

        // no course has the word: the tip and the recommended courses
        CourseTestKit.tap(driver, search.findViewById(R.id.et_keyword))
        field.setText("不存在")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(awaitText(driver, "暂无搜索结果"))
        assertTrue(awaitText(driver, "为你推荐"))
        CourseTestKit.shot(driver, "search_empty")

        search.finish()
        driver.pump()
        CourseTestKit.route(driver, "${CourseTestKit.WEB}/search")
        search = await<SearchActivity>(driver)
        assertTrue(driver.waitFor { search.findViewById<android.view.View>(R.id.ly_search_history).isShown })
        assertTrue(awaitText(driver, "不存在"))
        CourseTestKit.tapText(driver, "班")
        assertTrue(awaitText(driver, "逻辑强化班"))
    }

    @Test
    fun recentHistoryAndLivesOpenFromTheirRoutes() {
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.route(driver, "${CourseTestKit.WEB}/recent_history")
        await<RecentHistoryActivity>(driver)
        // nothing watched: the screen's own empty view
        assertTrue(awaitText(driver, "暂无最近学习"))

        CourseTestKit.route(driver, "${CourseTestKit.WEB}/live_page")
        val lives = await<RecentLiveActivity>(driver)
        assertTrue(awaitText(driver, "直播答疑课"))
        assertFalse(lives.findViewById<TextView>(R.id.tv_tab_live).text.isNullOrEmpty())
        // a coming live shows how many have enrolled
        assertTrue(awaitText(driver, "320人已报名"))

        // Reminder for a bought course's coming live: the row turns to "subscribed".
        CourseTestKit.login(driver)
        val list = lives.findViewById<RecyclerView>(R.id.recyclerView)
        val row = { (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.tv_live_title)?.text == "数学直播串讲" } }
        CourseTestKit.scrollTo(driver, list) { row()?.findViewById(R.id.btn_subscribe_live) }
        CourseTestKit.tap(driver, row()!!.findViewById(R.id.btn_subscribe_live))
        assertTrue(driver.waitFor { row()?.findViewById<TextView>(R.id.btn_subscribe_live)?.text == "已订阅" })
    }

    @Test
    fun studyToolsListTheirLabelsAndTools() {
        val (driver, main) = CourseTestKit.start()
        // nothing in the app starts this page (see the report): it is opened as its class
        main.startActivity(Intent(main, HomeStudyToolActivity::class.java))
        await<HomeStudyToolActivity>(driver)
        assertTrue(awaitText(driver, "备考资料"))
        assertTrue(awaitText(driver, "写作入门公开课"))
    }
}
