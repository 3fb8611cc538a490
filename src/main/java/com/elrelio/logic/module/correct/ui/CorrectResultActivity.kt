/*
 * Shows the grading result for one submitted question. start passes the task and question ids as
 * intent extras, and loadData reads them back from the router URI's query parameters, or from the
 * extras when no URI is found, then asks the presenter for the result. The presenter answers
 * through correctResult, which sets the score, status, comment and the collapsible question,
 * right-answer and my-answer rows. Each collapsible row toggles its content's visibility and turns
 * its arrow to 180 when open and 360 when closed. Tapping the add-wechat button asks the presenter
 * for a URL.
 */
package com.elrelio.logic.module.correct.ui

import android.content.Context
import android.view.View

import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.gone
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.common.ui.dialog.ImagePreviewDialog
import com.elrelio.logic.R
import com.elrelio.logic.module.correct.constacts.CorrectResultPresenter
import com.elrelio.logic.module.correct.constacts.CorrectResultView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.service_lib.api.bean.CorrectQuesResultBean
import com.misalix.router.toMbaUri
import com.misalix.router.toSafeInt
import kotlinx.android.synthetic.main.activity_correct_result.*

class CorrectResultActivity : BaseMvpActivity<CorrectResultPresenter>(), CorrectResultView {

    companion object {
        const val PG_TASK_ID = "pgTaskId"
        const val QUES_ID = "quesId"
        fun start(context: Context, pgTaskId: Int, quesId: Int) {
            internalStartActivity(
                context,
                CorrectResultActivity::class.java,
                arrayOf(
                    Pair(PG_TASK_ID, pgTaskId),
                    Pair(QUES_ID, quesId)
                )
            )
        }
    }

    override fun provideViewRes(): Int = R.layout.activity_correct_result

    override fun providePresenter(): CorrectResultPresenter = CorrectResultPresenter(this)

    override fun useEventBus(): Boolean = false

    override fun initView() {

        tv_score.typeface = getFontType(this, "D-DIN-PRO-800-ExtraBold.otf")
        tv_total_score.background = ShapeBuilder().apply {
            corner(20f, 20f, 0f, 20f)
            solid(R.color.colorWhite)
        }.build()

        // Clicking the header row flips the question text between shown and hidden. The arrow is
        // then set from the new visibility, so it always matches the text.
        click(ll_correct_ques) {
            visible(tv_correct_ques, tv_correct_ques.visibility != View.VISIBLE)
            iv_correct_ques.rotation = if (tv_correct_ques.visibility == View.VISIBLE) 180f else 360f
        }

        click(tv_add_wechat) {
            presenter?.fetchWechatUrl()
        }
    }

    override fun loadData() {
        presenter?.apply {
            // The URI route comes first, and the intent extras are used only when toMbaUri gives
            // null. A missing id, or one that toSafeInt cannot turn into a number, becomes 0 in
            // both paths.
            this@CorrectResultActivity.intent.toMbaUri
                ?.apply {
                    correctResult(
                        getQueryParameter(
                        PG_TASK_ID
                    )?.toSafeInt() ?: 0,
                        getQueryParameter(
                        QUES_ID
                    )?.toSafeInt() ?: 0
                    )
                } ?: this@CorrectResultActivity.intent.let {
                correctResult(
                    it?.getIntExtra(PG_TASK_ID, 0) ?: 0,
                    it?.getIntExtra(QUES_ID, 0) ?: 0
                )
            }
        }
    }

    // Called by the presenter with the loaded result. An empty user answer or an empty sign hides
    // that row's arrow, disables its row and shows the placeholder text instead.
    override fun correctResult(correctQuesBean: CorrectQuesResultBean) {
        visible(iv_my_answer, !correctQuesBean.userAnswer.isNullOrBlank())
        ll_my_answer.isEnabled = !correctQuesBean.userAnswer.isNullOrBlank()
        visible(tv_my_answer, correctQuesBean.userAnswer.isNullOrBlank())
        visible(iv_right_answer, !correctQuesBean.ques?.sign.isNullOrBlank())
        ll_right_answer.isEnabled = !correctQuesBean.ques?.sign.isNullOrBlank()
        visible(tv_right_answer, correctQuesBean.ques?.sign.isNullOrBlank())
        tv_correct_ques.setText(correctQuesBean.ques?.content)

        // With an answer present, pgStatus 1 shows the status line and 2 shows the score block.
        // Any other value shows neither, and the when below does nothing for it.
        visible(tv_correct_status, correctQuesBean.userAnswer.isNullOrBlank() || correctQuesBean.pgStatus == 1)
        visible(rl_score, (!correctQuesBean.userAnswer.isNullOrBlank()) && correctQuesBean.pgStatus == 2)

        tv_correct_rating.setTextColor(
            if (correctQuesBean.comment.isNullOrBlank()) {
                color(this, R.color.mba_three_text_color)
            } else {
                color(this, R.color.mba_primary_text_color)
            }
        )

        // The empty-answer case is checked before pgStatus, so an unanswered question never shows
        // a score or comment, whatever its status.
        if (correctQuesBean.userAnswer.isNullOrBlank()) {
            //内容为空
            tv_correct_status.setText(R.string.correct_my_answer_empty)
            gone(rl_correct_rate)
            tv_my_answer.setText(R.string.correct_my_answer_empty_2)
        } else when (correctQuesBean.pgStatus) {
            //正在批改
            1 -> {
                tv_correct_status.setText(R.string.correct_result_status)
                gone(rl_correct_rate)
                // submitType 1 means a typed answer shown as text. Any other value treats
                // userAnswer as comma-separated image paths, so "a.jpg,b.jpg" gives two images.
                if (correctQuesBean.submitType != 1) {
                    view_my_answer.provideImagePath(
                        correctQuesBean.userAnswer?.split(",")
                    )
                } else {
                    tv_my_answer.text = correctQuesBean.userAnswer
                }
            }
            //批改结束
            2 -> {
                // A null userScore leaves the score text empty instead of showing "null".
                tv_score.text = correctQuesBean.userScore?.toString()
                // scoreName is put into the correct_score format string to label the total.
                tv_total_score.text =
                    String.format(getString(R.string.correct_score), correctQuesBean.scoreName)
                // The comment block appears only when there is a non-blank comment, so a graded
                // answer without feedback shows just the score.
                if (correctQuesBean.comment.isNullOrBlank()) {
                    gone(rl_correct_rate)
                } else {
                    visible(rl_correct_rate)
                    tv_correct_rating.text = correctQuesBean.comment
                }
                if (correctQuesBean.submitType != 1) {
                    view_my_answer.provideImagePath(
                        correctQuesBean.userAnswer?.split(",")
                    )
                } else {
                    tv_my_answer.text = correctQuesBean.userAnswer
                }
            }
        }

        tv_right_answer.setTextColor(
            if (correctQuesBean.ques?.sign.isNullOrBlank()) {
                color(this, R.color.mba_three_text_color)
            } else {
                color(this, R.color.mba_primary_text_color)
            }
        )
        tv_right_answer.text =
            if (correctQuesBean.ques?.sign.isNullOrBlank()) {
                getString(R.string.correct_answer_empty)
            } else {
                correctQuesBean.ques?.sign
            }

        // This listener is set here and not in initView because it needs the loaded result. It
        // works the same way as the question row's toggle.
        click(ll_right_answer) {
            visible(tv_right_answer, tv_right_answer.visibility != View.VISIBLE)
            iv_right_answer.rotation = if (tv_right_answer.visibility == View.VISIBLE) 180f else 360f
        }

        tv_my_answer.setTextColor(
            if (correctQuesBean.userAnswer.isNullOrBlank()) {
                color(this, R.color.mba_three_text_color)
            } else {
                color(this, R.color.mba_primary_text_color)
            }
        )

        // The row toggles the image grid or the plain text, whichever submitType filled above, and
        // the arrow follows that view.
        click(ll_my_answer) {
            if (correctQuesBean.submitType != 1) {
                visible(view_my_answer, view_my_answer.visibility != View.VISIBLE)
                iv_my_answer.rotation = if (view_my_answer.visibility == View.VISIBLE) 180f else 360f
            } else {
                visible(tv_my_answer, tv_my_answer.visibility != View.VISIBLE)
                iv_my_answer.rotation = if (tv_my_answer.visibility == View.VISIBLE) 180f else 360f
            }
        }
        // Tapping an image opens the preview with every path from the grid, starting at the tapped
        // index.
        view_my_answer.onItemClick = { index ->
            ImagePreviewDialog(this)
                .setImageUrl(view_my_answer.filePath())
                .defaultIndex(index)
                .show()
        }
    }
}
