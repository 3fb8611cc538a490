/*
 * SessionMessageStore keeps the ordered message list of one AI chat session and turns each event
 * into a SessionMessageListChange that tells the list view what to redraw and how to scroll. The
 * events are a history load, a new message, shortcuts, the end of a markdown print, a question
 * confirm, a video action and status updates. Thinking placeholders and shortcut lists are removed
 * before new ones are added at the tail, so they follow the newest real content. Set deepThinking
 * and sessionMode before messages arrive, because the placeholder and the mode-specific rules read
 * them. RefreshAll carries a copy of the list, while Update carries an index that is -1 when no
 * message matches.
 */
package com.elrelio.logic.module.ai.session.store

import com.elrelio.logic.module.ai.mdoel.AIBusinessContent
import com.elrelio.logic.module.ai.mdoel.AIGeneratedPlan
import com.elrelio.logic.module.ai.mdoel.AIMarkDownContent
import com.elrelio.logic.module.ai.mdoel.AIQuesList
import com.elrelio.logic.module.ai.mdoel.AISchoolInfoForm
import com.elrelio.logic.module.ai.mdoel.AISessionMsg
import com.elrelio.logic.module.ai.mdoel.AITargetSchool
import com.elrelio.logic.module.ai.mdoel.AIVideoContent
import com.elrelio.logic.module.ai.mdoel.buildShortcutMsg
import com.elrelio.logic.module.ai.mdoel.buildThinkingMsg
import com.elrelio.logic.module.ai.session.config.SessionMode
import com.elrelio.service_lib.api.bean.ShortcutType

class SessionMessageStore {
    /**
     * Only this class mutates the list, and callers see it through messages.
     */
    private val innerMessages = mutableListOf<AISessionMsg>()
    /**
     * Changed only by showThinking and removeThinking, so isThinking tracks whether a placeholder
     * was last added or removed.
     */
    private var thinkingState = SessionThinkingState.Idle
    var deepThinking = false
    /**
     * Gates the AI_QA question rule, the SELECT_SCHOOL form lock and the plan merge for
     * SELECT_SCHOOL and SET_SCHOOL.
     */
    var sessionMode = SessionMode.FREE_CHAT

    /**
     * Exposes the live backing list rather than a snapshot, so it changes on later calls; change
     * objects use toList copies instead.
     */
    val messages: List<AISessionMsg>
        get() = innerMessages

    val isThinking: Boolean
        get() = thinkingState == SessionThinkingState.Thinking

    /**
     * Replaces the whole list with the given history.
     */
    fun setHistoryMessages(messages: List<AISessionMsg>): SessionMessageListChange {
        innerMessages.clear()
        innerMessages.addAll(messages)
        // A last message that is the user's own or a confirmed question means a reply is still
        // pending, so a thinking placeholder is appended.
        if (innerMessages.lastOrNull()?.selfMsg == true ||
            innerMessages.lastOrNull()?.isQuesConfirmed() == true
        ) {
            showThinking()
        }
        return SessionMessageListChange.RefreshAll(
            innerMessages.toList(),
            SessionScrollCommand.CheckScrollDownVisible
        )
    }

    /**
     * The list must not be empty, because last() throws on an empty list.
     */
    fun setHistoryMessagesWithQuestionConfirmState(
        messages: List<AISessionMsg>,
        selectedQuesId: Int
    ): SessionMessageListChange {
        // When the last message is a choice question its state is restored. Otherwise the elvis
        // branch makes every question list unconfirmable.
        messages.last().takeIf { it.isChoiceQuesContent() }?.let { msg ->
            val ques = msg.content as? AIQuesList
            if (ques != null) {
                // A positive id means the user already picked an answer, so it is checked and
                // confirmed. Zero or less only reopens the question for confirming.
                if (selectedQuesId > 0) {
                    ques.checkQues(selectedQuesId)
                    ques.onConfirm()
                } else {
                    ques.canConfirm = true
                }
            }
        } ?: messages.forEach { msg ->
            (msg.content as? AIQuesList)?.canConfirm = false
        }
        return setHistoryMessages(messages)
    }

    /**
     * Placeholders and shortcuts are cleared first so the new message lands after real content.
     */
    fun appendMessage(message: AISessionMsg): SessionMessageListChange {
        removeThinking()
        removeShortcut()
        updateSearchQuesConfirmState(message)
        // Runs before the new reply gets showComment, so only the previous reply loses its comment
        // bar.
        updateLastCommentVisibility(message)
        if (message.selfMsg) {
            updateLastSchoolInfoFormStatus(message)
            innerMessages.add(message)
            // The user's message always expects an answer, so a thinking placeholder follows it.
            showThinking()
        } else {
            message.showComment = true
            (message.content as? AIMarkDownContent)?.needPrintData = true
            // A plan reply may update an existing plan item instead of being added.
            if (needInsertGeneratedPlan(message)) {
                innerMessages.add(message)
            }
        }
        return SessionMessageListChange.RefreshAll(innerMessages.toList(), SessionScrollCommand.ToBottom)
    }

    fun insertShortcut(
        message: AISessionMsg,
        shortcuts: List<ShortcutType>,
        fromHistory: Boolean
    ): SessionMessageListChange {
        val markdown = message.content as? AIMarkDownContent
        // While markdown is still printing, the shortcuts are parked on the content and shown
        // later by onMarkdownPrintStop. The returned index is -1 if the message is not in the
        // list.
        if (message.isMarkDownContent() && markdown?.needPrintData == true) {
            markdown.pendingShortcuts = shortcuts
            return SessionMessageListChange.Update(
                index = innerMessages.indexOfFirst { it.msgId == message.msgId },
                scroll = SessionScrollCommand.KeepPosition
            )
        }
        removeShortcut()
        innerMessages.add(message.buildShortcutMsg(shortcuts))
        return SessionMessageListChange.RefreshAll(
            messages = innerMessages.toList(),
            scroll = if (fromHistory) SessionScrollCommand.KeepPosition else SessionScrollCommand.ToBottom
        )
    }

    /**
     * Ends the print state and releases any parked shortcuts as a single shortcut item.
     */
    fun onMarkdownPrintStop(message: AISessionMsg): SessionMessageListChange {
        val markdown = message.content as? AIMarkDownContent
        markdown?.needPrintData = false
        val pendingShortcuts = markdown?.pendingShortcuts
        markdown?.pendingShortcuts = null
        if (!pendingShortcuts.isNullOrEmpty()) {
            removeShortcut()
            innerMessages.add(message.buildShortcutMsg(pendingShortcuts))
        }
        return SessionMessageListChange.RefreshAll(
            messages = innerMessages.toList(),
            scroll = if (pendingShortcuts.isNullOrEmpty()) {
                SessionScrollCommand.CheckScrollDownVisible
            } else {
                SessionScrollCommand.ToBottom
            }
        )
    }

    fun confirmQues(msgId: Int): SessionMessageListChange {
        innerMessages.find { it.msgId == msgId }?.let { msg ->
            if (msg.isChoiceQuesContent()) {
                msg.asChoiceQuesContent().onConfirm()
            }
        }
        // The placeholder is shown even when msgId matches nothing or the message is not a choice
        // question.
        showThinking()
        return SessionMessageListChange.RefreshAll(innerMessages.toList(), SessionScrollCommand.ToBottom)
    }

    fun updateLikeStatus(msgId: Int, likeStatus: Int): SessionMessageListChange {
        val index = innerMessages.indexOfFirst { it.msgId == msgId }
        if (index != -1) {
            innerMessages[index].likeStatus = likeStatus
        }
        // A missing msgId still yields Update(-1).
        return SessionMessageListChange.Update(index)
    }

    fun updateItem(msgId: Int): SessionMessageListChange {
        return SessionMessageListChange.Update(innerMessages.indexOfFirst { it.msgId == msgId })
    }

    fun updateSchoolInfoFormValue(
        quesBusinessType: Int,
        userSign: String
    ): SessionMessageListChange {
        // Only the newest school info form is updated.
        val source = innerMessages.findLast { it.itemStyle == STYLE_SCHOOL_INFO_FORM }
        val index = source?.let { innerMessages.indexOf(it) } ?: -1
        source?.updateSchoolInfoFormValue(quesBusinessType, userSign)
        return SessionMessageListChange.Update(index)
    }

    fun updateTargetSchoolSetStatus(msgId: Int, isSetTarget: Boolean): SessionMessageListChange {
        val index = innerMessages.indexOfFirst { it.msgId == msgId }
        (innerMessages.getOrNull(index)?.content as? AITargetSchool)?.isSetTarget = isSetTarget
        return SessionMessageListChange.Update(index)
    }

    /**
     * For example, if the video at index 3 is playing cacheVideoId and the user taps msgId at
     * index 7, index 3 is reset and index 7 gets the file, so RefreshAll is returned. A tap on the
     * item that is already playing returns Update(7).
     */
    fun playVideo(
        msgId: Int,
        fileId: String?,
        cacheVideoId: Long?,
        skuId: Int?
    ): SessionMessageListChange {
        val oldPlayingIndex = innerMessages.indexOfFirst {
            it.isVideoItem() && it.asVideoContent().fetchCurVideo()?.videoId == cacheVideoId
        }
        innerMessages.getOrNull(oldPlayingIndex)?.let(::updateVideoReset)
        val target = innerMessages.findLast {
            it.msgId == msgId && it.isVideoItem()
        }
        target?.let { updateVideoPlay(it, fileId, skuId) }
        val targetIndex = target?.let { innerMessages.indexOf(it) } ?: -1
        // Two rows changed, so a single-item update would leave the old row stale.
        return if (oldPlayingIndex >= 0 && oldPlayingIndex != targetIndex) {
            SessionMessageListChange.RefreshAll(innerMessages.toList())
        } else {
            SessionMessageListChange.Update(targetIndex)
        }
    }

    fun resetVideo(msgId: Int): SessionMessageListChange {
        val index = innerMessages.indexOfFirst { it.msgId == msgId }
        innerMessages.getOrNull(index)?.let(::updateVideoReset)
        return SessionMessageListChange.Update(index)
    }

    /**
     * Every video item receives the sku, so any message selling it can reflect the purchase.
     */
    fun updateVideoBuyStatus(skuId: Int): SessionMessageListChange {
        innerMessages.forEach {
            it.asVideoContentOrNull()?.setBuy(skuId)
        }
        return SessionMessageListChange.RefreshAll(innerMessages.toList())
    }

    fun updateAIPlusCount(count: Int): SessionMessageListChange {
        innerMessages.forEach {
            (it.content as? AIBusinessContent)?.usableCount = count
        }
        return SessionMessageListChange.RefreshAll(innerMessages.toList())
    }

    private fun removeThinking() {
        innerMessages.removeAll { it.itemStyle == STYLE_THINKING }
        thinkingState = SessionThinkingState.Idle
    }

    /**
     * Any earlier placeholder is removed first, so repeated calls leave one at the tail.
     */
    private fun showThinking() {
        removeThinking()
        innerMessages.add(buildThinkingMsg(deepThinking))
        thinkingState = SessionThinkingState.Thinking
    }

    private fun removeShortcut() {
        innerMessages.removeAll { it.itemStyle == STYLE_SHORTCUT_LIST }
    }

    /**
     * In AI_QA only the incoming question list stays confirmable, and every older choice question
     * is locked.
     */
    private fun updateSearchQuesConfirmState(message: AISessionMsg) {
        if (sessionMode == SessionMode.AI_QA) {
            (message.content as? AIQuesList)?.canConfirm = true
            innerMessages.forEach { item ->
                if (item.isChoiceQuesContent() && item.msgId != message.msgId) {
                    (item.content as? AIQuesList)?.canConfirm = false
                }
            }
        }
    }

    private fun updateLastCommentVisibility(message: AISessionMsg) {
        if (!message.selfMsg) {
            innerMessages.findLast { !it.selfMsg && it.showComment }
                ?.showComment = false
        }
    }

    /**
     * In SELECT_SCHOOL, sending a message freezes the newest form.
     */
    private fun updateLastSchoolInfoFormStatus(message: AISessionMsg) {
        if (sessionMode == SessionMode.SELECT_SCHOOL) {
            (innerMessages.findLast { it.itemStyle == STYLE_SCHOOL_INFO_FORM }
                ?.content as? AISchoolInfoForm)
                ?.canEdit = false
        }
    }

    /**
     * Returns false only for a plan reply in SELECT_SCHOOL or SET_SCHOOL when a plan item already
     * exists. That item takes the new status, and the reply is dropped. With no existing plan the
     * reply is added.
     */
    private fun needInsertGeneratedPlan(message: AISessionMsg): Boolean {
        val shouldInsert = !(sessionMode == SessionMode.SELECT_SCHOOL ||
            sessionMode == SessionMode.SET_SCHOOL) ||
            message.itemStyle != STYLE_GENERATED_PLAN
        if (!shouldInsert) {
            // An existing plan item takes over the new status instead of adding a second one
            val existing = innerMessages.findLast { it.itemStyle == STYLE_GENERATED_PLAN } ?: return true
            (existing.content as? AIGeneratedPlan)?.let { source ->
                source.status = message.asGeneratedPlan().status
                existing.showComment = true
            }
            return false
        }
        return shouldInsert
    }

    private fun AISessionMsg.asVideoContentOrNull() = content as? AIVideoContent

    private fun updateVideoReset(msg: AISessionMsg) {
        (msg.content as? AIVideoContent)?.reset()
    }

    private fun updateVideoPlay(msg: AISessionMsg, fileId: String?, skuId: Int?) {
        (msg.content as? AIVideoContent)?.apply {
            this.fileId = fileId
            // The purchase flag is set only when a sku is given.
            skuId?.let { setBuy(it) }
        }
    }

    private companion object {
        // Item styles of session messages
        const val STYLE_SCHOOL_INFO_FORM = 8
        const val STYLE_GENERATED_PLAN = 12
        /**
         * The store removes items of these two styles itself before adding new ones.
         */
        const val STYLE_THINKING = 99
        const val STYLE_SHORTCUT_LIST = 101
    }

}
