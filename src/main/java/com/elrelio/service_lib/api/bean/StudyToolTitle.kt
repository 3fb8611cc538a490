/*
 * Header row shown above each section, always of item type STUDY_TITLE. It keeps that section's
 * full item list in realData.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * @param moreVisibility 标题显示右侧按钮
 */
data class StudyToolTitle(
        val name: String?,
        val type: Int,
        val moreVisibility: Boolean,
        val realData: List<*>
) : MultiItemEntity {
    override fun getItemType(): Int {
        return StudyToolBean.STUDY_TITLE
    }
}
