/*
 * Callbacks for the exchange presenter: a redeem result, a record page, a failure message, or a
 * code needing an address.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.ExchangeRecord
import com.elrelio.service_lib.api.bean.ExchangeResult

interface MineExchangeView : MVPView {
    fun provideExchangeResult(data: ExchangeResult)
    fun provideExchangeRecord(record: ExchangeRecord)
    fun exchangeErr(message: String?)
    fun needExchangeAddr(code: String)

}
