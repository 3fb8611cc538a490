/*
 * Builds a mixed grid for the study tool screen, where section titles and three kinds of cards are
 * each bound from their own data class through the library's multi-item adapter. convert picks a
 * binder by view type and casts the item to the matching class. The binders set text and images,
 * then adjust margins, padding and rounded backgrounds so that cards in one section join into a
 * single white block. Tool cards use their neighbours' positions in the adapter's data list for
 * this, while the other cards use the isFirst and isLast flags on their own items.
 */
package com.elrelio.logic.module.discover.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.setPaddingBottom
import com.elneren.common.ext.setPaddingTop
import com.elneren.common.util.getString
import com.elneren.common.util.imageloader.loadImageRoundedCorners
import com.elrelio.logic.R
import com.elrelio.logic.sys.UserController
import com.elrelio.service_lib.api.bean.AppletInfo
import com.elrelio.service_lib.api.bean.DailyPractice
import com.elrelio.service_lib.api.bean.StudyToolTitle
import com.elrelio.service_lib.api.bean.TrainingX

/**
 * Starts with an empty list, so rows only appear once data is set or added through the base
 * adapter.
 */
class StudyToolAdapter : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(ArrayList()) {
    init {
        // Tool items take one column of the grid, everything else spans the full width
        setSpanSizeLookup(BaseQuickAdapter.SpanSizeLookup { gridLayoutManager, position ->
            when (getItemViewType(position)) {
                // Returning 1 for type 7 and 2 for every other type gives two tool cards per row
                // when the grid has two columns.
                7 -> 1
                else -> 2
            }
        })
        addItemType(0, R.layout.item_study_tool_title)
        addItemType(7, R.layout.item_study_tool)
        addItemType(9, R.layout.item_tool_keep_learn) //常学日新
        addItemType(8, R.layout.item_tool_clock_train)
    }

    /**
     * Each item's itemType must agree with its class. A StudyToolTitle reporting type 7, for
     * example, would fail the cast with a ClassCastException, and any type not listed here binds
     * nothing.
     */
    override fun convert(viewHolder: BaseViewHolder, data: MultiItemEntity) {
        when (viewHolder.itemViewType) {
            0 -> {
                studyTitle(viewHolder, data as StudyToolTitle)
            }
            7 -> {
                studyToolItem(viewHolder, data as AppletInfo)
            }
            8 -> {
                studyToolClockTrain(viewHolder, data as TrainingX)
            }
            9 -> {
                studyToolKeepLearn(viewHolder, data as DailyPractice)
            }
        }
    }

    private fun studyToolKeepLearn(viewHolder: BaseViewHolder, studyToolSub: DailyPractice) {
        viewHolder.setText(R.id.tv_tool_title, studyToolSub.templateTypeName)
            .setText(R.id.tv_tool_sub_title, studyToolSub.title)
            .setText(R.id.tv_time_tip, String.format(mContext.getString(R.string.discover_daily_refresh_time), studyToolSub.refreshTimeName))

        // 获取刷新时间戳并判断是否需要显示提示
        val map = UserController.keepLearnRefreshTs()
        // With no stored map the refresh tip stays hidden for every card.
        if (map == null){
            viewHolder.setGone(R.id.tv_refresh, true)
        }else{
            // An id that is missing from the map counts as 0, so any positive item timestamp hides
            // the tip. The tip shows only when the stored value is at least the item's, for
            // example stored 150 and item 150.
            val refreshTimeStamp = map[studyToolSub.dailyPracticeId] ?: 0L
            viewHolder.setGone(R.id.tv_refresh, studyToolSub.refreshTimeStamp > refreshTimeStamp)
        }

        // 配置提示背景样式
        val tvRefresh = viewHolder.getView<TextView>(R.id.tv_refresh)
        // The tip background is rebuilt on every bind rather than shared between rows.
        val drawable = ShapeBuilder().also {
            it.corner(4f)
            it.stroke(R.color.mba_money_color, 1f)
            it.solid("#fffff5f5")
        }.build()
        tvRefresh.background = drawable
        val ivIcon = viewHolder.getView<ImageView>(R.id.iv_tool)
        ivIcon.loadImageRoundedCorners(studyToolSub.img, 10.dp)
        val rootLayout = viewHolder.getView<View>(com.fluid.afm.R.id.rl_root)
        viewMargin(rootLayout, studyToolSub.isFirst, studyToolSub.isLast)
    }

    private fun studyToolClockTrain(viewHolder: BaseViewHolder, studyToolSub: TrainingX) {
        // The price reads as free only when sku is present and salePrice is exactly 0. A null sku
        // fails the comparison and falls through to the formatted price.
        viewHolder.setText(R.id.tv_tool_title, studyToolSub.title)
            .setText(R.id.tv_tool_sub_title, studyToolSub.subtitle)
            .setText(R.id.tv_buy_num, String.format(mContext.getString(R.string.com_buy_cnt_temp), studyToolSub.sku?.saleNumName))
            .setText(
                R.id.tv_money, if (studyToolSub.sku?.salePrice == 0) {
                    mContext.getString(R.string.com_free)
                } else {
                    String.format(getString(R.string.com_rmb_temp), studyToolSub.sku?.salePriceName)
                }
            )
        val ivIcon = viewHolder.getView<ImageView>(R.id.iv_tool)
        ivIcon.loadImageRoundedCorners(studyToolSub.coverImage, 10.dp)
        val rootLayout = viewHolder.getView<View>(com.fluid.afm.R.id.rl_root)
        viewMargin(rootLayout, studyToolSub.isFirst, studyToolSub.isLast)
    }

    private fun studyToolItem(viewHolder: BaseViewHolder, studyToolSection: AppletInfo) {
        viewHolder.setText(R.id.tv_tool_title, studyToolSection.name)
            .setText(R.id.tv_use_num, String.format(mContext.getString(R.string.com_use_cnt_temp), studyToolSection.useCountName))

        val ivIcon = viewHolder.getView<ImageView>(R.id.iv_tool)
        ivIcon.loadImageRoundedCorners(studyToolSection.backImg, 10.dp)
        // Layout decisions here read the adapter's data list by this position, so they assume tool
        // cards sit directly after their section title.
        val position = viewHolder.bindingAdapterPosition
        val nextData = data.getOrNull(position + 1)
        val nextNextData = data.getOrNull(position + 2)
        // The flag is true when either of the next two items is a title. With a title at 0, tools
        // at 1 to 4 and a title at 5, cards 3 and 4 get true and card 2 gets false.
        val nextDataIsTitle = ((nextData != null && nextData.itemType == 0) or (nextNextData != null && nextNextData.itemType == 0))
        // Cards are counted from the nearest earlier item that is not a tool card, so the first
        // card after a section title is left and the next one is right.
        val sectionStart = (position - 1 downTo 0).firstOrNull { data.getOrNull(it)?.itemType != 7 } ?: -1
        val isLeft = (position - sectionStart - 1) % 2 == 0
        val clRoot = viewHolder.getView<ConstraintLayout>(R.id.cl_root_child)
        val left = if (isLeft) {
            12.dp
        } else {
            6.dp
        }
        val right = if (isLeft) {
            6.dp
        } else {
            12.dp
        }
        // Cards in the last row of a section get 16dp below them instead of 12dp.
        val bottom = if (nextDataIsTitle) {
            16.dp
        } else {
            12.dp
        }
        // Only the horizontal and bottom margins change; the top margin is carried over from the
        // current layout params.
        val top = (clRoot.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        // This cast requires cl_root_child's parent to be a FrameLayout.
        val layoutParams = clRoot.layoutParams as FrameLayout.LayoutParams
        layoutParams.setMargins(left, top, right, bottom)
        clRoot.layoutParams = layoutParams
        val flRoot = viewHolder.getView<FrameLayout>(R.id.fl_root)
        // Positions 1 and 2 are taken as the first row of the first section, so they get extra top
        // padding and corner backgrounds. Later last-row cards round only their outer bottom
        // corner, so the two cards of a row together form one rounded block.
        when {
            viewHolder.bindingAdapterPosition == 1 -> {
                flRoot.setPaddingTop(20.dp)
                flRoot.setBackgroundResource(R.drawable.shape_study_tool_first_left_bg)
            }
            viewHolder.bindingAdapterPosition == 2 -> {
                flRoot.setPaddingTop(20.dp)
                flRoot.setBackgroundResource(R.drawable.shape_study_tool_first_right_bg)
            }
            nextDataIsTitle -> {
                if (isLeft) {
                    flRoot.setBackgroundResource(R.drawable.shape_bottom_left_round_10_color_white)
                } else {
                    flRoot.setBackgroundResource(R.drawable.shape_bottom_right_round_10_color_white)
                }
            }
            else -> {
                flRoot.setBackgroundResource(R.color.colorWhite)
            }
        }
    }

    private fun studyTitle(viewHolder: BaseViewHolder, studyToolBean: StudyToolTitle) {
        viewHolder.setText(R.id.tv_title_label, studyToolBean.name)
            .setVisible(R.id.tv_more, studyToolBean.moreVisibility)
            .addOnClickListener(R.id.tv_more)
    }

    private fun viewMargin(view: View, position: Int) {
        val nextData = data.getOrNull(position + 1)
        if ((nextData != null && nextData.itemType == 0) or (position == data.lastIndex)) {
            view.setPaddingBottom(16.dp)
            view.setBackgroundResource(R.drawable.shape_bottom_round_10_color_white)
        } else {
            view.setPaddingBottom(18.dp)
            view.setBackgroundResource(R.color.colorWhite)
        }
    }

    /**
     * Four cases set padding and background. A lone card rounds both its top and bottom, the first
     * card pads its top, the last card rounds its bottom, and a middle card is plain white with no
     * top padding.
     */
    private fun viewMargin(view: View, isFirst: Boolean, isLast: Boolean) {
        if(isFirst && isLast){
            view.setPaddingTop(25.dp)
            view.setPaddingBottom(24.dp)
            view.setBackgroundResource(R.drawable.shape_tool_keep_learn_first_last_bg)
        }else if(isFirst){
            view.setPaddingTop(25.dp)
            view.setPaddingBottom(20.dp)
            view.setBackgroundResource(R.drawable.shape_tool_keep_learn_first_bg)
        }else if(isLast){
            view.setPaddingTop(0)
            view.setPaddingBottom(25.dp)
            view.setBackgroundResource(R.drawable.shape_bottom_round_16_color_white)
        }else{
            view.setPaddingTop(0)
            view.setPaddingBottom(20.dp)
            view.setBackgroundColor(view.context.color(R.color.colorWhite))
        }
    }
}
