/*
 * The address book (add with the region picker, edit, make default, delete; kept on the server), an address
 * picked in it from a mall order page (shown there and kept by the placed order),
 * redeem codes (an unknown code is refused, a virtual one is redeemed at once, a physical one asks for
 * an address first, whose phone shows masked) and what follows a physical redemption: the mailing record under "查快递", moving
 * it to another address, and its tracking page (the tracking server's answer); the redeemed goods as an order
 * whose delivery page shows the parcel's tracking and whose detail reads as an order, with its own time.
 */
package com.elrelio.logic.module.mine

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.common.ui.ClearAbleEditText
import com.elrelio.apistub.MineRoutes
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.MineTestKit.await
import com.elrelio.logic.module.mine.MineTestKit.awaitText
import com.elrelio.logic.module.mine.ui.AddEditActivity
import com.elrelio.logic.module.mine.ui.AddManagerActivity
import com.elrelio.logic.module.mine.ui.ChangeOrderAddressActivity
import com.elrelio.logic.module.mine.ui.DatumExpressActivity
import com.elrelio.logic.module.mine.adapter.MineExchangeRecordAdapter
import com.elrelio.logic.module.mine.ui.MineExchangeActivity
import com.elrelio.logic.module.mine.ui.MineExchangeAddrActivity
import com.elrelio.logic.module.mine.ui.QueryLogisticsActivity
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.module.mine.ui.UserCenterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import com.elrelio.logic.module.mine.ui.DeliverGoodsActivity
import com.elrelio.logic.module.mine.ui.MineOrderActivity
import com.elrelio.logic.module.mine.ui.MineOrderDetailActivity

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class AddressRedeemTest {

    private fun names(list: RecyclerView): List<String> =
        (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<android.widget.TextView>(R.id.tv_mine_add_name)?.text?.toString() }

    /** Mine tab → the user's avatar → 收货地址. */
    private fun openAddressBook(driver: com.elrelio.logic.AppDriver) {
        MineTestKit.mineRow(driver, R.id.iv_mine_avatar)
        MineTestKit.click(driver, await<UserCenterActivity>(driver).findViewById(R.id.ly_user_address))
    }

    /** On the redeem address page the user adds an address on the way and sends the gift there. */
    private fun sendToNewAddress(driver: com.elrelio.logic.AppDriver, addr: MineExchangeAddrActivity) {
        MineTestKit.click(driver, addr.findViewById(R.id.ly_mine_exchange_addr_section))
        MineTestKit.fillAddress(driver, await(driver), "王五", "13900003333", "文三路100号1单元")
        assertTrue(driver.waitFor { driver.top is MineExchangeAddrActivity && addr.findViewById<View>(R.id.tv_mine_exchange_submit).isEnabled })
        MineTestKit.click(driver, addr.findViewById(R.id.tv_mine_exchange_submit))
        assertTrue(driver.waitFor { driver.top is MineExchangeActivity })
    }

    /** The address book gets 张三 (the first, so the default) and 李四; returns its list. */
    private fun addTwoAddresses(driver: com.elrelio.logic.AppDriver): RecyclerView {
        openAddressBook(driver)
        val book = await<AddManagerActivity>(driver)
        val list = book.findViewById<RecyclerView>(R.id.rv_add)
        for ((name, phone) in listOf("张三" to "13900001111", "李四" to "13900002222")) {
            MineTestKit.click(driver, book.findViewById(R.id.tv_create_add))
            MineTestKit.fillAddress(driver, await(driver), name, phone, "文三路100号1单元")
            assertTrue(driver.waitFor { driver.top is AddManagerActivity && names(list).contains(name) })
        }
        return list
    }

    @Test
    fun addressBookAddsEditsSetsDefaultAndDeletes() {
        val driver = MineTestKit.startLoggedIn()
        val list = addTwoAddresses(driver)
        // the first address became the default; make the second one the default (long press → 设为默认)
        MineTestKit.longPress(driver, MineTestKit.row(driver, list, 1))
        assertTrue(MineTestKit.clickText(driver, "设为默认"))
        assertTrue(driver.waitFor { defaultName() == "李四" })

        // edit 张三's street
        MineTestKit.click(driver, MineTestKit.row(driver, list, names(list).indexOf("张三")))
        val edit = await<AddEditActivity>(driver)
        assertTrue(driver.waitFor { edit.findViewById<EditText>(R.id.et_name).text.toString() == "张三" })
        edit.findViewById<EditText>(R.id.et_detail).setText("学院路8号")
        MineTestKit.click(driver, edit.findViewById(R.id.tv_save))
        assertTrue(driver.waitFor { driver.top is AddManagerActivity && awaitText(driver, "学院路8号", 100) })

        // delete 张三 (long press → 删除)
        MineTestKit.longPress(driver, MineTestKit.row(driver, list, names(list).indexOf("张三")))
        assertTrue(MineTestKit.clickText(driver, "删除"))
        assertTrue(driver.waitFor { names(list) == listOf("李四") })
    }

    @Test
    fun anAddressPickedOnTheOrderPageIsShownAndKept() {
        val driver = MineTestKit.startLoggedIn()
        addTwoAddresses(driver)
        // a mall book's order page offers the default; the user picks the other one from its address row
        val order = MineTestKit.buyMallGoods(driver, "管理类联考真题集")
        assertTrue(driver.waitFor { MineTestKit.text(order, R.id.tv_user_name) == "张三" })
        MineTestKit.click(driver, order.findViewById(R.id.layout_location))
        val list = await<AddManagerActivity>(driver).findViewById<RecyclerView>(R.id.rv_add)
        assertTrue(driver.waitFor { names(list).contains("李四") })
        MineTestKit.click(driver, MineTestKit.row(driver, list, names(list).indexOf("李四")))
        assertTrue(driver.waitFor { driver.top === order && MineTestKit.text(order, R.id.tv_user_name) == "李四" })
        MineTestKit.shot(driver, "order_picked_address")
        // the placed order keeps it
        val placed = MineTestKit.placeAndOpen(driver, order)
        assertTrue(driver.waitFor { MineTestKit.text(placed, R.id.tv_user_name) == "李四" })
        MineTestKit.shot(driver, "order_picked_address_placed")
    }

    private fun defaultName(): String? =
        MineRoutes.addressesOf(MineTestKit.userId()).firstOrNull { it.get("defaultAddress").asBoolean }?.get("name")?.asString

    @Test
    fun redeemCodesAndTheMailedGoodsCanBeTrackedAndRedirected() {
        val driver = MineTestKit.startLoggedIn()
        MineTestKit.mineRow(driver, R.id.tv_mine_exchange)
        val redeem = await<MineExchangeActivity>(driver)
        val code = redeem.findViewById<ClearAbleEditText>(R.id.ed_exchange_code)
        fun exchange(c: String) {
            code.setText(c)
            MineTestKit.click(driver, redeem.findViewById(R.id.tv_exchange_conform))
        }
        exchange("NOPE2026")
        assertTrue(driver.waitFor { MineTestKit.text(redeem, R.id.tv_exchange_notice) == "兑换码不存在或已失效" })
        exchange("MBA2026")
        assertTrue(driver.waitFor { MineTestKit.lastToast() == "兑换成功" })
        assertTrue(awaitText(driver, "逻辑强化班 7 天体验"))

        // a physical gift needs an address: the user adds one on the way
        exchange("BOOK2026")
        val addr = await<MineExchangeAddrActivity>(driver)
        sendToNewAddress(driver, addr)
        assertTrue(awaitText(driver, "管理类联考真题集（实物）"))

        // a second address, then the mailing record moves to it
        openAddressBook(driver)
        MineTestKit.click(driver, await<AddManagerActivity>(driver).findViewById(R.id.tv_create_add))
        MineTestKit.fillAddress(driver, await(driver), "赵六", "13900004444", "天目山路50号")
        assertTrue(driver.waitFor { driver.top is AddManagerActivity })
        MineTestKit.mineRow(driver, R.id.tv_mine_datum_express)
        val express = await<DatumExpressActivity>(driver)
        val records = express.findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(awaitText(driver, "管理类联考真题集（实物）"))
        assertTrue(awaitText(driver, "王五"))
        MineTestKit.click(driver, MineTestKit.row(driver, records, 0).findViewById(R.id.ll_root_user_info))
        val change = await<ChangeOrderAddressActivity>(driver)
        val choices = change.findViewById<RecyclerView>(R.id.rv_add)
        assertTrue(driver.waitFor { (choices.adapter?.itemCount ?: 0) == 2 })
        val zhao = (0 until 2).first { textsOf(MineTestKit.row(driver, choices, it)).any { t -> t.contains("赵六") } }
        MineTestKit.click(driver, MineTestKit.row(driver, choices, zhao))
        MineTestKit.click(driver, change.findViewById(R.id.tv_commit_modify))
        MineTestKit.shot(driver, "change_address_confirm")
        assertTrue(MineTestKit.clickText(driver, "确定"))
        assertTrue(driver.waitFor { driver.top is DatumExpressActivity })
        assertTrue(awaitText(driver, "赵六"))
        val zhaoId = MineRoutes.addressesOf(MineTestKit.userId()).first { it.get("name").asString == "赵六" }.get("id").asInt
        assertEquals(zhaoId, MineRoutes.shipmentsOf(MineTestKit.userId()).single().get("addressId").asInt)

        MineTestKit.click(driver, MineTestKit.row(driver, records, 1).findViewById(R.id.tv_logistics))
        val tracking = await<QueryLogisticsActivity>(driver)
        assertTrue(MineTestKit.text(tracking, R.id.tv_express_company).endsWith("顺丰速运"))
        // the tracking server (the stand-in) answers for the parcel it holds: sent towards the new address
        assertTrue(awaitText(driver, "快件已发出，发往杭州市"))
        assertTrue(awaitText(driver, "赵六"))
        MineTestKit.shot(driver, "query_logistics")
    }

    @Test
    fun anAddressAddedOnTheRedeemPageShowsItsPhoneMasked() {
        val driver = MineTestKit.startLoggedIn()
        MineTestKit.mineRow(driver, R.id.tv_mine_exchange)
        val redeem = await<MineExchangeActivity>(driver)
        redeem.findViewById<ClearAbleEditText>(R.id.ed_exchange_code).setText("BOOK2026")
        MineTestKit.click(driver, redeem.findViewById(R.id.tv_exchange_conform))
        val addr = await<MineExchangeAddrActivity>(driver)
        MineTestKit.click(driver, addr.findViewById(R.id.ly_mine_exchange_addr_section))
        MineTestKit.fillAddress(driver, await(driver), "王五", "13900003333", "文三路100号1单元")
        assertTrue(driver.waitFor { driver.top is MineExchangeAddrActivity && addr.findViewById<View>(R.id.tv_mine_exchange_submit).isEnabled })
        assertEquals("139****3333", MineTestKit.text(addr, R.id.tv_addr_phone))
    }

    @Test
    fun deliveryPageShowsTheTrackingOfTheRedeemedGoods() {
        val driver = MineTestKit.startLoggedIn()
        MineTestKit.mineRow(driver, R.id.tv_mine_exchange)
        val redeem = await<MineExchangeActivity>(driver)
        redeem.findViewById<ClearAbleEditText>(R.id.ed_exchange_code).setText("BOOK2026")
        MineTestKit.click(driver, redeem.findViewById(R.id.tv_exchange_conform))
        val addr = await<MineExchangeAddrActivity>(driver)
        sendToNewAddress(driver, addr)
        // the redeemed goods are an order with a delivery
        MineTestKit.mineRow(driver, R.id.tv_mine_order)
        val orders = await<MineOrderActivity>(driver)
        assertTrue(awaitText(driver, "管理类联考真题集（实物）"))
        val row = MineTestKit.row(driver, orders.findViewById(R.id.rv_mine_order), 0)
        MineTestKit.shot(driver, "order_list")
        MineTestKit.click(driver, row.findViewById(R.id.btn_deliver_goods))
        await<DeliverGoodsActivity>(driver)
        assertTrue(awaitText(driver, "顺丰速运"))
        assertTrue(awaitText(driver, "快件已发出，发往杭州市"))
        assertTrue(awaitText(driver, "王五"))
        MineTestKit.shot(driver, "deliver_goods")
        // its detail reads as an order, with the time it was redeemed
        driver.top!!.finish(); driver.pump()
        MineTestKit.click(driver, MineTestKit.row(driver, orders.findViewById(R.id.rv_mine_order), 0))
        val detail = await<MineOrderDetailActivity>(driver)
        val time = MineRoutes.shipmentsOf(MineTestKit.userId()).single().get("time").asString + ":00"
        assertTrue(driver.waitFor { MineTestKit.text(detail, R.id.tv_order_detail_time) == time })
        assertEquals(time, MineTestKit.text(detail, R.id.tv_order_detail_pay_time))
        assertTrue(driver.visibleTexts().none { t -> listOf("salePriceName", "payModeName", "protocolDoc", "consultDoc", "refundNotice").any { it in t } })
        MineTestKit.shot(driver, "redeemed_order_detail")
    }

    @Test
    fun theLastMailingRecordClosesItsCard() {
        val driver = MineTestKit.startLoggedIn()
        MineTestKit.mineRow(driver, R.id.tv_mine_exchange)
        val redeem = await<MineExchangeActivity>(driver)
        redeem.findViewById<ClearAbleEditText>(R.id.ed_exchange_code).setText("BOOK2026")
        MineTestKit.click(driver, redeem.findViewById(R.id.tv_exchange_conform))
        sendToNewAddress(driver, await(driver))
        MineTestKit.mineRow(driver, R.id.tv_mine_datum_express)
        val records = await<DatumExpressActivity>(driver).findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(awaitText(driver, "管理类联考真题集（实物）"))
        // the header and its one record: the record, last in the list, has no divider under it
        assertTrue(driver.waitFor { records.adapter?.itemCount == 2 })
        assertEquals(View.INVISIBLE, MineTestKit.row(driver, records, 1).findViewById<View>(R.id.view_logistics).visibility)
    }

    @Test
    fun anEleventhRedeemedCodeIsListedOnceTheRecordsAreScrolledDown() {
        val driver = MineTestKit.startLoggedIn()
        MineTestKit.mineRow(driver, R.id.tv_mine_exchange)
        val redeem = await<MineExchangeActivity>(driver)
        val list = redeem.findViewById<RecyclerView>(R.id.rv_exchange_record)
        fun codes(): List<String> = (list.adapter as MineExchangeRecordAdapter).data.map { it.exchangeCode }
        // the first code redeemed is the oldest record: after ten more it is the eleventh, past the first page of ten
        for (c in listOf("MBA2026") + (1..10).map { "WRITE%02d".format(it) }) {
            redeem.findViewById<ClearAbleEditText>(R.id.ed_exchange_code).setText(c)
            MineTestKit.click(driver, redeem.findViewById(R.id.tv_exchange_conform))
            assertTrue(driver.waitFor { codes().firstOrNull() == c })
        }
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        assertTrue(driver.waitFor { codes().size == 11 })
        assertEquals("MBA2026", codes().last())
    }

    private fun textsOf(v: View): List<String> = when (v) {
        is android.widget.TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { textsOf(v.getChildAt(it)) }
        else -> emptyList()
    }
}
