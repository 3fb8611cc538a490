/*
 * Shows each history-source filter as a text chip whose text color and background depend on its
 * check flag.
 */
package com.elrelio.logic.module.question.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.color
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.QuesHistorySourceBean

class QuesHistorySourceAdapter(data: MutableList<QuesHistorySourceBean>) : BaseQuickAdapter<QuesHistorySourceBean, BaseViewHolder>(
    R.layout.item_ques_history_filter,
    data
) {
    override fun convert(viewHolder: BaseViewHolder, quesHistorySource: QuesHistorySourceBean?) {
        // A null bean leaves the chip unbound.
        quesHistorySource ?: return

        val name = viewHolder
            .getView<TextView>(R.id.ct_ques_name)
            .apply { text = quesHistorySource.sourceName }

        // A checked source gets the theme color and the selected background. Otherwise it gets the
        // primary text color and the normal background. Both branches set both properties, which
        // keeps a recycled chip from keeping its old look.
        if (quesHistorySource.check) {
            name.setTextColor(name.context.color(R.color.mba_theme_normal_color))
            name.setBackgroundResource(R.drawable.shape_ques_setting_selected_singe_bg)

        } else {
            name.setTextColor(name.context.color(R.color.mba_primary_text_color))
            name.setBackgroundResource(R.drawable.shape_ques_setting_normal_bg)
        }
    }
}
