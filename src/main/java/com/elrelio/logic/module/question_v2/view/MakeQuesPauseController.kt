/*
 * Controls a pause overlay during question making. Tapping the overlay's content hides it again.
 * show(total, unSign) opens it only when it is not already shown, then fills the pause label with
 * both counts through a format string resource.
 */
package com.elrelio.logic.module.question_v2.view

import android.widget.TextView
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.sys.widget.FrameView

class MakeQuesPauseController(frameView: FrameView) :
    QuesViewController(frameView) {

    private val tvExamPause = frameView.findViewById<TextView>(R.id.tv_exam_pause)
    override fun onAttach() {
        super.onAttach()
        click(frameView.contentView) {
            hide()
        }
    }

    fun show(totalQuesCount: Int, unSignQuesCount: Int) {
        if (isShown()) {
            return
        }
        show()
        // findViewById returns null when the layout lacks this id; the overlay is then still shown
        // but without its label.
        if (tvExamPause != null) {
            val string = tvExamPause.context.getString(
                R.string.ques_pause_ques_count
            )
            tvExamPause.text = String.format(string, totalQuesCount, unSignQuesCount)
        }
    }
}
