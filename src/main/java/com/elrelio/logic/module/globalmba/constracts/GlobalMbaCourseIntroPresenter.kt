package com.elrelio.logic.module.globalmba.constracts

import android.os.CountDownTimer
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.CourseDetail
import com.elrelio.service_lib.client.ApiClient

/**
 * Loads one course's detail for the course intro screen. The caller sets courseId first, and
 * courseDetail() then requests that id's detail. On success it keeps the data in the courseDetail
 * field and pushes the same data to the view.
 */
class GlobalMbaCourseIntroPresenter(view: GlobalMbaCourseIntroView) :
    BaseRCPresenter<GlobalMbaCourseIntroView>(view) {

    // 倒计时相关
    private var timer: CountDownTimer? = null

    // 课程详情
    var courseDetail: CourseDetail? = null

    /**
     * Empty until the caller assigns it, and courseDetail() sends whatever value it holds.
     */
    var courseId = ""

    fun courseDetail() {
        request({
            ApiClient.retrofit().courseDetail(courseId)
        }, {
            viewNotify {
                courseDetail = it.data
                provideClassDetail(it.data)
            }
        }, {
        })
    }

    fun cancelCountDown() {
        // Does nothing while no timer has been assigned.
        timer?.cancel()
    }
}
