/*
 * Callbacks the presenter invokes after loading addresses or changing an order's address.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.Address

interface AddManagerView : MVPView {

    fun provideAddress(address: List<Address>)

    fun changeOrderAddressSuccess()
}
