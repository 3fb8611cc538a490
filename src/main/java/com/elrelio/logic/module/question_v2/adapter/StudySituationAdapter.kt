/*
 * Renders an expandable list of knowledge points, where type 1 rows are parents and type 2 rows
 * are children, both bound from ESKnowSpecial items. Tapping a parent's arrow or name expands or
 * collapses its children through the base adapter. If the parent has no children, the tap passes
 * the item to onItemLeftCallBack instead. Parent and child backgrounds and bottom margins are
 * chosen together, so an expanded parent and its children read as one rounded gray card. Clicks on
 * the rating bar and the score-change text go to the host's child-click listener.
 */
package com.elrelio.logic.module.question_v2.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.borjabravo.simpleratingbar.SimpleRatingBar
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.getDp
import com.elneren.common.ext.gone
import com.elneren.common.ext.setPaddingLeft
import com.elneren.common.ext.visible
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.utils.ESKnowSpecial
import com.elrelio.logic.module.question_v2.utils.EstimateScore
import com.elrelio.logic.module.question_v2.utils.ITEM_TYPE_ESK_CHILD
import com.elrelio.logic.module.question_v2.utils.ITEM_TYPE_ESK_PARENT

/**
 * Built with null data, so rows arrive later through the base adapter's data methods.
 */
class StudySituationAdapter : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(null), EstimateScore {
    /**
     * Receives a parent with no sub-items when its arrow or name is tapped.
     */
    var onItemLeftCallBack: ((ESKnowSpecial) -> Unit)? = null

    /**
     * The same 1 and 2 pick the parent or child binding in convert.
     */
    init {
        addItemType(ITEM_TYPE_ESK_PARENT, R.layout.item_study_situation_score_parent)
        addItemType(ITEM_TYPE_ESK_CHILD, R.layout.item_study_situation_score_child)
    }



    /**
     * Expands the parent at adapter position pos without animation, for callers outside the
     * adapter.
     */
    fun onExpand(pos:Int){
        expand(pos,false)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        item ?: return
        when (helper.itemViewType) {
            ITEM_TYPE_ESK_PARENT -> {
                // Both view types cast to ESKnowSpecial, so any other MultiItemEntity in the data
                // throws ClassCastException here.
                val espItem = item as ESKnowSpecial
                helper.getView<ImageView>(R.id.iv_arrow_right).setOnClickListener {
                    val p = helper.bindingAdapterPosition
                    // -1 is RecyclerView's NO_POSITION, meaning the holder is no longer bound to a
                    // row, so the tap is ignored.
                    if (p == -1) return@setOnClickListener
                    // The item's isExpanded state decides whether to collapse or expand, and false
                    // turns off the animation.
                    if (espItem.hasSubItem()) {
                        if (espItem.isExpanded) {
                            collapse(p, false)
                        } else {
                            expand(p, false)
                        }
                    } else {
                        onItemLeftCallBack?.invoke(item)
                    }
                }

                // Repeats the arrow's toggle so the name is a tap target too.
                helper.getView<TextView>(R.id.tv_parent_knowledge_name).setOnClickListener {
                    val p = helper.bindingAdapterPosition
                    if (p == -1) return@setOnClickListener
                    if (espItem.hasSubItem()) {
                        if (espItem.isExpanded) {
                            collapse(p, false)
                        } else {
                            expand(p, false)
                        }
                    } else {
                        onItemLeftCallBack?.invoke(item)
                    }
                }
                setParent(helper, espItem)
            }
            ITEM_TYPE_ESK_CHILD -> {
                val espItem = item as ESKnowSpecial
                setChild(helper, espItem)
            }

        }

    }

    /**
     * Replaces all four margins, setting left, top and right to 0. The item view's layout params
     * must be MarginLayoutParams or the cast throws.
     */
    private fun setItemViewBottomSpace(holder: BaseViewHolder, space: Int) {
        val itemViewParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        itemViewParams.setMargins(0, 0, 0, space)
        holder.itemView.layoutParams = itemViewParams
    }

    private fun setParent(holder: BaseViewHolder, espItem: ESKnowSpecial) {
        val isNotEmptySubNote = espItem.hasSubItem()
        if (isNotEmptySubNote) {
            // An expanded parent uses a top-rounded shape with no gap so its first child sits
            // flush below it. A collapsed parent is a fully rounded card followed by a 16dp gap.
            if (espItem.isExpanded) {
                holder.itemView.setBackgroundResource(R.drawable.shape_top_round_8_color_gray)
                setItemViewBottomSpace(holder, getDp(0))
            } else {
                holder.itemView.setBackgroundResource(R.drawable.shape_round_8_color_gray)
                setItemViewBottomSpace(holder, getDp(16))
            }

            val iv = holder.getView<ImageView>(R.id.iv_arrow_right)
            iv.visible()
            iv.setImageResource(R.drawable.ic_stage_expand)
            // The arrow turns 180 degrees while expanded and returns to 0 when collapsed.
            iv.rotation = if (espItem.isExpanded) 180F else 0F

            holder.getView<View>(R.id.tv_parent_knowledge_name).setPaddingLeft(getDp(8))
        }
        if (!isNotEmptySubNote) {
            holder.itemView.setBackgroundResource(R.drawable.shape_round_8_color_gray)
            setItemViewBottomSpace(holder, getDp(16))
            holder.getView<View>(R.id.iv_arrow_right).gone()
            // Without the arrow the name gets 20dp of left padding instead of 8dp.
            holder.getView<View>(R.id.tv_parent_knowledge_name).setPaddingLeft(getDp(20))
        }

        holder.setText(R.id.tv_parent_knowledge_name, espItem.knowledgeName ?: "")
        holder.getView<SimpleRatingBar>(R.id.rating_bar).setRating(espItem.getStarProgress())
        // setGone shows the bar when the flag is true and otherwise removes it from layout. The
        // child row uses setVisible instead, which keeps the hidden bar's space.
        holder.setGone(R.id.rating_bar, espItem.showRatingBar())
        espItem.inVisible(holder.getView<TextView>(R.id.tv_parent_score_undulate))
        // These clicks go to the host's child-click listener rather than toggling expansion.
        holder.addOnClickListener(R.id.rating_bar, R.id.tv_parent_score_undulate)
    }

    private fun setKnowledgeTag(holder: BaseViewHolder, tvId: Int, tag: String?) {
        // The tag view shows only for a non-empty tag, so children without tags leave no empty
        // chip.
        holder.setGone(tvId, !tag.isNullOrEmpty())
        holder.setText(tvId, tag)
    }

    private fun setChild(holder: BaseViewHolder, espItem: ESKnowSpecial) {
        // Only a child that reports itself last gets the bottom-rounded shape and the 16dp gap,
        // which closes the card. Earlier children use a flat F9F9F9 fill with no gap, so they join
        // the next row.
        val isLast = espItem.isLast
        if (isLast) {
            holder.itemView.setBackgroundResource(R.drawable.shape_bottom_round_8_color_gray)
            setItemViewBottomSpace(holder, getDp(16))
        }
        if (!isLast) {
            holder.itemView.setBackgroundResource(R.color.F9F9F9)
            setItemViewBottomSpace(holder, 0)
        }


        holder.setText(R.id.tv_child_knowledge_name, espItem.knowledgeName ?: "")
        holder.getView<SimpleRatingBar>(R.id.rating_bar_child).setRating(espItem.getStarProgress())
        espItem.inVisible(holder.getView<TextView>(R.id.tv_child_score_undulate))
        holder.setVisible(R.id.rating_bar_child, espItem.showRatingBar())
        // Two independent tag slots, one for the knowledge tag and one for the difficulty tag,
        // each hidden when its value is null or empty.
        this.setKnowledgeTag(holder, R.id.tv_child_tag_1, espItem.knowledgeTag)
        this.setKnowledgeTag(holder, R.id.tv_child_tag_2, espItem.knowledgeDifficultyTag)
    }
}
