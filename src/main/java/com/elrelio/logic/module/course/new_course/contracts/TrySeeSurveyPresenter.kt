/*
 * Wraps a BaseRCPresenter to load a trial-viewing survey configuration, pass its questions to the
 * attached course view, and open a consulting mini program. fetchTrySeeSurvey stores the response
 * in config, which getMiniProgramName and jumpMiniProgram read later. Before a successful fetch,
 * those two fall back to an empty name, null URLs and course id 0.
 */
package com.elrelio.logic.module.course.new_course.contracts

import android.net.Uri

import com.elrelio.basic.mvp.MVPView
import com.elrelio.logic.module.course.constracts.CoursePackagePresenter
import com.elrelio.logic.module.course.constracts.CoursePackageView
import com.elrelio.logic.sys.ClueUtils
import com.elrelio.logic.sys.CrmClue
import com.elrelio.logic.sys.getQueryParameterString
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.utils.JumpOutAppUtils
import com.elrelio.service_lib.api.bean.TrySeeSurvey
import com.elrelio.service_lib.client.ApiClient

class TrySeeSurveyPresenter<V : MVPView>(internal val presenter: BaseRCPresenter<V>) {

    internal var config: TrySeeSurvey? = null

    fun fetchTrySeeSurvey() {
        presenter.request(
                { ApiClient.retrofit().trySeeConfig() },
                {
                    config = it.data
                    config?.let { cb ->
                        if (cb.trySeeQuesVoList.isEmpty()) {
                            // An empty question list ends the success handler without notifying
                            // the view, though config has already been stored.
                            return@request
                        }
                        // The two type checks are independent, so a view implementing both
                        // interfaces receives the survey twice.
                        presenter.viewNotify {
                            if (this is CoursePurchaseView) {
                                provideTrySeeSurvey(config!!.trySeeQuesVoList, config!!.feedbackText)
                            }
                            if (this is CoursePackageView) {
                                provideTrySeeSurvey(config!!.trySeeQuesVoList, config!!.feedbackText)
                            }
                        }
                    }
                }
        )
    }

    fun getMiniProgramName(): String {
        // With no QR code the name is an empty string; a QR URL without an id parameter passes an
        // empty id instead.
        val qrcode = config?.feedbackQrcode ?: return ""
        return JumpOutAppUtils.getMiniProgramName(
                Uri.parse(qrcode)?.getQueryParameterString("id") ?: ""
        ) ?: ""
    }

    fun jumpMiniProgram() {
        // courseId stays 0 when the presenter is neither type or its detail has not loaded.
        var courseId = 0
        if (presenter is CoursePurchasePresenter) {
            courseId = presenter.courseDetail?.id ?: 0
        }
        if (presenter is CoursePackagePresenter) {
            courseId = presenter.packageDetails?.id ?: 0
        }
        ClueUtils.jumpConsultMiniProgram(
                config?.customerServiceUrl,
                config?.feedbackQrcode,
                "try_see_survey") {
            // Exchanges the key for a WeChat URL and always answers the callback exactly once:
            // with the data on success, or null on failure.
            crmKey, callback ->

            val bean = CrmClue.TRY_SEE_FEED_BACK.buildCrmClueBean(crmKey, 996, courseId)
            presenter.request(
                    { ApiClient.retrofit().exchangeCrmWechatUrl(bean) },
                    {
                        callback(it.data)
                    },
                    {
                        callback(null)
                    }
            )
        }
    }
}
