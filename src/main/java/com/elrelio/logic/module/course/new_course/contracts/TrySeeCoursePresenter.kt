/*
 * Fetches the try-see course list and passes its data to the view.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

class TrySeeCoursePresenter(view: TrySeeCourseView) : BaseRCPresenter<TrySeeCourseView>(view) {

    fun fetchTrySeeCourse() {
        // Only the API and success lambdas are given here, with no error consumer.
        request({
            ApiClient.retrofit().trySeeList()
        }, {
            viewNotify { provideTrySeeCourse(it.data) }
        })
    }
}
