/*
 * View callback that receives the list of goods available for exchange.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.DSBMall

interface ExchangeGoodsView: MVPView {

    fun dsbExchangeList(goods: List<DSBMall>)

}
