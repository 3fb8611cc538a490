/*
 * Fetches the recommended-course list for one classifyId through the inherited request helper and
 * passes the response's data to the view's provideList.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

class MoreRecommendCoursePresenter(view: MoreRecommendCourseMvpView) : BaseRCPresenter<MoreRecommendCourseMvpView>(view) {
    fun loadRecommendCourseList(classifyId: Int) {
        request(
            { ApiClient.retrofit().getMyCourseRecommendList(classifyId) },
            { viewNotify { provideList(it.data) } }
        )
    }
}
