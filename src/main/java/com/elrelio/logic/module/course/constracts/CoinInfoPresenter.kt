/*
 * Fetches coin records page by page and pushes them to a CoinInfoView; coinDetail and
 * mbaCoinDetail call different endpoints but share one offset. A successful request passes the
 * list to the view, sends rule and balance data on the first page only, then advances offset. A
 * failed request sends a null list.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.http.HttpError
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.CoinDetails
import com.elrelio.service_lib.client.ApiClient

class CoinInfoPresenter(view: CoinInfoView) : BaseRCPresenter<CoinInfoView>(view) {

    // Paging offset; advanced by the size of each loaded page
    var offset: Int = 0

    fun coinDetail() {
        request({
            ApiClient.retrofit().coinDetail(offset)
        }, {rep: ComResp<CoinDetails> ->
            viewNotify {
                coinInfo(rep.data.list)
            }
            // Rule and balances go out only for the first page, because offset stays zero until
            // the line below runs.
            if(offset == 0)
                viewNotify {
                    coinRule(rep.data.rule, rep.data.intro, rep.data.coinNum, rep.data.coinNumExpire30Day)
                }
            // A null list adds zero, so the next call requests the same offset again.
            offset += (rep.data.list?.size ?: 0)
        }, { _: HttpError ->
            viewNotify {
                coinInfo(null)
            }
        }, loading = offset == 0)
    }

    fun mbaCoinDetail() {
        request({
            ApiClient.retrofit().mbaCoinDetail(offset)
        }, {rep: ComResp<CoinDetails> ->
            viewNotify {
                coinInfo(rep.data.list)
            }
            if(offset == 0)
                viewNotify {
                    coinRule(rep.data.rule, rep.data.intro, rep.data.dsbNum, rep.data.dsbNumExpire30Day)
                }
            offset += (rep.data.list?.size ?: 0)
        }, { _: HttpError ->
            viewNotify {
                coinInfo(null)
            }
        }, loading = offset == 0)
    }


}
