/*
 * Binds TopicQuesInfo items into question rows with a title, an action button, an optional
 * personal score line, a total-score tag and a type icon. Two rounded backgrounds are built once
 * in init and swapped per row: blue for statuses 0 to 2 and grey for the expired status 3. The
 * pgStatus value and isSubmit decide the button label, colours, arrow and whether the score line
 * shows. The total-score tag and icon are set after the status branch on every bind. Attaching to
 * a RecyclerView installs a vertical linear layout manager.
 */
package com.elrelio.logic.module.correct.adapter

import android.graphics.drawable.Drawable
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.TopicQuesInfo

class TopicQuesAdapter : BaseQuickAdapter<TopicQuesInfo, BaseViewHolder>(R.layout.item_topic_ques) {

    /**
     * Created once and reused on every bind instead of allocating a drawable per row.
     */
    private val btnBlueBg: Drawable
    private val btnGrayBg: Drawable

    init {
        btnBlueBg = ShapeBuilder()
            .solid("#142167FF")
            .corner(15f)
            .build()
        btnGrayBg = ShapeBuilder()
            .solid("#F6F6F8")
            .corner(15f)
            .build()
    }

    override fun convert(viewHolder: BaseViewHolder, item: TopicQuesInfo?) {
        // A null item leaves the recycled row untouched.
        item ?: return
        viewHolder.setText(R.id.tv_topic_title,item.quesTitle)
        // Each handled status rewrites score visibility, label, background, text colour and arrow,
        // so a recycled holder keeps nothing from its previous row.
        when (item.pgStatus) {
            0 -> {
                // The flag passed to setGone means visible, so false hides the score line for
                // status 0.
                viewHolder.setGone(R.id.tv_mine_score,false)
                // For status 0, isSubmit true shows the yet-answer text and false shows the
                // go-answer text.
                viewHolder.setText(R.id.btn_answer,if(item.isSubmit) mContext.getString(R.string.ques_topic_yet_answer) else mContext.getString(R.string.ques_topic_go_answer))
                viewHolder.getView<LinearLayout>(R.id.layout_btn).background = btnBlueBg
                viewHolder.setTextColor(R.id.btn_answer,mContext.color(R.color.mba_theme_normal_color))
                viewHolder.setImageResource(R.id.iv_answer,R.drawable.icon_blue_arrow)
            }
            1 -> {
                // The score line appears only for submitted items; with isSubmit false it is
                // hidden and the button shows the no-reply text.
                viewHolder.setGone(R.id.tv_mine_score,item.isSubmit)
                // Status 1 has no score to show yet, so the template gets "--" instead of
                // userScore.
                val score = String.format(mContext.getString(R.string.ques_topic_mine_score),"--")
                viewHolder.setText(R.id.tv_mine_score,score)
                viewHolder.setText(R.id.btn_answer,if(item.isSubmit) mContext.getString(R.string.ques_topic_check_view) else mContext.getString(R.string.ques_topic_no_reply))
                viewHolder.getView<LinearLayout>(R.id.layout_btn).background = btnBlueBg
                viewHolder.setTextColor(R.id.btn_answer,mContext.color(R.color.mba_theme_normal_color))
                viewHolder.setImageResource(R.id.iv_answer,R.drawable.icon_blue_arrow)
            }
            2 -> {
                viewHolder.setGone(R.id.tv_mine_score,item.isSubmit)
                // Status 2 fills the same template with userScore converted by toString.
                val score = String.format(mContext.getString(R.string.ques_topic_mine_score),item.userScore.toString())
                viewHolder.setText(R.id.tv_mine_score,score)
                viewHolder.setText(R.id.btn_answer,if(item.isSubmit) mContext.getString(R.string.ques_topic_check_view) else mContext.getString(R.string.ques_topic_no_reply))
                viewHolder.getView<LinearLayout>(R.id.layout_btn).background = btnBlueBg
                viewHolder.setTextColor(R.id.btn_answer,mContext.color(R.color.mba_theme_normal_color))
                viewHolder.setImageResource(R.id.iv_answer,R.drawable.icon_blue_arrow)
            }
            // Status 3 hides the score line and uses grey styling whatever isSubmit is.
            3 -> {
                viewHolder.setGone(R.id.tv_mine_score,false)
                viewHolder.setText(R.id.btn_answer,mContext.getString(R.string.ques_topic_submit_expired))
                viewHolder.getView<LinearLayout>(R.id.layout_btn).background = btnGrayBg
                viewHolder.setTextColor(R.id.btn_answer,mContext.color(R.color.mba_three_text_color))
                viewHolder.setImageResource(R.id.iv_answer,R.drawable.ic_search_more_arrow)
            }
        }
        // Runs for every status, after the when block, with scoreName as the template argument.
        val score = String.format(mContext.getString(R.string.ques_topic_total_score),item.scoreName)
        viewHolder.setText(R.id.tv_score_tag,score)
        // quesType 9 gets the first icon; any other value gets the second.
        when(item.quesType) {
            9 -> viewHolder.setImageResource(R.id.icon,R.drawable.icon_topic_ques_1)
            else -> viewHolder.setImageResource(R.id.icon,R.drawable.icon_topic_ques_2)
        }
    }

    /**
     * Replaces any layout manager already set, so the list is always laid out vertically.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
    }

}
