/*
 * Binds one row of a study-time leaderboard. Each row shows a circular avatar, the rank, the user
 * number and a duration in a bundled display font. The top three rows show a trophy image in place
 * of the rank number.
 */
package com.elrelio.logic.module.study.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.getFontType
import com.elneren.common.util.imageloader.loadImageCircle
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.InsistRankingTime

class InsistRankingTimeAdapter : BaseQuickAdapter<InsistRankingTime.UserBean, BaseViewHolder>(R.layout.item_insist_ranking_time_user) {
    override fun convert(helper: BaseViewHolder, item: InsistRankingTime.UserBean) {

        helper.getView<ImageView>(R.id.iv_avatar).loadImageCircle(item.avatar)
        helper.setText(R.id.tv_ranking_index, item.rank.toString())
        helper.setText(R.id.tv_user_number,item.userNum)
        helper.setText(R.id.tv_learn_long,item.timeLongName)
            .setTypeface(mContext.getFontType("D-DIN-PRO-800-ExtraBold.otf"), *intArrayOf(R.id.tv_learn_long))
        // Trophy choice follows the holder's list position, not item.rank. Each branch sets both
        // rank views' visibility because a recycled holder keeps the previous row's state.
        val position = helper.bindingAdapterPosition
        when {
            position <= 2 ->{
                helper.setVisible(R.id.tv_ranking_index,false)
                helper.setVisible(R.id.iv_ranking_index,true)
                when(position){
                    // For example, position 0 gets trophy 1, position 1 gets trophy 2 and position
                    // 2 gets trophy 3.
                    0-> helper.setImageResource(R.id.iv_ranking_index,R.drawable.iv_trophy_1)
                    1-> helper.setImageResource(R.id.iv_ranking_index,R.drawable.iv_trophy_2)
                    else -> helper.setImageResource(R.id.iv_ranking_index,R.drawable.iv_trophy_3)
                }
            }
            else -> {
                helper.setVisible(R.id.tv_ranking_index,true)
                helper.setVisible(R.id.iv_ranking_index,false)
            }
        }
    }
}
