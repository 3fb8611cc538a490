/*
 * Drives a chat-style list of AI session messages: each message's itemType picks a registered
 * layout, and convert fills that layout from the message content. New messages enter through
 * addMsgContent. It first drops the transient thinking and shortcut rows and withdraws confirm,
 * edit and comment state from older messages. It then appends the message, plus a thinking row
 * after the user's own message. The other public methods find one message by msgId or itemStyle,
 * change it, and rebind only its position. A markdown reply that is still printing holds its
 * shortcut chips in pendingShortcuts until printing stops, and onViewRecycled stops printing and
 * pauses animations on recycled holders. User actions go out through onSessionChangeListener or
 * through the base adapter's child click listeners.
 */
package com.elrelio.logic.module.ai.adapter

import android.graphics.Color
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.view.isVisible

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bridato.flexiblerichtextview.FlexibleRichTextView
import com.fluid.afm.markdown.widget.PrinterMarkDownTextView
import com.fluid.afm.styles.MarkdownStyles
import com.google.android.flexbox.FlexboxLayout
import com.elneren.common.ext.dp
import com.elneren.common.ext.dp2px
import com.elneren.common.ext.gone
import com.elneren.common.ext.indexToHuman
import com.elneren.common.ext.setPaddingBottom
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.loadImage
import com.elrelio.logic.R
import com.elrelio.logic.module.ai.mdoel.AIErrorContent
import com.elrelio.logic.module.ai.mdoel.AIGeneratedPlan
import com.elrelio.logic.module.ai.mdoel.AIImageContent
import com.elrelio.logic.module.ai.mdoel.AIMarkDownContent
import com.elrelio.logic.module.ai.mdoel.AIQuesContent
import com.elrelio.logic.module.ai.mdoel.AIQuesList
import com.elrelio.logic.module.ai.mdoel.AISchoolInfoForm
import com.elrelio.logic.module.ai.mdoel.AISessionMsg
import com.elrelio.logic.module.ai.mdoel.AIShortcutContent
import com.elrelio.logic.module.ai.mdoel.AISourceType
import com.elrelio.logic.module.ai.mdoel.AITargetSchool
import com.elrelio.logic.module.ai.mdoel.AITargetScore
import com.elrelio.logic.module.ai.mdoel.AITextContent
import com.elrelio.logic.module.ai.mdoel.AIVideoContent
import com.elrelio.logic.module.ai.mdoel.OnSessionChangeListener
import com.elrelio.logic.module.ai.mdoel.buildShortcutMsg
import com.elrelio.logic.module.ai.mdoel.buildThinkingMsg
import com.elrelio.logic.module.ai.view.AIMsgCommentView
import com.elrelio.logic.module.ai.view.HorizontalBubbleTab
import com.elrelio.logic.module.ai.view.SchoolInfoItemView
import com.elrelio.logic.module.ai.view.TargetSchoolView
import com.elrelio.logic.sys.ext.setMarkdownTextV2
import com.elrelio.logic.sys.widget.CoverView
import com.elrelio.service_lib.api.bean.Option
import com.elrelio.service_lib.api.bean.ShortcutType

import java.util.Objects

import org.libpag.PAGFile
import org.libpag.PAGImageView

/**
 * @deprecated 请使用新版AI回话适配器
 */
@Deprecated("请使用新版AI回话适配器 ", ReplaceWith(".session.adapter.SessionMessageAdapter"))
class AIMainSessionAdapter : BaseMultiItemQuickAdapter<AISessionMsg, BaseViewHolder>(null) {
    /**
     * Receives scroll, print, shortcut, video-switch, form-edit and expand events. Every call site
     * uses ?., so while this is null those events are silently dropped.
     */
    var onSessionChangeListener: OnSessionChangeListener? = null
    /**
     * Height cap in pixels used by setExpandFlexibleRichView; rich text measured taller than this
     * is clipped to it and given the expand/collapse toggle.
     */
    val maxFlexibleRichHeight = 120.dp

    /**
     * Built on the first markdown bind and shared by every PrinterMarkDownTextView this adapter
     * initialises: the default styles with paragraph text set to a 16dp font and a 28dp line
     * height.
     */
    private val markdownStyles by lazy {
        MarkdownStyles.getDefaultStyles().apply {
            this.paragraphStyle(
                this.paragraphStyle().also {
                    it.fontSize(dp2px(16))
                    it.lineHeight(28.dp)
                }
            )
        }
    }

    /**
     * Each number here must match a branch in convert, so adding a message kind needs an entry in
     * both places.
     */
    init {
        addItemType(-1, R.layout.item_ai_session_msg_intent_error)
        addItemType(0, R.layout.item_ai_session_msg_text)
        addItemType(1, R.layout.item_ai_session_msg_image)
        addItemType(2, R.layout.item_ai_session_msg_markdown)
        addItemType(3, R.layout.item_ai_session_msg_choice_ques)
        addItemType(4, R.layout.item_ai_session_msg_single_video)
        addItemType(5, R.layout.item_ai_session_msg_much_video)
        addItemType(6, R.layout.item_ai_session_msg_question)
        addItemType(7, R.layout.item_ai_session_msg_target_school)
        addItemType(8, R.layout.item_ai_session_msg_school_info_form)
        addItemType(9, R.layout.item_ai_session_msg_school_match_fail)
        addItemType(10, R.layout.item_ai_session_msg_school_not_match)
        addItemType(11, R.layout.item_ai_session_msg_set_target_score)
        addItemType(12, R.layout.item_ai_session_msg_generated_plan)

        // 99 and 101 are also the itemStyle values that newMsgNeedRemoveThinking and
        // newMsgNeedRemoveShortcut search for.
        addItemType(99, R.layout.item_ai_session_msg_thinking)
        addItemType(100, R.layout.item_ai_session_msg_error)
        addItemType(101, R.layout.item_ai_session_msg_shortcut)
    }

    /**
     * Removes only the first message with itemStyle 99 and sends no notification itself; the
     * callers' later notify covers the change.
     */
    private fun newMsgNeedRemoveThinking() {
        val index = data.indexOfFirst { it.itemStyle == 99 }
        if (index != -1) {
            data.removeAt(index)
        }
    }

    /**
     * Same search-and-remove for itemStyle 101. insertShortcut calls this first, so a new chip row
     * replaces the previous one instead of stacking under it.
     */
    private fun newMsgNeedRemoveShortcut() {
        val index = data.indexOfFirst { it.itemStyle == 101 }
        if (index != -1) {
            data.removeAt(index)
        }
    }

    /**
     * Outside school-selection sources, makes the incoming message's AIQuesList the only
     * confirmable one. Every other choice-question message in data gets canConfirm = false, and
     * the msgId test keeps the incoming one from disabling itself. Example: lists with msgId 3 and
     * 7 are in data and msgId 9 arrives, so 3 and 7 become false and 9 becomes true. If the
     * incoming message is not a list, the older ones are still disabled.
     */
    private fun updateSearchQuesConfirmState(msg: AISessionMsg) {
        if (!AISourceType.isSelectSchool(msg.sourceType)) {
            (msg.content as? AIQuesList)?.canConfirm = true
            data.forEach {
                if (it.isChoiceQuesContent() && it.msgId != msg.msgId) {
                    (it.content as? AIQuesList)?.canConfirm = false
                }
            }
        }
    }

    /**
     * Runs only for AI messages. It clears showComment on the newest AI message that still has it;
     * addMsgContent then sets it on the incoming reply, so the comment bar moves to the newest
     * reply.
     */
    private fun updateLastCommentVisibility(msg: AISessionMsg) {
        if (!msg.selfMsg) {
            val lastComment = data.findLast { !it.selfMsg && it.showComment }
            lastComment ?: return
            lastComment.showComment = false
        }
    }

    /**
     * When the user sends within a school-selection source, locks the most recent itemStyle 8 form
     * by setting canEdit false. Older forms are left as they are. The changed canEdit alters the
     * form's bound signature, so the next bind redraws it.
     */
    private fun updateLastSchoolInfoFormStatus(msg: AISessionMsg) {
        if (AISourceType.isSelectSchool(msg.sourceType)) {
            val lastSchoolInfoMsg = data.findLast {
                it.itemStyle == 8
            }
            (lastSchoolInfoMsg?.content as? AISchoolInfoForm)?.canEdit = false
        }
    }

    /**
     * Returns whether the message should be appended. A school-selection generated plan is merged
     * when an itemStyle 12 message already exists: its status is copied onto that last plan, the
     * plan's comment bar is turned on, and false is returned so no second plan row appears. Every
     * other message, and a plan with no earlier plan, returns true. No notify happens here.
     */
    private fun isInsertGeneratedPlanIntList(msg: AISessionMsg): Boolean {
        if (AISourceType.isSelectSchool(msg.sourceType) && msg.isGeneratedPlan()) {
            val lastPlanMsg = data.findLast {
                it.itemStyle == 12
            }
            if (lastPlanMsg != null) {
                (lastPlanMsg.content as? AIGeneratedPlan)?.also { plan ->
                    plan.status = msg.asGeneratedPlan().status
                    lastPlanMsg.showComment = true
                }
                return false
            }
        }
        return true
    }

    /**
     * The order matters. Transient rows are removed before the append, so a thinking or shortcut
     * row never ends up above the new message.
     */
    fun addMsgContent(msg: AISessionMsg) {
        newMsgNeedRemoveThinking()
        newMsgNeedRemoveShortcut()
        updateSearchQuesConfirmState(msg)
        updateLastCommentVisibility(msg)
        // The user's own message is followed by a fresh thinking row that waits for the reply. An
        // AI reply gets its comment bar, and markdown content is flagged to print progressively. A
        // full refresh is used because earlier steps may have changed several positions.
        if (msg.selfMsg) {
            updateLastSchoolInfoFormStatus(msg)
            data.add(msg)
            data.add(buildThinkingMsg())
        } else {
            msg.showComment = true
            (msg.content as? AIMarkDownContent)?.needPrintData = true
            if (isInsertGeneratedPlanIntList(msg)) data.add(msg)
        }
        notifyDataSetChanged()
    }

    /**
     * Replaces the whole list, for example from history. The input is copied, so appending the
     * thinking row never changes the caller's list. An empty input returns early and leaves the
     * current data in place.
     */
    fun addMsgContent(msgList: List<AISessionMsg>) {
        if (msgList.isEmpty()) return
        val cloneList = msgList.toMutableList()
        // A trailing thinking row is added when the last message is the user's own or a confirmed
        // question.
        if (cloneList.last().selfMsg || cloneList.last().isQuesConfirmed()) {
            cloneList.add(buildThinkingMsg())
        }
        setNewData(cloneList)
    }

    /**
     * While a markdown reply still has needPrintData set, the shortcuts are parked on its content.
     * onAIPrintStop in setMarkdownView inserts them later and requests the scroll itself.
     * Otherwise they are inserted now, with a scroll to bottom unless fromHistory.
     */
    fun showShortcutFor(msg: AISessionMsg, list: List<ShortcutType>, fromHistory: Boolean) {
        if (msg.isMarkDownContent() && msg.asMarkDownContent().needPrintData) {
            msg.asMarkDownContent().pendingShortcuts = list
        } else {
            insertShortcut(msg, list)
            if (!fromHistory) onSessionChangeListener?.onNeedScrollToBottom()
        }
    }

    /**
     * positionStart is read after any old chip row is pruned but before the add. The new row is
     * announced at the end of data, and the item that was last before it is rebound.
     */
    fun insertShortcut(msg: AISessionMsg, list: List<ShortcutType>) {
        newMsgNeedRemoveShortcut()
        val positionStart = itemCount - 1
        data.add(msg.buildShortcutMsg(list))
        notifyItemInserted(data.size - 1)
        notifyItemChanged(positionStart)
    }

    /**
     * An unknown msgId does nothing. For a match, the question is confirmed only if the message is
     * a choice question, but a thinking row is appended to await the answer in either case.
     */
    fun onConfirmQues(msgId: Int) {
        val index = data.indexOfFirst { it.msgId == msgId }
        if (index != -1) {
            data[index].apply {
                if (this.isChoiceQuesContent()) this.asChoiceQuesContent().onConfirm()
            }
            data.add(buildThinkingMsg())
            notifyDataSetChanged()
        }
    }

    /**
     * Goes through the base adapter's remove(index) rather than data.removeAt, so the removal is
     * announced by the adapter itself.
     */
    fun removeMsgContent(msgId: Int) {
        val index = data.indexOfFirst { it.msgId == msgId }
        if (index != -1) {
            remove(index)
        }
    }

    /**
     * Stores the new likeStatus on the first matching message and rebinds that row. setCommentView
     * or setMarkdownView then pass it to AIMsgCommentView.
     */
    fun updateLikeStatus(msgId: Int, likeStatus: Int) {
        val index = data.indexOfFirst { it.msgId == msgId }
        if (index != -1) {
            data[index].likeStatus = likeStatus
            notifyItemChanged(index)
        }
    }

    /**
     * For callers that have already changed a message elsewhere; this only rebinds the first row
     * with that msgId.
     */
    fun updateItem(msgId: Int) {
        val index = data.indexOfFirst { it.msgId == msgId }
        if (index != -1) {
            notifyItemChanged(index)
        }
    }

    /**
     * Searches from the end, so when msgIds repeat the newest message wins, unlike the
     * indexOfFirst lookups. The reified T makes the as? cast a real type check, and content of
     * another type is neither transformed nor rebound. The position is recomputed with indexOf on
     * the found object.
     */
    inline fun <reified T> updateItem(msgId: Int, transform: (T) -> Unit) {
        val target = data.findLast { it.msgId == msgId }
        if (target != null) {
            val content = target.content as? T
            if (content != null) {
                transform.invoke(content)
                notifyItemChanged(data.indexOf(target))
            }
        }
    }

    /**
     * Same as the generic updateItem, but keyed by itemStyle and handing the whole message to
     * transform. With no match nothing runs.
     */
    fun updateItemByStyle(itemStyle: Int, transform: (AISessionMsg) -> Unit) {
        val target = data.findLast { it.itemStyle == itemStyle }
        if (target != null) {
            transform.invoke(target)
            notifyItemChanged(data.indexOf(target))
        }
    }

    /**
     * Writes skuId into buy on every video message and rebinds each of those rows separately.
     */
    fun updateVideoBuyStatus(skuId: Int) {
        data.forEachIndexed { index, it ->
            if (it.isVideoItem()) {
                it.asVideoContent().setBuy(skuId)
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Also called from click handlers inside bound views, so a row redraws after its content's
     * state changes.
     */
    fun notifyItemByMsgId(msgId: Int) {
        val index = data.indexOfFirst { it.msgId == msgId }
        if (index != -1) {
            notifyItemChanged(index)
        }
    }

    /**
     * A null message binds nothing. Setters return the holder, so the types that carry a comment
     * bar chain setCommentView after them. Markdown and choice-question rows set their comment bar
     * inside their own setters. Text, image, shortcut and thinking rows have none. An itemType
     * with no branch is left as inflated.
     */
    override fun convert(viewHolder: BaseViewHolder, sessionMsg: AISessionMsg?) {
        sessionMsg ?: return
        when (sessionMsg.itemType) {
            -1 -> {
                setIntentError(viewHolder, sessionMsg).apply {
                    setCommentView(this, sessionMsg)
                }
            }

            0 -> {
                setTextView(viewHolder, sessionMsg)
            }

            1 -> {
                setImageView(viewHolder, sessionMsg)
            }

            2 -> {
                setMarkdownView(viewHolder, sessionMsg)
            }

            3 -> {
                setMuchQuesChoice(viewHolder, sessionMsg)
            }

            4 -> {
                setSingleVideoView(viewHolder, sessionMsg).apply {
                    setCommentView(this, sessionMsg)
                }
            }

            5 -> {
                setMuchVideoView(viewHolder, sessionMsg).apply {
                    setCommentView(this, sessionMsg)
                }
            }

            6 -> {
                setQuestionView(viewHolder, sessionMsg).apply {
                    setCommentView(this, sessionMsg)
                }
            }

            7 -> {
                setTargetSchoolView(viewHolder, sessionMsg).apply {
                    setCommentView(this, sessionMsg)
                }
            }

            8 -> {
                setSchoolInfoFormView(viewHolder, sessionMsg).apply {
                    setCommentView(this, sessionMsg)
                }
            }

            9 -> {
                setSchoolMatchFail(viewHolder, sessionMsg).apply {
                    setCommentView(this, sessionMsg)
                }
            }

            10 -> {
                setSchoolNotMatch(viewHolder, sessionMsg).apply {
                    setCommentView(this, sessionMsg)
                }
            }

            11 -> {
                setTargetScore(viewHolder, sessionMsg).apply {
                    setCommentView(this, sessionMsg)
                }
            }

            101 -> {
                setShortcutView(viewHolder, sessionMsg)
            }

            12 -> {
                setGeneratedPlanView(viewHolder, sessionMsg).apply {
                    setCommentView(this, sessionMsg)
                }
            }

            99 -> {
                setThinking(viewHolder, sessionMsg)
            }
        }
    }

    /**
     * Rebuilds the chip row only when the signature differs from the one tagged on ll_shortcut.
     * Rebinding unchanged content therefore keeps the existing children and their listeners.
     */
    private fun setShortcutView(holder: BaseViewHolder, sessionMsg: AISessionMsg): BaseViewHolder {
        return holder.also {
            val shortcutContent = sessionMsg.content as AIShortcutContent
            // The signature joins msgId and the list hash, for example "42_" followed by the hash,
            // so either a new message or a changed list forces a rebuild.
            val signature = "${shortcutContent.msgId}_${shortcutContent.shortcuts.hashCode()}"
            val linearLayout = it.getView<ViewGroup>(R.id.ll_shortcut)
            val shortcutList = shortcutContent.shortcuts
            val oldSignature = linearLayout.getTag(R.id.tag_bound_signature) as? String

            // return@also leaves only the also block; the holder is still returned.
            if (oldSignature == signature) return@also

            linearLayout.setTag(R.id.tag_bound_signature, signature)

            // Trims from the end so the remaining children keep their list indexes; the next loop
            // adds chips until the counts match.
            while (linearLayout.childCount > shortcutList.size) {
                linearLayout.removeViewAt(linearLayout.childCount - 1)
            }

            // 补齐缺少的视图
            while (linearLayout.childCount < shortcutList.size) {
                linearLayout.addView(crateShortcutView(mContext))
            }

            // 更新复用的 View 数据
            shortcutList.forEachIndexed { index, shortcut ->
                val shortcutView = linearLayout.getChildAt(index)
                // A child that is not a TextView is replaced in place with a fresh chip, so the
                // cast on the next line holds.
                if (shortcutView !is TextView) {
                    linearLayout.removeViewAt(index)
                    linearLayout.addView(crateShortcutView(mContext), index)
                }

                val tv = linearLayout.getChildAt(index) as TextView
                tv.text = shortcut.shortcutTitle
                // The click handler is set again on each rebuild and captures this chip's own
                // shortcut type and title.
                tv.click {
                    onSessionChangeListener?.onSendShortcutMsg(shortcut.shortcutType, shortcut.shortcutTitle)
                }
            }

        }
    }

    private fun setGeneratedPlanView(holder: BaseViewHolder, sessionMsg: AISessionMsg): BaseViewHolder {
        return holder.also {
            val planBean = sessionMsg.content as AIGeneratedPlan
            // In setGone the second argument means visible. -1 shows the plan layout with the
            // score text and no result image or button. 1 hides the layout and shows the looping
            // animation. 2 shows only the result cover. 0 and 3 show the button and the score. A
            // status outside these changes no visibility, so a recycled view keeps its earlier
            // state.
            when (planBean.status) {
                -1 -> {
                    it.setGone(R.id.thinking_plan, false)
                    it.setGone(R.id.layout_generated_plan, true)
                    it.setGone(R.id.iv_generated_plan_result, false)
                    it.setGone(R.id.btn_generated_plan_action, false)
                    it.setGone(R.id.tv_generated_plan_score, true)
                    it.setText(R.id.tv_generated_plan_score, sessionMsg.inputContent)
                }

                1 -> {
                    it.setGone(R.id.layout_generated_plan, false)
                    it.setGone(R.id.thinking_plan, true)
                    it.getView<PAGImageView>(R.id.thinking_plan).apply {
                        // The tag marks that the animation file is already loaded into this view,
                        // so later binds skip loading and only call play.
                        if (tag == null) {
                            setComposition(PAGFile.Load(mContext.assets, "pag/generated_plan_loading.pag"))
                            setRepeatCount(-1)
                            tag = true
                        }
                        play()
                    }
                }

                2 -> {
                    it.setGone(R.id.thinking_plan, false)
                    it.setGone(R.id.layout_generated_plan, true)
                    it.setGone(R.id.iv_generated_plan_result, true)
                    it.setGone(R.id.btn_generated_plan_action, false)
                    it.setGone(R.id.tv_generated_plan_score, false)
                    it.getView<CoverView>(R.id.iv_generated_plan_result).loadCover(R.drawable.iv_ai_msg_plan)
                }

                3, 0 -> {
                    it.setGone(R.id.thinking_plan, false)
                    it.setGone(R.id.layout_generated_plan, true)
                    it.setGone(R.id.iv_generated_plan_result, false)
                    it.setGone(R.id.btn_generated_plan_action, true)
                    it.setGone(R.id.tv_generated_plan_score, true)
                    it.setText(R.id.tv_generated_plan_score, sessionMsg.inputContent)
                    // Status 0 and status 3 share the layout and differ only in the button
                    // background, generated versus re-generated.
                    if (planBean.status == 0) {
                        it.setBackgroundRes(R.id.btn_generated_plan_action, R.drawable.iv_ai_msg_generated)
                    } else {
                        it.setBackgroundRes(R.id.btn_generated_plan_action, R.drawable.iv_ai_msg_re_generated)
                    }
                }
            }
            // Registered for every status, so the result image and the action button reach the
            // base adapter's child click listener whichever is visible.
            it.addOnClickListener(R.id.iv_generated_plan_result, R.id.btn_generated_plan_action)
        }
    }


    private fun setTargetScore(holder: BaseViewHolder, sessionMsg: AISessionMsg): BaseViewHolder {
        return holder.also {
            val targetScoreBean = sessionMsg.content as AITargetScore
            it.setText(R.id.tv_generated_plan_score, sessionMsg.inputContent)
            // The title is visible only when non-empty; setText still runs, so a recycled row
            // never keeps an old title.
            it.setGone(R.id.tv_title, !targetScoreBean.score.title.isNullOrEmpty())
            it.setText(R.id.tv_title, targetScoreBean.score.title)
            it.setText(R.id.tv_retestNum, targetScoreBean.score.retestNum)
            it.setText(R.id.tv_retestYear, targetScoreBean.score.retestYear)
            it.setText(R.id.tv_toenrollNum, targetScoreBean.score.toenrollNum)
            it.setText(R.id.tv_toenrollYear, targetScoreBean.score.toenrollYear)
            it.setText(R.id.tv_enrollRate, targetScoreBean.score.enrollRate)
            it.setText(R.id.tv_enrollRateYear, targetScoreBean.score.enrollRateYear)

            it.getView<PrinterMarkDownTextView>(R.id.markdown_content).apply {
                // The score table is hidden when null or empty but still set to "", which clears
                // text left by a recycled row.
                isVisible = !targetScoreBean.score.scoreTable.isNullOrEmpty()
                setMarkdownTextV2(targetScoreBean.score.scoreTable ?: "")
            }

        }
    }

    private fun setIntentError(holder: BaseViewHolder, sessionMsg: AISessionMsg): BaseViewHolder {
        return holder.also {
            // Shows the intent error text; the add-teacher button is handled by the base adapter's
            // child click listener.
            it.setText(R.id.tv_error_content, sessionMsg.inputContent)
            it.addOnClickListener(R.id.btn_add_teacher)
        }
    }

    private fun setSchoolNotMatch(holder: BaseViewHolder, sessionMsg: AISessionMsg): BaseViewHolder {
        return holder.also {
            // Same as setIntentError, plus the select-school-again button.
            it.setText(R.id.tv_error_content, sessionMsg.inputContent)
            it.addOnClickListener(R.id.btn_again_select_school, R.id.btn_add_teacher)
        }
    }

    private fun setSchoolMatchFail(holder: BaseViewHolder, sessionMsg: AISessionMsg): BaseViewHolder {
        return holder.also {
            val errorContent = sessionMsg.content as AIErrorContent
            it.setText(R.id.tv_error_content, sessionMsg.inputContent)
            // Only state == true gets the enabled re-match image; false and null both get the
            // disabled one.
            it.setImageResource(R.id.btn_re_match, if (errorContent.state == true) R.drawable.iv_re_matching_enable else R.drawable.iv_re_matching_disable)
            it.addOnClickListener(R.id.btn_re_match)
        }
    }

    private fun setSchoolInfoFormView(holder: BaseViewHolder, sessionMsg: AISessionMsg): BaseViewHolder {
        return holder.also {
            val schoolInfoFormContent = sessionMsg.content as AISchoolInfoForm

            val linearLayout = it.getView<ViewGroup>(R.id.layout_school_info)
            val infoList = schoolInfoFormContent.infoList
            // Objects.hash turns the joined string into an Int. Because canEdit is part of the
            // string, locking the form changes the signature and forces the rows to rebind.
            val signature = Objects.hash("${sessionMsg.msgId}_${schoolInfoFormContent.canEdit}_${schoolInfoFormContent.infoList.hashCode()}")
            val oldSignature = linearLayout.getTag(R.id.tag_bound_signature) as? Int

            if (oldSignature != signature) {
                linearLayout.setTag(R.id.tag_bound_signature, signature)

                // Same trim, fill and replace pattern as the shortcut row, here with
                // SchoolInfoItemView children.
                while (linearLayout.childCount > infoList.size) {
                    linearLayout.removeViewAt(linearLayout.childCount - 1)
                }

                while (linearLayout.childCount < infoList.size) {
                    linearLayout.addView(SchoolInfoItemView(mContext))
                }

                infoList.forEachIndexed { index, schoolInfo ->
                    val schoolInfoItemView = linearLayout.getChildAt(index)
                    if (schoolInfoItemView !is SchoolInfoItemView) {
                        linearLayout.removeViewAt(index)
                        linearLayout.addView(SchoolInfoItemView(mContext), index)
                    }
                    val schoolItemView = linearLayout.getChildAt(index) as SchoolInfoItemView
                    // The third argument is true only for the last row. An edit click passes
                    // through the listener whatever the item view reports.
                    schoolItemView.bindData(
                        schoolInfoFormContent.canEdit,
                        schoolInfo, index == schoolInfoFormContent.infoList.size - 1,
                    )
                    schoolItemView.onEditClick = {
                        onSessionChangeListener?.onSchoolInfoFormEdit(it)
                    }
                }
            }

            // Set outside the signature check, so the tips text refreshes on every bind.
            it.setText(R.id.tv_school_tips, sessionMsg.inputContent)
        }
    }


    private fun setTargetSchoolView(holder: BaseViewHolder, sessionMsg: AISessionMsg): BaseViewHolder {
        return holder.also {
            val targetSchoolContent = sessionMsg.content as AITargetSchool
            it.setText(R.id.tv_target_school_content, "${sessionMsg.inputContent}")

            // Type 2 is the selectable variant. The tab bar appears only for more than one school.
            // Once isSetTarget holds, the button text and background switch, the tabs stop taking
            // clicks, and unselected tab text turns grey. Any type other than 1 or 2 only sets the
            // text.
            when (targetSchoolContent.targetSchoolType) {
                2 -> {
                    it.setGone(R.id.fl_tabView, targetSchoolContent.schoolList.size > 1)
                    it.setGone(R.id.ll_set, true)
                    it.setBackgroundRes(
                        R.id.btn_set_target_school,
                        if (targetSchoolContent.isSetTarget) R.drawable.shape_ai_set_target_bg else R.drawable.iv_ai_msg_action_btn_bg,
                    )
                    val targetSchoolView = it.getView<TargetSchoolView>(R.id.school_view)
                    val richTab = it.getView<HorizontalBubbleTab>(R.id.rich_tab)
                    // curIndex restores the selected tab, so a rebind or recycle shows the same
                    // school.
                    richTab.setTabs(targetSchoolContent.buildBubbleTab(), targetSchoolContent.curIndex())
                    // The selected tab's tag is looked up as a school id. For a match, the choice
                    // is stored on the content so it survives rebinding, and school_view is
                    // rebound; a tag with no match is ignored.
                    richTab.onTabSelected = { _, tab ->
                        targetSchoolContent.findBySchoolId(tab.tag)?.also {
                            targetSchoolContent.setCurrentTab(tab)
                            targetSchoolView.bindView(it, false)
                        }
                    }
                    richTab.isEnableClick = !targetSchoolContent.isSetTarget
                    richTab.unselectedPrimaryTextColor = if (targetSchoolContent.isSetTarget) Color.parseColor("#FFC3C8D3") else Color.parseColor("#FF4F5666")
                    it.setText(R.id.btn_set_target_school, if (targetSchoolContent.isSetTarget) "已设为目标院校" else "设为目标院校")
                    // Binds the stored current tab on every bind; with none stored, school_view
                    // keeps what it showed before.
                    targetSchoolContent.currentTab?.also {
                        targetSchoolView.bindView(it, false)
                    }

                    it.addOnClickListener(
                        R.id.btn_again_select_school,
                        R.id.btn_set_target_school,
                        R.id.school_view,
                    )
                }

                // Type 1 shows one school without tabs or the set row; first() throws if
                // schoolList is empty.
                1 -> {
                    it.setGone(R.id.fl_tabView, false)
                    it.setGone(R.id.ll_set, false)
                    it.getView<TargetSchoolView>(R.id.school_view).bindView(targetSchoolContent.schoolList.first(), false)
                }
            }
        }
    }

    private fun setQuestionView(holder: BaseViewHolder, sessionMsg: AISessionMsg): BaseViewHolder {
        return holder.also {
            val aiQuesContent = sessionMsg.content as AIQuesContent
            // Fills title, content and study degree; the answer button goes to the base adapter's
            // child click listener.
            it.setText(R.id.tv_ques_title, aiQuesContent.exerciseTitle)
            it.setText(R.id.tv_target_school_content, aiQuesContent.exerciseContent)
            it.setText(R.id.tv_studyDegree, aiQuesContent.studyDegree)
            it.addOnClickListener(R.id.btn_answer_ques)
        }
    }

    /**
     * 推荐多个视频
     */
    private fun setMuchVideoView(holder: BaseViewHolder, sessionMsg: AISessionMsg): BaseViewHolder {
        return holder.also {
            val aiVideoContent = sessionMsg.content as AIVideoContent
            it.setText(R.id.tv_much_video_tips, sessionMsg.inputContent)
            val cardView = holder.getView<CardView>(R.id.container_video)
            val flexboxLayout = holder.getView<FlexboxLayout>(R.id.box_course_label)

            val videoQuesDetailList = aiVideoContent.video
            // The label row is rebuilt only when this signature differs from the Int tagged on the
            // FlexboxLayout, with the same trim, fill and replace steps as the other lists.
            val signature = aiVideoContent.getSignature(sessionMsg.msgId)
            val oldSignature = flexboxLayout.getTag(R.id.tag_bound_signature) as? Int

            if (oldSignature != signature) {
                flexboxLayout.setTag(R.id.tag_bound_signature, signature)

                while (flexboxLayout.childCount > videoQuesDetailList.size) {
                    flexboxLayout.removeViewAt(flexboxLayout.childCount - 1)
                }

                while (flexboxLayout.childCount < videoQuesDetailList.size) {
                    flexboxLayout.addView(createAICourseLabel(mContext))
                }

                videoQuesDetailList.forEachIndexed { index, item ->
                    val itemView = flexboxLayout.getChildAt(index)
                    if (itemView !is CheckedTextView) {
                        flexboxLayout.removeViewAt(index)
                        flexboxLayout.addView(createAICourseLabel(mContext), index)
                    }
                    val courseLabelView = flexboxLayout.getChildAt(index) as CheckedTextView
                    // A label is highlighted only when its knowSpecialId is non-null and equal to
                    // selectedId.
                    setResultLabelBg(courseLabelView, item.knowSpecialId != null && item.knowSpecialId == aiVideoContent.selectedId)
                    courseLabelView.text = item.knowSpecialName
                    courseLabelView.click {
                        val oldVideoId = aiVideoContent.selectedId
                        // Clicking the already selected label does nothing. A label with a null id
                        // always passes this test and stores 0 as selectedId.
                        if (item.knowSpecialId == null || oldVideoId != item.knowSpecialId!!) {
                            changeResultStyle(flexboxLayout, courseLabelView)
                            aiVideoContent.selectedId = item.knowSpecialId ?: 0
                            // bindingAdapterPosition is -1 once the holder is no longer bound; the
                            // switch event is skipped then, though the selection has already
                            // changed.
                            if (holder.bindingAdapterPosition != -1) {
                                onSessionChangeListener?.onVideoSwitch(holder.bindingAdapterPosition, cardView, aiVideoContent)
                            }
                        }
                    }
                }
            }

            // Runs on every bind, outside the signature check, so the video card follows
            // selectedId even when the labels are not rebuilt.
            cardView.checkedCurrentVideoView(aiVideoContent)
            it.addOnClickListener(
                R.id.layout_single_video_detail,
                R.id.iv_single_video_cover,
                R.id.video_player,
            )
        }
    }

    /**
     * 推荐单个视频
     */
    private fun setSingleVideoView(holder: BaseViewHolder, sessionMsg: AISessionMsg): BaseViewHolder {
        return holder.also {
            val aiVideoContent = sessionMsg.content as AIVideoContent
            // One video: only the tips text and the video card are bound, and the detail, cover
            // and player views go to the base adapter's child click listener.
            it.setText(R.id.tv_single_video_tips, sessionMsg.inputContent)
            val cardView = it.getView<CardView>(R.id.container_video)
            cardView.checkedCurrentVideoView(aiVideoContent)

            it.addOnClickListener(
                R.id.layout_single_video_detail,
                R.id.iv_single_video_cover,
                R.id.video_player,
            )
        }
    }


    private fun setTextView(holder: BaseViewHolder, sessionMsg: AISessionMsg): BaseViewHolder {
        return holder.also {
            val aiTextContent = sessionMsg.content as AITextContent
            val richTextView = it.getView<FlexibleRichTextView>(R.id.tv_oneself_text)
            // Shows the message's AITextContent text in a FlexibleRichTextView.
            richTextView.setText(aiTextContent.text)
        }
    }

    private fun setImageView(holder: BaseViewHolder, sessionMsg: AISessionMsg): BaseViewHolder {
        return holder.also {
            val aiImageContent = sessionMsg.content as AIImageContent
            // The OCR image loads from imageUrl and is clickable through the base adapter's child
            // click listener.
            it.getView<ImageView>(R.id.iv_ocr_image).loadImage(aiImageContent.imageUrl)
            it.addOnClickListener(R.id.iv_ocr_image)
        }
    }


    /**
     * 给AI的回复内容设置MarkDown，赞/不赞
     */
    private fun setMarkdownView(holder: BaseViewHolder, sessionMsg: AISessionMsg): BaseViewHolder {
        return holder.also {
            val aiMarkDownContent = sessionMsg.content as AIMarkDownContent
            val aiMsgCommentView = it.getView<AIMsgCommentView>(R.id.view_comment)
            // Like state and comment clicks are bound here, not in convert, because the comment
            // bar's visibility also depends on printing below.
            aiMsgCommentView.setAISessionMsg(sessionMsg.likeStatus)
            it.addOnClickListener(aiMsgCommentView.getLikeId(), aiMsgCommentView.getTreadId())
            val printerMarkDownTextView = it.getView<PrinterMarkDownTextView>(R.id.tv_markdown)

            // 只在首次绑定时初始化
            if (printerMarkDownTextView.tag == null) {
                // The tag marks a view that already has styles and print parameters, so a recycled
                // view is not set up again.
                printerMarkDownTextView.init(markdownStyles, null)
                printerMarkDownTextView.setPrintParams(15, 1)
                printerMarkDownTextView.tag = true
            }

            // needPrintData selects between progressive printing with listeners and a static full
            // render.
            if (aiMarkDownContent.needPrintData) {
                printerMarkDownTextView.setSizeChangedListener { _: Int, newHeight: Int ->
                    if (aiMarkDownContent.needPrintData) {
                        printerMarkDownTextView.post { onSessionChangeListener?.onMarkDownSizeChanged(newHeight) }
                    }
                }

                printerMarkDownTextView.setPrintingEventListener(
                    object : OnPrintingListener() {
                        override fun onAIPrintStop() {
                            // Posted so the adapter data and views change on the view's message
                            // queue rather than inside the printer's callback.
                            printerMarkDownTextView.post {
                                printerMarkDownTextView.stopPrinting("")
                                aiMarkDownContent.needPrintData = false
                                // Read before pendingShortcuts is cleared, so the scroll happens
                                // only when shortcuts were really inserted.
                                val scrollToBottom = aiMarkDownContent.pendingShortcuts != null
                                aiMarkDownContent.pendingShortcuts?.also {
                                    insertShortcut(sessionMsg, it)
                                    aiMarkDownContent.pendingShortcuts = null
                                }
                                // With needPrintData now false, this rebind takes the static
                                // branch and drops the print listeners.
                                notifyItemByMsgId(sessionMsg.msgId)
                                aiMsgCommentView.visibleCommentView(true)
                                onSessionChangeListener?.onPrintStop()
                                if (scrollToBottom) onSessionChangeListener?.onNeedScrollToBottom()
                            }
                        }

                        override fun onAIPrintStart() {
                            onSessionChangeListener?.onPrintStart()
                            // The comment bar stays hidden while text is printing and reappears in
                            // onAIPrintStop.
                            aiMsgCommentView.visibleCommentView(false)
                        }
                    },
                )
                // hasBoundView lives on the content's printData. Only the first bind starts
                // printing; later binds of the same message, such as after recycling, restore the
                // saved progress instead of starting over.
                if (!aiMarkDownContent.printData.hasBoundView) {
                    printerMarkDownTextView.setPrintData(aiMarkDownContent.printData)
                    aiMarkDownContent.printData.hasBoundView = true
                    printerMarkDownTextView.startPrinting(aiMarkDownContent.content)
                } else {
                    printerMarkDownTextView.restore(aiMarkDownContent.printData)
                }
            } else {
                // Detaches the listener and print data so a recycled view that last printed
                // another message stops reporting into this one.
                printerMarkDownTextView.setPrintingEventListener(null)
                printerMarkDownTextView.setPrintData(null)
                printerMarkDownTextView.pause()
                printerMarkDownTextView.setMarkdownText(aiMarkDownContent.content)
                // The static render follows showComment, which addMsgContent sets on each new
                // reply and clears on the previous one.
                aiMsgCommentView.visibleCommentView(sessionMsg.showComment)
            }
        }
    }

    /**
     * 赞
     */
    private fun setCommentView(holder: BaseViewHolder, sessionMsg: AISessionMsg): BaseViewHolder {
        return holder.also {
            // Shared by every type whose layout has view_comment: like state, like/tread clicks
            // through the base adapter, and visibility from showComment.
            val aiMsgCommentView = it.getView<AIMsgCommentView>(R.id.view_comment)
            aiMsgCommentView.setAISessionMsg(sessionMsg.likeStatus)
            it.addOnClickListener(aiMsgCommentView.getLikeId(), aiMsgCommentView.getTreadId())
            aiMsgCommentView.visibleCommentView(sessionMsg.showComment)
        }
    }


    /**
     * AI认为用户的输入问题里有多个问题
     */
    private fun setMuchQuesChoice(holder: BaseViewHolder, sessionMsg: AISessionMsg): BaseViewHolder {
        return holder.also {
            val aiQuesList = sessionMsg.content as AIQuesList
            // A confirmed list replaces the tips with a fixed confirmation text and hides the
            // result labels below.
            it.setText(R.id.tv_choice_tips, if (aiQuesList.isConfirmed()) "题目已确认，开始解答" else sessionMsg.inputContent)

            // Only the list addMsgContent last allowed stays clickable.
            it.setEnabled(R.id.btn_confirm_ques, aiQuesList.canConfirm)
            it.setGone(R.id.tv_target_school_content, !aiQuesList.isConfirmed())
            // The image checks canConfirm first, then confirmation, and falls back to the disabled
            // image.
            it.setImageResource(
                R.id.btn_confirm_ques,
                if (aiQuesList.canConfirm) R.drawable.iv_confirm_ques_count else if (aiQuesList.isConfirmed()) R.drawable.iv_confirm_ques else R.drawable.iv_confirm_ques_count_disable,
            )
            val linearLayout = it.getView<LinearLayout>(R.id.layout_result)
            val flexibleRichView = it.getView<FlexibleRichTextView>(R.id.flexible_rich_tv)
            val flexibleRichOptionView = it.getView<FlexibleRichTextView>(R.id.flexible_rich_option_tv)

            val iv_mask = it.getView<ImageView>(R.id.iv_mask)
            val iv_expand = it.getView<TextView>(R.id.tv_expand)
            val iv_option_mask = it.getView<ImageView>(R.id.iv_option_mask)
            val iv_option_expand = it.getView<TextView>(R.id.tv_option_expand)
            //已确认
            if (aiQuesList.isConfirmed()) {
                linearLayout.gone()
            } else {
                linearLayout.visible()
                val quesList = aiQuesList.searchQuesList
                // The labels are rebuilt only when this signature differs from the tagged one,
                // with the same trim, fill and replace steps as the other lists.
                val signature = aiQuesList.getSignature(sessionMsg.msgId)
                val oldSignature = linearLayout.getTag(R.id.tag_bound_signature) as? Int

                if (oldSignature != signature) {
                    linearLayout.setTag(R.id.tag_bound_signature, signature)

                    while (linearLayout.childCount > quesList.size) {
                        linearLayout.removeViewAt(linearLayout.childCount - 1)
                    }

                    while (linearLayout.childCount < quesList.size) {
                        linearLayout.addView(createQuesLabel(mContext))
                    }

                    quesList.forEachIndexed { index, item ->
                        val label = linearLayout.getChildAt(index)
                        if (label !is CheckedTextView) {
                            linearLayout.removeViewAt(index)
                            linearLayout.addView(createQuesLabel(mContext), index)
                        }
                        val resultLabel = linearLayout.getChildAt(index) as CheckedTextView
                        // The label matching fetchSelected is checked, and each label reads "结果"
                        // plus indexToHuman of its index.
                        setResultLabelBg(resultLabel, aiQuesList.fetchSelected().id == item.id)
                        resultLabel.text = "结果" + indexToHuman(index)
                        resultLabel.click {
                            // Clicking a label resets the line limit, stores the choice in
                            // checkQues, and rebinds the row, so the content below shows the new
                            // result.
                            flexibleRichView.setLinesLimit(0)
                            aiQuesList.checkQues = item
                            notifyItemByMsgId(sessionMsg.msgId)
                        }
                    }
                }
            }
            // Content and options come from fetchSelected on every bind, even when the labels are
            // hidden after confirmation.
            flexibleRichView.setText(aiQuesList.fetchSelected().content)
            flexibleRichOptionView.setText(aiQuesList.fetchSelected().optionList.formatOption())
            // Runs after setText so the pre-draw measure sees the new text.
            flexibleRichView.setExpandFlexibleRichView(iv_mask, iv_expand)
            flexibleRichOptionView.setExpandFlexibleRichView(iv_option_mask, iv_option_expand)

            it.addOnClickListener(R.id.btn_confirm_ques)
            // Called here instead of in convert, so branch 3 there has no chained setCommentView.
            setCommentView(it, sessionMsg)
        }
    }

    /**
     * Joins each option as sign, dot, content, one per line. For example, A with x and B with y
     * give "A.x\nB.y"; an empty list gives "".
     */
    private fun List<Option>.formatOption(): String {
        return map { "${it.sign}.${it.content}" }.joinToString("\n")
    }


    /**
     * 回答文本过长（最大高度 maxFlexibleRichHeight）
     */
    private fun FlexibleRichTextView.setExpandFlexibleRichView(iv_mask: ImageView, iv_expand: TextView) {
        // Reset first: a recycled view that was clipped must measure its full wrapped height again
        // before the cap is tested.
        iv_mask.isVisible = false
        iv_expand.isVisible = false
        setPaddingBottom(0.dp)
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // The listener removes itself on its first call, so the cap is tested once per bind.
        // Example: text measured at 200px with a 150px cap is clipped to 150px. Returning false
        // skips this frame so the unclipped height never draws; returning true draws normally.
        viewTreeObserver.addOnPreDrawListener(
            object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    viewTreeObserver.removeOnPreDrawListener(this)
                    if (measuredHeight > maxFlexibleRichHeight) {
                        layoutParams.height = maxFlexibleRichHeight
                        iv_mask.visible()
                        iv_expand.visible()
                        iv_expand.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.zhankai, 0)
                        iv_expand.text = "展开"
                        iv_expand.click {
                            // The toggle text holds the state. "收起" means expanded, so a click
                            // collapses to the cap and shows the mask. Otherwise the view expands
                            // to wrap content with 12dp bottom padding and the mask is hidden. The
                            // listener is told in both cases before the relayout.
                            if (iv_expand.text == "收起") {
                                this@setExpandFlexibleRichView.setPaddingBottom(0.dp)
                                layoutParams.height = maxFlexibleRichHeight
                                iv_expand.text = "展开"
                                iv_expand.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.zhankai, 0)
                                iv_mask.visible()
                            } else {
                                this@setExpandFlexibleRichView.setPaddingBottom(12.dp)
                                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                                iv_expand.text = "收起"
                                iv_expand.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.shouqi, 0)
                                iv_mask.gone()
                            }
                            onSessionChangeListener?.onExpandChanged()
                            this@setExpandFlexibleRichView.requestLayout()
                        }
                        requestLayout()
                        return false
                    }
                    return true
                }
            },
        )
    }


    private fun setThinking(holder: BaseViewHolder, content: AISessionMsg): BaseViewHolder {
        return holder.also {
            it.getView<PAGImageView>(R.id.thinking).apply {
                if (tag == null) {
                    // The file is loaded into this view only once, marked by the tag; play runs on
                    // every bind, which restarts an animation paused by onViewRecycled.
                    setComposition(PAGFile.Load(mContext.assets, "pag/ai_thinking.pag"))
                    setRepeatCount(-1)
                    tag = true
                }
                play()
            }
        }
    }

    /**
     * getView is read as nullable because a holder of another type lacks these ids. Printing is
     * stopped and animations paused so recycled views do not keep running. A message with
     * needPrintData still set restores its progress from printData on its next bind.
     */
    override fun onViewRecycled(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
        val richView: PrinterMarkDownTextView? = holder.getView(R.id.tv_markdown)
        if (richView != null && richView.isStarted()) {
            richView.stopPrinting("")
        }

        val thinking: PAGImageView? = holder.getView(R.id.thinking)
        if (thinking != null && thinking.isPlaying()) {
            thinking.pause()
        }

        val thinkingPlan: PAGImageView? = holder.getView(R.id.thinking_plan)
        if (thinkingPlan != null && thinkingPlan.isPlaying()) {
            thinkingPlan.pause()
        }
    }

}
