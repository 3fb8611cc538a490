/*
 * Loads a topic's chapter tree by knowSpecialId, passes it to the view and sets the AI-review area
 * from its analysis flags. While the analysis reports loading, it fetches again every 10 seconds.
 * specialDetailPollToken tags each fetch chain: a newer specialDetail() call or onDestroy makes
 * older responses and timers stop. It also places orders for chapters and asks the server to redo
 * the analysis, which starts a new chain.
 */
package com.elrelio.logic.module.question_v2.constracts

import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.PlaceOrderReq
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.api.bean.SpecialTreeBean
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 专项章节详情页
 */
class DetailsKnowledgePresenter(view: DetailsKnowledgeView) :
    BaseRCPresenter<DetailsKnowledgeView>(view) {

    /**
     * Sent in every request here; it stays 0 until a caller sets it.
     */
    var knowSpecialId: Long = 0

    /**
     * Last loaded tree; refreshAnalysisAi reads it to skip duplicate refreshes and to restore the
     * old analysis text on error.
     */
    var specialDetail: SpecialTreeBean? = null
    private var specialDetailPollJob: Job? = null
    /**
     * Chain generation; only a response or timer carrying the current value may touch state or the
     * view.
     */
    private var specialDetailPollToken = 0

    companion object {
        private const val SPECIAL_DETAIL_POLL_INTERVAL_MS = 10_000L
    }

    /**
     * 获取目录
     */
    fun specialDetail() {
        specialDetailPollJob?.cancel()
        specialDetailPollJob = null
        // The first call runs with token 1, the only one that shows the loading dialog; later
        // calls use 2, 3 and so on, so results from earlier chains are dropped.
        querySpecialDetail(++specialDetailPollToken)
    }

    private fun querySpecialDetail(token: Int) {
        request(
            {  ApiClient.retrofit().specialDetail(knowSpecialId)  },
            {
                // Drops responses from a chain replaced by specialDetail() or ended by onDestroy.
                if (token != specialDetailPollToken) return@request
                specialDetail = it.data
                viewNotify {
                    specialDetail(it.data)

                    // Hidden when no refresh applies; otherwise it shows either a refresh button
                    // with icon and previous analysis, or a loading label.
                    if(it.data.analysisStatusNotRefresh){
                        changeRefreshView(false, analysisAi = it.data.analysisAi)
                    }else{
                        changeRefreshView(
                            true,
                            if (it.data.analysisStatusNeedRefresh) "获取最新评测" else "加载中···",
                            if (it.data.analysisStatusNeedRefresh) R.drawable.ic_knowledge_ai_refresh else null,
                            if (it.data.analysisStatusNeedRefresh) it.data.analysisAi else "正在生成AI点评,请稍候..."
                        )
                    }
                }
                // Polls again with the same token while loading; any other status stops the timer.
                if (it.data.analysisStatusLoading) {
                    scheduleSpecialDetailPolling(token)
                } else {
                    specialDetailPollJob?.cancel()
                    specialDetailPollJob = null
                }
            },
            loading = token == 1
        )
    }

    /**
     * 支付订单
     *
     * @param item  列表中的数据
     */
    fun payOrder(item: Section) {
        request({
            ApiClient.retrofit().placeOrder(PlaceOrderReq(0, item.skuId.toString(),1))
        }, {
            // Only orderProgressInt 4 posts the event and tells the view.
            if (it.data.getOrderProgressInt() == 4) {
                postEvent(BusEvent(68, null))
                viewNotify { paySuccess(item) }
            }
        }, loading = true)
    }

    /**
     * 刷新AI评测-获取最新评测
     */
    fun refreshAnalysisAi() {
        // Ignored while a review is already loading, so a second refresh cannot start.
        specialDetail?.takeIf { it.analysisStatusLoading }?.let { return }
        val detailBeforeRefresh = specialDetail
        val statusBeforeRefresh = detailBeforeRefresh?.analysisStatus
        specialDetail?.let { it.analysisStatus = 2 }
        viewNotify { changeRefreshView(true,"加载中···",null,"正在生成AI点评,请稍候...")  }
        // isShowLoading is false: the loading state above already gives feedback.
        request({
            ApiClient.retrofit().refreshAnalysisAi(knowSpecialId)
        }, {
            // Success starts a new chain, which keeps polling until loading ends.
            specialDetail()
        }, error = {
            detailBeforeRefresh?.analysisStatus = statusBeforeRefresh
            viewNotify { changeRefreshView(true,"获取最新评测",R.drawable.ic_knowledge_ai_refresh,specialDetail?.analysisAi) }
            it.toast()
        }, loading = false)
    }

    override fun onDestroy() {
        // Raises the token so responses still in flight fail the check and never reach the view.
        specialDetailPollToken++
        specialDetailPollJob?.cancel()
        specialDetailPollJob = null
        super.onDestroy()
    }

    private fun scheduleSpecialDetailPolling(token: Int) {
        specialDetailPollJob?.cancel()
        specialDetailPollJob = launch(Dispatchers.IO) {
            delay(SPECIAL_DETAIL_POLL_INTERVAL_MS)
            // The token is checked again after the delay because specialDetail() may have started
            // a newer chain.
            if (!isActive || token != specialDetailPollToken) return@launch
            specialDetailPollJob = null
            querySpecialDetail(token)
        }
    }

}
