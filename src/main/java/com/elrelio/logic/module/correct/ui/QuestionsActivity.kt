/*
 * Displays the result of one corrected question, identified by a task id and a question id. start
 * passes both ids as intent extras, while loadData also accepts them as query parameters of a
 * router uri. loadData then asks the presenter for the result and builds the answer dialog with
 * the same ids. The presenter's quesResult callback fills the title bar and the rich-text body.
 */
package com.elrelio.logic.module.correct.ui

import android.content.Context

import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.correct.constacts.QuestionsPresenter
import com.elrelio.logic.module.correct.constacts.QuestionsView
import com.elrelio.logic.module.correct.dialog.AnswerQuesOptionDialog
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.service_lib.api.bean.CorrectQuesResultBean
import com.misalix.router.getToMbaUri
import com.misalix.router.toSafeInt
import kotlinx.android.synthetic.main.activity_questions.*

class QuestionsActivity : BaseMvpActivity<QuestionsPresenter>(), QuestionsView {

    // Stays null until loadData runs, so a tap on the answer text before then does nothing because
    // of the safe call.
    private var answerDialog: AnswerQuesOptionDialog? = null

    companion object {
        const val PG_TASK_ID = "pgTaskId"
        const val QUES_ID = "quesId"

        fun start(context: Context, pgTaskId: Int, quesId: Int) {

            internalStartActivity(
                context, QuestionsActivity::class.java,
                arrayOf(PG_TASK_ID to pgTaskId, QUES_ID to quesId)
            )
        }
    }

    override fun initView() {
        tv_answer_ques.click {
            answerDialog?.show()
        }
    }

    override fun loadData() {
        val intent = intent
        val uri = intent.getToMbaUri()
        // values come from the router uri when present, otherwise from the intent extras
        val pgTaskId = if (uri == null) {
            intent?.getIntExtra(PG_TASK_ID, 0)
        } else {
            uri.getQueryParameter(PG_TASK_ID)?.toSafeInt()
        } ?: 0
        val quesId = if (uri == null) {
            intent?.getIntExtra(QUES_ID, 0)
        } else {
            uri.getQueryParameter(QUES_ID)?.toSafeInt()
        } ?: 0

        // Both the request and the dialog receive the same ids, including a fallback of 0.
        presenter?.quesResult(pgTaskId, quesId)

        answerDialog = AnswerQuesOptionDialog(this, pgTaskId, quesId)
    }

    override fun providePresenter(): QuestionsPresenter {
        return QuestionsPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_questions
    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun quesResult(correctQuesBean: CorrectQuesResultBean) {
        title_bar.titleTextView.text = correctQuesBean.ques?.convertQuesTypeToName
        // The label is wrapped in a colour tag for the rich-text view. trimEnd removes trailing
        // whitespace so the score in parentheses follows the content directly.
        rich_text.setText(
            "[color=#2066FF](${getString(R.string.correct_ques)})[/color]" + correctQuesBean.ques?.content?.trimEnd() + "(${correctQuesBean.scoreName}分)"
        )
    }
}
