/*
 * Binds the top row of school filter chips and tracks which chip has its dropdown open so that
 * chip's arrow can flip. A caller opens a chip with onShowing and closes it with onDismiss. Both
 * update the shared showFlag and isShowingIndex and rebind only the affected row, and convert then
 * reads that state to choose the text, background, colour and arrow rotation.
 */
package com.elrelio.logic.module.discover.adapter

import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.color
import com.elneren.common.ext.drawable
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elrelio.logic.R
import com.elrelio.logic.module.discover.constracts.SchoolFilterEntity
import kotlinx.android.synthetic.main.item_school_top_filter.view.*

class SchoolFilterAdapter :
    BaseQuickAdapter<SchoolFilterEntity, BaseViewHolder>(R.layout.item_school_top_filter) {

    // True only between onShowing and the next onDismiss; convert combines it with isShowingIndex
    // to decide whether a row's arrow is flipped.
    private var showFlag = false
    // Starts at -1 and is kept after onDismiss, so lastShowingIndex still reports the most
    // recently opened chip once its dropdown has closed.
    private var isShowingIndex = -1

    fun onShowing(index: Int) {
        isShowingIndex = index
        showFlag = true
        notifyItemChanged(index)
    }

    fun onDismiss() {
        showFlag = false
        notifyItemChanged(isShowingIndex)
    }

    fun lastShowingIndex(): Int {
        return isShowingIndex
    }

    // Header chips show an arrow and, when checked, the chosen value; plain chips hide the arrow
    // and only switch between the white and primary backgrounds.
    override fun convert(viewHolder: BaseViewHolder, topFilter: SchoolFilterEntity?) {
        topFilter?.apply {
            viewHolder.itemView.apply {
                iv_arrow.visible(headerFlag)
                if (headerFlag) {
                    iv_arrow.visible()
                    if (isCheck) {
                        // Long selections are cut to ten characters plus an ellipsis, so a
                        // 12-character name shows its first 10 characters followed by "...".
                        tv_text.text =
                            if (topFilter.checkSetByName.length > 10) "${
                                topFilter.checkSetByName.substring(
                                    0,
                                    10
                                )
                            }..." else topFilter.checkSetByName
                        background = mContext.drawable(R.drawable.shape_round_corner_primary_30)
                        tv_text.setTextColor(Color.WHITE)
                        iv_arrow.setImageResource(R.drawable.icon_school_filter_up_arrow)
                        // bindingAdapterPosition is compared with the index given to onShowing, so
                        // only that row rotates; the checked and unchecked branches use opposite
                        // angles because they start from different arrow images.
                        if (showFlag && isShowingIndex == viewHolder.bindingAdapterPosition) {
                            iv_arrow.setRotation(0F)
                        } else iv_arrow.setRotation(180F)
                    } else {
                        tv_text.text = showName
                        background = mContext.drawable(R.drawable.shape_round_corner_white_30)
                        tv_text.setTextColor(mContext.color(R.color.mba_primary_text_color))
                        iv_arrow.setImageResource(R.drawable.icon_school_filter_down_arrow)
                        if (showFlag && isShowingIndex == viewHolder.bindingAdapterPosition) {
                            iv_arrow.setRotation(180F)
                        } else iv_arrow.setRotation(0F)
                    }
                }
                if (!headerFlag) {
                    iv_arrow.gone()
                    tv_text.text = showName
                    background = if (topFilter.isCheck)
                        mContext.drawable(R.drawable.shape_round_corner_primary_30) else mContext.drawable(
                        R.drawable.shape_round_corner_white_30
                    )
                    tv_text.setTextColor(
                        if (topFilter.isCheck) Color.WHITE else mContext.color(
                            R.color.mba_primary_text_color
                        )
                    )
                }
            }
        }
    }
}
