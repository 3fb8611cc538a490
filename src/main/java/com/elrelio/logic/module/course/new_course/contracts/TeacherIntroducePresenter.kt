/*
 * Loads one teacher's info through ApiClient and passes the response data to the bound view.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

class TeacherIntroducePresenter(view: TeacherIntroduceView) : BaseRCPresenter<TeacherIntroduceView>(view) {

    /**
     * A null teacherId is forwarded unchanged, and failures are toasted rather than passed to the
     * view.
     */
    fun teacherInfo(teacherId: Int?) {
        request(call = {
            ApiClient.retrofit().teacherInfo(teacherId)
        }, success = {
            viewNotify { teacherInfo(it.data) }
        }, error = { it.toast() })
    }
}
