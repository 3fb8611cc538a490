/*
 * Displays one ranking row per user: circular avatar, rank, user number, and finished versus total
 * task counts.
 */
package com.elrelio.logic.module.study.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.util.imageloader.loadImageCircle
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.InsistRankingProgress

class InsistRankingProgressAdapter:
    BaseQuickAdapter<InsistRankingProgress.UserBean, BaseViewHolder>(R.layout.item_insist_ranking_progress_user) {

    /**
     * The numeric fields are turned into strings first, because passing a bare Int to setText
     * would be read as a string resource id.
     */
    override fun convert(holder: BaseViewHolder, item: InsistRankingProgress.UserBean) {
        holder.getView<ImageView>(R.id.iv_user_logo).loadImageCircle(item.avatar)
        holder.setText(R.id.tv_ranking_index, item.rank.toString())
        holder.setText(R.id.tv_user_number, item.userNum)
        holder.setText(R.id.tv_study_progress, item.taskNumFinish.toString())
        holder.setText(R.id.tv_study_progress_total, item.taskNumAll.toString())
    }
}
