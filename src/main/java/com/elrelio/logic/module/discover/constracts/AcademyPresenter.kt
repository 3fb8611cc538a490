/*
 * Fetches a school's details and toggles its collected state through the API, then reports the
 * results to the view; set schoolId and major before calling fetchSchoolDetails.
 */
package com.elrelio.logic.module.discover.constracts

import com.elneren.common.util.toast
import com.elrelio.logic.R
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

class AcademyPresenter(view: AcademyView) : BaseRCPresenter<AcademyView>(view) {

    /**
     * 学院Id
     */
    var schoolId: Long? = null

    var major: String = ""


    fun fetchSchoolDetails() {
        // An unset schoolId is sent as -1.
        request({ ApiClient.retrofit().getUniversityDetail(schoolId ?: -1, major) }, { resp ->
            viewNotify { provideSchoolDetails(resp.data) }
        })
    }

    fun collectSchool(isCollect: Boolean, schoolId: Int?) {
        request({ ApiClient.retrofit().collectSchool(mapOf("schoolId" to schoolId, "collectOpt" to isCollect)) }, {
            toast(if (isCollect) R.string.school_collect_success else R.string.school_cancel_collect_success)
            viewNotify { collectSuccess(schoolId) }
            // The reminder dialog appears only when collecting, and only when remindOfficial is
            // explicitly false rather than null.
            if (it.data.remindOfficial == false && isCollect)
                viewNotify { showReminderDialog(it.data.url) }
        })


    }
}
