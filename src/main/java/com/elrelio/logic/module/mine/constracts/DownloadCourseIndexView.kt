/*
 * Callbacks for a course download index screen: full or list-only refresh, chapter items with an
 * expanded position, and remaining storage.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.logic.database_lib.CourseIndexChapterMultiItem

interface DownloadCourseIndexView : MVPView {
    fun refresh()

    // 刷新列表，但是不刷新其他部分的数据
    fun refreshList()

    // 数据提供
    fun provideIndex(items: MutableList<CourseIndexChapterMultiItem>, expandIndex: Int)

    fun provideStorageSpaceInfo(leftStorageSpace: String)
}
