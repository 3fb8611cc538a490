/*
 * Loads the order list one page at a time and checks an order's progress before payment. mineOrder
 * requests the page at the current offset and passes it, along with that offset, to the view.
 * checkOrder hands off to payment only when the order is still at progress 0, and otherwise
 * reloads from the first page.
 */
package com.elrelio.logic.module.mine.constracts

import com.elneren.common.util.toast
import com.elrelio.logic.R
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

class MineOrderPresenter(view: MineOrderView) : BaseRCPresenter<MineOrderView>(view) {

    /**
     * Paging window read by mineOrder; nothing here advances offset, so the caller must move it
     * between pages.
     */
    var offset = 0
    var limit = 10

    fun mineOrder() {
        request({
            ApiClient.retrofit().mineOrder(offset, limit)
        }, {
            viewNotify {
                provideMineOrder(it.data, offset)
            }
        }, {
            viewNotify {
                provideMineOrderError()
            }
            it.toast()
        }, loading = false)
    }

    fun checkOrder(orderCode: String) {
        request({
            ApiClient.retrofit().orderProgress(orderCode)
        }, {
            // Only progress 0 leads to payment; 1 and 4 show the paid toast and 5 the closed
            // toast, and every non-zero value refreshes the list from offset 0.
            when (it.data.orderProgress.toInt()) {
                0 -> {
                    viewNotify {
                        goPay(orderCode)
                    }
                }
                1, 4 -> {
                    toast(R.string.order_payed_toast)
                    reloadMineOrder()
                }
                5 -> {
                    toast(R.string.order_close_toast)
                    reloadMineOrder()
                }
                else -> {
                    reloadMineOrder()
                }
            }
        }, {
            // A failed check also reloads, so the list never keeps showing a stale state.
            it.toast()
            reloadMineOrder()
        }, loading = true)
    }

    fun reloadMineOrder() {
        offset = 0
        mineOrder()
    }
}
