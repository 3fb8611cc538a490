/*
 * Loads the shipments of an order, lets the view pick one and pushes that shipment's address,
 * goods and tracking details to the view. fetchDeliverGoodsDetail replaces the cached list and
 * sends one label per shipment, then tells the view to select the first. fetchDetailById records
 * the chosen erpId, which changeUnfold and copyText then use to find the same shipment.
 */
package com.elrelio.logic.module.mine.constracts

import com.elneren.common.util.ClipboardUtils
import com.elneren.common.util.getString
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.DeliverGoodsBean
import com.elrelio.service_lib.client.ApiClient

class DeliverGoodsPresenter(view: DeliverGoodsView) : BaseRCPresenter<DeliverGoodsView>(view) {

    // 接口返回，再进行处理
    private var deliverGoodsList = mutableListOf<DeliverGoodsBean>()
    /**
     * Stays -1 until fetchDetailById runs, so before that lookups find nothing and changeUnfold
     * and copyText do nothing.
     */
    private var curErpId = -1

    private fun fetchItemById(): DeliverGoodsBean? {
        // Returns null when the list is empty or no shipment has the current erpId.
        return deliverGoodsList.firstOrNull { it.erpId == curErpId }
    }

    fun changeUnfold() {
        fetchItemById()?.apply {
            isExpand = !isExpand
            if (isExpand) {
                // Expanded shows every item; the flag is true only with more than two items.
                viewNotify { provideGoodsList(goodsList.size > 2, goodsList, isExpand) }
            }
            if (!isExpand) {
                viewNotify { provideGoodsList(goodsList.size > 2, goodsList.subList(0, 2), isExpand) }
            }
        }
    }

    fun fetchDeliverGoodsDetail(orderCode: String) {
        request({ ApiClient.retrofit().getExpressList(orderCode) }, {
            if (it.data.isNullOrEmpty()) {
                deliverGoodsList.clear()
                curErpId = -1
                viewNotify { provideEmptyDetail() }
            } else {
                // Clearing first makes a repeated fetch replace the old shipments instead of
                // appending to them.
                deliverGoodsList.clear()
                it.data!!.forEach { e ->
                    deliverGoodsList.add(e)
                }
                fetchDeliverGoodsLabel()
            }
        })
    }

    fun fetchDetailById(erpId: Int) {
        curErpId = erpId
        // 去找需要展示什么东西
        fetchItemById()?.apply {
            isExpand = false
            viewNotify {
                provideAddress(addressDetailShow, addressMobile, addressName)
                // Collapsed by default: with five goods the flag is true and the first two are
                // shown; with two goods the flag is false and both are shown.
                provideGoodsList(goodsList.size > 2, if (goodsList.size > 2) goodsList.subList(0, 2) else goodsList, isExpand)
                provideLogistics(expressLogo, "$logisticsName $logisticsNo", expressList)
            }
        }
    }

    private fun fetchDeliverGoodsLabel() {
        val labels = mutableListOf<Pair<Int, String>>()
        deliverGoodsList.forEach {
            // Each label pairs a shipment's erpId with its delivery time formatted into the string
            // resource.
            labels.add(Pair(it.erpId, String.format(getString(R.string.deliver_goods_label), it.deliveryTimeShow)))
        }
        viewNotify {
            provideDeliverGoodsLabel(labels)
            // The first label's erpId is the one selected, so an empty list selects nothing.
            if (labels.isNotEmpty())  changeSelected(labels.first().first)
        }
    }

    fun copyText() {
        fetchItemById()?.apply {
            ClipboardUtils.copyText(logisticsNo)
            toastShort(R.string.com_copy_success)
        }
    }
}
