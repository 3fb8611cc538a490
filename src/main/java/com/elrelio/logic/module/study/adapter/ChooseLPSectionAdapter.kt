/*
 * Lists sections with a checkbox each and keeps check state on the entities. check toggles one row
 * and reports through onCheckChange whether the all-checked state flipped, the checked count, and
 * whether all rows are now checked. checkAll sets every row at once, and fetchCheckedSection
 * returns the checked rows in list order.
 */
package com.elrelio.logic.module.study.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.setPaddingBottom
import com.elrelio.logic.R
import com.elrelio.logic.module.study.constracts.LPSectionEntity
import com.elrelio.logic.sys.widget.SectionTypeTextView

class ChooseLPSectionAdapter : BaseQuickAdapter<LPSectionEntity, BaseViewHolder>(R.layout.item_choose_lp_section) {

    //allCheckChanged,count,isAllChecked
    var onCheckChange:((Boolean,Int,Boolean)->Unit)? = null

    /**
     * True only for the final row, which gets extra bottom padding.
     */
    private fun isLast(position: Int): Boolean {
        return position == data.size -1
    }

    override fun convert(holder: BaseViewHolder, item: LPSectionEntity?) {
        if (item == null) {
            return
        }
        holder.getView<SectionTypeTextView>(R.id.v_section_type)
            .setText(item.sectionTypeName, item.sectionType,item.isComplete)
        holder.setText(R.id.tv_section_name, item.sectionName)
        holder.setGone(R.id.tv_study_here, item.studyHere)
        holder.setChecked(R.id.v_section_check, item.isCheck)
        holder.setTextColor(
            R.id.tv_section_name,
            if (item.isComplete) mContext.color(R.color.mba_prompt_text_color) else mContext.color(
                R.color.mba_primary_text_color
            )
        )
        // Both cases set the padding explicitly: a recycled view that was last before would
        // otherwise keep its 16dp padding in a middle position.
        if(isLast(holder.bindingAdapterPosition)) holder.itemView.setPaddingBottom(16.dp)
        if (!isLast(holder.bindingAdapterPosition)) holder.itemView.setPaddingBottom(0.dp)
    }

    /**
     * isAllCheck is the caller's current all-checked state. For example, with 3 rows, 2 checked
     * and isAllCheck false, toggling the third row gives selectCount 3, isCurrentAllCheck true and
     * allCheckChange true. Unchecking one of them afterwards with isAllCheck true flips it back.
     */
    fun check(position: Int,isAllCheck: Boolean) {
        data[position].isCheck = !data[position].isCheck
        notifyItemChanged(position)
        val selectCount = data.count { it.isCheck }
        val isCurrentAllCheck = selectCount == data.size
        val allCheckChange = isAllCheck != isCurrentAllCheck
        onCheckChange?.invoke(allCheckChange,selectCount, isCurrentAllCheck)
    }

    /**
     * This method does not call onCheckChange, so the caller must update its own count and
     * all-checked state.
     */
    fun checkAll(isCheck: Boolean) {
        data.forEach { it.isCheck = isCheck }
        notifyDataSetChanged()
    }


    fun fetchCheckedSection(): List<LPSectionEntity> {
        return data.filter { it.isCheck }
    }

}
