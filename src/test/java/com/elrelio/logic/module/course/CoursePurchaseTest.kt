/*
 * Course sales pages reached from a card's route, used by taps: the sale-status checks, buying (a
 * free sku joins and opens the directory, a paid sku goes to the order page with the untaken
 * coupon and stays unbought), buying after logging in from the buy button, leaving the page while
 * its chapter list settles, the after-payment screen, the course package page with its tabs and
 * the pages the sales page links to (intro with its play type, teachers, comments and their like icon, topic) and its 客服, which
 * opens the teacher's WeChat page.
 */
package com.elrelio.logic.module.course

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.apistub.CourseRoutes
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.BrowserActivity
import com.elrelio.logic.module.common.ui.MainActivity
import com.elrelio.logic.module.course.CourseTestKit.await
import com.elrelio.logic.module.course.CourseTestKit.awaitText
import com.elrelio.logic.module.course.new_course.ui.CommentActivity
import com.elrelio.logic.module.course.new_course.ui.CourseChapterFragment
import com.elrelio.logic.module.course.new_course.ui.CourseDirectoryActivity
import com.elrelio.logic.module.course.new_course.ui.CoursePlayerActivity
import com.elrelio.logic.module.course.new_course.ui.CoursePurchaseActivity
import com.elrelio.logic.module.course.new_course.ui.TeacherIntroduceActivity
import com.elrelio.logic.module.course.ui.BuySuccessActivity
import com.elrelio.logic.module.course.ui.CourseIntroActivity
import com.elrelio.logic.module.course.ui.CoursePackageActivity
import com.elrelio.logic.module.course.ui.CourseTopicActivity
import com.elrelio.logic.module.login.ui.PhoneLoginActivity
import com.elrelio.logic.module.mine.ui.OrderActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CoursePurchaseTest {

    @After
    fun closeApp() = CourseTestKit.finish()

    private fun openSales(courseId: Int, login: Boolean = true): Pair<AppDriver, CoursePurchaseActivity> {
        val (driver, _) = CourseTestKit.start()
        if (login) CourseTestKit.login(driver)
        CourseTestKit.route(driver, CourseTestKit.detailUrl(courseId, false))
        val page = await<CoursePurchaseActivity>(driver)
        assertTrue(driver.waitFor { page.presenter?.courseDetail != null })
        return driver to page
    }

    private fun buy(driver: AppDriver, page: CoursePurchaseActivity) {
        val button = page.findViewById<android.view.View>(R.id.tv_course_buy_now)
        driver.waitFor { button.isShown }
        CourseTestKit.tap(driver, button)
    }

    @Test
    fun saleStatusGatesTheBuyButton() {
        val (driver, soldOut) = openSales(1004)
        assertTrue(awaitText(driver, "已售罄"))
        assertFalse(soldOut.findViewById<TextView>(R.id.tv_course_buy_now).isEnabled)

        CourseTestKit.route(driver, CourseTestKit.detailUrl(1005, false))
        assertTrue(awaitText(driver, "2027-01-01 10:00 开售"))

        // on sale in its detail, but the sku read again at buy time has not started: toast only
        CourseTestKit.route(driver, CourseTestKit.detailUrl(1007, false))
        // the route is resolved off the main thread: wait for the new page, not the one below it
        assertTrue(driver.waitFor { (driver.top as? CoursePurchaseActivity)?.presenter?.courseDetail?.id == 1007 })
        val presale = driver.top as CoursePurchaseActivity
        CourseTestKit.shot(driver, "sales_presale")
        buy(driver, presale)
        assertTrue(driver.waitFor { CourseTestKit.lastToast() == "2099-07-01 10:00 开售" })
        assertTrue(driver.top is CoursePurchaseActivity)
    }

    @Test
    fun paidSkuReachesTheOrderPageUnpaidWithItsCoupon() {
        val (driver, page) = openSales(1002)
        // the estimate offers the course's coupon, not taken yet: buying takes it to the order
        assertTrue(awaitText(driver, "领券购买"))
        CourseTestKit.shot(driver, "sales_paid")
        buy(driver, page)
        val order = await<OrderActivity>(driver)
        assertEquals("5002", order.intent.getStringExtra("sku_id"))
        assertEquals(16, order.intent.getIntExtra("pay_type", 0))
        assertEquals("71", order.intent.getStringExtra("couponId"))

        // nothing was paid: the sales page of the course still reads "not bought"
        CourseTestKit.back(driver)
        assertTrue(driver.waitFor { driver.top === page })
        CourseTestKit.route(driver, CourseTestKit.detailUrl(1002, false))
        assertTrue(driver.waitFor { driver.top !== page && (driver.top as? CoursePurchaseActivity)?.presenter?.courseDetail != null })
        assertFalse((driver.top as CoursePurchaseActivity).presenter!!.courseDetail!!.isBuy)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun theSalesPagesCustomerServiceOpensTheTeachersWechat() {
        val (driver, page) = openSales(1002)
        // 客服, the button floating over the page
        val service = page.findViewById<android.view.ViewGroup>(R.id.dragviewlayout).let { d -> driver.waitFor { d.childCount > 0 }; d.getChildAt(d.childCount - 1) }
        CourseTestKit.shot(driver, "sales_service")
        CourseTestKit.tap(driver, service)
        assertTrue(driver.waitFor { driver.top is BrowserActivity })
        val wechat = android.net.Uri.parse(driver.top!!.intent.getStringExtra("url"))
        assertEquals("/wechat/consult", wechat.path)
        assertEquals(page.presenter!!.courseDetail!!.sku!!.wechatCrmKey, wechat.getQueryParameter("key"))
        CourseTestKit.shot(driver, "sales_service_wechat")
    }

    @Test
    fun freeSkuJoinsOpensTheDirectoryAndTheAfterPaymentScreen() {
        val (driver, page) = openSales(1003)
        buy(driver, page)
        val directory = await<CourseDirectoryActivity>(driver)
        assertEquals("1003", directory.intent.getStringExtra("course_id"))
        assertTrue(awaitText(driver, "写作入门公开课"))
        // one directory opens, on the sales page; it keeps its chapters after a section in the player
        assertTrue(awaitText(driver, "1.2 分析文的结构"))
        driver.settle(2_000)
        assertEquals(listOf(page, directory), driver.activities.filter { it is CoursePurchaseActivity || it is CourseDirectoryActivity })
        CourseTestKit.tapText(driver, "1.2 分析文的结构")
        await<CoursePlayerActivity>(driver)
        CourseTestKit.back(driver)
        assertTrue(driver.waitFor { driver.top === directory })
        driver.settle(1_000)
        assertTrue(CourseTestKit.onScreenTexts(driver).containsAll(listOf("第一章 论证有效性分析", "1.2 分析文的结构")))
        CourseTestKit.shot(driver, "sales_claimed_directory")
        CourseTestKit.back(driver)
        assertTrue(driver.waitFor { driver.top === page })

        CourseTestKit.route(driver, "${CourseTestKit.WEB}/buy_success?orderCode=C100001")
        await<BuySuccessActivity>(driver)
        assertTrue(awaitText(driver, "写作入门公开课"))
    }

    @Test
    fun anMpaccCardsCourseIsOrderedAndStaysUnpaid() {
        val driver = CourseTestKit.startInProject("MPAcc会计专硕")
        CourseTestKit.login(driver)
        CourseTestKit.tapText(driver, "英语冲刺班")
        val page = await<CoursePurchaseActivity>(driver)
        assertTrue(driver.waitFor { page.presenter?.courseDetail != null })
        CourseTestKit.shot(driver, "sales_mpacc")
        buy(driver, page)
        val order = await<OrderActivity>(driver)
        val submit = order.findViewById<View>(R.id.tv_order_submit)
        assertTrue(driver.waitFor { submit.isEnabled })
        order.findViewById<View>(R.id.cb_order_protocol).takeIf { it.isShown }?.let { CourseTestKit.tap(driver, it) }
        CourseTestKit.tap(driver, submit)
        // the card's course (its sku 5008) is ordered; the pay stand-in leaves it unpaid
        assertTrue(driver.waitFor { CourseRoutes.ordersOf(CourseTestKit.userId()).map { it.second to it.third } == listOf(5008 to false) })
        CourseTestKit.shot(driver, "order_mpacc")
    }

    @Test
    fun buyingAfterLoggingInFromTheBuyButtonJoins() {
        // not logged in: the buy button asks for the login first; logged in, the page goes on with
        // the purchase (auto2Buy): the free course is joined and its directory opens
        val (driver, page) = openSales(1003, login = false)
        buy(driver, page)
        await<PhoneLoginActivity>(driver)
        CourseTestKit.loginOnShownScreen(driver)
        val directory = await<CourseDirectoryActivity>(driver)
        assertEquals("1003", directory.intent.getStringExtra("course_id"))
        assertTrue(CourseRoutes.ordersOf(CourseTestKit.userId()).any { it.third })
    }

    @Test
    fun leavingTheSalesPageAsItsChapterListSettlesKeepsTheAppRunning() {
        val (driver, page) = openSales(1002)
        // the chapter tab gets its rows and schedules its fold check 200 ms later: leave at once
        val rows = { page.supportFragmentManager.fragments.filterIsInstance<CourseChapterFragment>().firstOrNull()
            ?.view?.findViewById<RecyclerView>(R.id.rv_chapter)?.adapter?.itemCount ?: 0 }
        assertTrue(driver.waitFor { rows() > 0 })
        CourseTestKit.tap(driver, page.findViewById<View>(R.id.title_2).findViewById(R.id.iv_back))
        driver.settle(600)
        assertTrue(page.isDestroyed)
        assertTrue(driver.top is MainActivity)
    }

    @Test
    fun packagePageShowsItsCoursesAdditionsAndComments() {
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.route(driver, "${CourseTestKit.WEB}/package_course?packageId=2001")
        val pkg = await<CoursePackageActivity>(driver)
        assertTrue(awaitText(driver, "全科联报班"))
        // the tabs of a package (courseType 2): its courses, additions and comments
        assertTrue(awaitText(driver, "包含课程"))
        assertTrue(awaitText(driver, "附赠"))
        assertTrue(awaitText(driver, "评价"))
        CourseTestKit.shot(driver, "package")
        assertTrue(pkg.findViewById<View>(R.id.tv_course_buy_now).isEnabled)
        // the intro tab shows the package's detail image
        CourseTestKit.tapText(driver, "介绍")
        val intro = pkg.findViewById<android.view.ViewGroup>(R.id.iv_class_detail)
        assertTrue(driver.waitFor { intro.isShown && intro.childCount > 0 && intro.getChildAt(0).height > 0 })
        CourseTestKit.shot(driver, "package_intro")
    }

    @Test
    fun aTeachersRecommendedCourseShowsItsBuyLimit() {
        val (driver, _) = openSales(1002)
        CourseTestKit.tapText(driver, "李老师")
        await<TeacherIntroduceActivity>(driver)
        assertTrue(awaitText(driver, "推荐课程"))
        CourseTestKit.tapText(driver, "推荐课程")
        // the row of a course limited to 3 (binding it threw a NullPointerException before)
        assertTrue(awaitText(driver, "限购3份"))
    }

    @Test
    fun salesPageLinksOpenTheDirectoryIntroTeachersCommentsAndTopic() {
        val (driver, sales) = openSales(1002)
        // each teacher of the row opens the page of that teacher
        CourseTestKit.tapText(driver, "李老师")
        await<TeacherIntroduceActivity>(driver)
        assertTrue(awaitText(driver, "逻辑教研负责人"))
        CourseTestKit.back(driver)
        check(driver.waitFor(30_000) { driver.top === sales }) { "back from the teacher: top is ${driver.top} of ${driver.activities}" }

        // a bought course's sales page offers "go study", which opens its directory
        CourseTestKit.route(driver, CourseTestKit.detailUrl(1001, false))
        assertTrue(driver.waitFor { (driver.top as? CoursePurchaseActivity)?.presenter?.courseDetail?.id == 1001 })
        val bought = driver.top as CoursePurchaseActivity
        assertTrue(driver.waitFor { bought.findViewById<View>(R.id.tv_go_study).isShown })
        CourseTestKit.tap(driver, bought.findViewById(R.id.tv_go_study))
        val directory = await<CourseDirectoryActivity>(driver)
        assertEquals("1001", directory.intent.getStringExtra("course_id"))

        // the more menu's intro
        assertTrue(driver.waitFor { directory.presenter?.courseDetail != null })
        CourseTestKit.tap(driver, directory.findViewById(R.id.iv_more))
        assertTrue(awaitText(driver, "课程介绍"))
        CourseTestKit.shot(driver, "directory_more")
        CourseTestKit.tapText(driver, "课程介绍")
        val intro = await<CourseIntroActivity>(driver)
        assertTrue(awaitText(driver, "数学基础精讲班"))
        // its play type in words: the course has videos and a live section
        assertEquals("直播+录播", intro.findViewById<TextView>(R.id.tv_class_play_type).text.toString())
        CourseTestKit.shot(driver, "intro")
        CourseTestKit.back(driver)
        assertTrue(driver.waitFor { driver.top === directory })

        // a buyer may comment once: the input shows, the comment is listed and counted
        CourseTestKit.expandHeader(driver, directory)
        CourseTestKit.tap(driver, directory.findViewById(R.id.tv_comment))
        val comments = await<CommentActivity>(driver)
        assertTrue(driver.waitFor { comments.findViewById<View>(R.id.layout_input).isShown })
        CourseTestKit.shot(driver, "comments")
        CourseTestKit.tap(driver, comments.findViewById(R.id.et_course_comment))
        comments.findViewById<EditText>(R.id.et_course_comment).setText("讲得很清楚")
        CourseTestKit.tap(driver, comments.findViewById(R.id.tv_course_comment_publish))
        // the list reloads with the comment (its row: writer, "just now", text) and the input hides
        assertTrue(driver.waitFor { CourseTestKit.onScreenTexts(driver).containsAll(listOf("刚刚", "讲得很清楚")) })
        assertTrue(driver.waitFor { !comments.findViewById<View>(R.id.layout_input).isShown })
        CourseTestKit.shot(driver, "comments_posted")
        assertEquals(1, CourseRoutes.commentsOf(1001).size)
        CourseTestKit.back(driver)
        assertTrue(driver.waitFor { directory.findViewById<TextView>(R.id.tv_comment).text.contains("1") })

        // a topic's course opens that course's sales page
        CourseTestKit.route(driver, "${CourseTestKit.WEB}/special_course/501")
        await<CourseTopicActivity>(driver)
        assertTrue(awaitText(driver, "逻辑强化班"))
        assertTrue(awaitText(driver, "1200人已购买"))
        CourseTestKit.tapText(driver, "逻辑强化班")
        assertTrue(driver.waitFor { (driver.top as? CoursePurchaseActivity)?.presenter?.courseDetail?.id == 1002 })
    }

    @Test
    fun aCommentShowsTheLikedIconOnceLiked() {
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.login(driver)
        CourseTestKit.route(driver, CourseTestKit.detailUrl(1001, true))
        val directory = await<CourseDirectoryActivity>(driver)
        assertTrue(driver.waitFor { directory.presenter?.courseDetail != null })
        CourseTestKit.expandHeader(driver, directory)
        CourseTestKit.tap(driver, directory.findViewById(R.id.tv_comment))
        val comments = await<CommentActivity>(driver)
        assertTrue(driver.waitFor { comments.findViewById<View>(R.id.layout_input).isShown })
        CourseTestKit.tap(driver, comments.findViewById(R.id.et_course_comment))
        comments.findViewById<EditText>(R.id.et_course_comment).setText("讲得很清楚")
        CourseTestKit.tap(driver, comments.findViewById(R.id.tv_course_comment_publish))
        assertTrue(driver.waitFor { CourseTestKit.onScreenTexts(driver).containsAll(listOf("刚刚", "讲得很清楚")) })
        // not liked yet: the grey heart; once the like is sent: the liked one
        val like = { CourseTestKit.shownViews(driver).last { it.id == R.id.iv_comment_like_anim } as ImageView }
        val shows = { icon: Int -> like().drawable?.constantState == comments.getDrawable(icon)?.constantState }
        assertTrue(shows(R.drawable.icon_like_no_selected))
        CourseTestKit.tap(driver, like())
        assertTrue(driver.waitFor { CourseRoutes.commentsOf(1001).single().get("isPraise").asBoolean })
        assertTrue(driver.waitFor { shows(R.drawable.icon_like_selected) })
    }
}
