/*
 * Loads the handout types of the course in courseId, which must be set before loading, and passes
 * them to the view with an extra leading entry.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elneren.common.util.getString
import com.elrelio.logic.R
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.HandoutsType
import com.elrelio.service_lib.client.ApiClient

class CourseFilesACPresenter(view: CourseFilesACView) : BaseRCPresenter<CourseFilesACView>(view) {
    var courseId: String = ""
    fun loadHandoutsType() {
        request({
            ApiClient.retrofit().handoutsType(courseId)
        }, {
            val handoutsType = it.data
            if (handoutsType != null) {
                // This tells only whether the server sent any types, because the extra entry is
                // added afterwards.
                viewNotify { showHandoutsType(handoutsType.isNotEmpty()) }
                val typeList = handoutsType.toMutableList()
                // Index 0 puts the entry with 0 and the localized com_all string first. If the
                // data is null, the view gets neither call, and failures are shown as a toast.
                typeList.add(0, HandoutsType(0, getString(R.string.com_all)))
                viewNotify { provideHandoutsType(typeList) }
            }
        }, {
            it.toast()
        })
    }
}
