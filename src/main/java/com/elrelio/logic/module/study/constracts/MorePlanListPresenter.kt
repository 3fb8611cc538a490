/*
 * Sends study-plan requests through ApiClient and turns each result into view updates, toasts and
 * bus events for a MorePlanListView. Every public method wraps one API call in request with a
 * success callback, and some also pass an error callback that only toasts. Quitting a plan can
 * lead into planReason, which opens a feedback dialog; submitting that dialog goes through
 * commitPlanFeedback. Joining a plan also builds a CRM clue bean and hands it to the view.
 */
package com.elrelio.logic.module.study.constracts

import com.elneren.common.util.toast
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.sys.CrmClue
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.JoinPlanResult
import com.elrelio.service_lib.api.bean.PlanCardBean
import com.elrelio.service_lib.client.ApiClient

class MorePlanListPresenter(view: MorePlanListView) : BaseRCPresenter<MorePlanListView>(view) {

    /**
     * Starts false and becomes true only after changePlanTime succeeds. Nothing in this class
     * resets it, and outside code can only read it.
     */
    var sendChangeTimeNotification: Boolean = false
        private set

    fun joinPlan(dxRole: String, planCardBean: PlanCardBean) {
        request({ ApiClient.retrofit().joinPlan(dxRole) }, {
            toast(R.string.join_plan_success)
            // The plan card's id and the response data are combined into the clue bean that the
            // view receives.
            onReportClueAndAddWechat(planCardBean.id, it.data!!)
            postEvent(BusEvent(BusEvent.EVENT_PLAN_JOIN_SUCCESS, true))
        })
    }

    fun quitPlan(dxRole: String, showQuit: Boolean) {
        request({ ApiClient.retrofit().quitPlan(dxRole) }, {
            viewNotify {
                toastShort(R.string.study_plan_quit_success)
            }
            postEvent(BusEvent(BusEvent.EVENT_PLAN_QUIT_SUCCESS, dxRole))
            // When showQuit is true, the flow loads reasons with type 1 and passes dxRole along,
            // so the feedback dialog knows which plan was quit.
            if (showQuit)
                planReason(1, dxRole)
        })
    }

    fun changePlanTime(dxRole: String, date: String?) {
        request({ ApiClient.retrofit().changePlanTime(dxRole, date.orEmpty()) }, {
            // On success the list is refreshed with false and the dialog is closed.
            viewNotify { needRefreshList(false) }
            viewNotify { dismissChangeTimeDialog() }
            sendChangeTimeNotification = true
        }, {
            it.toast()
        })
    }

    //取消课程型原因
    fun planReason(type: Int, dxRole: String = "") {
        request({ ApiClient.retrofit().planReason(type) }, {
            // dxRole is empty when the caller gave none.
            viewNotify { showPlanFeedbackDialog(it.data!!, dxRole) }
        }, {
            it.toast()
        })
    }

    fun commitPlanFeedback(dxRole: String?, reasonIds: String?, suggest: String?) {
        // All three values go into the map as given, nulls included.
        request({ ApiClient.retrofit().commitPlanFeedback(mapOf("dxRole" to dxRole, "reasonIds" to reasonIds, "suggest" to suggest)) }, {
            viewNotify { commitFeedbackSuccess() }
        }, {
            it.toast()
        })
    }

    //报送线索
    private fun onReportClueAndAddWechat(planId: Int, joinPlanResult: JoinPlanResult) {
        // A null wechatCrmKey is replaced by an empty string before the bean is built.
        val bean = CrmClue.PLAN_AFTER_SALE_POPUP.buildCrmClueBean(joinPlanResult.wechatCrmKey
                ?: "", 10, planId)
        viewNotify { provideClueConsultData(bean, "add_plan_success", joinPlanResult) }
    }

    fun quitLesson(courseId: Long) {
        request({ ApiClient.retrofit().quitLesson(courseId) }, {
            toast(R.string.study_plan_quit_success)
            // courseId is sent in the event as a string, not as a Long.
            postEvent(BusEvent(BusEvent.EVENT_LESSON_PLAN_QUIT, "$courseId"))
        })
    }
}
