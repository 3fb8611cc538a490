/*
 * Rows of the buy-choice sheet on the course sales page: one line of text per choice (row 0 buys
 * the single course, row 1 opens the course package).
 */
package com.elrelio.logic.module.course.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R

class CourseGroupSkuAdapter(list: List<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_course_group_sku, list) {

    override fun convert(helper: BaseViewHolder, item: String?) {
        helper.setText(R.id.tv_group_sku, item)
    }
}
