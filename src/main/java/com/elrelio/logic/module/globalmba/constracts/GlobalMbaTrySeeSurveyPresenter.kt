/*
 * Sends the user to a course-feedback mini program on behalf of the presenter it wraps.
 * jumpMiniProgram takes a course id from the wrapped presenter when it is a course-purchase or
 * package presenter, then passes the survey config's URLs to ClueUtils. ClueUtils' callback builds
 * a CRM clue and, through the wrapped presenter's request, asks the API to exchange it for a
 * WeChat URL.
 */
package com.elrelio.logic.module.globalmba.constracts

import android.net.Uri
import com.elrelio.basic.mvp.MVPView
import com.elrelio.logic.module.course.constracts.CoursePackagePresenter
import com.elrelio.logic.sys.ClueUtils
import com.elrelio.logic.sys.CrmClue
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.getQueryParameterString
import com.elrelio.logic.sys.utils.JumpOutAppUtils
import com.elrelio.service_lib.api.bean.TrySeeSurvey
import com.elrelio.service_lib.client.ApiClient

/**
 * Description: 试听调查反馈
 */
class GlobalMbaTrySeeSurveyPresenter<V : MVPView>(private val presenter: BaseRCPresenter<V>) {

    private var config: TrySeeSurvey? = null

    fun getMiniProgramName(): String {
        // Returns an empty string when no feedback QR code is set; otherwise resolves the QR
        // link's id query parameter, using an empty id if it is absent.
        return if (config?.feedbackQrcode == null) ""
        else JumpOutAppUtils.getMiniProgramName(
            Uri.parse(config?.feedbackQrcode)?.getQueryParameterString("id") ?: ""
        ) ?: ""
    }

    /**
     * 跳转课程反馈小程序
     */
    fun jumpMiniProgram() {
        // Stays 0 unless the wrapped presenter is one of the two known types and its details are
        // loaded.
        var courseId = 0
        if (presenter is GlobalCoursePurchasePresenter) {
            courseId = presenter.courseDetail?.id ?: 0
        }
        if (presenter is CoursePackagePresenter) {
            courseId = presenter.packageDetails?.id ?: 0
        }
        ClueUtils.jumpConsultMiniProgram(config?.customerServiceUrl, config?.feedbackQrcode, "try_see_survey") { crmKey, callback ->
            val bean = CrmClue.TRY_SEE_FEED_BACK.buildCrmClueBean(
                crmKey, 996, courseId
            )
            presenter.request({ ApiClient.retrofit().exchangeCrmWechatUrl(bean) }, {
                // The callback gets the returned data on success and null on failure, so it always
                // hears back.
                callback(it.data)
            }, { callback(null) })
        }

    }
}
