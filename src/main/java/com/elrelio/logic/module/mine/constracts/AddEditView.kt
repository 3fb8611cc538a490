/*
 * Callbacks for the address add/edit screen: paired alerts for name, phone and detail, a location
 * alert, and success signals for saving, deleting and changing an order's address.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.Address

interface AddEditView : MVPView {
    fun alertName()
    fun alertNameWrong()
    fun alertPhone()
    fun alertPhoneWrong()
    fun alertDetail()
    fun alertDetailWrong()
    fun alertLocation()
    fun addAddrSuccess(address: Address)
    fun deleteSuccess()
    fun changeOrderAddressSuccess()
}
