/*
 * Presenter for a correction task's question list: fetchTopicDetails loads the task by correctId,
 * caches it in info, derives the unanswered count and warn flag, and hands the data to the view.
 * Subscription to result notifications shows a dialog and arms isSubscribe, so the next onResume
 * re-queries the status once. submitQues needs info from an earlier fetch and refetches after
 * success. fetchWechatUrl chains a key request and a URL exchange.
 */
package com.elrelio.logic.module.correct.constacts

import com.elneren.common.util.toast
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.sys.ClueUtils
import com.elrelio.logic.sys.CrmClue
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.TopicInfo
import com.elrelio.service_lib.client.ApiClient

class TopicListPresenter(view: TopicListView) : BaseRCPresenter<TopicListView>(view) {

    /**
     * True after a fetch when pgStatus is 0 or 3.
     */
    var ifFinishShowWarnDialog = false

    var correctId: Long = 0L

    var notAnsweredNum = 0

    var subjectId = 0

    private var info: TopicInfo? = null

    /**
     * Armed when the subscribe dialog is shown and consumed by the next onResume.
     */
    private var isSubscribe = false

    override fun onResume() {
        super.onResume()
        // Cleared before querying so each dialog triggers only one status check.
        if (isSubscribe) {
            isSubscribe = false
            querySubscribeStatus()
        }
    }

    fun fetchTopicDetails() {
        // Zero means no task is set, so nothing is requested.
        if (correctId == 0L) return
        request({
            ApiClient.retrofit().topicDetails(correctId)
        }, {
            info = it.data

            // For example, 5 questions with 2 having submitStatus 0 give 2.
            notAnsweredNum = it.data.quesList.count { s ->
                s.submitStatus == 0
            }

            ifFinishShowWarnDialog = (it.data.pgStatus == 0 || it.data.pgStatus == 3)
            viewNotify {
                // The flag is true when every question is unanswered, and also for an empty list
                // (0 == 0).
                provideTopicInfo(it.data, notAnsweredNum == it.data.quesList.size)
            }
        })
    }

    fun subscribeCorrectResult() {
        // Null info falls through to the request.
        if (info?.subscribeStatus == true) {
            viewNotify {
                toast(R.string.course_subscribe_already)
            }
            return
        }
        request({
            ApiClient.retrofit().subscribePgNotify()
        }, {
            // Any other subscribeRemind value gives no view feedback.
            if (it.data.subscribeRemind == 1) {
                if (!it.data.remindOfficial) {
                    //去订阅
                    isSubscribe = true
                    viewNotify { needSubscribeDialog(it.data.url) }
                } else {
                    viewNotify { subscribeSuccess() }
                }
            }
        })
    }

    private fun querySubscribeStatus() {
        request({
            ApiClient.retrofit().subscribePgNotify()
        }, {
            if (it.data.remindOfficial && it.data.subscribeRemind == 1) {
                // Updating the cached info makes later subscribeCorrectResult calls toast instead
                // of requesting.
                info?.apply {
                    subscribeStatus = true
                }
                viewNotify { subscribeSuccess() }
            } else {
                viewNotify {
                    toastShort(R.string.course_subscribe_later_select)
                }
            }
        })
    }

    fun submitQues() {
        // The submit call needs the id cached by fetchTopicDetails.
        if (info == null) return
        request({
            ApiClient.retrofit().submitPgTask(info!!.id)
        }, {
            // A false result neither notifies nor refreshes.
            if (it.data) {
                toast(R.string.correct_paper_success)
                postEvent(BusEvent(BusEvent.EVENT_CORRECT_PAPER_SUBMIT_SUCCESS))
                //刷新页面
                fetchTopicDetails()
            }
        })
    }

    fun fetchWechatUrl() {
        request({
            ApiClient.retrofit().getCrmWechatKey(994)
        }, {
            it.data?.let { cWechatKey ->
                ClueUtils.jumpConsultMiniProgram(cWechatKey, null, "correct_home") { cWKey, cb ->
                    val crmClueBeanOne = CrmClue.WRITING_CORRECT.buildCrmClueBean(cWKey, 994, correctId.toInt())
                    request({
                        ApiClient.retrofit().exchangeCrmWechatUrl(crmClueBeanOne)
                    }, { data ->
                        cb.invoke(data.data)
                    }, {
                        // On failure the callback still gets null, so it is always answered.
                        cb.invoke(null)
                    })
                }

            }
        })
    }

}
