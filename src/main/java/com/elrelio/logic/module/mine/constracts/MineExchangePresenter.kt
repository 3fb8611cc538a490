/*
 * Runs the redeem-code screen. exchange() submits the current code and addressId. On status 0 it
 * shows a toast, passes the result to the view and reloads the record list. On status 1 it asks
 * the view for a delivery address. Failures go to exchangeErr.
 */
package com.elrelio.logic.module.mine.constracts

import com.elneren.common.util.toast
import com.elrelio.logic.R
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.ExchangeResp
import com.elrelio.service_lib.client.ApiClient

class MineExchangePresenter(view: MineExchangeView) : BaseRCPresenter<MineExchangeView>(view) {
    var addressId = 0
    /**
     * Records are fetched ten at a time starting at offset; callers set it, and nothing here
     * advances it.
     */
    var offset = 0
    private val limit = 10
    var code = ""

    fun exchangeRecord() {
        request({ ApiClient.retrofit().exchangeRecord(offset, limit) }, { t ->
            viewNotify { provideExchangeRecord(t.data) }
        })
    }

    fun exchange() {
        // An empty code sends no request at all.
        if (code.isEmpty()) return
        request({ ApiClient.retrofit().exchangeCodeExchange(ExchangeResp(code, addressId)) }, {
            // Statuses other than 0 and 1 produce no toast and no view callback.
            when (it.data.resultStatus) {
                //兑换成功
                0 -> {
                    toast(R.string.mine_exchange_success)
                    viewNotify {
                        provideExchangeResult(it.data)
                        // The qualifier is needed because the view is the receiver inside
                        // viewNotify.
                        this@MineExchangePresenter.exchangeRecord()
                    }
                }
                //需要收货人信息
                1 -> {
                    viewNotify {
                        needExchangeAddr(code)
                    }
                }
            }
        }, {
            viewNotify {
                exchangeErr(it.message)
            }
        })
    }
}
