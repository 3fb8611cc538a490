/*
 * Shows a popup list of chapter ranges, each a pair of a selected flag and a zero-based index
 * range, as checkable items labelled with one-based numbers. Tapping an unselected item sets its
 * flag, refreshes every row, dismisses the layer and asks the fragment to scroll to that range's
 * start.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.PairAB
import per.goweii.anylayer.Layer

/**
 * Params used to create the CourseChapterIndexAdapter
 * @param list The data used to set up UI
 * @param layer The anyLayer as a popupWindow
 * @param fragment The fragment where the popupWindow located in
 */
class CourseChapterIndexAdapter(
    list: List<PairAB<Boolean, IntRange>>,
    layer: Layer,
    fragment: CourseChapterFragment,
) : BaseQuickAdapter<PairAB<Boolean, IntRange>, BaseViewHolder>(
    R.layout.rv_item_course_index_choose,
    list
) {

    init {
        setOnItemClickListener { adapter, _, i ->
            if (getItem(i) != null) {
                /**
                 * 判断是否当前已选中
                 */
                if (list[i].first) return@setOnItemClickListener

                /**
                 * 改变当前章节选定状态
                 */
                list.forEach { it.first = false }
                list[i].first = true
                // Refreshes the whole list, not just one row, so every checkbox is rebound from
                // its flag in convert.
                adapter.notifyItemRangeChanged(0, list.size)
                layer.dismiss()
                // Item index times 20 gives the first position of its range, so tapping item 2
                // scrolls to position 40.
                fragment.scrollToPosCollapsed(i * 20)
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: PairAB<Boolean, IntRange>) {
        helper.setText(
            R.id.rv_item_course_index_choose_cb_range,
            "${item.second.first + 1}-${item.second.last + 1}"
        )
        helper.setChecked(
            R.id.rv_item_course_index_choose_cb_range,
            item.first
        )
    }
}
