/*
 * Binds each course type to a row that shows only its name. A null item leaves whatever text the
 * recycled row already held.
 */
package com.elrelio.logic.module.study.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.CourseType

class CourseTypeAdapter(courseTypeList: List<CourseType>) : BaseQuickAdapter<CourseType, BaseViewHolder>(
    R.layout.item_study_subject,
    courseTypeList
) {
    override fun convert(helper: BaseViewHolder, item: CourseType?) {
        item?.let {
            helper.setText(
                R.id.tv_subject_name,
                it.name
            )
        }
    }
}
