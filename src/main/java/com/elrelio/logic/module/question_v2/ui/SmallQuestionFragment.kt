/*
 * Shows one sub-question of a question bank page. It fills the base fragment's view hooks with
 * views from fragment_small_ques and turns user actions into QBIntentEvent objects that carry the
 * parent and question ids, passed to the view model either directly or through send. The question
 * model is read once from the "model_data" argument. When answer and resolve states arrive from
 * the base class, it also renders the small topic text and, after a wrong answer, an error-reason
 * picker with a floating shortcut that scrolls to it. The shortcut hides once the picker scrolls
 * into view or the reason is saved.
 */
package com.elrelio.logic.module.question_v2.ui

import android.graphics.Rect
import android.os.Build
import android.os.Parcelable
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.bridato.flexiblerichtextview.FlexibleRichTextView
import com.elneren.common.ext.gone
import com.elneren.common.ext.isViewVisibleInScroll
import com.elneren.common.ext.lineUpEnd
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.common.res.constant.RefreshQuesComment
import com.elrelio.logic.R
import com.elrelio.logic.module.question.v2.QuesCommentView
import com.elrelio.logic.module.question_v2.model.QuesOptionEntity
import com.elrelio.logic.module.question_v2.model.SmallQuestionModel
import com.elrelio.logic.module.question_v2.model.isLogicReason
import com.elrelio.logic.module.question_v2.model.isReadQuesType
import com.elrelio.logic.module.question_v2.view.AnswerOptionLayoutV2
import com.elrelio.logic.module.question_v2.view.QuesAnalyzeViewV2
import com.elrelio.logic.module.question_v2.view.QuestionBankTitle
import com.elrelio.logic.module.question_v2.viewmodel.QBIntentEvent
import com.elrelio.logic.module.question_v2.viewmodel.QuestionBasic
import com.elrelio.logic.module.question_v2.viewmodel.QuestionState
import org.simple.eventbus.Subscriber

class SmallQuestionFragment : BasicQuestionFragment<SmallQuestionModel>(R.layout.fragment_small_ques) {

    /**
     * Each getter looks its view up again on every call through requireView, so it throws if
     * called before the view exists or after it is destroyed.
     */
    override val titleLayout: QuestionBankTitle
        get() =
        requireView().findViewById(R.id.ques_title)

    override val answerOptionLayout: AnswerOptionLayoutV2
        get() =
        requireView().findViewById(R.id.rg_ques_options)

    override val quesAnalyzeView: QuesAnalyzeViewV2
        get() =
        requireView().findViewById(R.id.analyze_view)

    override val quesCommentView: QuesCommentView
        get() =
        requireView().findViewById(R.id.ques_comment)

    override val quesDismantleIv: ImageView
        get() =
        requireView().findViewById(R.id.iv_disassemble_ques_entrance)

    override val solveSwitchTv: TextView
        get() =
        requireView().findViewById(R.id.tv_solve_switch)

    override fun initView() {
        super.initView()
        requireView().findViewById<ImageView>(R.id.iv_error_reason)
            .click {
                // The list's drawing rect is converted into the scroll view's coordinates, so
                // rect.top becomes the list's offset within the scrolled content; if the list sits
                // 1200px below the content top, the scroll view glides to y = 1200.
                val rect = Rect()
                quesAnalyzeView?.findViewById<RecyclerView>(R.id.flex_error_reason)?.getDrawingRect(rect)
                requireView().findViewById<NestedScrollView>(R.id.scroll_layout)
                    .offsetDescendantRectToMyCoords(
                        quesAnalyzeView?.findViewById<RecyclerView>(R.id.flex_error_reason),
                        rect
                    )
                requireView().findViewById<NestedScrollView>(R.id.scroll_layout)
                    .smoothScrollTo(0, rect.top)
            }
    }

    override fun provideQuestionData(): SmallQuestionModel {
        val parcelable = arguments?.let {
            // API 33 adds the typed getParcelable overload; older versions use the deprecated call
            // plus a safe cast, which yields null on a type mismatch.
            if (Build.VERSION.SDK_INT >= 33) {
                it.getParcelable("model_data", SmallQuestionModel::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable<Parcelable>("model_data") as? SmallQuestionModel
            }
        }
        // A missing argument bundle, missing key or wrong type all end here as an
        // IllegalStateException, because the fragment cannot work without its model.
        return checkNotNull(parcelable)
    }

    override fun onCheckOptionCallBack(entity: QuesOptionEntity) {
        // The model's own listener is told first, then the view model gets the same choice with
        // the ids needed to locate this sub-question.
        qModel.onAnswerCheckListener.onOptionChecked(qModel, entity)
        viewModel.handleIntentEvent(QBIntentEvent.OnOptionChecked(qModel.parentId, qModel.questionId, entity))
    }


    override fun onClickSplitQuesRouter() {
        send(QBIntentEvent.OnSplitQuesRouter(qModel.parentId, qModel.questionId))
    }


    override fun onClickUnfoldResolve() {
        send(QBIntentEvent.OnUnfoldResolve(qModel.parentId, qModel.questionId))
    }

    override fun onChangeDoubt(isChecked: Boolean) {
        send(QBIntentEvent.OnChangeDoubt(qModel.parentId, qModel.questionId, isChecked))
    }


    /**
     * Child questions are requested on first visibility rather than at creation.
     */
    override fun onFirstVisible() {
        viewModel.handleIntentEvent(QBIntentEvent.OnLoadChildQues(qModel.parentId, qModel.questionId))
    }

    /**
     * Both answer and resolve states refresh the topic text, so it stays correct whichever state
     * is shown.
     */
    override fun onShouldShowQuestionAnswer(state: QuestionState.QuesAnswerState) {
        super.onShouldShowQuestionAnswer(state)
        setSmallTopic(state.questionBasic)
    }

    override fun onShouldShowQuestionResolve(state: QuestionState.QuesResolveState) {
        super.onShouldShowQuestionResolve(state)
        setSmallTopic(state.questionBasic)
        quesAnalyzeView?.let { analyze ->
            if (!state.questionOption.isRight() && state.questionOption.userSign.isNotBlank()) {
                analyze.setErrorReason(qModel.errorReasonList, qModel.isSaveErrorReason) {
                    viewModel.handleIntentEvent(QBIntentEvent.OnSaveQuesErrorReason(qModel.questionId, it.toMutableList()))
                }
                // The shortcut shows only when there are reasons to pick and none has been saved
                // yet.
                requireView().findViewById<ImageView>(R.id.iv_error_reason).isVisible =
                    !qModel.errorReasonList.isNullOrEmpty() && !qModel.isSaveErrorReason
                if (requireView().findViewById<ImageView>(R.id.iv_error_reason).isVisible) {
                    // Hide the shortcut once the error reason list has scrolled into view
                    requireView().findViewById<NestedScrollView>(R.id.scroll_layout)
                        .setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
                            requireView().findViewById<ImageView>(R.id.iv_error_reason)
                                .isVisible =
                                !isViewVisibleInScroll(analyze.findViewById<RecyclerView>(R.id.flex_error_reason))
                        })
                }
            }
        }
    }

    override fun saveErrorReasonSuccess() {
        // Besides hiding the shortcut, the scroll listener is replaced with a no-op so later
        // scrolling cannot make it visible again.
        requireView().findViewById<ImageView>(R.id.iv_error_reason).isVisible =
            false
        requireView().findViewById<NestedScrollView>(R.id.scroll_layout)
            .setOnScrollChangeListener { _: NestedScrollView, _: Int, _: Int, _: Int, _: Int -> }
    }

    private fun setSmallTopic(questionBasic: QuestionBasic) {
        // Reading and logic-reasoning parents keep the topic view visible even when topicContent
        // is empty; other types show it only when there is text.
        if (questionBasic.topicContent.isNotEmpty() ||
            questionBasic.parentQuesType.isReadQuesType() ||
            questionBasic.parentQuesType.isLogicReason()
        ) {
            requireView().findViewById<FlexibleRichTextView>(R.id.mark_small_content).visible()
            requireView().findViewById<FlexibleRichTextView>(R.id.mark_small_content)
                .setText(
                    questionBasic.topicContent
                        .lineUpEnd()
                )

        } else {
            requireView().findViewById<FlexibleRichTextView>(R.id.mark_small_content).gone()
        }
    }

    /**
     * Each RefreshQuesComment event is checked against this question's id, so only the matching
     * sub-question asks for its comments to reload.
     */
    @Subscriber
    private fun refreshCommentQues(refreshQuesComment: RefreshQuesComment) {
        if (refreshQuesComment.quesId == qModel.questionId) {
            send(QBIntentEvent.OnRefreshCommentQues(qModel.parentId, qModel.questionId))
        }
    }
}
