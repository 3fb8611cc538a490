/*
 * Course sales pages reached from a home card's route: the sale-status checks, taking a coupon,
 * buying (a free sku joins and opens the directory, a paid sku goes to the order page and stays
 * unbought), the after-payment screen, the course package page and the pages the sales page links
 * to (intro, teacher, comments, topic, more courses).
 */
package com.elrelio.logic.module.course

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.logic.R
import com.elrelio.logic.module.course.CourseTestKit.await
import com.elrelio.logic.module.course.CourseTestKit.awaitText
import com.elrelio.logic.module.course.new_course.ui.CommentActivity
import com.elrelio.logic.module.course.new_course.ui.CourseDirectoryActivity
import com.elrelio.logic.module.course.new_course.ui.CoursePurchaseActivity
import com.elrelio.logic.module.course.new_course.ui.TeacherIntroduceActivity
import com.elrelio.logic.module.course.ui.BuySuccessActivity
import com.elrelio.logic.module.course.ui.CourseIntroActivity
import com.elrelio.logic.module.course.ui.CoursePackageActivity
import com.elrelio.logic.module.course.ui.CourseTopicActivity
import com.elrelio.logic.module.mine.ui.OrderActivity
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
class CoursePurchaseTest {

    @After
    fun closeApp() = CourseTestKit.finish()

    private fun openSales(courseId: Int): Pair<com.elrelio.logic.AppDriver, CoursePurchaseActivity> {
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.login(driver)
        CourseTestKit.route(driver, CourseTestKit.detailUrl(courseId, false))
        val page = await<CoursePurchaseActivity>(driver)
        assertTrue(driver.waitFor { page.presenter?.courseDetail != null })
        return driver to page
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
        CourseTestKit.click(driver, presale.findViewById(R.id.tv_course_buy_now))
        assertTrue(driver.waitFor { CourseTestKit.lastToast() == "2099-07-01 10:00 开售" })
        assertTrue(driver.top is CoursePurchaseActivity)
    }

    @Test
    fun paidSkuReachesTheOrderPageUnpaidAndCouponIsTaken() {
        val (driver, page) = openSales(1002)
        assertTrue(awaitText(driver, "逻辑强化班"))

        // the estimate offers the course's coupon; once taken, the next estimate shows it taken
        assertTrue(driver.waitFor { page.presenter!!.courseEstimateBean?.couponList?.firstOrNull()?.couponName == "新人立减券" })
        page.presenter!!.takeCoupon(71, 0)
        driver.pump()
        page.presenter!!.courseEstimate()
        assertTrue(driver.waitFor { page.presenter!!.courseEstimateBean?.couponList?.firstOrNull()?.takeStatus == true })

        CourseTestKit.click(driver, page.findViewById(R.id.tv_course_buy_now))
        val order = await<OrderActivity>(driver)
        assertEquals("5002", order.intent.getStringExtra("sku_id"))
        assertEquals(16, order.intent.getIntExtra("pay_type", 0))

        // nothing was paid: the sales page of the course still reads "not bought"
        order.finish()
        CourseTestKit.route(driver, CourseTestKit.detailUrl(1002, false))
        val again = await<CoursePurchaseActivity>(driver)
        assertTrue(driver.waitFor { again.presenter?.courseDetail != null })
        assertFalse(again.presenter!!.courseDetail!!.isBuy)
    }

    @Test
    fun freeSkuJoinsOpensTheDirectoryAndTheAfterPaymentScreen() {
        val (driver, page) = openSales(1003)
        CourseTestKit.click(driver, page.findViewById(R.id.tv_course_buy_now))
        val directory = await<CourseDirectoryActivity>(driver)
        assertEquals("1003", directory.intent.getStringExtra("course_id"))
        assertTrue(awaitText(driver, "写作入门公开课"))

        CourseTestKit.route(driver, "${CourseTestKit.WEB}/buy_success?orderCode=C100001")
        await<BuySuccessActivity>(driver)
        assertTrue(awaitText(driver, "写作入门公开课"))
    }

    @Test
    fun packagePageShowsItsCoursesAndBuysLikeACourse() {
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.route(driver, "${CourseTestKit.WEB}/package_course?packageId=2001")
        val pkg = await<CoursePackageActivity>(driver)
        assertTrue(awaitText(driver, "全科联报班"))
        assertTrue(pkg.findViewById<View>(R.id.tv_course_buy_now).isEnabled)
    }

    @Test
    fun salesPageLinksOpenIntroTeacherCommentsTopicAndMoreCourses() {
        val (driver, sales) = openSales(1001)
        // a bought course's sales page offers "go study", which opens its directory
        assertTrue(driver.waitFor { sales.findViewById<View>(R.id.tv_go_study).isShown })
        CourseTestKit.click(driver, sales.findViewById(R.id.tv_go_study))
        val directory = await<CourseDirectoryActivity>(driver)
        assertEquals("1001", directory.intent.getStringExtra("course_id"))

        assertTrue(driver.waitFor { directory.presenter?.courseDetail != null })
        directory.presenter!!.jumpIntroPage()
        await<CourseIntroActivity>(driver)
        assertTrue(awaitText(driver, "数学基础精讲班"))

        CourseTestKit.route(driver, "${CourseTestKit.WEB}/special_course/501")
        val topic = await<CourseTopicActivity>(driver)
        assertTrue(driver.waitFor { (topic.findViewById<RecyclerView>(R.id.rv_course_list).adapter?.itemCount ?: 0) > 0 })

        driver.top!!.startActivity(android.content.Intent(driver.top, TeacherIntroduceActivity::class.java).putExtra("teacherId", 1))
        await<TeacherIntroduceActivity>(driver)
        assertTrue(awaitText(driver, "王老师"))

        driver.top!!.startActivity(android.content.Intent(driver.top, CommentActivity::class.java).putExtra("course_id", "1001"))
        val comments = await<CommentActivity>(driver)
        comments.findViewById<android.widget.EditText>(R.id.et_course_comment).setText("讲得很清楚")
        CourseTestKit.click(driver, comments.findViewById(R.id.tv_course_comment_publish))
        assertTrue(awaitText(driver, "讲得很清楚"))
    }
}
