/*
 * Presenter behind an add-or-edit address screen. setDefAddr must run first, since every other
 * method works on the address it sets and does nothing while that is null. save copies the form
 * values into that address, checks them in a fixed order and stops at the first failure by telling
 * the view which alert to show; if all pass, the address is posted to the server. On success the
 * id the server returns is written to the address and to addressId, display strings are built, and
 * the view is notified. deleteAddress removes the address by its id, and changeOrderAddress moves
 * an order to the last saved addressId.
 */
package com.elrelio.logic.module.mine.constracts

import android.text.TextUtils
import com.elneren.common.ext.formatMobile
import com.elneren.common.ext.isMobileSimple
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.http.HttpError
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.service_lib.api.bean.Address
import com.elrelio.service_lib.client.ApiClient

class AddEditPresenter(view: AddEditView) : BaseRCPresenter<AddEditView>(view) {

    var address: Address? = null
    /**
     * This becomes true only when setDefAddr gets a non-null address, and nothing here resets it.
     */
    var edit: Boolean = false
        private set

    /**
     * This stays 0 until a save succeeds, and changeOrderAddress sends whatever value it holds.
     */
    var addressId: Int = 0

    /**
     * A null argument starts a blank Address for adding a new entry.
     */
    fun setDefAddr(address: Address?) {
        if (address == null) {
            this.address = Address()
        } else {
            edit = true
            this.address = address
        }
    }

    var orderCode: String? = null

    fun save(name: String, phone: String, addrDetail: String) {
        // The fields are written before they are validated, so a rejected save still leaves the
        // typed values on the shared address.
        address?.apply {
            this.name = name
            this.mobile = phone
            this.addressDetail = addrDetail
            if (TextUtils.isEmpty(this.name)) {
                viewNotify { alertName() }
                return
            }
            if (TextUtils.isEmpty(this.name) || this.name.length > 20) {
                viewNotify { alertNameWrong() }
                return
            }
            if (TextUtils.isEmpty(this.mobile)) {
                viewNotify { alertPhone() }
                return
            }
            if (!this.mobile.isMobileSimple()) {
                viewNotify { alertPhoneWrong() }
                return
            }
            // A province, city or area id of 0 means that part was not chosen, and each case shows
            // the same location alert.
            if (this.provinceId == 0) {
                viewNotify { alertLocation() }
                return
            }
            if (this.cityId == 0) {
                viewNotify { alertLocation() }
                return
            }
            if (this.areaId == 0) {
                viewNotify { alertLocation() }
                return
            }
            if (TextUtils.isEmpty(this.addressDetail)) {
                viewNotify { alertDetail() }
                return
            }
            // The detail must be 5 to 50 characters long, so 4 characters shows alertDetailWrong.
            if (this.addressDetail.length < 5 || this.addressDetail.length > 50) {
                viewNotify { alertDetailWrong() }
                return
            }
            addOrUpdate()
        }
    }


    private fun addOrUpdate() {
        address?.let {

            request({
                ApiClient.retrofit().addOrUpdateAddress(it)
            }, { data ->
                it.id = data.data!!.toInt()
                addressId = data.data!!.toInt()
                it.mobileName = it.mobile.formatMobile()
                // This joins province, city, area and detail with single spaces, giving for
                // example "P C A Room 1".
                it.addressDetailName = "${it.provinceName} ${it.cityName} ${it.areaName} ${it.addressDetail}"
                printErrorLog("地址更新 step1:" + it)
                viewNotify { addAddrSuccess(it) }
            }, { httpError: HttpError ->
                httpError.toast()
                printErrorLog("地址更新 step1:" + httpError.code + " --- " + httpError.message)
            })
        }
    }

    fun deleteAddress() {
        address?.let {
            request({
                ApiClient.retrofit().deleteAddress(it.id)
            }, {
                viewNotify { deleteSuccess() }
            }, { httpError: HttpError ->
                httpError.toast()
            })
        }
    }

    fun changeOrderAddress() {
        request({
            // A null orderCode is sent as an empty string.
            ApiClient.retrofit().changeOrderAddress(orderCode
                    ?: "", addressId, false)
        }, {
            viewNotify { changeOrderAddressSuccess() }
        }, { httpError: HttpError ->
            httpError.toast()
        })
    }
}
