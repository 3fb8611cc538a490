/*
 * Callbacks through which DownloadManPresenter delivers course types, download counts and the
 * formatted storage-space text.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.CourseType

interface DownloadManView: MVPView {

    fun provideCourseType(data: List<CourseType>)

    fun provideDownloadingCount(downloadingCount: Int, listCount: Int)

    fun provideStorageSpaceInfo(format: String)
}
