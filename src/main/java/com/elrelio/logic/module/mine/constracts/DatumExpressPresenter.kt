/*
 * Fetches DatumExpressBean groups, flattens them off the main thread into one type-tagged adapter
 * list and hands it to the view. Also fetches a key with getCrmWechatKey and passes it to
 * ClueUtils.jumpConsultMiniProgram, whose callback builds a clue and exchanges it for a URL.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.logic.sys.ClueUtils
import com.elrelio.logic.sys.CrmClue
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.DatumExpressAdapterBean
import com.elrelio.service_lib.api.bean.DatumExpressBean
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DatumExpressPresenter(view: DatumExpressView) : BaseRCPresenter<DatumExpressView>(view) {

    fun datumExpress() {
        request(
            { ApiClient.retrofit().datumExpress() },
            {
                dataToAdapter(it.data)
            }, {
                it.toast()
            }
        )
    }

    private fun dataToAdapter(datumExpressBean: List<DatumExpressBean>) {
        // Flattening runs on Dispatchers.IO, and the result reaches the view only through
        // viewNotifyMain.
        launch(Dispatchers.IO) {
            var datumExpressAdapterBeans = mutableListOf<DatumExpressAdapterBean>()
            // Each group becomes a type 0 entry followed by its children as type 1, so two groups
            // with 2 and 0 children give 0, 1, 1, 0.
            datumExpressBean.forEach { bean ->
                datumExpressAdapterBeans.add(DatumExpressAdapterBean(DatumExpressAdapterBean.ITEM_TYPE_USER_INFO, bean))
                // A null child list adds only the header entry.
                bean.list?.forEach { list ->
                    datumExpressAdapterBeans.add(DatumExpressAdapterBean(DatumExpressAdapterBean.ITEM_TYPE_EXPRESS, list))
                }
            }
            viewNotifyMain { adapterData(datumExpressAdapterBeans) }
        }
    }

    /**
     * 获取物流服务key，用于线索
     */
    fun fetchServiceCrmKey() {
        request(
            { ApiClient.retrofit().getCrmWechatKey(992) },
            { data ->
                ClueUtils.jumpConsultMiniProgram(data.data, "", "logistics_service",) { crmKey, block ->
                    val clueBean = CrmClue.LOGISTICS_SERVICE.buildCrmClueBean(crmKey, 992, (0..1000).random())
                    // Success passes it.data to block and failure passes null, so the callback
                    // gets an answer either way.
                    request({ ApiClient.retrofit().exchangeCrmWechatUrl(clueBean) },
                        { block(it.data) },
                        { block(null) })
                }
            })
    }

}
