/*
 * Owns the pause and answer-sheet controllers for one exam screen and forwards their show/hide
 * callbacks and the sheet's submit to listeners the screen assigns. The screen calls
 * handleBackPress from its back handling. After mock time ends, every press is consumed. Otherwise
 * the answer sheet closes before the pause view, and false leaves the press to default handling.
 */
package com.elrelio.logic.module.question.utils

import com.elrelio.logic.module.question.constracts.QuesExamPresenter
import com.elrelio.logic.sys.widget.FrameView

/**
 * exam pause 和 answer sheet 的管理类
 */
class ExamHelper(private val presenter: QuesExamPresenter, examPauseView: FrameView?, answerSheetView: FrameView?) {

    private val examPauseController = ExamPauseController(presenter, examPauseView)
    private val answerSheetController = AnswerSheetController(presenter, answerSheetView)
    /**
     * answer sheet 提交
     */
    var onAnswerSheetSubmit: (() -> Unit)? = null
    /**
     * answer sheet 显示状态变化
     */
    var onAnswerSheetVisibleChangeListener: OnVisibleChangeListener? = null
    var onExamPauseVisibleChangeListener: OnVisibleChangeListener? = null

    /**
     * These lambdas read the listener properties when they fire, not at construction, so listeners
     * assigned later still receive events; an unset listener is simply skipped.
     */
    init {
        //set pause view
        examPauseController.apply {
            onShow = { onExamPauseVisibleChangeListener?.onShow() }
            onHide = { onExamPauseVisibleChangeListener?.onHide() }
        }
        //set answer sheet view
        answerSheetController.apply {
            onShow = { onAnswerSheetVisibleChangeListener?.onShow() }
            onHide = { onAnswerSheetVisibleChangeListener?.onHide() }
            onSubmit = {
                onAnswerSheetSubmit?.invoke()
            }
        }
    }
    /**
     * return true 表示已处理返回键
     */
    fun handleBackPress(): Boolean {
        //考试结束后返回键拦截掉
        if (presenter.isMockTimeFinished) {
            return true
        }
        // 答题卡
        if (answerSheetController.isShown()) {
            answerSheetController.hide()
            return true
        }
        // 暂停view
        if (examPauseController.isShown()) {
            examPauseController.hide()
            return true
        }
        //不处理返回键
        return false
    }

    fun isExamPauseShown(): Boolean = examPauseController.isShown()

    fun showExamPauseView() {
        examPauseController.show()
    }

    fun hideExamPauseView() {
        examPauseController.hide()
    }

    fun isAnswerSheetShown(): Boolean = answerSheetController.isShown()

    fun showAnswerSheetView() {
        answerSheetController.show()
    }

    fun hideAnswerSheetView() {
        answerSheetController.hide()
    }

    /**
     * Implemented by the screen to react when an overlay's frame view is shown or hidden.
     */
    interface OnVisibleChangeListener {
        fun onShow()
        fun onHide()
    }
}
