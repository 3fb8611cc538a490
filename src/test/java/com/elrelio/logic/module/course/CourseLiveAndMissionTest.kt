/*
 * By taps: the live room from its route (its own section, the report with its reason, the shopping
 * cart), the mission centre (sign in, the day's task award, the coin balance and records) and the global variant's
 * course sales page (from its newer zone's card: tabs above their pages, the buy button at the bottom; from a
 * paid course's card: the card's count on its button, whose 立即咨询 opens the teacher's WeChat page).
 */
package com.elrelio.logic.module.course

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.elrelio.apistub.CourseRoutes
import com.elrelio.logic.R
import com.elrelio.logic.module.course.CourseTestKit.await
import com.elrelio.logic.module.course.CourseTestKit.awaitText
import com.elrelio.logic.module.course.new_course.contracts.CourseLivePresenter
import com.elrelio.logic.module.course.new_course.ui.CourseLiveActivity
import com.elrelio.logic.module.course.ui.MbaCoinInfoActivity
import com.elrelio.logic.module.course.ui.mission_center.MissionCenterActivity
import com.elrelio.logic.module.common.ui.BrowserActivity
import com.elrelio.logic.module.globalmba.ui.GlobalMbaCoursePurchaseActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CourseLiveAndMissionTest {

    @After
    fun closeApp() = CourseTestKit.finish()

    /** Starts the app, logs in and opens [url]'s screen. */
    private inline fun <reified T : android.app.Activity> openLoggedIn(url: String): Pair<com.elrelio.logic.AppDriver, T> {
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.login(driver)
        CourseTestKit.route(driver, url)
        return driver to await<T>(driver)
    }

    @Test
    fun liveRoomReportIsSentWithItsReason() {
        // the report entry of the room's more menu is offered by the builds of the Huawei channel
        CourseTestKit.installFromChannel("huawei")
        val (driver, room) = openLoggedIn<CourseLiveActivity>("${CourseTestKit.WEB}/live_play_2023/106?sectionId=106")
        val presenter = room.presenter as CourseLivePresenter
        assertTrue(driver.waitFor { presenter.section != null })
        assertEquals(1, presenter.section!!.liveStatus)
        assertEquals(128, presenter.avChatNum)

        assertTrue(driver.waitFor { CourseTestKit.shownViews(driver).any { it.id == R.id.iv_more } })
        CourseTestKit.tap(driver, CourseTestKit.shownViews(driver).last { it.id == R.id.iv_more })
        CourseTestKit.tapText(driver, room.getString(R.string.course_tip_off_title))
        assertTrue(awaitText(driver, "广告营销"))
        CourseTestKit.shot(driver, "live_report")
        // nothing checked: the dialog asks for a reason
        CourseTestKit.tapText(driver, "提交")
        assertEquals("请选择举报类型", CourseTestKit.lastToast())
        CourseTestKit.tapText(driver, "广告营销")
        CourseTestKit.tapText(driver, "提交")
        assertTrue(driver.waitFor { CourseTestKit.lastToast() == "举报成功" })
        assertEquals("106" to "广告营销", CourseRoutes.liveReports.single().let { it.second to it.third })
    }

    @Test
    fun liveRoomShowsItsOwnSectionAndTheCart() {
        // another room: its own section (not started yet)
        val (driver, other) = openLoggedIn<CourseLiveActivity>("${CourseTestKit.WEB}/live_play_2023/107?sectionId=107")
        assertTrue(driver.waitFor { (other.presenter as CourseLivePresenter).section != null })
        assertEquals("逻辑公开课", (other.presenter as CourseLivePresenter).section!!.title)
        assertEquals(0, (other.presenter as CourseLivePresenter).section!!.liveStatus)
        CourseTestKit.back(driver)
        CourseTestKit.route(driver, "${CourseTestKit.WEB}/live_play_2023/106?sectionId=106")
        val room = await<CourseLiveActivity>(driver)
        assertTrue(driver.waitFor { room !== other && (room.presenter as CourseLivePresenter).section != null })
        assertTrue(driver.waitFor { CourseTestKit.shownViews(driver).any { it.id == R.id.btn_shopping_cart } })
        CourseTestKit.tap(driver, CourseTestKit.shownViews(driver).last { it.id == R.id.btn_shopping_cart })
        assertTrue(awaitText(driver, "逻辑强化班"))
    }

    @Test
    fun missionCentreSignsInAndCountsTheCoins() {
        val (driver, centre) = openLoggedIn<MissionCenterActivity>("${CourseTestKit.WEB}/mission_center")
        assertTrue(awaitText(driver, "已累计签到 0 天"))
        CourseTestKit.shot(driver, "mission")
        CourseTestKit.tap(driver, CourseTestKit.shownViews(driver).single { it.id == R.id.tv_sign })
        assertTrue(driver.waitFor { (CourseTestKit.shownViews(driver).single { it.id == R.id.tv_sign } as TextView).text == "已签到" })
        assertTrue(awaitText(driver, "已累计签到 1 天"))
        // the header's balance (the profile's) follows the sign-in's 5 coins, then the award's 5
        val balance = { (CourseTestKit.shownViews(driver).single { it.id == R.id.tv_gold_coin_num } as TextView).text.toString() }
        assertTrue(driver.waitFor { balance() == "5" })
        // the day's sign-in task is done: its award is claimed once
        CourseTestKit.tapText(driver, "领取")
        assertTrue(awaitText(driver, "已领取"))
        assertTrue(driver.waitFor { balance() == "10" })
        CourseTestKit.shot(driver, "mission_coins")

        CourseTestKit.tap(driver, centre.findViewById(R.id.tv_coin_details))
        val info = await<MbaCoinInfoActivity>(driver)
        assertTrue(awaitText(driver, "签到"))
        assertEquals("10", info.findViewById<TextView>(R.id.tv_coin_num).text.toString())
        CourseTestKit.shot(driver, "coin_info")
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun globalNewerZoneCardOpensAUsableSalesPage() {
        val driver = CourseTestKit.startInProject("全球MBA")
        assertTrue(awaitText(driver, "新人专享写作课"))
        CourseTestKit.tapText(driver, "新人专享写作课")
        val sales = await<GlobalMbaCoursePurchaseActivity>(driver)
        assertTrue(driver.waitFor { sales.presenter?.courseDetail != null })
        assertTrue(awaitText(driver, "课程目录"))
        CourseTestKit.shot(driver, "global_sales")
        // the tabs sit above their pages, and the buy button shows whole at the bottom
        val tabs = android.graphics.Rect().also { sales.findViewById<View>(R.id.vp_indicator).getGlobalVisibleRect(it) }
        val pages = android.graphics.Rect().also { sales.findViewById<View>(R.id.viewPager).getGlobalVisibleRect(it) }
        assertTrue(tabs.bottom <= pages.top)
        val buy = sales.findViewById<View>(R.id.tv_course_buy_now)
        assertTrue(android.graphics.Rect().let { buy.getGlobalVisibleRect(it) && it.height() == buy.height })
        CourseTestKit.tapText(driver, "课程目录")
        assertTrue(driver.waitFor { CourseTestKit.drawFrame(driver); sales.findViewById<ViewPager>(R.id.viewPager).currentItem == 1 })
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aPaidGlobalCoursesCardAndButtonGiveItsCountAndItsConsultOpensTheTeachersWechat() {
        val driver = CourseTestKit.startInProject("全球MBA")
        assertTrue(awaitText(driver, "面试特训营"))
        // the count on that course's card (the card holding its title)
        val title = CourseTestKit.shownViews(driver).last { (it as? TextView)?.text?.toString() == "面试特训营" }
        val card = generateSequence(title) { it.parent as? View }.first { it.isClickable }
        val cardCount = CourseTestKit.shownViews(driver).filter { v -> generateSequence(v) { it.parent as? View }.any { it === card } }
            .mapNotNull { (it as? TextView)?.text?.toString() }.single { it.endsWith("人已咨询") }
        CourseTestKit.shot(driver, "global_home")
        CourseTestKit.tapText(driver, "面试特训营")
        val sales = await<GlobalMbaCoursePurchaseActivity>(driver)
        assertTrue(driver.waitFor { sales.presenter?.courseDetail != null })
        val course = sales.presenter!!.courseDetail!!
        // the card and the button's second line give the course's count (its sku's saleNum)
        assertEquals("${course.sku!!.saleNum}人已咨询", cardCount)
        val button = sales.findViewById<TextView>(R.id.tv_course_buy_now)
        assertTrue(driver.waitFor { button.text.toString() == "${sales.getString(R.string.customer_service_now)}\n$cardCount" })
        CourseTestKit.shot(driver, "global_sales_consult")
        // 立即咨询 (in place of buy on a paid course) opens the teacher's WeChat page of the sku's key
        CourseTestKit.tap(driver, button)
        assertTrue(driver.waitFor { driver.top is BrowserActivity })
        val page = android.net.Uri.parse(driver.top!!.intent.getStringExtra("url"))
        assertEquals("/wechat/consult", page.path)
        assertEquals(course.sku!!.wechatCrmKey, page.getQueryParameter("key"))
        CourseTestKit.shot(driver, "global_consult_wechat")
    }

    @Test
    fun globalVariantOpensItsOwnCourseSalesPage() {
        val driver = CourseTestKit.startInProject("全球MBA")
        CourseTestKit.route(driver, CourseTestKit.detailUrl(1002, false))
        val sales = await<GlobalMbaCoursePurchaseActivity>(driver)
        assertEquals("1002", sales.intent.getStringExtra("course_id"))
        assertTrue(awaitText(driver, "逻辑强化班"))
    }
}
