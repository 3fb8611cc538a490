/*
 * Callbacks for receiving school details, a collect result with its id, and a reminder URL.
 */
package com.elrelio.logic.module.discover.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.SchoolDetailsBean

interface AcademyView : MVPView {
    fun provideSchoolDetails(schoolDetailsBean: SchoolDetailsBean)
    fun collectSuccess(schoolId:Int?)
    fun showReminderDialog(url: String?)
}
