/*
 * Callback contract for a list of AimTrainWrap rows: initial data, DiffUtil results with new data,
 * and a dialog offering continue or delete callbacks.
 */
package com.elrelio.logic.module.study.constracts

import androidx.recyclerview.widget.DiffUtil
import com.elrelio.basic.mvp.MVPView

interface AimTrainListView : MVPView {
    fun provideListData(data: List<AimTrainWrap>?)
    fun notifyDataSetChanged(diffResult: DiffUtil.DiffResult, data: List<AimTrainWrap>)
    fun onShowPaperRecordDialog(goOn: () -> Unit, delete: () -> Unit)

}
