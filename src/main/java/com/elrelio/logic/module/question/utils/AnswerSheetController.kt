/*
 * Drives the answer-sheet overlay of an exam. Once its frame view attaches, it wires up the submit
 * text, the title bar's left icon and a five-column grid of question cells. Each time the sheet is
 * shown, it refreshes the submit visibility, the paper name and the grid's flags and data from the
 * presenter. Tapping a cell posts a bus event with that position and the wrong-only and resolve
 * flags, then hides the sheet. Closing from the icon or a cell is ignored once the presenter
 * reports mock time finished.
 */
package com.elrelio.logic.module.question.utils

import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.titlebar.SimpleTitleBar
import com.elrelio.logic.R
import com.elrelio.logic.module.question.adapter.ExamAnswerSheetAdapter
import com.elrelio.logic.module.question.constracts.BackExamEvent
import com.elrelio.logic.module.question.constracts.ExamState
import com.elrelio.logic.module.question.constracts.QuesExamPresenter
import com.elrelio.logic.sys.widget.FrameView
import org.simple.eventbus.EventBus

class AnswerSheetController(presenter: QuesExamPresenter, frameView: FrameView?) : ExamViewController(presenter, frameView) {
    /**
     * Set by the owner and run on each submit click; if it is unset, the click does nothing.
     */
    var onSubmit: (() -> Unit)? = null
    /**
     * Created only in onAttach, so until the frame view attaches, onShow skips the grid refresh.
     */
    private var examAnswerSheetAdapter: ExamAnswerSheetAdapter? = null
    private val tv_submit_answer_sheet = frameView?.findViewById<TextView>(R.id.tv_submit_answer_sheet)
    private val tv_paper_name = frameView?.findViewById<TextView>(R.id.tv_paper_name)
    private val rv_sheet = frameView?.findViewById<RecyclerView>(R.id.rv_sheet)
    private val asv_title_bar = frameView?.findViewById<SimpleTitleBar>(R.id.asv_title_bar)

    override fun onAttach() {
        super.onAttach()
        tv_submit_answer_sheet?.click { onSubmit?.invoke() }
        asv_title_bar?.apply {
            leftIconView.setOnClickListener { if (!presenter.isMockTimeFinished) hide() }
        }
        rv_sheet?.apply {
            // Five spans per row, so 23 questions fill 5 rows and the last row holds 3 cells.
            layoutManager = GridLayoutManager(context, 5)
            examAnswerSheetAdapter = ExamAnswerSheetAdapter { quesId, paperIndex, childIndex, _ ->
                if (!presenter.isMockTimeFinished) {
                    // 20: scroll back to the chosen question
                    EventBus.getDefault().post(BusEvent(BusEvent.EVENT_RETURN_EXAM_FROM_ANSWER_SHEET, BackExamEvent(quesId ?: 0, paperIndex ?: 0, childIndex ?: 0)))
                    hide()
                }
            }
            // this screen numbers its answers from 1 (QuesExamPresenter.initTotalIndexAndCount)
            examAnswerSheetAdapter?.indexOffset = 0
            adapter = examAnswerSheetAdapter
        }
    }

    override fun onShow() {
        super.onShow()

        // Only exam state 0 shows the submit text; every other state hides it.
        if (ExamState.EXAM_STATE == 0) {
            tv_submit_answer_sheet.visible()
            tv_submit_answer_sheet?.setText(R.string.ques_submit_answer_sheet)
        } else {
            tv_submit_answer_sheet.gone()
        }

        tv_paper_name?.text = presenter.paramHolder.paperDetail?.paperName
        examAnswerSheetAdapter?.apply {
            // Both flags are recomputed on every show. onlyWrong is true exactly when resolveType
            // is 0.
            isResolve = ExamState.EXAM_STATE == 1
            isOnlyWrong = presenter.paramHolder.resolveType == 0
            setData(presenter.paramHolder.paperDetail)
        }
    }

    override fun onHide() {
        super.onHide()
    }

}
