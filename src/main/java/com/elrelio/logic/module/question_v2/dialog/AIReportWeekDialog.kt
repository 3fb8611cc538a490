/*
 * Opens a bottom dialog listing weeks in a two-column grid backed by AIReportWeekDialogAdapter,
 * seeded with selectWeekStart. The layer is passed to anyLayer before being shown. Confirm reports
 * the adapter's current selection only if it changed, while the close icon just dismisses.
 */
package com.elrelio.logic.module.question_v2.dialog

import android.view.Gravity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.logic.module.question_v2.ui.AIStudyWeekReportActivity
import com.elrelio.service_lib.api.bean.AIReportWeekBean
import com.misalix.router.R
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer
import per.goweii.anylayer.dialog.DialogLayer

fun AIStudyWeekReportActivity.showAIReportWeekDialog(
    aiReportWeekBean: MutableList<AIReportWeekBean>,
    selectWeekStart: String,
    anyLayer: (Layer.() -> Unit),
    onConfirmClick: (String) -> Unit
) {
    val adapter = AIReportWeekDialogAdapter(aiReportWeekBean, selectWeekStart)
    AnyLayer.dialog(this)
        .animStyle(DialogLayer.AnimStyle.BOTTOM)
        .gravity(Gravity.BOTTOM)
        .backgroundDimDefault()
        .contentView(com.elrelio.logic.R.layout.dialog_ai_study_week_report_week)
        .onClickToDismiss({ _, v ->
            when (v.id) {
                R.id.tv_confirm -> {
                    // This compares against the original parameter, so confirming the same week
                    // that was passed in closes the dialog without calling onConfirmClick.
                    if (adapter.selectWeekStart != selectWeekStart) {
                        onConfirmClick(adapter.selectWeekStart)
                    }
                }
            }
        }, R.id.iv_close, R.id.tv_confirm)
        .bindData {
            // The grid uses the activity as its context, and the adapter instance is shared with
            // the confirm handler above.
            it.requireView<RecyclerView>(com.elrelio.logic.R.id.rv_weeks).apply {
                layoutManager = GridLayoutManager(this@showAIReportWeekDialog, 2)
                this.adapter = adapter
            }
        }.also {
            // The callback gets the fully configured layer before show() runs, so the caller can
            // keep a handle to it.
            anyLayer.invoke(it)
        }
        .show()
}
