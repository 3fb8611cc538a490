/*
 * The discover tab and what it opens: study tools and their "more" list, news by type, a daily-practice
 * row's paper, the daily reading (its detail hands the reading to its pages; finishing it marks it studied; a filter with
 * nothing in it empties its header and list) and the daily
 * word (both opened by their links), and the school guide: quick filter, school page with collecting an academy,
 * the collected schools list and the school search (a name no school has offers to ask a teacher).
 */
package com.elrelio.logic.module.discover

import android.view.inputmethod.EditorInfo
import com.elrelio.common.ui.ClearAbleEditText
import com.elrelio.logic.R
import com.elrelio.logic.module.discover.ui.AcademyActivity
import com.elrelio.logic.module.discover.ui.DailyReadingActivity
import com.elrelio.logic.module.discover.ui.DailyReadingDetailActivity
import com.elrelio.logic.module.discover.ui.DailyWordActivity
import com.elrelio.logic.module.discover.ui.DailyWordDetailActivity
import com.elrelio.logic.module.discover.ui.DiscoveryMoreActivity
import com.elrelio.logic.module.discover.ui.InformationActivity
import com.elrelio.logic.module.discover.ui.SchoolActivity
import com.elrelio.logic.module.discover.ui.SchoolCollectActivity
import com.elrelio.logic.module.discover.ui.SchoolSearchActivity
import com.elrelio.logic.module.mine.MineTestKit
import com.elrelio.logic.module.mine.MineTestKit.await
import com.elrelio.logic.module.mine.MineTestKit.awaitText
import com.misalix.router.RouterRegex
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import android.view.View
import androidx.recyclerview.widget.RecyclerView

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class DiscoverTest {

    @Test
    fun discoverTabShowsToolsAndOpensMoreToolsAndNews() {
        val (driver, _) = MineTestKit.start()
        val main = MineTestKit.homeTab(driver, 3)
        assertTrue(awaitText(driver, "择校测评"))
        assertTrue(awaitText(driver, "每日一练·数学"))
        MineTestKit.shot(driver, "discover_guest")

        // four school tools: three cards and "more"
        MineTestKit.click(driver, main.findViewById(R.id.tv_school_tool_more))
        await<DiscoveryMoreActivity>(driver)
        assertTrue(awaitText(driver, "院校对比"))
        driver.top!!.finish(); driver.pump()

        val more = main.findViewById<View>(R.id.tv_more_consult)
        MineTestKit.scrollTo(driver, more)
        MineTestKit.click(driver, more)
        await<InformationActivity>(driver)
        assertTrue(awaitText(driver, "院校动态"))
        assertTrue(awaitText(driver, "MBA 提前面试时间汇总"))
    }

    @Test
    fun dailyPracticeRowOpensItsPaper() {
        val driver = MineTestKit.startLoggedIn()
        val main = MineTestKit.homeTab(driver, 3)
        val tools = main.findViewById<RecyclerView>(R.id.rv_discovery_tools)
        assertTrue(awaitText(driver, "每日一练·逻辑"))
        val adapter = tools.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>
        val logic = (0 until adapter.itemCount).first { (adapter.getItem(it) as? com.elrelio.service_lib.api.bean.DailyPractice)?.title == "每日一练·逻辑" }
        val row = MineTestKit.row(driver, tools, logic)
        MineTestKit.scrollTo(driver, row)
        MineTestKit.shot(driver, "discover")
        MineTestKit.click(driver, row)
        // the logic practice: its four questions in the answering screen
        val exam = await<com.elrelio.logic.module.question_v2.ui.QuestionBankActivity>(driver)
        assertTrue(driver.waitFor { (exam.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.viewPage).adapter?.itemCount ?: 0) == 4 })
        assertTrue(awaitText(driver, "如果明天下雨"))
    }

    /** The HTML the first reading page's web view (X5 over the system WebView) was given. */
    private fun shownHtml(activity: android.app.Activity): String? {
        val x5 = activity.findViewById<com.tencent.smtt.sdk.WebView>(R.id.wv_reading_content) ?: return null
        val web = (0 until x5.childCount).map { x5.getChildAt(it) }.filterIsInstance<android.webkit.WebView>().firstOrNull()
        return web?.let { org.robolectric.Shadows.shadowOf(it).lastLoadDataWithBaseURL?.data }
    }

    @Test
    fun dailyReadingIsHandedToItsPagesAndFinishedAndTheDailyWordOpens() {
        val driver = MineTestKit.startLoggedIn()
        MineTestKit.open(driver, RouterRegex.DAILY_PRACTICE, 4)
        await<DailyReadingActivity>(driver)
        assertTrue(awaitText(driver, "管理者的时间"))
        assertTrue(MineTestKit.clickText(driver, "管理者的时间"))
        val detail = await<DailyReadingDetailActivity>(driver)
        // the detail hands its reading to the content page, whose web view shows the text
        assertTrue(driver.waitFor { shownHtml(detail)?.contains("管理者的时间往往属于别人") == true })
        val done = detail.findViewById<android.view.View>(R.id.tv_study_done)
        MineTestKit.click(driver, done)
        assertTrue(driver.waitFor { !done.isEnabled })
        detail.finish(); driver.pump()

        MineTestKit.open(driver, RouterRegex.DAILY_WORD, 5)
        val words = await<DailyWordActivity>(driver)
        assertTrue(awaitText(driver, "procrastinate"))
        assertFalse(driver.visibleTexts().any { it.contains("管理者的时间") })
        // the headline card (its picture) opens the word
        MineTestKit.click(driver, words.findViewById(R.id.iv_reading_headline_img))
        val word = await<DailyWordDetailActivity>(driver)
        assertTrue(driver.waitFor { word.findViewById<View>(R.id.tv_study_done).isShown })
        MineTestKit.shot(driver, "daily_word_detail")
    }

    @Test
    fun dailyReadingFilterWithNothingInItEmptiesHeaderAndList() {
        val driver = MineTestKit.startLoggedIn()
        MineTestKit.open(driver, RouterRegex.DAILY_PRACTICE, 4)
        val reading = await<DailyReadingActivity>(driver)
        assertTrue(awaitText(driver, "管理者的时间"))
        // 已学习 with nothing studied: an empty first page (the old code kept the header and rows)
        MineTestKit.click(driver, reading.findViewById(R.id.tv_reading_filter))
        val filter = org.robolectric.Shadows.shadowOf(com.elrelio.logic.AppDriver.app).latestPopupWindow.contentView
        MineTestKit.click(driver, filter.findViewById(R.id.rb_filter_learned))
        assertTrue(awaitText(driver, reading.getString(R.string.com_no_data)))
        assertFalse(driver.visibleTexts().any { it == "管理者的时间" || it == "论证的结构" })
    }

    @Test
    fun schoolGuideFiltersCollectsAndSearches() {
        val driver = MineTestKit.startLoggedIn()
        MineTestKit.click(driver, MineTestKit.homeTab(driver, 3).findViewById(R.id.ad_school_img))
        val guide = await<SchoolActivity>(driver)
        assertTrue(awaitText(driver, "首都管理学院"))
        assertTrue(MineTestKit.clickText(driver, "热门院校"))
        assertTrue(driver.waitFor { !driver.visibleTexts().any { it == "首都管理学院" } })
        assertTrue(awaitText(driver, "北京工商大学"))
        // the full filter: its catalogs beside their options
        MineTestKit.click(driver, guide.findViewById(R.id.btn_school_filter_all))
        val catalogs = driver.waitFor { guide.window.decorView.findViewById<View>(R.id.rv_filter_catalog) != null }
            .let { guide.window.decorView.findViewById<RecyclerView>(R.id.rv_filter_catalog) }
        MineTestKit.row(driver, catalogs, 0)
        MineTestKit.shot(driver, "school_filter")
        MineTestKit.click(driver, generateSequence(catalogs.parent as? View) { it.parent as? View }.firstNotNullOf { it.findViewById<View>(R.id.iv_close) })
        assertTrue(driver.waitFor { !catalogs.isShown })

        assertTrue(MineTestKit.clickText(driver, "北京工商大学"))
        val school = await<AcademyActivity>(driver)
        assertTrue(awaitText(driver, "MBA"))
        val academies = school.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
            ?: error("no academy list")
        MineTestKit.click(driver, MineTestKit.row(driver, academies, 0).findViewById(R.id.iv_academy_collect))
        // the server's answer marks the academy as collected
        assertTrue(driver.waitFor { academies.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.iv_academy_collect)?.isSelected == true })
        // the school page's 学院收藏 lists it
        MineTestKit.click(driver, school.findViewById<com.elrelio.common.ui.titlebar.SimpleTitleBar>(R.id.title_bar).rightTextView)
        await<SchoolCollectActivity>(driver)
        assertTrue(awaitText(driver, "北京工商大学"))
        driver.top!!.finish(); school.finish(); driver.pump()

        MineTestKit.click(driver, guide.findViewById(R.id.tv_search))
        val search = await<SchoolSearchActivity>(driver)
        val keyword = search.findViewById<ClearAbleEditText>(R.id.et_keyword).editText
        keyword.setText("钱塘")
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        driver.pump()
        assertTrue(awaitText(driver, "钱塘理工大学"))
        assertFalse(driver.visibleTexts().any { it == "申江财经大学" })
        // no school found: the page offers to ask a teacher
        keyword.setText("火星")
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(driver.waitFor { search.findViewById<View>(R.id.tv_school_crm)?.isShown == true })
        MineTestKit.shot(driver, "school_search_empty")
    }
}
