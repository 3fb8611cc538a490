/*
 * Shows a chat session's messages in a RecyclerView, choosing one layout per message itemType and
 * handing the view filling to MsgItemBindProxy. Taps on registered child views become
 * SessionMessageAction values, which are passed with the tapped message to a single Listener. The
 * proxy gets that listener through a lambda, so it reaches a listener set after construction. When
 * a row is recycled, any markdown printing or PAG animation still running in it is stopped or
 * paused before the holder is reused.
 */
package com.elrelio.logic.module.ai.session.adapter

import android.view.View

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fluid.afm.markdown.widget.PrinterMarkDownTextView
import com.elrelio.logic.R
import com.elrelio.logic.module.ai.mdoel.AISessionMsg
import com.elrelio.logic.module.ai.view.AIMsgCommentView

import org.libpag.PAGImageView

class SessionMessageAdapter :
    BaseMultiItemQuickAdapter<AISessionMsg, BaseViewHolder>(null) {

    private var listener: Listener? = null
    /**
     * A lambda is passed instead of the current value, so each call reads the listener as it is
     * now, including one set later or cleared to null.
     */
    private val proxy = MsgItemBindProxy(this) { listener }

    fun getListener(): Listener? = listener

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Registers layouts for types -1 to 13 and 99 to 101. convert switches on the same numbers, so
     * a new message type needs a layout here and a branch there.
     */
    init {
        addItemType(-1, R.layout.item_ai_session_msg_intent_error)
        addItemType(0, R.layout.item_ai_session_msg_text)
        addItemType(1, R.layout.item_ai_session_msg_image)
        addItemType(2, R.layout.item_ai_session_msg_markdown)
        addItemType(
            3,
            R.layout.item_ai_session_msg_choice_ques
        )
        addItemType(
            4,
            R.layout.item_ai_session_msg_single_video
        )
        addItemType(
            5,
            R.layout.item_ai_session_msg_much_video
        )
        addItemType(6, R.layout.item_ai_session_msg_question)
        addItemType(
            7,
            R.layout.item_ai_session_msg_target_school
        )
        addItemType(
            8,
            R.layout.item_ai_session_msg_school_info_form
        )
        addItemType(
            9,
            R.layout.item_ai_session_msg_school_match_fail
        )

        addItemType(
            10,
            R.layout.item_ai_session_msg_school_not_match
        )
        addItemType(
            11,
            R.layout.item_ai_session_msg_set_target_score
        )
        addItemType(
            12,
            R.layout.item_ai_session_msg_generated_plan
        )
        addItemType(
            13, R.layout.item_ai_session_msg_business
        )
        addItemType(99, R.layout.item_ai_session_msg_thinking)
        addItemType(100, R.layout.item_ai_session_msg_error)
        addItemType(
            101,
            R.layout.item_ai_session_msg_shortcut
        )
        // The position can be out of range by the time a click arrives, and getOrNull turns that
        // into a silent return. A view whose id maps to no action is also ignored. For example, a
        // tap on a like view that bindComment registered reaches the listener as (message, Like).
        this.setOnItemChildClickListener { _, view, position ->
            val model = data.getOrNull(position) ?: return@setOnItemChildClickListener
            val action = view.toMessageAction()
            if (action == null) {
                return@setOnItemChildClickListener
            }
            listener?.onItemAction(model, action)
        }
    }

    /**
     * setViewHolder must run before any bind call, because the bind methods receive only the
     * message. Each bind returns the holder, and for card-style types the holder is then chained
     * into bindComment. A type with no branch keeps its inflated layout unbound.
     */
    override fun convert(holder: BaseViewHolder, item: AISessionMsg?) {
        item ?: return
        proxy.setViewHolder(mContext, holder)
        when (item.itemType) {
            0 -> proxy.bindText(item)
            1 -> proxy.bindImage(item)
            99 -> proxy.bindThinking(item)
            2 -> proxy.bindMarkdown(item)
            3 -> proxy.bindChoiceQuestion(item)
            4 -> proxy.bindSingleVideo(item).bindComment(item)
            5 -> proxy.bindMuchVideo(item).bindComment(item)
            6 -> proxy.bindQuestion(item).bindComment(item)
            -1 -> proxy.bindIntentError(item).bindComment(item)
            7 -> proxy.bindTargetSchool(item)
                .bindComment(item)

            8 -> proxy.bindSchoolInfoForm(item).bindComment(item)

            9 -> proxy.bindSchoolMatchFail(item)
                .bindComment(item)

            10 -> proxy.bindSchoolNotMatch(item)
                .bindComment(item)

            11 -> proxy.bindTargetScore(item).bindComment(item)

            12 -> proxy.bindGeneratedPlan(item).bindComment(item)

            101 -> proxy.bindShortcut(item)

            13 -> proxy.bindBusinessContent(item).bindComment(item)
        }
    }

    /**
     * Replaces the whole list with a mutable copy, so later changes inside the adapter do not
     * touch the caller's list.
     */
    fun submitMessages(messages: List<AISessionMsg>) {
        setNewData(messages.toMutableList())
    }

    /**
     * Sets the like state and registers the like and tread ids as child-click sources, so those
     * taps reach the adapter-wide click handler. It shows or hides the row from showComment, then
     * returns the holder for chaining.
     */
    private fun BaseViewHolder.bindComment(sessionMsg: AISessionMsg): BaseViewHolder {
        val viewCommentView = this.getView<AIMsgCommentView>(R.id.view_comment)
        viewCommentView.setAISessionMsg(sessionMsg.likeStatus)
        this.addOnClickListener(viewCommentView.getLikeId(), viewCommentView.getTreadId())
        viewCommentView.visibleCommentView(sessionMsg.showComment)
        return this
    }

    /**
     * A recycled holder will show another message, so an unfinished print or a playing thinking
     * animation is stopped here rather than carried over. A layout that lacks one of these views
     * yields null, and that view is skipped.
     */
    override fun onViewRecycled(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
        val txtPrinting = holder.getView<PrinterMarkDownTextView?>(R.id.tv_markdown)
        if (txtPrinting?.isStarted == true) {
            txtPrinting.stopPrinting("")
        }
        val pagThinking = holder.getView<PAGImageView?>(R.id.thinking)
        if (pagThinking?.isPlaying == true) {
            pagThinking.pause()
        }

        val pagThinking2 = holder.getView<PAGImageView?>(R.id.thinking_plan)
        if (pagThinking2?.isPlaying == true) {
            pagThinking2.pause()
        }
    }
    /**
     * Maps the tapped view's id to an action. PlayVideo wraps the view itself, and any unlisted id
     * returns null so the click is dropped.
     */
    private fun View.toMessageAction(): SessionMessageAction? {
        return when (id) {
            R.id.btn_answer_ques -> SessionMessageAction.AnswerQues
            R.id.btn_confirm_ques -> SessionMessageAction.ConfirmQues
            R.id.btn_ai_like -> SessionMessageAction.Like
            R.id.btn_ai_tread -> SessionMessageAction.Tread
            R.id.btn_re_match -> SessionMessageAction.ReMatchSchool
            R.id.btn_set_target_school -> SessionMessageAction.SetTargetSchool

            R.id.btn_add_teacher -> SessionMessageAction.AddTeacher
            R.id.btn_again_select_school -> SessionMessageAction.AgainSelectSchool

            R.id.tmp_target_school -> SessionMessageAction.OpenTargetSchool

            R.id.btn_generated_plan_action -> SessionMessageAction.GeneratePlan
            R.id.iv_generated_plan_result -> SessionMessageAction.OpenPlanResult
            R.id.iv_ocr_image -> SessionMessageAction.ClickImage
            R.id.btn_course_action,
            R.id.iv_course_play,
            R.id.iv_cover_bg,
            -> SessionMessageAction.PlayVideo(this)

            R.id.cl_card -> SessionMessageAction.BusinessDispense
            else -> null
        }
    }

    /**
     * onItemAction is called from the child-click handler with the row's message. The streaming
     * callbacks are available to the proxy through the listener lambda.
     */
    interface Listener {
        fun onItemAction(message: AISessionMsg, action: SessionMessageAction)
        fun onStreamingSizeChanged(height: Int)
        fun onStreamingStart(message: AISessionMsg)
        fun onStreamingStop(message: AISessionMsg)
    }
}
