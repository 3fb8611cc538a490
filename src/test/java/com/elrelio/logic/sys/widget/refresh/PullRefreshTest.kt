/*
 * Pull to refresh: a refresh layout that declares no header of its own (my orders) gets
 * the app's header and can be pulled (its animation follows the finger); the pull reloads the
 * list from the server.
 */
package com.elrelio.logic.sys.widget.refresh

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.elneren.common.util.SPUtils
import com.elrelio.apistub.ApiStub
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.ui.MineOrderActivity
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.widget.SharedTestKit
import com.misalix.router.RouterRegex
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class PullRefreshTest {

    /** The user buys a course on another device: the server holds an order the list has not shown. */
    private fun placeOrderElsewhere(skuId: Int) {
        val c = URL("${ApiStub.baseUrl()}ecom/placeOrder?skuId=$skuId").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.setRequestProperty("token", SPUtils.getInstance().getString("token"))
        assertEquals(200, c.responseCode)
        c.disconnect()
    }

    @Test
    fun myOrdersRefreshByAPull() {
        val (driver, main) = SharedTestKit.start()
        SharedTestKit.login(driver, main)
        // my orders, as the mine tab's row opens it
        MbaRouter.routerWithUrl(RouterRegex.ORDER_LIST.url())
        assertTrue(driver.waitFor { driver.top is MineOrderActivity })
        val orders = driver.top as MineOrderActivity
        // the empty view shows before the first answer; the answer replaces the adapter's list
        val list = orders.findViewById<RecyclerView>(R.id.rv_mine_order)
        val firstRows = (list.adapter as BaseQuickAdapter<*, *>).data
        assertTrue(driver.waitFor { (list.adapter as BaseQuickAdapter<*, *>).data !== firstRows })
        assertTrue(driver.waitFor { orders.getString(R.string.mine_order_empty) in driver.visibleTexts(orders) })
        assertTrue(orders.findViewById<SmartRefreshLayout>(R.id.smart_refresh).getChildAt(0) is MBARefreshHerder)

        val refresh = orders.findViewById<SmartRefreshLayout>(R.id.smart_refresh)
        placeOrderElsewhere(5002)
        driver.settle(500)
        assertFalse(driver.visibleTexts(orders).any { "逻辑强化班" in it })
        // a short pull, the finger still down: the header's animation follows it
        val animation = (refresh.getChildAt(0) as ViewGroup).getChildAt(0) as LottieAnimationView
        SharedTestKit.pullDown(driver, list, 60, lift = false)
        assertTrue("animation at ${animation.progress}", animation.progress > 0f)
        SharedTestKit.pullDown(driver, list)

        assertTrue("header at ${refresh.getChildAt(0).translationY}, ${driver.describe()}",
            driver.waitFor { driver.visibleTexts(orders).any { "逻辑强化班" in it } })
    }
}
