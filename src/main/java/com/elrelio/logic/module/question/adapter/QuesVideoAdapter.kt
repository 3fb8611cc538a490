/*
 * Binds each video entry to a row showing its section, course, teacher names and cover image. The
 * teacher line is the names formatted into a string resource, the watch button reports through the
 * adapter's child-click listener, and the try label's visibility follows trySee.
 */
package com.elrelio.logic.module.question.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R
import com.elrelio.logic.sys.widget.CoverView
import com.elrelio.service_lib.api.bean.QuesVideo

class QuesVideoAdapter(data: MutableList<QuesVideo>) : BaseQuickAdapter<QuesVideo, BaseViewHolder>(R.layout.item_ques_video, data) {

    override fun convert(holder: BaseViewHolder, item: QuesVideo) {
        holder.setText(R.id.tv_ques_section_name, item.sectionTitle)
                .setText(R.id.tv_ques_section_course_name, item.courseTitle)
                .setText(R.id.tv_ques_section_teacher_name, String.format(mContext.getString(R.string.com_teacher_label), item.teacherNames))
                .getView<CoverView>(R.id.iv_ques_section_img).loadCover(item.courseImg)

        holder.addOnClickListener(R.id.tv_ques_section_watch)
        holder.setGone(R.id.tv_ques_section_try, item.trySee)
    }

}
