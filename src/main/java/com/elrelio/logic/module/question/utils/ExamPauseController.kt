/*
 * Controls the pause overlay. Touching anywhere in its content hides it, and each show fills a
 * line with the total and unanswered question counts from the presenter. Because super.onShow runs
 * first, the show listener fires before that text is updated.
 */
package com.elrelio.logic.module.question.utils

import android.widget.TextView
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.question.constracts.QuesExamPresenter
import com.elrelio.logic.sys.widget.FrameView

class ExamPauseController(presenter: QuesExamPresenter, frameView: FrameView?) : ExamViewController(presenter, frameView) {
    private val tv_exam_pause = frameView?.findViewById<TextView>(R.id.tv_exam_pause)

    override fun onAttach() {
        super.onAttach()
        // click to hide
        frameView?.contentView?.click { hide() }
    }

    override fun onShow() {
        super.onShow()
        // update ques count
        val (totalQuesCount, unSignQuesCount) = presenter.getTotalAndUnSignQuesCount()
        tv_exam_pause?.apply { text = String.format(context.getString(R.string.ques_pause_ques_count), totalQuesCount, unSignQuesCount) }
    }

    override fun onHide() {
        super.onHide()
    }
}
