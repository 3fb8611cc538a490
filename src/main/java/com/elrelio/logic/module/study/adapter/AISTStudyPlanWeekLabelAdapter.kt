/*
 * Shows a horizontal strip of week tabs for a study plan and keeps track of which week is
 * selected. The selected flag on each AIstWeekLabelVo is the only selection state. A click
 * rewrites those flags and redraws the list, then reports through onRefreshList whether the chosen
 * week is the current week, along with its weekStart. convert then paints each tab's background
 * and text colour from that flag.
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
import com.elrelio.service_lib.api.bean.AIstWeekLabelVo

/**
 * 学习计划，周label
 */
class AISTStudyPlanWeekLabelAdapter :
    BaseQuickAdapter<AIstWeekLabelVo, BaseViewHolder>(R.layout.tab_ai_class_study_week_plan) {

    /**
     * [Boolean] 是不是正在[本周]
     * [String] 所选周的 weekStart
     */
    var onRefreshList: ((Boolean, String?) -> Unit)? = null

    /**
     * Sets a horizontal LinearLayoutManager (orientation 0, not reversed) on any RecyclerView this
     * adapter is attached to, replacing any manager set on it before.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // 横向排列
        recyclerView.layoutManager = LinearLayoutManager(mContext, 0, false)
    }


    init {
        setOnItemClickListener { adapter, _, position ->
            adapter.data.forEach {
                if (it is AIstWeekLabelVo) {
                    // Clearing every flag before marking the tapped item means at most one week is
                    // selected after a click.
                    it.selected = false
                }
            }
            val beanT = adapter.data[position] as? AIstWeekLabelVo
            beanT?.selected = true
            // Rebinds every tab, not just the tapped one, so the previously selected tab also
            // loses its highlight.
            notifyDataSetChanged()
            // A null curWeekFlag is reported as false, and a null weekStart is passed on as null.
            onRefreshList?.invoke(
                beanT?.curWeekFlag ?: false,
                beanT?.weekStart ?: null
            )
        }
    }

    override fun convert(viewHolder: BaseViewHolder, data: AIstWeekLabelVo?) {
        // A null item binds nothing. A null weekShow shows empty text, and the loading icon is
        // visible only when curWeekFlag is true.
        data ?: return
        viewHolder
            .setText(R.id.tv_title, data.weekShow ?: "")
            .setVisible(R.id.iv_loading, data.curWeekFlag ?: false)
            .setBackgroundDrawable(
                R.id.iv_tab_bg,
                if (data.selected) drawable(
                    mContext,
                    R.drawable.ic_ai_class_study_week_plan_tab
                ) else drawable(
                    mContext,
                    R.drawable.ic_ai_class_study_week_plan_unselect_tab
                )
            ).setTextColor(
                R.id.tv_title, if (data.selected) color(
                    mContext, R.color.colorWhite
                ) else color(mContext, R.color.mba_primary_text_color)
            )
    }
}
