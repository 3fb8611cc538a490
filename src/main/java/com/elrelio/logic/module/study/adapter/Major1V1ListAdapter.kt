/*
 * Binds each SSBComment to a one-to-one lesson row showing date, class hours, teacher, section
 * title and a rich-text report; the playback button is enabled only when videoInfo is present, and
 * its taps reach the adapter's child-click listener.
 */
package com.elrelio.logic.module.study.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bridato.flexiblerichtextview.FlexibleRichTextView
import com.elneren.common.ext.isTrue
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.SSBComment

class Major1V1ListAdapter : BaseQuickAdapter<SSBComment, BaseViewHolder>(
    R.layout.item_major_1v1_list
) {

    override fun convert(viewHolder: BaseViewHolder, ssbComment: SSBComment) {
        // The teacher label is shown only when the name is non-empty; otherwise setGone hides it
        // as GONE.
        viewHolder.setText(R.id.tv_date, ssbComment.formatTime ?: "")
            .setText(R.id.tv_class_hour_nums, "${ssbComment.periodNumName}课时")
            .setGone(R.id.tv_teacher_names, ssbComment.teacherName?.isNotEmpty().isTrue())
            .setText(R.id.tv_teacher_names, ssbComment.teacherName)
            .setText(R.id.tv_course, ssbComment.sectionTitle)
            .setEnabled(R.id.btn_see_playback, ssbComment.videoInfo != null)
            .addOnClickListener(R.id.btn_see_playback)

        val tvReport = viewHolder.getView<FlexibleRichTextView>(R.id.tv_report)
        tvReport.setText(ssbComment.sectionComment)
    }
}
