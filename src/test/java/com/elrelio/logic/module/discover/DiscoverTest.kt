/*
 * The discover tab and what it opens: study tools and their "more" list, news by type, the daily
 * reading (its detail hands the reading to its pages; finishing it marks it studied) and the daily
 * word, and the school guide: quick filter, school page with collecting an academy, the collected
 * schools list and the school search.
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
import org.robolectric.annotation.Config

// a tall screen: the discover tab's blocks are laid out one under another
@Config(qualifiers = "w411dp-h2600dp")
@RunWith(RobolectricTestRunner::class)
class DiscoverTest {

    @Test
    fun discoverTabShowsToolsAndOpensMoreToolsAndNews() {
        val (driver, _) = MineTestKit.start()
        val main = MineTestKit.homeTab(driver, 3)
        assertTrue(awaitText(driver, "择校测评"))
        assertTrue(awaitText(driver, "每日一练·数学"))

        DiscoveryMoreActivity.start(main, 10)
        driver.pump()
        await<DiscoveryMoreActivity>(driver)
        assertTrue(awaitText(driver, "分数线查询"))
        driver.top!!.finish(); driver.pump()

        MineTestKit.open(driver, RouterRegex.INFORMATION)
        await<InformationActivity>(driver)
        assertTrue(awaitText(driver, "院校动态"))
        assertTrue(awaitText(driver, "MBA 提前面试时间汇总"))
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
        await<DailyWordDetailActivity>(driver)
    }

    @Test
    fun schoolGuideFiltersCollectsAndSearches() {
        val driver = MineTestKit.startLoggedIn()
        MineTestKit.open(driver, RouterRegex.SCHOOL_GUIDE)
        val guide = await<SchoolActivity>(driver)
        assertTrue(awaitText(driver, "首都管理学院"))
        assertTrue(MineTestKit.clickText(driver, "热门院校"))
        assertTrue(driver.waitFor { !driver.visibleTexts().any { it == "首都管理学院" } })
        assertTrue(awaitText(driver, "北京工商大学"))

        assertTrue(MineTestKit.clickText(driver, "北京工商大学"))
        val school = await<AcademyActivity>(driver)
        assertTrue(awaitText(driver, "MBA"))
        val academies = school.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
            ?: error("no academy list")
        MineTestKit.click(driver, MineTestKit.row(driver, academies, 0).findViewById(R.id.iv_academy_collect))
        driver.settle()
        school.finish(); driver.pump()

        MineTestKit.open(driver, RouterRegex.SCHOOL_COLLECT)
        await<SchoolCollectActivity>(driver)
        assertTrue(awaitText(driver, "北京工商大学"))
        driver.top!!.finish(); driver.pump()

        MineTestKit.click(driver, guide.findViewById(R.id.tv_search))
        val search = await<SchoolSearchActivity>(driver)
        val keyword = search.findViewById<ClearAbleEditText>(R.id.et_keyword).editText
        keyword.setText("钱塘")
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        driver.pump()
        assertTrue(awaitText(driver, "钱塘理工大学"))
        assertFalse(driver.visibleTexts().any { it == "申江财经大学" })
    }
}
