/*
 * The contract for the course download screen: it receives the index and stage flag, the
 * select-all box state, adapter refreshes and the empty state.
 */
package com.elrelio.logic.module.course.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.basic.mvp.MVPView

interface CourseDownloadView : MVPView {
    /**
     * 提供课程目录
     */
    fun provideCourseIndex(courseIndexList: List<MultiItemEntity>, hasStage: Boolean)

    /**
     * 提供全选框
     */
    fun refreshAllCheckView(canCheck: Boolean)

    /**
     * 改变满选框的状态
     */
    fun changeCheckState(isCheckAll: Boolean, canDownload: Boolean, shouldNotify: Boolean = true)

    fun managerDownload()//下载中，暂停/开始
    fun refreshAdapter(canDownload: Boolean)
    fun onIndexEmpty()
}
