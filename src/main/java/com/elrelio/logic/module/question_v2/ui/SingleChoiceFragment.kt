/*
 * Runs a single-choice question page on top of BasicQuestionFragment. It finds each view slot by
 * id in the inflated layout, reads its model from the fragment arguments, and turns user actions
 * into QBIntentEvent values for the view model, always with -1 as the second argument. When the
 * resolution shows for a wrong answer the user actually signed, it wires the error-reason picker
 * and a shortcut icon whose visibility follows scrolling until a reason is saved. It also
 * registers a share hook that stacks the topic, the options and the analysis or entry controls
 * into one white bitmap.
 */
package com.elrelio.logic.module.question_v2.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView

import com.elneren.common.ext.getAppScreenWidth
import com.elneren.common.ext.getDp
import com.elneren.common.ext.isViewVisibleInScroll
import com.elneren.common.ext.isVisible
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.common.res.constant.RefreshQuesComment
import com.elrelio.common.ui.NoFocusScrollView
import com.elrelio.logic.R
import com.elrelio.logic.module.question.v2.QuesCommentView
import com.elrelio.logic.module.question.v2.topic.QuesTopicView
import com.elrelio.logic.module.question_v2.model.NO_CHILD_QUES_ID
import com.elrelio.logic.module.question_v2.model.QuesOptionEntity
import com.elrelio.logic.module.question_v2.model.SingleChoiceQuesModel
import com.elrelio.logic.module.question_v2.view.AnswerOptionLayoutV2
import com.elrelio.logic.module.question_v2.view.QuesAnalyzeViewV2
import com.elrelio.logic.module.question_v2.view.QuestionBankTitle
import com.elrelio.logic.module.question_v2.viewmodel.QBIntentEvent
import com.elrelio.logic.module.question_v2.viewmodel.QuestionState

import org.simple.eventbus.Subscriber

class SingleChoiceFragment:BasicQuestionFragment<SingleChoiceQuesModel>(R.layout.fragment_single_choice) {

    /**
     * Vertical gap in pixels for 16 dp. shareImage adds it to the running height and to each
     * downward translate between stacked views.
     */
    private val viewItemHeight = getDp(16)


    override val titleLayout: QuestionBankTitle
        get() {
        return requireView().findViewById(R.id.ques_title)
    }

    override val quesTopicView: QuesTopicView
        get() {
        return requireView().findViewById(R.id.tv_ques_topic)
    }

    override val answerOptionLayout: AnswerOptionLayoutV2
        get() {
        return requireView().findViewById(R.id.rg_ques_options)
    }

    override val quesCommentView: QuesCommentView
        get() {
        return requireView().findViewById(R.id.ques_comment)
    }

    override val quesAnalyzeView: QuesAnalyzeViewV2?
        get() {
        return requireView().findViewById(R.id.analyze_view)
    }

    override val quesDismantleIv: ImageView
        get() {
        return requireView().findViewById(R.id.iv_disassemble_ques_entrance)
    }

    override val solveSwitchTv: TextView
        get() {
        return requireView().findViewById(R.id.tv_solve_switch)
    }

    /**
     * The typed getParcelable overload is used on API 33 and above. Older versions use the untyped
     * call with a safe cast, so a wrong type also becomes null. A missing argument bundle, key or
     * model makes checkNotNull throw IllegalStateException with the arguments in the message.
     */
    override fun provideQuestionData(): SingleChoiceQuesModel {
        val data = arguments?.run {
            if (Build.VERSION.SDK_INT >= 33) {
                getParcelable("model_data", SingleChoiceQuesModel::class.java)
            } else {
                getParcelable<Parcelable>("model_data") as? SingleChoiceQuesModel
            }
        }
        checkNotNull(data) { "SingleChoiceQuesModel is null $arguments" }
        return data
    }

    override fun onLoadData() {
        send(QBIntentEvent.OnLoadQuesDetails(qModel.questionId, qModel.questionPaperId))
    }

    override fun onCheckOptionCallBack(entity: QuesOptionEntity) {
        viewModel.handleIntentEvent(
            QBIntentEvent.OnOptionChecked(qModel.questionId, -1, entity)
        )
    }


    override fun initView() {
        super.initView()
        // The model can now ask this fragment for a snapshot. The bitmap is built from the views'
        // current sizes, so it only has content after layout.
        qModel.fetchShareImage = {
            shareImage()
        }
        requireView().findViewById<ImageView>(R.id.iv_error_reason).click {
            // getDrawingRect gives the error-reason list's bounds in its own coordinates.
            // offsetDescendantRectToMyCoords shifts them into the scroll view's coordinates, so
            // rect.top becomes the scroll offset that brings the list to the top.
            val rect = Rect()
            quesAnalyzeView?.findViewById<RecyclerView>(R.id.flex_error_reason)?.getDrawingRect(rect)
            requireView().findViewById<NoFocusScrollView>(R.id.scroll_view).offsetDescendantRectToMyCoords(quesAnalyzeView?.findViewById<RecyclerView>(R.id.flex_error_reason), rect)
            requireView().findViewById<NoFocusScrollView>(R.id.scroll_view).smoothScrollTo(0,rect.top)
        }
    }

    override fun onShouldShowQuestionResolve(state: QuestionState.QuesResolveState) {
        super.onShouldShowQuestionResolve(state)

        quesAnalyzeView?.apply {
            // The error-reason UI is set up only when the chosen option is wrong and the user's
            // sign is not blank.
            if (!state.questionOption.isRight() && !state.questionOption.userSign.isBlank()) {
                setErrorReason(qModel.errorReasonList, qModel.isSaveErrorReason, toSaveErrorReason = {
                    viewModel.handleIntentEvent(QBIntentEvent.OnSaveQuesErrorReason(qModel.questionId, it.toMutableList()))
                })
                // The shortcut icon shows only when reasons exist and none has been saved yet. The
                // check on the next line depends on this assignment.
                requireView().findViewById<ImageView>(R.id.iv_error_reason).visibility = if (!qModel.errorReasonList.isNullOrEmpty() && !qModel.isSaveErrorReason) View.VISIBLE else View.GONE
                if (requireView().findViewById<ImageView>(R.id.iv_error_reason).visibility == View.VISIBLE) {
                    // While the icon shows, every scroll hides it if the reason list is in view
                    // and shows it again if not. saveErrorReasonSuccess removes this listener.
                    requireView().findViewById<NoFocusScrollView>(R.id.scroll_view).onScrollChangedListener = { _, _ ->
                        val isVisible = isViewVisibleInScroll(findViewById<RecyclerView>(R.id.flex_error_reason))
                        requireView().findViewById<ImageView>(R.id.iv_error_reason).visibility = if (isVisible) View.GONE else View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Clearing the scroll listener as well as hiding the icon stops later scrolls from making it
     * visible again.
     */
    override fun saveErrorReasonSuccess() {
        requireView().findViewById<ImageView>(R.id.iv_error_reason).visibility = View.GONE
        requireView().findViewById<NoFocusScrollView>(R.id.scroll_view).onScrollChangedListener = null
    }

    /**
     * Event-bus handler. It ignores comment-refresh events for other questions and asks the view
     * model to reload comments only for this question's id.
     */
    @Subscriber
    private fun refreshCommentQues(refreshQuesComment: RefreshQuesComment) {
        if (refreshQuesComment.quesId == qModel.questionId) {
            send(QBIntentEvent.OnRefreshCommentQues(qModel.questionId, qModel.questionId))
        }
    }

    override fun onClickUnfoldResolve() {
        send(QBIntentEvent.OnUnfoldResolve(qModel.questionId, NO_CHILD_QUES_ID))
    }

    override fun onClickSplitQuesRouter() {
        send(QBIntentEvent.OnSplitQuesRouter(qModel.questionId, NO_CHILD_QUES_ID))
    }

    override fun onChangeDoubt(isChecked: Boolean) {
        send(QBIntentEvent.OnChangeDoubt(qModel.questionId, -1, isChecked))
    }

    override fun showContentLayout() {
        requireView().findViewById<LinearLayout>(R.id.content_layout).visible()
    }

    /**
     * The height is worked out in one pass and the same views are then drawn in the same order.
     * Each draw is followed by a translate of the view's height plus the gap. For example, a 300
     * px topic, 200 px options and a 48 px gap give bgHeight 548 before any analysis views. Any
     * exception, such as an unattached view or a zero size rejected by createBitmap, returns null.
     */
    private fun shareImage(): Bitmap?{
        try {
            var bgHeight =0
            val isResolve = qModel.isResolve
            val resolveQuesFold = qModel.isFoldResolve
            bgHeight += requireView().findViewById<QuesTopicView>(R.id.tv_ques_topic).height
            bgHeight += requireView().findViewById<AnswerOptionLayoutV2>(R.id.rg_ques_options).height
            bgHeight += viewItemHeight
            // An unfolded resolution adds every visible analysis view that excludeView passes on,
            // each followed by a gap. Otherwise only the dismantle entrance and the solve switch
            // count, and only when they are visible.
            if (isResolve && !resolveQuesFold){
                excludeView {
                    bgHeight += it.height
                    bgHeight += viewItemHeight
                }
            } else {
                if (requireView().findViewById<ImageView>(R.id.iv_disassemble_ques_entrance).isVisible) {
                    bgHeight += requireView().findViewById<ImageView>(R.id.iv_disassemble_ques_entrance).height
                    bgHeight += viewItemHeight
                }
                if (requireView().findViewById<TextView>(R.id.tv_solve_switch).isVisible) {
                    bgHeight += requireView().findViewById<TextView>(R.id.tv_solve_switch).height
                    bgHeight += viewItemHeight
                }
            }
            // The width is taken from the topic view. RGB_565 has no alpha channel, so the canvas
            // is filled white before anything is drawn.
            val bitmap = Bitmap.createBitmap(requireView().findViewById<QuesTopicView>(R.id.tv_ques_topic).width,
                bgHeight, Bitmap.Config.RGB_565)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE)
            // The save count is restored in finally, so every translate is undone even if a view's
            // draw throws.
            val saved = canvas.save()
            try {
                requireView().findViewById<QuesTopicView>(R.id.tv_ques_topic).draw(canvas)
                canvas.translate(0f, requireView().findViewById<QuesTopicView>(R.id.tv_ques_topic).height.toFloat() + viewItemHeight)
                requireView().findViewById<AnswerOptionLayoutV2>(R.id.rg_ques_options).draw(canvas)
                canvas.translate(0f, requireView().findViewById<AnswerOptionLayoutV2>(R.id.rg_ques_options).height.toFloat() + viewItemHeight)

                if (isResolve && !resolveQuesFold){
                    excludeView {
                        it.draw(canvas)
                        canvas.translate(0f, it.height.toFloat() + viewItemHeight)
                    }
                } else {
                    if (requireView().findViewById<ImageView>(R.id.iv_disassemble_ques_entrance).isVisible) {
                        requireView().findViewById<ImageView>(R.id.iv_disassemble_ques_entrance).draw(canvas)
                        canvas.translate(0f, requireView().findViewById<ImageView>(R.id.iv_disassemble_ques_entrance).height.toFloat() + viewItemHeight)
                    }

                    // The solve switch is centered on the screen width. With a 1080 px screen and
                    // a 300 px switch, x shifts by 540 - 150 = 390. The shift happens before the
                    // visibility check, but nothing is drawn after it when the switch is hidden.
                    canvas.translate(getAppScreenWidth() / 2f - requireView().findViewById<TextView>(R.id.tv_solve_switch).width / 2f, 0f)
                    if (requireView().findViewById<TextView>(R.id.tv_solve_switch).isVisible) {
                        requireView().findViewById<TextView>(R.id.tv_solve_switch).draw(canvas)
                        canvas.translate(0f, requireView().findViewById<TextView>(R.id.tv_solve_switch).height.toFloat() + viewItemHeight)
                    }
                }

            } finally {
                canvas.restoreToCount(saved)

            }
            return bitmap
        }catch (e: Exception){
            return null
        }
    }

    // Passes the visible, non-video views of the analyze area to block; the comment view always comes last.
    private fun excludeView(block: (view: View) -> Unit){

        // Holds the comment view back so it is passed to block only after all other views. If more
        // than one view has that id, the last one found wins.
        var viewId: View? = null
        requireView().findViewById<QuesAnalyzeViewV2>(R.id.analyze_view)?.let {
            // Looks only at direct children and at one level inside child ViewGroups. Deeper
            // descendants are never passed to block. Video containers and views that are not
            // visible are skipped.
            for (item in it.children){
                if (item is ViewGroup){
                    for (view in item.children){
                        if (!isVideoLayout(view.id) && view.isVisible && view.id != R.id.tv_analyze_comment){
                            block(view)
                        } else if (view.id == R.id.tv_analyze_comment){
                            viewId = view
                        }
                    }
                }else{
                    if (!isVideoLayout(item.id) && item.isVisible && item.id!= R.id.tv_analyze_comment){
                        block(item)
                    }else if(item.id == R.id.tv_analyze_comment){
                        viewId = item
                    }
                }
            }
        }

        // The comment view is passed even when it is not visible, because its branch has no
        // isVisible check.
        viewId?.let { block(it) }

    }

    /**
     * Views with either of these two ids are never given to block, so they stay out of the share
     * bitmap and its height.
     */
    private fun isVideoLayout(id: Int): Boolean{
        return id == R.id.cl_video_container || id == R.id.cl_video_float_container

    }
}
