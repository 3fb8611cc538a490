/*
 * Renders a filter card from a FilterCardConfig: a title, an optional tip icon, a tag grid, an
 * optional target-score input and a confirm button, and reports user actions through the public
 * callback properties. setConfig must run first, because every handler reads the stored config and
 * returns early or does nothing when it is null. Tag clicks change the config's TagItem objects
 * and its selectedIds list in place, so the caller's config object carries the current selection.
 * The confirm button's enabled state and background follow whether selectedIds is empty.
 */
package com.elrelio.logic.module.ai.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.util.logD
import com.elneren.common.util.toast
import com.elrelio.logic.R
import com.elrelio.logic.module.ai.mdoel.FilterCardConfig
import com.elrelio.logic.module.ai.mdoel.FilterCardTargetScore
import com.elrelio.logic.module.ai.mdoel.FlexLayoutType
import com.elrelio.logic.module.ai.mdoel.TagItem

class FilterCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    private var config: FilterCardConfig? = null
    /**
     * Reset from cfg.defaultCollapse by setConfig and flipped on each collapse-icon click before
     * onCollapseClick fires.
     */
    private var isCollapsed: Boolean = false

    // 回调
    var onConfirmSelected: ((isEdit:Boolean,List<TagItem>) -> Unit)? = null
    var onBigBtnClick: ((item: TagItem) -> Unit)? = null
    var onSetTargetScore: ((item: FilterCardTargetScore) -> Unit)? = null
    var onTipClick: ((Int) -> Unit)? = null
    var onCollapseClick: ((data: FilterCardConfig) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_filter_card, this, true)
        bindClickEvent()
    }

    private fun isVisibleTargetScore(): Boolean {
        return config?.layoutType == FlexLayoutType.GRID_SPECIAL_SET_TARGET_SCORE.style
    }


    private fun bindClickEvent() {
        // Consuming clicks on the card root keeps taps on its blank areas from reaching views
        // underneath.
        setOnClickListener {
            logD("防止穿透")
        }
        // 帮助图标点击
        findViewById<ImageView>(R.id.tv_tips).setOnClickListener {
            config?.let { onTipClick?.invoke(it.businessId) }
        }

        // 折叠按钮
        findViewById<ImageView>(R.id.ivCollapse).setOnClickListener {
            isCollapsed = !isCollapsed
            // 回调折叠点击
            config?.let { onCollapseClick?.invoke(it) }
        }

        // Every tag click goes through handleItemClick, which chooses between the special-layout
        // callbacks and a selection change.
        findViewById<TagFlexLayout>(R.id.tag_flex_layout).onItemClick = { item ->
            handleItemClick(item)
        }

        // 确认按钮
        findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            // Sends false for the edit flag when no config is set, together with the tags
            // currently flagged as selected.
            onConfirmSelected?.invoke(config?.isEditFilter ?: false,getSelectedItems())
        }

        // Forwards the index reported by the target-score input to the tag grid so the grid can
        // refresh its target-score tags.
        findViewById<TargetScoreInputView>(R.id.view_target_score)
            .onChangedInput = { isCheckIndex ->
                findViewById<TagFlexLayout>(R.id.tag_flex_layout)
                    .refreshSetTargetScore(isCheckIndex)
            }
    }

    fun setConfig(cfg: FilterCardConfig) {
        this.config = cfg
        // Each new config restarts the collapse state from its own default, discarding earlier
        // toggles.
        this.isCollapsed = cfg.defaultCollapse
        findViewById<TextView>(R.id.tv_card_title).text = cfg.title
        findViewById<ImageView>(R.id.tv_tips).isVisible = cfg.showTipIcon
        // 决定是否显示确认按钮
        findViewById<TextView>(R.id.btn_confirm).isVisible = cfg.showConfirmBtn
        // 根据 selectedIds 设置按钮可用状态与背景
        refreshConfirmBtnState()

        // 补充特殊逻辑判断的位置
        findViewById<TargetScoreInputView>(R.id.view_target_score).isVisible =
            isVisibleTargetScore()

        // 全部重置
        findViewById<TagFlexLayout>(R.id.tag_flex_layout).removeAllViews()
        // Old tags are removed at once, but the new ones are set in a posted runnable; cfg is
        // captured, so a quick second setConfig queues its own setData after this one.
        findViewById<TagFlexLayout>(R.id.tag_flex_layout).post {
            findViewById<TagFlexLayout>(R.id.tag_flex_layout)
                .setData(cfg.layoutType, cfg.tagList)
        }

        // 设置目标分数数据
        findViewById<TargetScoreInputView>(R.id.view_target_score).post {
            // When the config has no targetScore nothing is set, so the input keeps whatever data
            // it showed before.
            cfg.targetScore?.let {
                findViewById<TargetScoreInputView>(R.id.view_target_score)
                    .setData(it)
            }
        }
    }

    internal fun handleItemClick(item: TagItem) {
        // Clicks that arrive before setConfig are ignored.
        val cfg = config ?: return

        // 处理一些特殊布局
        if (cfg.layoutType == FlexLayoutType.GRID_SPECIAL.style) {
            onBigBtnClick?.invoke(item)
            return
        } else if (cfg.layoutType == FlexLayoutType.GRID_SPECIAL_SET_TARGET_SCORE.style) {
            // In the target-score layout the callback receives the config's targetScore rather
            // than the clicked tag, and nothing fires when targetScore is null; neither special
            // layout changes any selection.
            cfg.targetScore?.let { onSetTargetScore?.invoke(it) }
            return
        }

        // 当前已选中的项
        val currentSelectCount = cfg.tagList.filter { it.isSelected }
        if (!cfg.multiple) {
            // 单选：只选中当前点击项
            cfg.tagList.forEach {
                // Matching is by id, so clicking the already selected tag in single-select mode
                // keeps it selected.
                it.isSelected = it.id == item.id
            }
        } else {
            // 多选：已选中则取消，未达上限则选中
            if (item.isSelected) {
                item.isSelected = false
            } else if (currentSelectCount.size < cfg.maxSelectCount) {
                item.isSelected = true
            } else {
                // 业务 3 超出上限时提示
                if (cfg.businessId == 3) {
                    // Only businessId 3 shows a message at the limit; other businesses refuse the
                    // extra tag silently.
                    toast("最多只能选择三个地区")
                }
            }
        }

        findViewById<TagFlexLayout>(R.id.tag_flex_layout).refreshCheckStatus(cfg.tagList)

        // 同步 selectedIds 列表
        cfg.selectedIds.clear()
        // Rebuilt from tagList on every click, so it lists the selected ids in tag order for
        // refreshConfirmBtnState to read.
        cfg.tagList.filter { it.isSelected }.forEach { cfg.selectedIds.add(it.id) }

        // 刷新按钮状态
        refreshConfirmBtnState()
    }

    // 根据 selectedIds 刷新按钮可用状态与背景
    private fun refreshConfirmBtnState() {
        val cfg = config ?: return
        // The test reads selectedIds, not the tag flags, so before any click it reflects whatever
        // ids the config arrived with.
        val hasSelection = cfg.selectedIds.isNotEmpty()
        findViewById<TextView>(R.id.btn_confirm).isEnabled = hasSelection
        if (hasSelection) {
            findViewById<TextView>(R.id.btn_confirm).setBackgroundResource(R.drawable.bg_filter_card_confirm)
        } else {
            // The disabled look is built in code as a solid fill with corner radius 99 instead of
            // coming from a drawable resource.
            findViewById<TextView>(R.id.btn_confirm).background =
                ShapeBuilder().apply {
                    solid("#FFDBDAF3")
                    corner(99f)
                }.build()
        }
    }

    // 获取当前选中项
    fun getSelectedItems(): List<TagItem> = config?.tagList?.filter { it.isSelected } ?: emptyList()

    /**
     * Simulates a tap on the collapse icon, so it flips isCollapsed and fires onCollapseClick just
     * as a user tap would.
     */
    fun toggleCollapse() {
        findViewById<ImageView>(R.id.ivCollapse).performClick()
    }
}
