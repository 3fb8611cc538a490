/*
 * Buying: the order confirmation of a paid course sku (the course tab's card, its sales page's buy button) with Alipay (the stand-in never pays, so the
 * order stays unpaid), the pay-result screen that keeps waiting for an unpaid order, the order list and
 * detail showing it as unpaid, a coupon chosen on the order page that the order keeps (its list row, detail and
 * pay-again page), the unpaid order paid again from its detail (the same order, still unpaid), and the paid membership page: the agreement must be accepted, and after
 * an attempt the user is still not a member.
 */
package com.elrelio.logic.module.mine

import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.MineTestKit.await
import com.elrelio.logic.module.mine.MineTestKit.awaitText
import com.elrelio.logic.module.mine.ui.MineOrderActivity
import com.elrelio.logic.module.mine.ui.MineOrderDetailActivity
import com.elrelio.logic.module.mine.ui.OrderActivity
import com.elrelio.logic.module.mine.ui.PayResultActivity
import com.elrelio.logic.module.mine.ui.PlusCenterActivity
import com.elrelio.logic.sys.UserController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class OrderPayTest {

    @Test
    fun orderPaidWithAlipayStaysUnpaidInTheListDetailAndPayResult() {
        val driver = MineTestKit.startLoggedIn()
        val order = MineTestKit.buyCourse(driver, "逻辑强化班")
        val submit = order.findViewById<View>(R.id.tv_order_submit)
        assertTrue(driver.waitFor { submit.isEnabled })
        assertTrue(awaitText(driver, "299"))
        MineTestKit.click(driver, order.findViewById(R.id.ly_alipay))
        order.findViewById<CompoundButton>(R.id.cb_order_protocol).takeIf { it.isShown }?.let { MineTestKit.click(driver, it) }
        MineTestKit.click(driver, submit)
        assertTrue(driver.waitFor { order.presenter?.orderCode?.isNotEmpty() == true })
        val orderCode = order.presenter!!.orderCode
        driver.settle()
        assertTrue(driver.top is OrderActivity)

        // the pay-result screen keeps waiting: the order is not paid
        driver.launch(android.content.Intent(order, PayResultActivity::class.java).putExtra(PayResultActivity.ORDER_CODE_PARAM, orderCode))
        val result = await<PayResultActivity>(driver)
        driver.settle(1_000)
        assertFalse(result.isFinishing)
        MineTestKit.shot(driver, "pay_result")
        MineTestKit.mineRow(driver, R.id.tv_mine_order)
        val orders = await<MineOrderActivity>(driver)
        assertTrue(awaitText(driver, "待支付"))
        MineTestKit.click(driver, MineTestKit.row(driver, orders.findViewById<RecyclerView>(R.id.rv_mine_order), 0))
        val detail = await<MineOrderDetailActivity>(driver)
        assertTrue(driver.waitFor { MineTestKit.text(detail, R.id.tv_order_detail_no) == orderCode })
        assertTrue(awaitText(driver, "待支付"))
    }

    @Test
    fun theCouponChosenOnTheOrderPageStaysWithTheOrderPaidAgainFromItsDetail() {
        val driver = MineTestKit.startLoggedIn()
        val first = MineTestKit.buyCourse(driver, "逻辑强化班")
        // the page starts with the first usable coupon (新人立减券, 10 off)
        assertTrue(driver.waitFor { MineTestKit.text(first, R.id.tv_actually_paid_price) == "289" })
        MineTestKit.shot(driver, "order")
        MineTestKit.click(driver, first.findViewById(R.id.coupon_layout))
        // the coupon sheet: each coupon says its amount, threshold and period
        assertTrue(awaitText(driver, "课程满减券"))
        assertTrue(awaitText(driver, "20"))
        assertTrue(awaitText(driver, "无门槛"))
        MineTestKit.shot(driver, "order_coupons")
        assertTrue(MineTestKit.clickText(driver, "课程满减券"))
        assertTrue(driver.waitFor { MineTestKit.text(first, R.id.tv_actually_paid_price) == "279" })
        assertEquals("-20", MineTestKit.text(first, R.id.btn_use_coupon))
        val submit = first.findViewById<View>(R.id.tv_order_submit)
        MineTestKit.click(driver, submit)
        assertTrue(driver.waitFor { first.presenter?.orderCode?.isNotEmpty() == true })
        val orderCode = first.presenter!!.orderCode
        first.finish(); driver.pump()

        // the order keeps its coupon: the list, the detail and the pay-again page say 279, 20 off
        MineTestKit.mineRow(driver, R.id.tv_mine_order)
        val orders = await<MineOrderActivity>(driver)
        assertTrue(awaitText(driver, "待支付"))
        val row = MineTestKit.row(driver, orders.findViewById(R.id.rv_mine_order), 0)
        assertEquals("279", row.findViewById<android.widget.TextView>(R.id.tv_mine_order_pay_money).text.toString())
        MineTestKit.shot(driver, "orders")
        MineTestKit.click(driver, row)
        val detail = await<MineOrderDetailActivity>(driver)
        assertTrue(driver.waitFor { MineTestKit.text(detail, R.id.tv_order_detail_no) == orderCode })
        assertEquals("-20", MineTestKit.text(detail, R.id.tv_coupon_value))
        assertEquals("279", MineTestKit.text(detail, R.id.tv_actually_paid_price))
        MineTestKit.shot(driver, "order_detail")
        MineTestKit.click(driver, detail.findViewById(R.id.tv_pay_now))
        // the same order, its sku, coupon and price, is offered again
        val again = await<OrderActivity>(driver)
        assertTrue(driver.waitFor { MineTestKit.text(again, R.id.tv_order_title) == "逻辑强化班" })
        assertEquals("279", MineTestKit.text(again, R.id.tv_actually_paid_price))
        assertEquals("-20", MineTestKit.text(again, R.id.btn_use_coupon))
        MineTestKit.shot(driver, "order_again")
        val submitAgain = again.findViewById<View>(R.id.tv_order_submit)
        assertTrue(driver.waitFor { submitAgain.isEnabled })
        MineTestKit.click(driver, submitAgain)
        assertTrue(driver.waitFor { again.presenter?.orderCode == orderCode })
        driver.settle(1_000)
        assertEquals(listOf(orderCode), com.elrelio.apistub.CourseRoutes.ordersOf(MineTestKit.userId()).map { it.first })
        assertFalse(com.elrelio.apistub.CourseRoutes.ordersOf(MineTestKit.userId()).single().third)
    }

    @Test
    fun membershipNeedsTheAgreementAndAnUnpaidAttemptLeavesANonMember() {
        val driver = MineTestKit.startLoggedIn()
        MineTestKit.mineRow(driver, R.id.tv_mine_member)
        val plus = await<PlusCenterActivity>(driver)
        assertTrue(awaitText(driver, "年度会员"))
        val buy = plus.findViewById<View>(R.id.tv_plus_buy)
        assertTrue(driver.waitFor { buy.isEnabled })
        MineTestKit.click(driver, buy)
        assertEquals("请先阅读并同意会员服务协议", MineTestKit.lastToast())

        MineTestKit.click(driver, plus.findViewById(R.id.cb_agreement))
        MineTestKit.click(driver, plus.findViewById(R.id.ly_alipay))
        MineTestKit.click(driver, buy)
        assertTrue(driver.waitFor { MineTestKit.lastToast() == "支付失败" })
        assertFalse(UserController.isPlusMember())
        // the profile the server now gives still has no membership
        var refreshed = false
        UserController.updateProfile(success = { refreshed = true })
        assertTrue(driver.waitFor { refreshed })
        assertFalse(UserController.isPlusMember())
    }
}
