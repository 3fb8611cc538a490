/*
 * Shows a horizontal strip of week tabs whose selection state is stored on the items themselves. A
 * click clears every item's selected flag, sets it on the clicked week, redraws the list and then
 * reports that week through onRefreshList. convert reads the flag back to choose the tab
 * background and title color.
 */
package com.elrelio.logic.module.study.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.color
import com.elneren.common.ext.drawable
import com.elneren.common.util.setBackgroundDrawable
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.AidxWeekSpanVo

class AIStudyPlanWeekLabelAdapter:
    BaseQuickAdapter<AidxWeekSpanVo, BaseViewHolder>(R.layout.tab_ai_class_study_week_plan) {

    /**
     * Every flag is reset before the clicked one is set, because selection lives in the data.
     * After any click, only the clicked week is highlighted.
     */
    init {
        setOnItemClickListener { adapter, view, position ->
            adapter.data.forEach {
                if (it is AidxWeekSpanVo) {
                    it.selected = false
                }
            }
            (adapter.data[position] as AidxWeekSpanVo).apply {
                this.selected = true
                notifyDataSetChanged()
                // A null curWeekFlag is passed on as false, so callers always receive a definite
                // answer to whether this is the current week.
                onRefreshList?.invoke(this.curWeekFlag ?: false, this.weekStart.orEmpty())
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The layout manager is set on attach, so any RecyclerView given this adapter scrolls its
        // tabs sideways without configuring anything itself.
        recyclerView.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
    }

    // 切换周时回调：是否本周、周开始日期
    var onRefreshList: ((Boolean, String) -> Unit)? = null

    override fun convert(helper: BaseViewHolder, item: AidxWeekSpanVo?) {
        val data = item ?: return
        // A null week name renders as empty text. The loading icon appears only when curWeekFlag
        // is true, with null treated as false.
        helper.setText(R.id.tv_week_title, data.weekSpanName ?: "")
            .setVisible(R.id.iv_loading, data.curWeekFlag ?: false)
            .setBackgroundDrawable(R.id.iv_tab_bg, if (data.selected) mContext.drawable(R.drawable.ic_ai_class_study_week_plan_tab) else mContext.drawable(R.drawable.ic_ai_class_study_week_plan_unselect_tab))
            .setTextColor(R.id.tv_week_title, if (data.selected) mContext.color(R.color.colorWhite) else mContext.color(R.color.mba_primary_text_color))
    }
}
