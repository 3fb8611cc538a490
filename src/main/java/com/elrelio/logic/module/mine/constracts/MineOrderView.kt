/*
 * Callbacks for the order list: a loaded page with its offset, a load failure, and a request to
 * pay an order.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.MineOrderResp

interface MineOrderView : MVPView {

    fun provideMineOrder(data: MineOrderResp, offset: Int)

    fun provideMineOrderError()

    fun goPay(orderCode: String)

}
