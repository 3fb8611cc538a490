/*
 * Runs the address screen's actions as API requests, toasting any failure and reporting success to
 * the view through viewNotify. Deletes and edits call loadAddress again, so the view gets a
 * refreshed list through provideAddress. selectAddress carries the chosen address between calls
 * and is copied into changeOrderAddress after an order's address change succeeds.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.logic.R
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.Address
import com.elrelio.service_lib.client.ApiClient
import com.elneren.common.util.toastShort

class AddManagerPresenter(view: AddManagerView) : BaseRCPresenter<AddManagerView>(view) {

    var addressId = 0
    var selectAddress: Address? = null
    var orderCode: String? = null
    var changeOrderAddress: Address? = null


    fun loadAddress() {
        request({
            ApiClient.retrofit().loadAddress(addressId)
        }, {
            viewNotify { provideAddress(it.data) }
        }, { it.toast() })
    }

    fun deleteAddress(id: Int) {
        request({
            ApiClient.retrofit().deleteAddress(id)
        }, {
            // Drops the selection if that address was deleted, so it cannot be copied into
            // changeOrderAddress later.
            if (id == selectAddress?.id) selectAddress = null
            loadAddress()
            viewNotify { toastShort(R.string.com_delete_success) }
        }, { it.toast() })
    }

    fun updateAddress(address: Address) {
        request({
            ApiClient.retrofit().addOrUpdateAddress(address)
        }, {
            if (address.selected) selectAddress = address
            loadAddress()
            viewNotify { toastShort(R.string.com_edit_success) }
        }, { it.toast() })
    }

    fun changeOrderAddress(addressId: Int, editAll: Boolean) {
        request({
            // A null orderCode is sent as an empty string.
            ApiClient.retrofit().changeOrderAddress(orderCode ?: "", addressId, editAll)
        }, {
            changeOrderAddress = selectAddress
            viewNotify { changeOrderAddressSuccess() }
        }, { it.toast() })
    }
}
