/*
 * Loads the detail of the course named by courseId through the shared request helper. It then
 * keeps the result in courseDetail and hands it to the view's provideClassDetail.
 */
package com.elrelio.logic.module.course.constracts

import android.os.CountDownTimer
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.CourseDetail
import com.elrelio.service_lib.client.ApiClient

class CourseIntroPresenter(view: CourseIntroView) : BaseRCPresenter<CourseIntroView>(view) {

    var courseId: String = ""
    var courseDetail: CourseDetail? = null

    private var timer : CountDownTimer?= null

    open fun cancelCountDown(){
        timer?.let {
            it.cancel()
        }
    }

    /**
     * Set courseId before calling; courseDetail is assigned inside the viewNotify block, in the
     * same step that updates the view.
     */
    open fun courseDetail() {
        request({
            ApiClient.retrofit().courseDetail(courseId)
        }, {
            viewNotify {
                courseDetail = it.data
                provideClassDetail(it.data)
            }
        },{

        })
    }
}
