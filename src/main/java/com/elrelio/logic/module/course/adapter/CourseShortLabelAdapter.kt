/*
 * Shows a horizontal row of short course labels, each a pair of course id and text, and draws the
 * label whose id equals checkCourseId as checked and bold. Changing checkCourseId redraws every
 * row.
 */
package com.elrelio.logic.module.course.adapter

import android.graphics.Typeface
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.dp
import com.elneren.common.ext.setPaddingRight
import com.elrelio.logic.R

/**
 * 短标签适配器
 */
class CourseShortLabelAdapter : BaseQuickAdapter<Pair<Int, String>, BaseViewHolder>(
    R.layout.item_course_short_label
) {

    /**
     * -1 matches no label unless a pair uses that id; every assignment, even of the same value,
     * refreshes the whole list.
     */
    var checkCourseId: Int = -1
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(viewHolder: BaseViewHolder, entity: Pair<Int, String>?) {
        if (entity == null) return
        viewHolder.setText(R.id.tv_short_label, entity.second)
        viewHolder.setChecked(R.id.tv_short_label, checkCourseId == entity.first)

        viewHolder.setTypeface(R.id.tv_short_label,
            if (checkCourseId == entity.first) {
                Typeface.DEFAULT_BOLD
            } else {
                Typeface.DEFAULT
            })
        // 判断数据集的最后一个
        if (viewHolder.bindingAdapterPosition == data.size - 1) {
            viewHolder.itemView.setPaddingRight(16.dp)
        } else {
            viewHolder.itemView.setPaddingRight(0)
        }
    }

    /**
     * Attaching forces a horizontal LinearLayoutManager, replacing any layout manager the
     * RecyclerView already had.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
    }
}
