/*
 * Binds a teacher's name and circular avatar into each row of the course intro teacher list.
 */
package com.elrelio.logic.module.course.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.util.imageloader.loadImageCircle
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.Teacher

class CourseIntroTeacherAdapter(data: List<Teacher>?) :
    BaseQuickAdapter<Teacher, BaseViewHolder>(R.layout.item_course_intro_teacher, data) {
    /**
     * The item is nullable here, so a null item passes a null name and avatar on to the views
     * instead of skipping the bind.
     */
    override fun convert(helper: BaseViewHolder, item: Teacher?) {
        helper.setText(R.id.tv_teacher_name, item?.name)
        helper.getView<ImageView>(R.id.iv_teacher_header).loadImageCircle(item?.avatar)
    }
}
