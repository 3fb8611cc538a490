/*
 * Buying: the order confirmation of a paid course sku (the course tab's card, its sales page's buy button) with Alipay (the stand-in never pays, so the
 * order stays unpaid), the pay-result screen that keeps waiting for an unpaid order, the order list and
 * detail showing it as unpaid, a coupon chosen on the order page that the order keeps (its list row, detail and
 * pay-again page), the unpaid order paid again from its detail (the same order, still unpaid), and the paid membership page: the agreement must be accepted, and after
 * an attempt the user is still not a member. A coupon row used again for a usable coupon looks usable, one used again for an
 * expired coupon shows that coupon's amount, a pay-mode list without
 * Alipay does not switch the order to Alipay, and a refund is applied for once while its request runs.
 */
package com.elrelio.logic.module.mine

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.MineTestKit.await
import com.elrelio.logic.module.mine.MineTestKit.awaitText
import com.elrelio.logic.module.mine.adapter.OrderCouponAdapter
import com.elrelio.logic.module.mine.constracts.UseState
import com.elrelio.logic.module.mine.ui.MineOrderActivity
import com.elrelio.logic.module.mine.ui.MineOrderDetailActivity
import com.elrelio.logic.module.mine.ui.OrderActivity
import com.elrelio.logic.module.mine.ui.PayResultActivity
import com.elrelio.logic.module.mine.ui.PlusCenterActivity
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.dialog.RefundApplyDialog
import com.elrelio.service_lib.api.bean.OrderInfo
import com.elrelio.service_lib.api.bean.OrderRefund
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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

    @Test
    fun aCouponRowThatShowedAnExpiredCouponLooksUsableForAUsableOne() {
        val driver = MineTestKit.startLoggedIn()
        val order = MineTestKit.buyCourse(driver, "逻辑强化班")
        assertTrue(driver.waitFor { MineTestKit.text(order, R.id.tv_actually_paid_price) == "289" })
        MineTestKit.click(driver, order.findViewById(R.id.coupon_layout))
        assertTrue(awaitText(driver, "课程满减券"))
        val list = order.window.decorView.findViewById<RecyclerView>(R.id.rv_dialog_list)
        val adapter = list.adapter as OrderCouponAdapter
        val usable = adapter.data[0]
        val row = MineTestKit.row(driver, list, 1)
        val title = row.findViewById<TextView>(R.id.tv_coupon_title).currentTextColor
        val background = row.findViewById<View>(R.id.ly_coupon).background.javaClass
        // the rows show expired coupons, then one of them is used again for a usable coupon
        adapter.setNewData(adapter.data.map { it.copy(useStatus = UseState.Expired.state) })
        val expired = (1..adapter.data.size).map { MineTestKit.row(driver, list, it) }
        adapter.setNewData(listOf(usable))
        val again = MineTestKit.row(driver, list, 1)
        assertTrue(expired.any { it === again })
        assertEquals(usable.coupon.couponName, again.findViewById<TextView>(R.id.tv_coupon_title).text.toString())
        assertEquals(title, again.findViewById<TextView>(R.id.tv_coupon_title).currentTextColor)
        assertEquals(background, again.findViewById<View>(R.id.ly_coupon).background.javaClass)
    }

    @Test
    fun aCouponRowUsedAgainForAnExpiredCouponShowsThatCouponsAmount() {
        val driver = MineTestKit.startLoggedIn()
        val order = MineTestKit.buyCourse(driver, "逻辑强化班")
        assertTrue(driver.waitFor { MineTestKit.text(order, R.id.tv_actually_paid_price) == "289" })
        MineTestKit.click(driver, order.findViewById(R.id.coupon_layout))
        assertTrue(awaitText(driver, "课程满减券"))
        val list = order.window.decorView.findViewById<RecyclerView>(R.id.rv_dialog_list)
        val adapter = list.adapter as OrderCouponAdapter
        val shown = (1..adapter.data.size).map { MineTestKit.row(driver, list, it) }
        // one of the rows is used again for an expired coupon of 8 off
        val expired = adapter.data[0].let { it.copy(useStatus = UseState.Expired.state, coupon = it.coupon.copy(couponName = "过期立减券", amountName = "8")) }
        adapter.setNewData(listOf(expired))
        val again = MineTestKit.row(driver, list, 1)
        assertTrue(shown.any { it === again })
        val badge = again.findViewById<TextView>(R.id.tv_coupon_discount).text.toString()
        assertTrue(badge, badge.startsWith(order.getString(R.string.com_rmb) + "8"))
    }

    @Test
    fun aPayModeListWithoutAlipayDoesNotSwitchTheOrderToAlipay() {
        val driver = MineTestKit.startLoggedIn()
        val order = MineTestKit.buyCourse(driver, "逻辑强化班")
        val submit = order.findViewById<View>(R.id.tv_order_submit)
        assertTrue(driver.waitFor { submit.isEnabled })
        MineTestKit.click(driver, order.findViewById(R.id.ly_wechat))
        driver.settle()
        assertEquals(2, order.presenter!!.payMode)
        // a recomputed order that offers huabei only: Alipay, not offered, is not picked (a recompute with
        // it would bring the same list back, again and again)
        val gson = com.google.gson.Gson()
        val info = gson.toJsonTree(order.presenter!!.orderInfo).asJsonObject
        info.add("payModeList", gson.toJsonTree(listOf(4)))
        order.provideOrderInfo(gson.fromJson(info, OrderInfo::class.java), true)
        assertNotEquals(1, order.presenter!!.payMode)
        assertFalse(order.findViewById<CompoundButton>(R.id.cb_alipay).isChecked)
    }

    @Test
    fun aRefundIsAppliedForOnceWhileItsRequestRuns() {
        val driver = MineTestKit.startLoggedIn()
        val detail = MineTestKit.placeAndOpen(driver, MineTestKit.buyCourse(driver, "逻辑强化班"))
        var sent = 0
        val answer = CompletableDeferred<Boolean>()
        // the refund form of the order's line, whose request has not come back yet
        RefundApplyDialog(detail).apply {
            setRefundInfo(OrderRefund(orderCode = detail.presenter!!.orderCode, skuName = "逻辑强化班"))
            doSubmit = { sent++; answer.await() }
        }.show()
        driver.pump()
        val root = detail.window.decorView
        MineTestKit.click(driver, root.findViewById(R.id.rl_refund_mode_choose))
        MineTestKit.click(driver, root.findViewById(R.id.id_refund_mode_1))
        MineTestKit.click(driver, root.findViewById(R.id.rl_refund_cause_choose))
        MineTestKit.click(driver, root.findViewById(R.id.id_refund_cause_1))
        val apply = root.findViewById<View>(R.id.tv_apply_refund)
        assertTrue(apply.isEnabled)
        MineTestKit.click(driver, apply)
        MineTestKit.click(driver, apply)
        assertEquals(1, sent)
        // a failed request lets the user apply again
        answer.complete(false)
        driver.pump()
        assertTrue(apply.isEnabled)
    }
}
