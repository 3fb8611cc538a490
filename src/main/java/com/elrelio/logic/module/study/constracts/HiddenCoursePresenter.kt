/*
 * Fetches the user's hidden courses page by page and un-hides a chosen course, then passes each
 * result to the HiddenCourseView inside viewNotify. Both calls go through the base presenter's
 * request helper with a fetch block and a success block.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.MineCourseHideRequest
import com.elrelio.service_lib.api.bean.StudyCourseBean
import com.elrelio.service_lib.client.ApiClient

class HiddenCoursePresenter(view: HiddenCourseView) : BaseRCPresenter<HiddenCourseView>(view) {

    /**
     * Becomes true after any course is shown again and is never reset here, so it records that at
     * least one course was restored.
     */
    var showSuccessNeedPostEvent: Boolean = false

        private set

    /**
     * The loading indicator is shown only for the first page, when offset is 0.
     */
    fun hiddenCourse(offset: Int = 0) {
        request({
            ApiClient.retrofit().mineCourseV580(offset, 0, 2)
        }, {

            val courseList: MutableList<StudyCourseBean> = mutableListOf()
            // A null or empty list leaves courseList empty, so the view still gets an empty page
            // with the total.
            it.data.myCourseList.list?.takeIf { it.isNotEmpty() }?.let { courses ->

                // 正常数据
                courseList.addAll(courses.map { course -> StudyCourseBean(0, course) })
            }

            viewNotify {

                provideHiddenCourse(courseList, offset, it.data.myCourseList.total)
            }

        }, loading = offset == 0)
    }

    fun showMineCourse(courseId: Int) {
        val requestBody = MineCourseHideRequest(courseId, MineCourseHideRequest.Operation.SHOW)
        request({
            ApiClient.retrofit().hideMineCourse(requestBody)
        }, {

            // 显示课程成功
            showSuccessNeedPostEvent = true

            viewNotify {

                provideMineCourseShowSuccess(courseId)
            }
        }, {

            // On failure the error is shown as a toast and the flag stays unchanged.
            it.toast()
        }, loading = true)
    }
}
