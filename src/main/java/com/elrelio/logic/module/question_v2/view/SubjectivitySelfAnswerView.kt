/*
 * A compound view that shows a user's own answer to a subjective question, attached photos, a
 * score line, the average and highest scores, and the status of AI grading. The host calls
 * setOverallComment, or the simpler setTotalScore, to fill the score area. setSelfAnswer fills the
 * answer text and photo grid. It waits until layout is done to decide whether the text starts
 * collapsed at three lines. The isFold flag is shared between setSelfAnswer and the fold button
 * handler, which must agree on it. Details and photo-preview clicks are forwarded to callbacks the
 * host registers; they are read at click time, so they may be set at any point.
 */
package com.elrelio.logic.module.question_v2.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.gone
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.invisible
import com.elneren.common.ext.setPaddingTop
import com.elneren.common.ext.visible
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.ui.FeedBackActivity
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.model.QuestionBackRouter
import com.elrelio.logic.module.question_v2.model.isAnalysisAndArgumentation
import com.elrelio.logic.module.question_v2.model.isEnglishWrite
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.logic.sys.widget.ImageSelectorBoxLayout
import kotlinx.android.synthetic.main.layout_subjectivity_self_answer.view.*

class SubjectivitySelfAnswerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    // True while the answer is fully expanded. The fold button reads it to choose collapse or
    // expand, then flips it, and setSelfAnswer resets it to false whenever it collapses long text.
    private var isFold = false

    private var onDetailsCommentClick: (() -> Unit)? = null

    // Receives the position of the tapped photo in the selector grid.
    private var onProViewPhotoClick: ((Int) -> Unit)? = null

    init {
        orientation = VERTICAL
        setPadding(16.dp, 16.dp, 16.dp, 16.dp)
        inflate(context, R.layout.layout_subjectivity_self_answer, this)

        // When expanded, this collapses the text to three lines, hides the photos and shows the
        // fade overlay and the expand label. Otherwise it does the reverse. The flag is flipped
        // only after the views are updated.
        btn_fold.click {
            if (isFold) {
                bg_fold_transparent.visible()
                tv_self_answer.maxLines = 3
                selector_photo.gone()
                btn_fold.setPaddingTop(0.dp)
                btn_fold.text = "展开"
                btn_fold.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.zhankai, 0)
            } else {
                bg_fold_transparent.gone()
                tv_self_answer.maxLines = Int.MAX_VALUE
                selector_photo.visible()
                btn_fold.setPaddingTop(20.dp)
                btn_fold.text = "收起"
                btn_fold.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.shouqi, 0)
            }
            isFold = !isFold
        }

        iv_details.click {
            onDetailsCommentClick?.invoke()
        }

        // Opens FeedBackActivity with feed_type "4". It is wired through checkLoginEV rather than
        // the plain click helper used elsewhere.
        btn_feedback.checkLoginEV {
            internalStartActivity(context, FeedBackActivity::class.java, arrayOf("feed_type" to "4"))
        }

    }

    fun setDetailsCommentClick(click: () -> Unit) {
        onDetailsCommentClick = click
    }

    fun setPhotoPreView(proView: (Int) -> Unit) {
        onProViewPhotoClick = proView
    }

    /**
     * ai批改题
     */
    fun jumpAIQuesExam(quesId: Int) {
        // Each call rebinds the click to a practice exam built for this single question id. The id
        // is passed as a string param together with a fixed paper title.
        iv_leave_for_ai.click {
            QuestionBackRouter.ExamBuild(QuesStoreType.STORE_TYPE_SEARCH_PRACTICE).withParams(
                "quesIds", "$quesId"
            ).withParams("paperTitle", "随机练习").navigation()
        }
    }

    /**
     * 数据显示
     */
    fun setOverallComment(
        quesType: Int,
        userSign: String,
        subjectivePgStatus: Int,
        userScore: String,
        scoreAvg: String,
        score: String,
        scoreMax: String,
        result: String?
    ) {
        // The AI entry button is shown only when userSign is empty. The details icon and the
        // overall comment appear only for status 2.
        iv_leave_for_ai.visible(userSign.isEmpty())
        layout_overall_comment.visible()
        tv_overall_comment.visible(subjectivePgStatus == 2)
        iv_details.visible(subjectivePgStatus == 2)
        // The details icon depends on question type: analysis and argumentation first, then
        // English writing, and otherwise a default icon.
        iv_details.setImageResource(
            when {
                quesType.isAnalysisAndArgumentation() -> {
                    R.drawable.iv_ai_dateils
                }

                quesType.isEnglishWrite() -> {
                    R.drawable.ic_ai_details_2
                }

                else -> {
                    R.drawable.iv_ai_dateils_1
                }
            }
        )
        // The empty-state text is shown only for status 1 and status 4, and each of those branches
        // sets its own text and icon. The feedback button is shown only for status 2.
        empty_ai_state.visible(subjectivePgStatus == 1 || subjectivePgStatus == 4)
        btn_feedback.setVisibility(if (subjectivePgStatus == 2) View.VISIBLE else View.GONE)
        // Each status builds a different score line. Status 0 hides the comment area; with no
        // userSign, score "35" gives "总分为 35分，您未作答 ". Status 3 gives the same line with the
        // comment area hidden. Status 4 shows "-分" and a failure state. Status 5 passes the status
        // through so the message turns red.
        when (subjectivePgStatus) {
            0 -> {
                layout_overall_comment.gone()
                if (userSign.isEmpty()) {
                    userScore(tv_user_score, score)
                } else {
                    userScore(tv_user_score, score, "-分")
                }
            }

            1 -> {
                userScore(tv_user_score, score, "批改中")
                empty_ai_state.text = "整体打分中请稍等..."
                empty_ai_state.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty_comment, 0, 0)
            }

            2 -> {
                // With score "35" and userScore "28", this reads "总分为 35分，您的得分是 28分".
                userScore(tv_user_score, score, "${userScore}分")
                // A null result becomes an empty string, so only the trailing "AI生成" label, in the
                // AI colour, would show.
                SpanUtils.with(tv_overall_comment)
                    .append(result ?: "")
                    .setForegroundColor(context.color(R.color.mba_primary_text_color))
                    .setFontSize(17, true)
                    .append("AI生成").setForegroundColor(context.color(R.color.ai_color))
                    .setFontSize(14, true)
                    .create()
            }

            3 -> {
                userScore(tv_user_score, score)
                layout_overall_comment.gone()
            }

            4 -> {
                userScore(tv_user_score, score, "-分")
                empty_ai_state.text = "批改失败"
                empty_ai_state.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty_seach_ques, 0, 0)
            }

            5 -> {
                userScore(tv_user_score, score, "字数过少未批改", subjectivePgStatus)
                layout_overall_comment.setVisibility(View.GONE)
            }
        }
        tv_average_score.text =
            SpanUtils().append(scoreAvg).setFontSize(20, true).setBold().append("分").setFontSize(12, true).create()
        // An empty scoreMax falls back to "0", rendered as "0分". scoreAvg has no such fallback
        // here.
        tv_highest_score.text =
            SpanUtils().append(scoreMax.ifEmpty { "0" }).setFontSize(20, true).setBold().append("分")
                .setFontSize(12, true).create()
    }


    // Fills the score area without any grading status. It always shows the AI button, hides
    // feedback, and replaces empty score, average or maximum values with "0".
    fun setTotalScore(
        score: String,
        scoreAvg: String,
        scoreMax: String
    ) {
        iv_leave_for_ai.visible()
        btn_feedback.gone()
        SpanUtils.with(tv_user_score)
            .append("总分为 ").setForegroundColor(Color.BLACK)
            .append("${score.ifEmpty { "0" }}分").setForegroundColor(context.color(R.color.colorTheme)).create()
        tv_average_score.text =
            SpanUtils().append(scoreAvg.ifEmpty { "0" }).setFontSize(20, true).setBold().append("分")
                .setFontSize(12, true).create()
        tv_highest_score.text =
            SpanUtils().append(scoreMax.ifEmpty { "0" }).setFontSize(20, true).setBold().append("分")
                .setFontSize(12, true).create()
    }


    // Builds "总分为 X分" from the second argument, then adds a suffix. With no third argument it
    // appends the not-answered text. With status 5 the third text follows a comma in red.
    // Otherwise it follows "您的得分是" in the theme colour.
    private fun userScore(
        textView: TextView,
        userScore: String,
        totalScore: String = "",
        subjectivePgStatus: Int = -1 // 批改状态

    ) {
        val ssb = SpanUtils()
        ssb.append("总分为 ").setForegroundColor(Color.BLACK)
        ssb.append("${userScore}分").setForegroundColor(textView.context.color(R.color.colorTheme))
        if (totalScore.isEmpty()) {
            ssb.append("，您未作答 ").setForegroundColor(Color.BLACK)
        } else {
            if (subjectivePgStatus == 5) {
                ssb.append("，").setForegroundColor(Color.BLACK)
                ssb.append("$totalScore").setForegroundColor(Color.parseColor("#FFFF4444"))

            } else {
                ssb.append("，您的得分是 ").setForegroundColor(Color.BLACK)
                ssb.append("$totalScore").setForegroundColor(textView.context.color(R.color.colorTheme))
            }
        }
        textView.text =ssb.create()
    }


    fun setSelfAnswer(text: String, path: List<String>?) {
        // The answer block shows if there is text or at least one photo path. A null path list
        // counts as empty.
        layout_answer_photo.visible(text.isNotEmpty() || path?.isNotEmpty() == true)

        tv_self_answer.text = text
        // Posted so lineCount reflects the measured layout. Before layout a TextView reports zero
        // lines, and long text would never collapse.
        tv_self_answer.post {
            if (tv_self_answer.lineCount > 3) {
                tv_self_answer.maxLines = 3
                selector_photo.gone()
                btn_fold.visible()
                bg_fold_transparent.visible()

                // Collapsing here resets the toggle state, so the next tap on the fold button
                // expands.
                isFold = false
                btn_fold.text = "展开"
                btn_fold.setPaddingTop(0.dp)
                btn_fold.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.zhankai, 0)
            } else {
                tv_self_answer.maxLines = Int.MAX_VALUE
                selector_photo.visible()
                btn_fold.gone()
                // With three lines or fewer there is nothing to fold. The button goes away, and
                // the overlay becomes invisible rather than gone.
                bg_fold_transparent.invisible()
            }
            // The item binder is set on every call. It loads each path into the preview image, and
            // previews forward the tapped index to the host callback.
            selector_photo.setItemInterface(object : ImageSelectorBoxLayout.ImageItemInterface {

                override fun onBindItemView(path: Any, viewHolder: ImageSelectorBoxLayout.ViewHolder) {

                    viewHolder.setImageView(R.id.iv_photo_preview, path)
                }

                override fun onPreView(index: Int) {

                    onProViewPhotoClick?.invoke(index)
                }
            })
            // A null path list becomes an empty ArrayList before being passed on.
            selector_photo.addImagePaths(path ?: ArrayList())
        }

    }
}
