/*
 * Binds one row per course with its title and a note count that adds courseNoteCount and
 * courseManageNoteCount, so 3 and 2 show as 5 followed by the unit suffix; the divider is shown on
 * every row except the last one.
 */
package com.elrelio.logic.module.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.MineNoteCourse

class MineNoteCourseAdapter : BaseQuickAdapter<MineNoteCourse, BaseViewHolder>(R.layout.item_mine_note_course) {
    override fun convert(helper: BaseViewHolder, item: MineNoteCourse?) {
        if (item == null) {
            return
        }
        helper.setText(R.id.tv_title, item.courseTitle)
        helper.setText(R.id.tv_note_count, "${item.courseNoteCount + item.courseManageNoteCount}条")
        val layoutPosition = helper.layoutPosition
        helper.setGone(R.id.divider, layoutPosition != data.lastIndex)
    }
}
