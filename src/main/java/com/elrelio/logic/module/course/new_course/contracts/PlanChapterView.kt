/*
 * Callbacks a plan chapter presenter uses to show the chapter index, report an empty index, ask
 * about resuming a paper and set default positions.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.Section

interface PlanChapterView : MVPView {

    fun onIndexEmpty()

    fun refreshChapter(index: Int = -1)

    fun provideChapter(courseIndexList: List<MultiItemEntity>)

    fun onShowPaperRecordDialog(goOn: () -> Unit, delete: () -> Unit)

    fun refreshDefPosition(expandIndex: Int, scrollIndex: Int)

    /**
     * Optional player hooks; implementers without a player need not override them.
     */
    fun needPausePlayer() {}

    fun preparePlayer(section: Section) {}

}
