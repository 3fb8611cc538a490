/*
 * Fetches the additions of the package named by courseId without the loading indicator. It caches
 * them in data and gives them to the view, or reports a failure through
 * providePackageAdditionError.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.Addition
import com.elrelio.service_lib.client.ApiClient

class CoursePackageAdditionPresenter(view : CoursePackageAdditionView) : BaseRCPresenter<CoursePackageAdditionView>(view){

    var courseId: String = ""
    var data: List<Addition>? = null

    fun getPackageAdditions(){
        request({
            ApiClient.retrofit().packageAdditions(courseId)
        },{
            // The cache is filled before and outside the viewNotify block.
            data = it.data
            viewNotify {
                providePackageAddition(it.data)
            }
        },{
            viewNotify{
                providePackageAdditionError()
            }
        }, loading = false)
    }


}
