/*
 * Callback contract for a list of AimTrainWrap rows: initial data, DiffUtil results with new data,
 * and a dialog offering continue or delete callbacks.
 */
package com.elrelio.logic.module.study.constracts

import androidx.recyclerview.widget.DiffUtil
import com.elrelio.basic.mvp.MVPView

interface AimTrainListView : MVPView {
    fun provideListData(data: MutableList<AimTrainWrap>)
    fun notifyDataSetChanged(diffResult: DiffUtil.DiffResult?, data: MutableList<AimTrainWrap>)
    fun onShowPaperRecordDialog(goOn: () -> Unit, delete: () -> Unit)

}
