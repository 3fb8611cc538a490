/*
 * Queued task that shows a guide dialog highlighting the doubt control; its got-it button marks
 * that guide as used and finishes the task, so the queue's next task starts.
 */
package com.elrelio.logic.module.question.constracts

import android.view.View
import com.elrelio.logic.R
import com.elrelio.logic.sys.TaskQueen
import com.elrelio.logic.sys.dialog.LedDialog
import com.elrelio.logic.sys.utils.FirstGuide

class QuesExamPresenterShowDoubtGuide(
    private val presenter: QuesExamPresenter,
    private val doubtView: View
) :
    (TaskQueen.Task) -> Unit {
    override fun invoke(task: TaskQueen.Task) {
        // mvpActivity is force-unwrapped, so this task must only run while the presenter still has
        // an activity.
        LedDialog(presenter.mvpActivity!!, R.layout.layout_ques_doubt_guide).apply {
            addMapping(doubtView, R.id.iv_ques_doubt_guide_icon, null, 9999f)
            onClickToDismiss({ _, _ ->
                FirstGuide.QuesDoubt.setUsed()
                task.finish()
            }, R.id.tv_ques_doubt_guide_got_it)
        }.show()
    }
}
