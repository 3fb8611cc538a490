/*
 * Coupons (usable / used / expired tabs, from the mine tab's row; a row used again for a usable coupon offers its
 * use, and one for a coupon not valid yet looks the same whatever it showed before) and the mall (the mine tab's banner):
 * categories and goods, a goods detail (its buyers counted as in the list), its sku sheet and the order
 * confirmation of a physical good, which asks for a delivery address that the placed order keeps (its 发货详情
 * lists the goods and that address before shipping).
 */
package com.elrelio.logic.module.mine

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.MineTestKit.await
import com.elrelio.logic.module.mine.MineTestKit.awaitText
import com.elrelio.logic.module.mine.adapter.MineCouponAdapter
import com.elrelio.logic.module.mine.constracts.UseState
import com.elrelio.logic.module.mine.ui.DeliverGoodsActivity
import com.elrelio.logic.module.mine.ui.MbaMallActivity
import com.elrelio.logic.module.mine.ui.MbaMallDetailsActivity
import com.elrelio.logic.module.mine.ui.MineCouponActivity
import com.elrelio.logic.module.mine.ui.OrderActivity
import com.misalix.router.RouterRegex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class ShopTest {

    @Test
    fun couponTabsListTheUsersCoupons() {
        val driver = MineTestKit.startLoggedIn()
        MineTestKit.mineRow(driver, R.id.tv_mine_coupon)
        val coupons = await<MineCouponActivity>(driver)
        assertTrue(awaitText(driver, "新人立减券"))
        assertTrue(awaitText(driver, "课程满减券"))
        MineTestKit.shot(driver, "coupons")

        assertTrue(MineTestKit.clickText(driver, "已失效"))
        assertTrue(driver.waitFor { coupons.findViewById<ViewPager>(R.id.viewPager).currentItem == 2 })
        assertTrue(awaitText(driver, "过期立减券"))
        // a spent coupon's button says why it can't be used
        assertTrue(driver.waitFor { driver.shownViews().any { it.id == R.id.tv_coupon_use && (it as TextView).text.toString() == "已过期" } })
    }

    /** The usable tab's coupon list, once it shows the user's coupons. */
    private fun usableCoupons(driver: com.elrelio.logic.AppDriver): RecyclerView {
        MineTestKit.mineRow(driver, R.id.tv_mine_coupon)
        await<MineCouponActivity>(driver)
        assertTrue(awaitText(driver, "新人立减券"))
        return driver.shownViews().filterIsInstance<RecyclerView>()
            .first { list -> (list.adapter as? MineCouponAdapter)?.data?.any { it.coupon.couponName == "新人立减券" } == true }
    }

    @Test
    fun aCouponRowThatShowedAnExpiredCouponOffersUseForAUsableOne() {
        val driver = MineTestKit.startLoggedIn()
        val list = usableCoupons(driver)
        val adapter = list.adapter as MineCouponAdapter
        // a usable coupon that leads somewhere, so its use button shows
        val usable = adapter.data[0].let { it.copy(coupon = it.coupon.copy(relaUrl = RouterRegex.MY_COURSE.url())) }
        // the rows show expired coupons, then one of them is used again for the usable coupon
        adapter.setNewData(adapter.data.map { it.copy(useStatus = UseState.Expired.state) })
        val expired = adapter.data.indices.map { MineTestKit.row(driver, list, it) }
        adapter.setNewData(listOf(usable))
        val again = MineTestKit.row(driver, list, 0)
        assertTrue(expired.any { it === again })
        val use = again.findViewById<TextView>(R.id.tv_coupon_use)
        assertTrue(use.isShown)
        assertEquals(list.context.getString(R.string.com_use_now), use.text.toString())
    }

    @Test
    fun aCouponNotValidYetLooksTheSameInARowThatShowedAUsableOrAnExpiredCoupon() {
        val driver = MineTestKit.startLoggedIn()
        val list = usableCoupons(driver)
        val adapter = list.adapter as MineCouponAdapter
        val coupons = adapter.data.toList()
        // the rows show the coupons as [before], then they are used again for the same coupons not valid yet
        fun notValidYetAfter(before: UseState): Int {
            adapter.setNewData(coupons.map { it.copy(useStatus = before.state) })
            val shown = coupons.indices.map { MineTestKit.row(driver, list, it) }
            adapter.setNewData(coupons.map { it.copy(useStatus = UseState.NotReady.state) })
            val again = MineTestKit.row(driver, list, 0)
            assertTrue(shown.any { it === again })
            return again.findViewById<TextView>(R.id.tv_coupon_discount).currentTextColor
        }
        assertEquals(notValidYetAfter(UseState.Useful), notValidYetAfter(UseState.Expired))
    }

    @Test
    fun mallGoodsDetailAndItsOrderKeepTheAddressItAsksForAndShipsThere() {
        val driver = MineTestKit.startLoggedIn()
        MineTestKit.mineRow(driver, R.id.iv_mall_banner)
        await<MbaMallActivity>(driver)
        assertTrue(awaitText(driver, "文具"))
        assertTrue(awaitText(driver, "管理类联考真题集"))
        assertTrue(awaitText(driver, "120人已购买"))
        MineTestKit.shot(driver, "mall")
        assertTrue(MineTestKit.clickText(driver, "管理类联考真题集"))

        val detail = await<MbaMallDetailsActivity>(driver)
        assertTrue(driver.waitFor { MineTestKit.text(detail, R.id.tv_goods_title) == "管理类联考真题集" })
        // the goods page counts the buyers its list row counts
        assertTrue(awaitText(driver, "120人已购买"))
        MineTestKit.shot(driver, "mall_detail")
        val buy = detail.findViewById<View>(R.id.btn_buy)
        assertTrue(driver.waitFor { buy.isEnabled })
        MineTestKit.click(driver, buy)
        val sheetBuy = detail.findViewById<TextView>(R.id.tv_buy)
        assertTrue(driver.waitFor { sheetBuy != null && sheetBuy.isShown })
        MineTestKit.click(driver, sheetBuy)

        val order = await<OrderActivity>(driver)
        assertEquals("8001", order.intent.getStringExtra("sku_id"))
        assertTrue(driver.waitFor { order.findViewById<View>(R.id.tv_order_submit).isEnabled })
        assertTrue(driver.waitFor { MineTestKit.text(order, R.id.tv_address) == order.getString(R.string.not_filled_address) })
        // physical goods: the address row shows, no email is asked for
        assertTrue(order.findViewById<View>(R.id.layout_location).isShown)
        assertFalse(order.findViewById<View>(R.id.ly_order_email).isShown)
        MineTestKit.shot(driver, "mall_order")
        // not without an address; the user adds one on the way, and the order keeps it
        MineTestKit.click(driver, order.findViewById(R.id.tv_order_submit))
        assertTrue(driver.waitFor { MineTestKit.lastToast() == "请选择收货地址" })
        MineTestKit.click(driver, order.findViewById(R.id.layout_location))
        MineTestKit.fillAddress(driver, await(driver), "王五", "13900003333", "文三路100号1单元")
        assertTrue(driver.waitFor { driver.top === order && MineTestKit.text(order, R.id.tv_address).contains("文三路100号1单元") })
        val placed = MineTestKit.placeAndOpen(driver, order)
        assertTrue(driver.waitFor { MineTestKit.text(placed, R.id.tv_user_name) == "王五" && placed.findViewById<View>(R.id.layout_location).isShown })
        assertTrue(MineTestKit.text(placed, R.id.tv_address).contains("文三路100号1单元"))
        MineTestKit.shot(driver, "mall_order_detail")
        // its 发货详情: the goods and the address, not yet shipped
        MineTestKit.click(driver, placed.findViewById<com.elrelio.common.ui.titlebar.SimpleTitleBar>(R.id.bar_title).rightTextView)
        val deliver = await<DeliverGoodsActivity>(driver)
        assertTrue(driver.waitFor { MineTestKit.text(deliver, R.id.tv_username) == "王五" })
        assertTrue(MineTestKit.text(deliver, R.id.tv_address).contains("文三路100号1单元"))
        assertTrue(awaitText(driver, "管理类联考真题集"))
        MineTestKit.shot(driver, "mall_order_deliver")
    }
}
