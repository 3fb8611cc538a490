/*
 * Lists the filter catalogs in a vertical column beside the options grid and decides which catalog
 * is active. Tapping a row writes the dialog's curSelectFilter, rebinds this list and the options
 * grid, then scrolls the grid to that catalog's first entry. Each bind derives its checked state
 * and background from curSelectFilter, filling the selected row white and giving the rows matched
 * by isPreviousFilter and isNextFilter rounded corners.
 */
package com.elrelio.logic.module.discover.dialog

import android.widget.CheckedTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.getDp
import com.elneren.common.ext.getDpFloat
import com.elneren.common.ext.humanToIndex
import com.elneren.common.ext.indexToHuman
import com.elrelio.logic.R
import com.elrelio.logic.module.discover.constracts.SchoolFilterEntity

internal class CatalogAdapter(private val dialog: SchoolFilterDialog, list: MutableList<SchoolFilterEntity>)
    : BaseQuickAdapter<SchoolFilterEntity, BaseViewHolder>(R.layout.item_school_filter_catalog, list) {

    init {
        setOnItemClickListener { _, _, position ->
            dialog.curSelectFilter = data[position].type
            // Both lists must rebind: this one for the checked row and backgrounds, the grid for
            // header colours that depend on curSelectFilter.
            notifyDataSetChanged()
            dialog.filterAdapter.notifyDataSetChanged()
            dialog.contentView?.run {
                findViewById<RecyclerView>(R.id.rv_filter)?.apply {
                    // Posted so the scroll runs after the rebind requested above; it finds the
                    // first grid entry with the selected type and places it with a -17 dp offset.
                    post {
                        val index = dialog.filterAdapter.data.indexOfFirst {
                            it.type == dialog.curSelectFilter
                        }
                        (layoutManager as? GridLayoutManager)?.scrollToPositionWithOffset(
                            index,
                            getDp(-17)
                        )
                    }
                }
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Replaces any layout manager already set on the view, so this list is always a single
        // vertical column.
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    }

    /**
     * 判断position是否是我们对应的上一个分类
     */
    private fun isPreviousFilter(position: Int) = position == humanToIndex(data.indexOfFirst {
        it.type == dialog.curSelectFilter
    })

    /**
     * 判断position是否是我们对应的下一个分类
     */
    private fun isNextFilter(position: Int) = position == indexToHuman(data.indexOfFirst {
        it.type == dialog.curSelectFilter
    })

    override fun convert(helper: BaseViewHolder, item: SchoolFilterEntity?) {
        item?:return

        helper.itemView.findViewById<CheckedTextView>(R.id.tv_catalog).text = item.showName
        // Checked state comes only from the type match, so after notifyDataSetChanged only rows
        // with the selected type show as checked.
        helper.itemView.findViewById<CheckedTextView>(R.id.tv_catalog).isChecked = (item.type == dialog.curSelectFilter)

        val position = helper.bindingAdapterPosition

        if (isPreviousFilter(position)) {
            helper.itemView.background = ShapeBuilder().run {
                corner(0f, 0f, 0f, getDpFloat(2))
                solid("#F6F7F9")
                build()
            }
        } else if (isNextFilter(position)) {
            helper.itemView.background = ShapeBuilder().run {
                corner(0f, getDpFloat(2))
                solid("#F6F7F9")
                build()
            }
        } else {
            // Rows matching neither check get square corners, with white for the selected row and
            // the shared grey for all others.
            helper.itemView.background = ShapeBuilder().run {
                corner(getDpFloat(0))
                solid(
                    if (item.type == dialog.curSelectFilter) "#FFFFFF" else "#F6F7F9"
                )
                build()
            }
        }
    }

}
