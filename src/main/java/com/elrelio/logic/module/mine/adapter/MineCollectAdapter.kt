/*
 * Lists collected questions in groups of 100 rows, numbered through indexToHuman, with checkboxes
 * for single rows and for whole groups in select mode. itemStateArray holds one checked flag per
 * position. Its size is taken from total when setNewData runs, so total has to be set before the
 * data is. The first row of each group keeps batchSelect, which is true only while every row in
 * the group is checked. Group bounds come from effectStartIndex and effectEndIndex, cut off at
 * total - 1, and selection stops at 300 rows.
 */
package com.elrelio.logic.module.mine.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bridato.flexiblerichtextview.Attachment
import com.bridato.flexiblerichtextview.FlexibleRichTextView
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.indexToHuman
import com.elneren.common.ext.visible
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.MineCollect

class MineCollectAdapter : BaseQuickAdapter<MineCollect, BaseViewHolder>(R.layout.item_mine_ques_print) {

    /**
     * One drawable is built once and shared by every row's split tag.
     */
    private val disassembleBg: Drawable

    /**
     * The full item count; it sets the size of the flag array and where the last group ends.
     */
    var total: Int = 0

    var selectMode: Boolean = false

    var onChildClickCallback: OnChildClickCallback? = null

    init {
        disassembleBg = ShapeBuilder().apply {
            corner(2f)
            solid(R.color.colorPrimaryA10)
        }.build()
    }

    override fun convert(helper: BaseViewHolder, item: MineCollect?) {
        val view = helper.itemView
        view.findViewById<TextView>(R.id.tv_disassemble).visible(item?.splitQues == true)

        view.findViewById<TextView>(R.id.tv_disassemble).background = disassembleBg
        item?.let {
            val start: Int = helper.layoutPosition + 99
            val startHuman = indexToHuman(start)
            // end is never greater than total, so a short last group shows total as its end.
            val end = if (startHuman >= total) total else startHuman
            // This string is put before the content only for split questions, which moves their
            // text right.
            val mKeepSpace = "                      "
            helper.getView<FlexibleRichTextView>(R.id.rtv_content)
                .setText((if (item.splitQues == true) mKeepSpace else "") + indexToHuman(helper.layoutPosition) + ". " + item.content)
            helper.setText(R.id.tv_ques_paper_name, item.paperName)
            helper.setText(R.id.tv_ques_date, item.createTimeName)
            helper.setText(R.id.tv_batch_title, mContext.getString(R.string.ques_mine_ques_divide_title_temp).format(indexToHuman(helper.layoutPosition), end))
            // The row checkbox is visible only in select mode.
            helper.setGone(R.id.cb_item_check, selectMode)
            // The checked state comes from the flag array at the absolute position, and is false
            // when there is no array.
            helper.setChecked(R.id.cb_item_check, itemStateArray?.get(helper.absoluteAdapterPosition) ?: false)
            // The group header appears only on the first row of each 100-row group while in select
            // mode.
            if (selectMode && helper.layoutPosition % 100 == 0) {
                helper.setGone(R.id.ll_batch_check, true)
                helper.setChecked(R.id.cb_batch_check, item.batchSelect)
                // The quick-roll link is shown only when more than 20 items are loaded.
                helper.setGone(R.id.tv_quick_roll, data.size > 20)
                helper.setText(R.id.tv_quick_roll, mContext.getString(R.string.mine_ques_quick_roll).format(end))
            } else {
                helper.setGone(R.id.ll_batch_check, false)
            }
            // Only plain clicks on the rich text are passed on, as the row's layout position;
            // attachment, quote and image clicks do nothing.
            helper.getView<FlexibleRichTextView>(R.id.rtv_content).setOnClickListener(object : FlexibleRichTextView.OnViewClickListener {
                override fun onViewClick() {
                    onChildClickCallback?.onClick(helper.layoutPosition)
                }

                override fun onAttClick(att: Attachment) {

                }

                override fun onQuoteButtonClick(currentRange: View?, toCollapsed: Boolean) {

                }

                override fun onImgClick(iv: ImageView, imgUrl: String) {

                }
            })
            helper.addOnClickListener(R.id.ll_batch_check)
            helper.getView<TextView>(R.id.tv_quick_roll).setOnClickListener {
                // The quick-roll link reports the group's end value that was worked out above.
                onChildClickCallback?.onQuickRoll(end)
            }
        }
    }

    override fun setNewData(data: List<MineCollect>?) {
        data?.let {
            // A new array of total false flags replaces the old one only when the data is
            // non-null; addData never resizes it.
            itemStateArray = BooleanArray(total) { false }
        }
        super.setNewData(data)
    }

    override fun addData(newData: Collection<MineCollect>) {
        super.addData(newData)
    }

    var itemStateArray: BooleanArray? = null

    fun calcSelectedCount() = itemStateArray?.count { it }

    fun maxSelect() = (calcSelectedCount() ?: 0) >= 300

    fun canBatchSelect(position: Int): Boolean {
        // This compares the free slots with the size of the group. For example, with 250 rows
        // selected, total 180 and position 130, the group is 100..179, which is 80 rows, while
        // only 50 slots are left, so the answer is false.
        val selectNum = 300 - (itemStateArray?.filter { it }?.size ?: 0)
        val canSelectItemNum = effectEndIndex(position) - effectStartIndex(position) + 1
        return selectNum >= canSelectItemNum
    }

    fun handleItemSelect(position: Int) {
        itemStateArray?.let {
            // The flag is flipped first. The loop then stops at the first unchecked row, so the
            // group state is true only if every row in the group is checked, and it is stored on
            // the group's first row.
            it[position] = !it[position]
            val start = effectStartIndex(position)
            val end = effectEndIndex(position)
            var checkBatchState = false
            for (i in start..end) {
                checkBatchState = it[i]
                if (!it[i] || i == end) break
            }
            data[start].batchSelect = checkBatchState
            notifyItemChanged(position)
            notifyItemChanged(start)
        }
    }

    fun handleBatchSelect(position: Int) {
        itemStateArray?.let {
            // The header is drawn only on a group's first row, so position is that first row; its
            // flipped state is copied to every row in the group.
            data[position].batchSelect = !data[position].batchSelect
            val start = effectStartIndex(position)
            val end = effectEndIndex(position)
            val batchState = data[position].batchSelect
            for (i in start..end) {
                it[i] = batchState
                notifyItemChanged(i)
                if (i == end) break
            }
        }
    }

    fun resetState() {
        val iterator = data.iterator()
        while (iterator.hasNext()) {
            val collect = iterator.next()
            if (collect.batchSelect) {
                collect.batchSelect = false
            }
        }

        itemStateArray?.let {
            for (i in it.indices) {
                it[i] = false
            }
        }

        notifyDataSetChanged()
    }

    /**
     * The flag array is read by data index, so the result has the quesIds of checked rows in list
     * order.
     */
    fun selectIds() = data.filterIndexed { index, _ -> itemStateArray?.get(index) ?: false }
        .map { it.quesId.toString() }
        .toTypedArray()

    fun isSelect(position: Int) = itemStateArray?.get(position) ?: false

    fun isBatchSelect(position: Int) = data[position]?.batchSelect ?: false

    /**
     * Integer division rounds down to the group start; for example, 257 becomes 200.
     */
    private fun effectStartIndex(position: Int) = position / 100 * (100)

    /**
     * The end is cut off at the last valid index; for example, position 257 with total 230 gives
     * 299, which is cut to 229.
     */
    private fun effectEndIndex(position: Int) = if (position / 100 * (100) + 99 >= total - 1) {
        total - 1
    } else {
        position / 100 * (100) + 99
    }

    interface OnChildClickCallback {
        fun onClick(position: Int)
        fun onQuickRoll(position: Int)
    }
}
