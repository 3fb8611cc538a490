/*
 * Drives an answer-entry panel for one subjective question, and the caller sets
 * subjectiveInputQuesId and onSubjectiveInputSubmit before showing it. Showing the panel loads
 * that question's answer from AnswerSheet into the field and raises the keyboard. Every hide, from
 * back or a confirmed submit, writes the text back, passes it to the callback and clears both
 * fields.
 */
package com.elrelio.logic.module.question.utils

import android.widget.EditText

import com.elneren.common.util.KeyboardUtils
import com.elneren.common.util.toastShort
import com.elrelio.common.ui.titlebar.CommonTitleBar
import com.elrelio.common.ui.titlebar.TitleBackListener
import com.elrelio.common.ui.titlebar.TitleRightClickListener
import com.elrelio.logic.R
import com.elrelio.logic.module.question.constracts.AnswerSheet
import com.elrelio.logic.module.question.constracts.QuesExamPresenter
import com.elrelio.logic.sys.widget.FrameView

class SubjectiveInputController(presenter: QuesExamPresenter, frameView: FrameView)
    : ExamViewController(presenter, frameView) {
    var onSubjectiveInputSubmit: ((String) -> Unit)? = null
    var subjectiveInputQuesId: Int = 0
    private val et_subjective_answer: EditText =
        frameView.findViewById(R.id.et_subjective_answer)

    private val siv_title_bar: CommonTitleBar = frameView.findViewById(R.id.siv_title_bar)

    override fun onAttach() {
        super.onAttach()
        siv_title_bar.setTitleBackListener(object : TitleBackListener {
            override fun onBack() {
                hide()
            }
        })

        siv_title_bar.setTitleRightClickListener(object : TitleRightClickListener {
            override fun onRightTitleClick() {

                val text = et_subjective_answer.text

                // Empty input only shows a toast and keeps the panel open; otherwise hiding runs
                // the save in onHide.
                if (text.isEmpty()) {
                    R.string.com_input_answer_alert.toastShort()
                } else {
                    hide()
                }
            }
        })
    }

    override fun onShow() {
        super.onShow()
        // With no stored answer, the field keeps its previous text and the keyboard stays down.
        val answer = AnswerSheet.findAnswer(subjectiveInputQuesId) ?: return
        et_subjective_answer.setText(answer.userSign)
        et_subjective_answer.setSelection(answer.userSign.length)
        KeyboardUtils.showSoftInput(et_subjective_answer)
    }

    override fun onHide() {
        super.onHide()
        val text = et_subjective_answer.text.toString()
        val answer = AnswerSheet.findAnswer(subjectiveInputQuesId)
        answer?.let { it.userSign = text }
        onSubjectiveInputSubmit?.invoke(text)
        // Cleared after the callback, so the next show needs a fresh id and callback.
        subjectiveInputQuesId = 0
        onSubjectiveInputSubmit = null
        KeyboardUtils.hideSoftInput(et_subjective_answer)
    }
}
