/*
 * Fills the three-column options grid from one SchoolFilterEntity list that holds both section
 * headers and selectable option cells, told apart by headerFlag. Tapping an option flips it
 * through changeCheck, rebinds only that cell and refreshes the dialog's confirm count. Header
 * taps do nothing, and each header is coloured by whether its type is the dialog's active catalog.
 */
package com.elrelio.logic.module.discover.dialog

import android.widget.CheckedTextView
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.color
import com.elrelio.logic.R
import com.elrelio.logic.module.discover.constracts.SchoolFilterEntity
import com.elrelio.logic.module.discover.constracts.changeCheck

internal class FilterAdapter(
    private val dialog: SchoolFilterDialog,
    list: MutableList<SchoolFilterEntity>
) : BaseSectionQuickAdapter<SchoolFilterEntity, BaseViewHolder>(
    R.layout.item_school_filter,
    R.layout.item_school_filter_header,
    list
) {

    init {
        setOnItemClickListener { _, _, position ->
            if (!data[position].headerFlag) {
                data[position].run {
                    changeCheck()
                    // Rebinding just this position leaves the rest of the grid untouched.
                    notifyItemChanged(position)
                }
                dialog.changeConformCountTV()
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: SchoolFilterEntity?) {
        item ?: return
        helper.setText(R.id.tv_name, item.showName)
        helper.setChecked(R.id.tv_name, item.isCheck)
        // Entries whose code equals this value are drawn at 11sp and all others at 14sp; both
        // branches set a size because view holders are reused.
        if (item.code == "990000") {
            helper.getView<CheckedTextView>(R.id.tv_name).textSize = 11f
        } else {
            helper.getView<CheckedTextView>(R.id.tv_name).textSize = 14f
        }
    }

    override fun convertHead(helper: BaseViewHolder?, item: SchoolFilterEntity?) {
        item ?: return
        helper ?: return
        helper.setText(R.id.tv_header, item.header)
        helper.setTextColor(
            R.id.tv_header,
            if (item.type == dialog.curSelectFilter)
                mContext.color(R.color.colorTheme)
            else
                mContext.color(R.color.mba_primary_text_color)
        )
    }
}
