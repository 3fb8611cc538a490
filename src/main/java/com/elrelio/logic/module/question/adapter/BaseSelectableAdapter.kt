/*
 * Drives a list of Selectable wrappers where a tap either toggles a single row or fills a
 * contiguous run of rows, with at most 100 rows selected in total. Subclasses draw the wrapped
 * data through bind, and convert only adds a numbering label when selectMode is on. handleSelect
 * changes the select flags in the shared data list, then notifies the changed rows. Every addition
 * first goes through checkSelectedCount, which recounts the whole list with calcSelectedCount and
 * shows a toast when the cap would be passed.
 */
package com.elrelio.logic.module.question.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.util.toastShort
import com.elrelio.logic.R

abstract class BaseSelectableAdapter<T> : BaseQuickAdapter<Selectable<T>, BaseViewHolder>(
    R.layout.item_mine_ques_print
) {

    /**
     * When true, convert shows a 1-based sequence label on each row.
     */
    var selectMode = false

    override fun convert(helper: BaseViewHolder, item: Selectable<T>) {
        if (selectMode) {
            // Numbering skips header rows, so adapterPosition 3 with one header gives "3.".
            helper.setText(R.id.tv_mine_ques_seq, "${helper.adapterPosition - headerLayoutCount + 1}.")
            helper.setGone(R.id.tv_mine_ques_seq, true)
        } else {
            helper.setGone(R.id.tv_mine_ques_seq, false)
        }
        bind(helper, item.data)
    }

    fun calcSelectedCount(): Int {
        var count = 0
        data?.forEach {
            if (it.select) count++
        }
        return count
    }

    fun handleSelect(position: Int) {
        data.let {
            if (it.isNotEmpty()) {
                val item = it[position]
                if (item.select) {
                    item.select = false
                    notifyItemChanged(position)
                } else {
                    var lastIndexSelect = -1 // 此item之前选中过的item
                    var nextIndexSelect = -1 // 此item之后选中过的item
                    // The -1 sentinel ends the backward scan with lastIndexSelect left at -1 when
                    // no earlier row is selected.
                    for (i in position - 1 downTo -1) {
                        if (i == -1 || it[i].select) {
                            lastIndexSelect = i
                            break
                        }
                    }
                    // This starts at position itself, which is unselected here, so it finds the
                    // first selected row after it.
                    for (i in position until it.size) {
                        if (it[i].select) {
                            nextIndexSelect = i
                            break
                        }
                    }
                    when {
                        // With no selected row on either side, or selected rows on both sides,
                        // only the tapped row is selected.
                        lastIndexSelect == -1 && nextIndexSelect == -1 -> {
                            if (checkSelectedCount(1)) {
                                item.select = true
                                notifyItemChanged(position)
                            }
                        }
                        lastIndexSelect != -1 && nextIndexSelect != -1 -> {
                            if (checkSelectedCount(1)) {
                                item.select = true
                                notifyItemChanged(position)
                            }
                        }
                        lastIndexSelect != -1 -> {
                            // For example, with row 2 selected and row 5 tapped, selectCount = 5 -
                            // 3 + 1 = 3, which selects rows 3 to 5.
                            val selectCount = position - (lastIndexSelect + 1) + 1
                            if (checkSelectedCount(selectCount)) {
                                for (i in (lastIndexSelect + 1)..position) {
                                    it[i].select = true
                                }
                                notifyItemRangeChanged(lastIndexSelect + 1, selectCount)
                            }
                        }
                        else -> {
                            // For example, with row 1 tapped and row 4 the next selected row,
                            // selectCount = 4 - 1 - 1 + 1 = 3, which selects rows 1 to 3.
                            val selectCount = nextIndexSelect - 1 - position + 1
                            if (checkSelectedCount(selectCount)) {
                                for (i in position until nextIndexSelect) {
                                    it[i].select = true
                                }
                                notifyItemRangeChanged(position, selectCount)
                            }
                        }
                    }
                }
            }
        }
    }

    abstract fun bind(helper: BaseViewHolder, item: T)

    private fun checkSelectedCount(newCount: Int): Boolean {
        // The whole run is refused, not trimmed, when the total would go over 100.
        val ret = calcSelectedCount() + newCount <= 100
        if (!ret) {
            val msg = String.format(mContext.getString(R.string.mine_ques_print_max_count_toast), 100)
            toastShort(msg)
        }
        return ret
    }
}
