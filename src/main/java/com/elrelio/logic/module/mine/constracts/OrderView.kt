/*
 * Callbacks an order screen implements for pre-order failure, payment outcomes, order info,
 * installment options, address and email validation.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.Address
import com.elrelio.service_lib.api.bean.FenQi
import com.elrelio.service_lib.api.bean.OrderInfo

interface OrderView : MVPView {

    fun onPreOrderErr()

    fun paySuccess()

    fun noPaySuccess()

    fun payError(err: String)

    fun onFinish()

    fun provideOrderInfo(data: OrderInfo, isUpdate: Boolean)

    fun provideFenqi(data: List<FenQi>)

    fun invalidEmail()

    fun refreshFenQi(fenqi: FenQi)
    fun provideOrderAddress(data:Address?)


}
