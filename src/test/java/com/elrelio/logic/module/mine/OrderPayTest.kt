/*
 * Buying: the order confirmation of a paid course sku with Alipay (the stand-in never pays, so the
 * order stays unpaid), the pay-result screen that keeps waiting for an unpaid order, the order list and
 * detail showing it as unpaid, and the paid membership page: the agreement must be accepted, and after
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
import com.misalix.router.RouterRegex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrderPayTest {

    @Test
    fun orderPaidWithAlipayStaysUnpaidInTheListDetailAndPayResult() {
        val driver = MineTestKit.startLoggedIn()
        MineTestKit.open(driver, RouterRegex.ORDER, 5002)
        val order = await<OrderActivity>(driver)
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
        result.finish(); order.finish(); driver.pump()

        MineTestKit.open(driver, RouterRegex.ORDER_LIST)
        val orders = await<MineOrderActivity>(driver)
        assertTrue(awaitText(driver, "待支付"))
        MineTestKit.click(driver, MineTestKit.row(driver, orders.findViewById<RecyclerView>(R.id.rv_mine_order), 0))
        val detail = await<MineOrderDetailActivity>(driver)
        assertTrue(driver.waitFor { MineTestKit.text(detail, R.id.tv_order_detail_no) == orderCode })
        assertTrue(awaitText(driver, "待支付"))
    }

    @Test
    fun membershipNeedsTheAgreementAndAnUnpaidAttemptLeavesANonMember() {
        val driver = MineTestKit.startLoggedIn()
        MineTestKit.open(driver, RouterRegex.PLUS_MEMBER)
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
        UserController.updateProfile()
        driver.settle()
        assertFalse(UserController.isPlusMember())
    }
}
