/*
 * Loads the courses contained in the package named by courseId and caches that list in data. It
 * then passes the list to the view together with any trial sections. Callers set hasBuy and
 * courseId beforehand, since hasBuy decides whether trial sections go out at all.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.CourseDetail
import com.elrelio.service_lib.client.ApiClient

class CoursePackageChildrenPresenter(view: CoursePackageChildrenView) : BaseRCPresenter<CoursePackageChildrenView>(view) {

    var data: List<CourseDetail>? = null
    var hasBuy = false
    var courseId: String = ""
    var courseName: String = ""

    fun getPackageChildren() {
        request({
            ApiClient.retrofit().packageChildren(courseId)
        }, {
            data = it.data.courseList
            viewNotify {
                // Trial sections are only offered while the package hasn't been bought
                providePackageChildren(
                    it.data.courseList,
                    if (hasBuy) {
                        null
                    } else {
                        // An empty or null trial list also becomes null, so the view gets null
                        // when nothing is offered; for example, hasBuy false with an empty list
                        // yields null.
                        if (it.data.trySeeSectionList.isNullOrEmpty()) {
                            null
                        } else {
                            it.data.trySeeSectionList
                        }
                    }
                )
            }
        })
    }


}
