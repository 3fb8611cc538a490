/*
 * Lists question videos by section title and gives only the first row a 16dp left padding.
 */
package com.elrelio.logic.module.study.view

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.getDp
import com.elneren.common.ext.setPaddingLeft
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.QuesCourseVideo

internal class AIClassQuesVideoAdapter(data: List<QuesCourseVideo>) :
    BaseQuickAdapter<QuesCourseVideo, BaseViewHolder>(R.layout.item_ai_class_ques_video, data) {

    override fun convert(viewHolder: BaseViewHolder, videoInfo: QuesCourseVideo?) {
        viewHolder.setText(R.id.tv_video, videoInfo?.sectionTitle)

        if (viewHolder.bindingAdapterPosition == 0) {
            viewHolder.getView<View>(R.id.constraint_layout).setPaddingLeft(16.getDp())
        } else {
            // Rows are recycled, so the padding is reset here; otherwise a reused first-row view
            // would keep its indent.
            viewHolder.getView<View>(R.id.constraint_layout).setPaddingLeft(0)
        }
    }
}
