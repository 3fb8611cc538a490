/*
 * Renders the panel above the input area in one of several modes (free-chat entrances, the AI Q&A
 * deep-thinking toggle or the school-selection filter card) and forwards every tap and filter
 * event to a single Listener. render applies a SessionBusinessPanelState, then reports the panel's
 * height through onPanelLayoutChanged, but only when the height has changed. Filter configs are
 * compared by a string signature, so the card is rebuilt only when its content differs. The
 * deep-thinking click reports the value last rendered and leaves the new value to the listener.
 */
package com.elrelio.logic.module.ai.session.controller

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.elneren.common.util.logD
import com.elrelio.logic.R
import com.elrelio.logic.module.ai.mdoel.FilterCardConfig
import com.elrelio.logic.module.ai.mdoel.FilterCardTargetScore
import com.elrelio.logic.module.ai.mdoel.TagItem
import com.elrelio.logic.module.ai.session.config.EntranceType
import com.elrelio.logic.module.ai.view.FilterCardView
import com.elrelio.logic.sys.UserController

/**
 * 负责首页输入区上方业务面板渲染，统一自由提问快捷入口与 AI 问答深度思考开关。
 */
class SessionBusinessPanelController(
    private val root: LinearLayout,
    private val freeChatEntrances: LinearLayout,
    private val filterCardView: FilterCardView,
    private val deepThinkingPanel: ImageView,
    private val expansionButton: ImageView,
    private val listener: Listener? = null,
) {

    /**
     * onPanelLayoutChanged receives 0 when the panel is hidden; the filter callbacks relay
     * FilterCardView events unchanged.
     */
    interface Listener {
        fun onPanelLayoutChanged(height: Int)
        fun onClickEntrance(type: EntranceType)
        /**
         * 打开选校过滤
         */
        fun onFilterDialogOpen()
        /**
         * 选校设置目标分数
         */
        fun onSetTargetScore(targetScore: FilterCardTargetScore)

        /**
         * 关闭选校过滤
         */
        fun onFilterDialogClose(config: FilterCardConfig)

        fun onFilterTipClick(businessType: Int)

        fun onFilterLabelClick(item: TagItem)

        fun onFilterConfirm(isEdit: Boolean, list: List<TagItem>)
        fun onDeepThinkingChanged(deepThinking: Boolean)
    }

    /**
     * Last height sent to the listener, starting at 0, so a panel that stays hidden never triggers
     * a callback.
     */
    private var businessPanelHeight = 0

    /**
     * Signature of the config last passed to the filter card; it stays null until the first
     * non-null config arrives.
     */
    private var lastFilterConfigSignature: String? = null

    init {
        // The safe calls skip any entrance whose view is absent from this layout.
        freeChatEntrances.findViewById<View>(R.id.iv_ai_qa)?.setOnClickListener {
            listener?.onClickEntrance(EntranceType.ENTRANCE_TYPE_TAKE_PHOTO)
        }
        freeChatEntrances.findViewById<View>(R.id.iv_ai_qa_school)?.setOnClickListener {
            listener?.onClickEntrance(EntranceType.ENTRANCE_TYPE_SELECT_SCHOOL)
        }
        freeChatEntrances.findViewById<View>(R.id.iv_qa_writing)?.setOnClickListener {
            listener?.onClickEntrance(EntranceType.ENTRANCE_TYPE_WRITING_CORRECTION)
        }

        expansionButton.setOnClickListener {
            listener?.onFilterDialogOpen()
        }

        filterCardView.onCollapseClick = {
            listener?.onFilterDialogClose(it)
        }
        filterCardView.onTipClick = {
            listener?.onFilterTipClick(it)
        }
        filterCardView.onBigBtnClick = {
            listener?.onFilterLabelClick(it)
        }
        filterCardView.onSetTargetScore = {
            listener?.onSetTargetScore(it)
        }
        filterCardView.onConfirmSelected = { isEdit, list ->
            listener?.onFilterConfirm(isEdit, list)
        }
        deepThinkingPanel.setOnClickListener {
            // Sends the current checked value, not its inverse; the icon changes only after a
            // later render carries the new state.
            listener?.onDeepThinkingChanged(deepThinkingChecked)
        }
    }

    fun render(state: SessionBusinessPanelState) {
        when (state) {
            is SessionBusinessPanelState.FreeChatEntrances -> {
                root.visibility = if (state.visible) View.VISIBLE else View.GONE
                freeChatEntrances.visibility = if (state.visible) View.VISIBLE else View.GONE
            }

            is SessionBusinessPanelState.AiQaDeepThinking -> {
                root.visibility = View.VISIBLE
                deepThinkingPanel.visibility = View.VISIBLE
                deepThinkingChecked = state.checked
                // Non-Plus members always see the Plus icon whatever the checked value, although
                // the value is still stored for the next click.
                if (!UserController.isPlusMember()) {
                    deepThinkingPanel.setImageResource(R.drawable.iv_deep_thinking_plus)
                } else if (deepThinkingChecked) {
                    deepThinkingPanel.setImageResource(R.drawable.iv_deep_thinking_enable)
                } else {
                    deepThinkingPanel.setImageResource(R.drawable.iv_deep_thinking_disable)
                }
            }

            is SessionBusinessPanelState.SelectSchoolFilter -> {
                // The root follows hideExpandBtn, while expanded only toggles the card inside it.
                root.visibility = if (!state.hideExpandBtn) View.VISIBLE else View.GONE
                // A null config leaves the card showing its previous config.
                state.config?.let { config ->
                    val signature = config.signature()
                    // Only a changed signature calls setConfig, so repeated renders of the same
                    // config do not reset the card.
                    if (signature != lastFilterConfigSignature) {
                        filterCardView.setConfig(config)
                        lastFilterConfigSignature = signature
                    }
                }
                filterCardView.visibility = if (state.expanded) View.VISIBLE else View.GONE
                expansionButton.visibility = if (state.hideExpandBtn) View.GONE else View.VISIBLE
            }

            else -> {
                // Any other state hides the whole panel.
                root.visibility = View.GONE
            }
        }

        // Posting defers the read of measuredHeight to a later main-thread message instead of
        // reading it during render. For example, going from hidden to a 120 pixel panel reports
        // 120 once, and a later render at the same height reports nothing.
        root.post {
            val height = if (root.visibility == View.VISIBLE) root.measuredHeight else 0
            if (businessPanelHeight != height) {
                businessPanelHeight = height
                listener?.onPanelLayoutChanged(businessPanelHeight)
            }
            logD("SessionBusinessPanelController -> $businessPanelHeight")
        }
    }

    /**
     * Joins every field that affects the card with '|', with each tag written as
     * id:type:text:isSelected and the tags joined by commas, so selecting one more tag changes the
     * string.
     */
    private fun FilterCardConfig.signature(): String {
        val tagSignature = tagList.joinToString(separator = ",") { item ->
            "${item.id}:${item.type}:${item.text}:${item.isSelected}"
        }
        return buildString {
            append(businessId).append('|')
            append(title).append('|')
            append(layoutType).append('|')
            append(multiple).append('|')
            append(maxSelectCount).append('|')
            append(showConfirmBtn).append('|')
            append(showTipIcon).append('|')
            append(defaultCollapse).append('|')
            append(isEditFilter).append('|')
            append(selectedIds.joinToString(",")).append('|')
            append(tagSignature).append('|')
            append(targetScore)
        }
    }

    /**
     * Holds the checked value from the last AiQaDeepThinking render; it is false until one
     * arrives.
     */
    private var deepThinkingChecked = false
}
