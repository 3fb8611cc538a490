/*
 * Receives task items as multi-type adapter entities, refresh requests, and a record dialog with
 * continue and delete callbacks.
 */
package com.elrelio.logic.module.study.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.basic.mvp.MVPView

interface StudyOptionTaskView : MVPView {
    fun provideTaskV3(data: List<MultiItemEntity>)

    fun refreshData()

    fun onShowPaperRecordDialog(goOn: () -> Unit, delete: () -> Unit)
    fun provideTask(data: List<MultiItemEntity>)

}
