/*
 * Receives a page of coin records, null when a request fails, and rule and balance data for the
 * first page.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.logic.sys.base.BaseMVPView
import com.elrelio.service_lib.api.bean.CoinList

interface CoinInfoView : BaseMVPView {
    fun coinInfo(coinList: CoinList?)
    fun coinRule(rule: String?, intro: String?, dsbNum: Int?, coinNumExpire30Day: Int?)
}
