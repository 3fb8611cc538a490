/*
 * Lists the user's wrong questions in a printable list, with an optional multi-select mode that
 * works in groups of 100 rows. Per-row checked state lives in itemStateArray, sized from total
 * rather than from the loaded data. Each group's "select all" flag is stored on the MineWrong at
 * the group's first position. handleItemSelect and handleBatchSelect keep the two in step, and
 * selection is capped at 300 rows overall. Callers must set total before setNewData, because that
 * call rebuilds the state array from total.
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
import com.elneren.common.ext.color
import com.elneren.common.ext.indexToHuman
import com.elneren.common.ext.visible
import com.elneren.common.util.SpanUtils
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.MineWrong

class MineWrongQuesAdapter : BaseQuickAdapter<MineWrong, BaseViewHolder>(R.layout.item_mine_ques_print) {

    /**
     * Full row count on the server, including rows not yet loaded. It sizes the selection array
     * and clips the last group's end index.
     */
    var total = 0  //总大小  包括没有选中的
    /**
     * Indexed by adapter position, one entry per row up to total. It stays null until setNewData
     * receives non-null data.
     */
    private var itemStateArray: BooleanArray? = null //状态数组
    private val disassembleBg: Drawable
    var selectMode = false  //批量模式状态
    var onChildClickCallback: OnChildClickCallback? = null


    init {
        disassembleBg = ShapeBuilder().apply {
            corner(2f)
            solid(R.color.colorPrimaryA10)
        }.build()
    }


    override fun convert(helper: BaseViewHolder, item: MineWrong?) {
        val itemView = helper.itemView
        // The tag's visibility is set before the null return, so a recycled view never keeps a
        // stale tag.
        itemView.findViewById<View>(R.id.tv_disassemble).visible(item != null && item.splitQues == true)

        itemView.findViewById<TextView>(R.id.tv_disassemble).background = disassembleBg
        if (item == null) return

        helper.getView<FlexibleRichTextView>(R.id.tv_ques_content).setText(
                "${if (item.splitQues == true) "                      " else ""}${(helper.layoutPosition).indexToHuman()}. ${item.content}")

        helper.setText(R.id.tv_ques_paper_name, item.paperName)
        helper.setText(R.id.tv_ques_date, item.createTimeName)

        helper.setGone(R.id.tv_error_count, item.errorCnt > 0)
        helper.setText(R.id.tv_error_count,
                SpanUtils()
                        .append(mContext.getString(R.string.wrong_title))
                        .setForegroundColor(mContext.color(R.color.mba_three_text_color))
                        .append(item.errorCnt.toString())
                        .setForegroundColor(mContext.color(R.color.colorErrorQues))
                        .append(mContext.getString(R.string.study_report_signed_unit))
                        .setForegroundColor(mContext.color(R.color.mba_three_text_color))
                        .create())

        val httpTotal = (helper.layoutPosition + 99).indexToHuman()
        // The label's end value is total, unless the human index 99 rows ahead is smaller.
        var lastIndex = total
        if (httpTotal < total) {
            lastIndex = (helper.layoutPosition + 99).indexToHuman()
        }
        val batchTitle = String.format(mContext.getString(R.string.ques_mine_ques_divide_title_temp), helper.layoutPosition.indexToHuman(), lastIndex)
        helper.setText(R.id.tv_batch_title, batchTitle)

        //------------判断每道题是否需要显示选中状态---------
        helper.setGone(R.id.cb_item_check, selectMode)
        // Rows beyond the state array's range, or a null array, show as unchecked.
        helper.setChecked(R.id.cb_item_check, itemStateArray?.get(helper.absoluteAdapterPosition)
                ?: false)

        //------------判断每100组题是否需要显示选中状态---------
        if (selectMode && ((helper.layoutPosition) % 100 == 0)) {//批量模式  只要在数组中分组显示选项
            helper.setGone(R.id.ll_batch_check, true)
            //每一项的选择都和批量有关
            helper.setChecked(R.id.cb_batch_check, item.batchSelect)

            // The quick-roll shortcut shows only when more than 20 rows are loaded.
            helper.setGone(R.id.tv_quick_roll, data.size > 20)//totalSize如果不支持小于20组需要增加该布局的显示状态
            helper.setText(R.id.tv_quick_roll, String.format(mContext.getString(R.string.mine_ques_quick_roll), lastIndex))

        } else {
            helper.setGone(R.id.ll_batch_check, false)//非批量模式  只要在数组中分组隐藏选项
        }

        //------------监听---------
        helper.getView<FlexibleRichTextView>(R.id.tv_ques_content).setOnClickListener(object : FlexibleRichTextView.OnViewClickListener {
            override fun onImgClick(imageView: ImageView, imageUrl: String) {

            }

            override fun onAttClick(attachment: Attachment) {

            }

            override fun onViewClick() {
                onChildClickCallback?.onClick(helper.layoutPosition)
            }

            override fun onQuoteButtonClick(view: View, collapsed: Boolean) {

            }

        })
        helper.addOnClickListener(R.id.ll_batch_check)
        // Copied into a val so the click uses the end value computed for this bind.
        val quickEnd = lastIndex
        helper.getView<TextView>(R.id.tv_quick_roll).setOnClickListener {
            onChildClickCallback?.onQuickRoll(quickEnd)
        }
    }

    interface OnChildClickCallback {
        fun onClick(position: Int)
        fun onQuickRoll(end: Int)
    }

    /**
     * A null list keeps the old selection array. A non-null list clears every selection, with its
     * size taken from the current total.
     */
    override fun setNewData(data: List<MineWrong>?) {
        if (data != null) {
            //---------新数据重置选中状态数组----------
            itemStateArray = BooleanArray(total) { false }
        }
        super.setNewData(data)
    }

    override fun addData(newData: Collection<MineWrong>) {
        super.addData(newData)
    }

    /**
     * 计算选择的总数
     */
    fun calcSelectedCount(): Int? {
        return itemStateArray?.filter { it }?.size
    }

    /**
     * 批量选择上限
     */
    fun maxSelect(): Boolean {
        // Selection is full once 300 rows are checked.
        return (calcSelectedCount() ?: 0) >= 300
    }

    /**
     * 批量选择组是否可以批量选择选中
     */
    fun canBatchSelect(position: Int): Boolean {
        // Counts every checked row, including rows already checked inside this group. Example: 250
        // checked and a full group 100..199 gives 300 - 250 = 50, which is less than 100, so the
        // result is false.
        val selectCount = itemStateArray?.filter { it }?.size ?: 0
        val fillSize = effectEndIndex(position) - effectStartIndex(position) + 1
        return 300 - selectCount >= fillSize
    }

    /**
     * 处理每个item的选中状态
     */
    fun handleItemSelect(position: Int) {
        if (itemStateArray != null) {
            itemStateArray?.apply {
                //设置该item的点击状态
                this[position] = !this[position]
                //批量状态的选中与每一项的状态有联动
                val start = effectStartIndex(position)
                val end = effectEndIndex(position)
                var batchSelected = false
                // Stops at the first unchecked row, or at the last row of the group. The batch
                // flag is therefore true only when every row from start to end is checked.
                // Example: in group 0..99 with row 5 unchecked, the loop breaks at 5 and the flag
                // is false.
                for (index in start..end) {
                    if (this[index] && index != end) continue
                    batchSelected = this[index]
                    break
                }
                // The group flag lives on the group's first item. Row start is refreshed below so
                // its header checkbox redraws.
                data[start].batchSelect = batchSelected
                notifyItemChanged(position)//单个item的选中状态更新
                notifyItemChanged(start)//批量选中状态的刷新
            }
        }
    }

    /**
     * 处理批量选择的逻辑
     */
    fun handleBatchSelect(position: Int) {
        if (itemStateArray != null) {
            // The position is expected to be a group's first row, where the batch flag is stored.
            // Its new value is copied to every row from start to end.
            data[position].batchSelect = !data[position].batchSelect
            itemStateArray?.run {
                val start = effectStartIndex(position)
                val end = effectEndIndex(position)
                for (index in start..end) {
                    this[index] = data[position].batchSelect
                    notifyItemChanged(index)
                }
            }
        }
    }


    /**
     * 清空选中所有状态
     */
    fun resetState() {
        data.filter { it.batchSelect }.forEach {
            it.batchSelect = false
        }
        // Clears every entry in place, so the array keeps its size, then redraws all rows.
        itemStateArray?.forEachIndexed { index, _ -> itemStateArray?.set(index, false) }
        notifyDataSetChanged()
    }

    /**
     * 获取所有选择的id
     */
    fun selectIds(): Array<String> {
        val indexList = arrayListOf<MineWrong>()
        // Only loaded rows are checked. An index is kept when the state array marks the same
        // position as selected.
        data.forEachIndexed { index, _ ->
            if (itemStateArray?.get(index) == true) {
                indexList.add(data[index])
            }
        }
        return indexList.map {
            it.quesId.toString()
        }.toTypedArray()
    }

    fun isSelect(position: Int): Boolean {
        return itemStateArray?.get(position) ?: false
    }

    fun isBatchSelect(position: Int): Boolean {
        return data[position]?.batchSelect ?: false
    }

    /**
     * 批量起始点
     */
    private fun effectStartIndex(position: Int): Int {
        // Rounds down to the group's first row: 257 gives 200.
        return (position / 100) * 100
    }

    /**
     * 批量结束点
     */
    private fun effectEndIndex(position: Int): Int {
        // 257 gives 299. With total 250 the end becomes 249, so the index never passes the last
        // row.
        val endIndex = (position / 100) * 100 + 99
        //szie 原大小4  位置索引只有0-3  所以越界
        return if (endIndex >= total - 1) {
            total - 1
        } else {
            endIndex
        }
    }
}
