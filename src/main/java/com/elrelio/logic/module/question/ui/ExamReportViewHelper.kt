/*
 * Fills the exam or practice report screen from the presenter's paper detail and builds its
 * answer-sheet list. bindStaticView sets the header views, picking score or correct-count layouts
 * by presenter.isExamReport and formatting times and figures with SpanUtils. bindAnswerAdapter
 * gives the RecyclerView either a trimmed preview of the first title or the full title list. The
 * expand toggle flips presenter.expand and swaps the adapter data between the two. Both functions
 * do nothing when the presenter or its paperDetail is null.
 */
package com.elrelio.logic.module.question.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.GsonUtils
import com.elneren.common.ext.color
import com.elneren.common.ext.getDp
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.getSp
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elrelio.common.ui.ExamScoreProgressView
import com.elrelio.logic.R
import com.elrelio.logic.module.question.adapter.ReportAnswerSheetAdapter
import com.elrelio.logic.module.question.constracts.ExamReportPresenter
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.model.QuestionBackRouter
import com.elrelio.logic.module.question_v2.model.ResolveType
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.widget.CustomTextView
import com.elrelio.service_lib.api.bean.PaperDetail
import com.elrelio.service_lib.api.bean.Title

fun ExamReportActivity.bindStaticView(presenter: ExamReportPresenter?) {
    presenter ?: return
    val paperDetail = presenter.paperDetail ?: return

    findViewById<LinearLayout>(R.id.ll_grid_source).isVisible = presenter.isExamReport

    findViewById<TextView>(R.id.tv_paper_name).isVisible = presenter.isExamReport
    findViewById<TextView>(R.id.tv_paper_name).text = paperDetail.paperName

    findViewById<TextView>(R.id.tv_paper_name_1).isVisible = !presenter.isExamReport
    findViewById<TextView>(R.id.tv_paper_name_1).text = paperDetail.paperName
    // Reads back the visibility set just above: the non-exam layout shows tv_paper_name_1 and gets
    // an 18dp top margin on tv_ke_guan, and the exam layout gets 37dp.
    val top = getDp(if (findViewById<TextView>(R.id.tv_paper_name_1).isVisible) 18 else 37)
    findViewById<TextView>(R.id.tv_ke_guan)?.apply {
        // Keeps the existing left, right and bottom margins so only the top margin changes.
        val left = (layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
        val right = (layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0
        val bottom = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        val lp = (layoutParams as LinearLayout.LayoutParams)
        lp.setMargins(left, top, right, bottom)
        layoutParams = lp
    }

    // Without history the rest of the header stays as it is, but the paper names and margin above
    // are already applied.
    val history = paperDetail.history ?: return

    // Shown only in exam mode, with subjectivePgStatus equal to 1 and pigaiSuccessCnt above zero;
    // a null count counts as zero.
    findViewById<ImageView>(R.id.iv_partial_update).isVisible =
        history.subjectivePgStatus == 1 && (history.pigaiSuccessCnt ?: 0) > 0 && presenter.isExamReport

    findViewById<TextView>(R.id.tv_score_unit).isVisible = presenter.isExamReport

    if (presenter.isExamReport) {
        // Scales the score to a 0–100 progress value, for example 45 of 150 gives 30.
        findViewById<ExamScoreProgressView>(R.id.score_progress).setProgress(history.examScore * 100 / history.paperScore)
    } else {
        findViewById<ExamScoreProgressView>(R.id.score_progress).setProgress(history.correctCnt, history.paperCnt)
    }
    // A null or empty score name shows as "0".
    fun getScoreName(name: String?) = if (name.isNullOrEmpty()) "0" else name

    if (presenter.isExamReport) {
        findViewById<CustomTextView>(R.id.tv_score).text = getScoreName(history.examScoreName)
        findViewById<TextView>(R.id.tv_all_source).text = String.format(getString(R.string.com_total_score_temp), history.paperScoreName)
    } else {
        // The label and the count sit on separate lines, joined by a newline span of size zero;
        // the count is drawn at 40sp.
        findViewById<CustomTextView>(R.id.tv_score).text = SpanUtils()
            .append(getString(R.string.com_right))
            .setForegroundColor(this@bindStaticView.color(R.color.mba_three_text_color))
            .setTypeface(Typeface.DEFAULT)
            .setFontSize(getSp(13))
            .apply { append("\n").setFontSize(getSp(0)) }
            .apply { append(history.correctCnt.toString()).setFontSize(getSp(40)) }
            .create()
        findViewById<TextView>(R.id.tv_all_source).text = String.format(getString(R.string.com_total_ques_temp), history.paperCnt)
    }

    // Splits timeLong into whole minutes and leftover seconds, for example 125 gives 2 and 5.
    val userTimeLongM = history.timeLong / 60
    val userTimeLongS = history.timeLong % 60

    // Shows the description in default style, then the score in the bold D-DIN font at size 24
    // with its unit; used for both scores and accuracy.
    fun buildExamScoreSpan(desc: String, score: String?, unit: String): SpannableStringBuilder {
        return SpanUtils()
            .append("$desc ")
            .append(score.toString()).setForegroundColor(color(R.color.mba_primary_text_color))
            .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf"))
            .setFontSize(24, true)
            .append(" $unit").setForegroundColor(color(R.color.mba_primary_text_color))
            .create()
    }

    if (presenter.isExamReport) {
        val objectivePaperCnt = history.paperCntObjective ?: 0
        val subjectivePaperCnt = history.paperCntSubjective ?: 0
        // With both question kinds, the objective and subjective scores go on two lines. With
        // objective questions only, tv_ke_guan shows the accuracy, its "%" stripped so it can be
        // appended as the unit. With subjective questions only, neither view is set here.
        if (objectivePaperCnt > 0 && subjectivePaperCnt > 0) {
            //主客观题
            findViewById<TextView>(R.id.tv_ke_guan).text = buildExamScoreSpan("客观题得分", history.examScoreObjectiveName, "分")
            findViewById<TextView>(R.id.tv_zhu_guan).text = buildExamScoreSpan("主观题得分", history.examScoreSubjectiveName, "分")
        } else if (objectivePaperCnt > 0 && subjectivePaperCnt == 0) {
            findViewById<TextView>(R.id.tv_ke_guan).text = buildExamScoreSpan("客观题正确率", history.accuracy.removeSuffix("%"), "%")
        }
    } else {
        // Practice mode always shows accuracy plus the time taken, whatever mix of questions the
        // paper has.
        findViewById<TextView>(R.id.tv_ke_guan).text = buildExamScoreSpan("正确率", history.accuracy.removeSuffix("%"), "%")
        findViewById<TextView>(R.id.tv_zhu_guan).text = SpanUtils()
            .append("做题用时 ")
            .apply {
                // Minutes are left out when zero, so 45 seconds reads only "45 秒".
                if (userTimeLongM > 0) {
                    append(userTimeLongM.toString()).setFontSize(getSp(24))
                        .setForegroundColor(color(R.color.mba_primary_text_color))
                        .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                        .apply {
                            append(" 分").setForegroundColor(color(R.color.mba_primary_text_color))
                                .setFontSize(getSp(14))
                        }
                }
            }
            .append(userTimeLongS.toString()).setFontSize(getSp(24))
            .setForegroundColor(color(R.color.mba_primary_text_color))
            .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf"))
            .append(" 秒").setForegroundColor(color(R.color.mba_primary_text_color)).setFontSize(getSp(14))
            .create()
    }

    // Repeats the time at 20sp with a grey caption on a second line; this view is set in both
    // modes.
    findViewById<TextView>(R.id.tv_user_time_long).text = SpanUtils()
        .apply {
            if (userTimeLongM > 0) {
                append(userTimeLongM.toString()).setFontSize(getSp(20))
                    .setForegroundColor(color(R.color.mba_primary_text_color))
                    .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                    .apply {
                        append(" 分").setForegroundColor(color(R.color.mba_primary_text_color))
                            .setFontSize(getSp(14))
                    }
            }
        }
        .append(userTimeLongS.toString()).setFontSize(getSp(20))
        .setForegroundColor(color(R.color.mba_primary_text_color))
        .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf"))
        .append(" 秒").setForegroundColor(color(R.color.mba_primary_text_color)).setFontSize(getSp(14))
        .append("\n做题用时").setFontSize(14, true).setForegroundColor(Color.parseColor("#7D8494"))
        .create()


    // Builds one stat block: the value in the bold font at 20, the unit at 14, then a grey caption
    // on the next line.
    fun Context.buildAllStationStaticText(content: String, unit: String, submitText: String): SpannableStringBuilder {
        return SpanUtils()
            .append(content).setFontSize(20, true)
            .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf"))
            .setForegroundColor(color(R.color.mba_primary_text_color))
            .append(" $unit").setFontSize(14, true).setForegroundColor(color(R.color.mba_primary_text_color))
            .append("\n$submitText").setFontSize(14, true).setForegroundColor(Color.parseColor("#7D8494"))
            .create()
    }

    findViewById<TextView>(R.id.tv_paper_max_point).text =
        buildAllStationStaticText(paperDetail.avgScoreName, getString(R.string.com_score), "全站平均分")
    findViewById<TextView>(R.id.tv_paper_avg_point).text =
        buildAllStationStaticText(paperDetail.maxScoreName, getString(R.string.com_score), "试卷最高分")
}

fun ExamReportActivity.bindAnswerAdapter(presenter: ExamReportPresenter?, showLoginDialog: () -> Unit) {
    presenter ?: return
    val paperDetail = presenter.paperDetail ?: return

    // Expandable when there is more than one title, or one title with more than five questions. An
    // empty title list gives false.
    var isCanExpanded = if (paperDetail.titleList.size > 1) {
        true
    } else {
        (paperDetail.titleList.getOrNull(0)?.quesList?.size ?: 0) > 5
    }


    // Budget of answers the preview may show; buildTitleList spends it across questions.
    var showTitleCount = 5
    // Walks the copied title's questions in order, trimming each answer list to what remains of
    // the budget and dropping questions once it reaches zero. With answers of 3, 4 and 2, the
    // first keeps 3, the second keeps 2 and the third is dropped. Returns the trimmed title alone,
    // or an empty list when nothing is kept.
    fun buildTitleList(): List<Title> {
        // Deep copy of the first title through Gson, so trimming its answers leaves the original intact
        val firstTitle = paperDetail.titleList.firstOrNull()
        return firstTitle?.let { GsonUtils.fromJson(GsonUtils.toJson(it), it.javaClass) }?.run {
            val list = quesList?.mapNotNull { ques ->
                val answerList = if (showTitleCount > 0) ques.answerList.take(showTitleCount) else emptyList()
                if (showTitleCount > 0 && answerList.isNotEmpty()) {
                    showTitleCount -= answerList.size
                    ques.apply {
                        this.answerList = answerList.toMutableList()
                    }
                } else {
                    null
                }
            }

            if (!list.isNullOrEmpty()) {
                quesList = list.toMutableList()

                listOf(this)
            } else {
                emptyList()
            }

        } ?: emptyList()
    }

    // Built once and cached. showTitleCount is used up by this call, so building again would give
    // an empty list.
    val buildTitleList = buildTitleList()


    fun bindAnswerAdapterBuildTitleList(): List<Title> {
        // Shows the preview only while the list can expand and is not yet expanded; otherwise it
        // shows the full original titles.
        return if (isCanExpanded && presenter.expand != true) {
            buildTitleList
        } else {
            paperDetail.titleList
        }
    }


    // The second argument is true only when history exists and its isAi is true.
    val reportAnswerSheetAdapter = ReportAnswerSheetAdapter(bindAnswerAdapterBuildTitleList(), paperDetail.history?.isAi == true)
    findViewById<RecyclerView>(R.id.rv_answer_sheet).adapter = reportAnswerSheetAdapter
    // Guests get the login dialog instead of navigation. Logged-in users open the full-resolution
    // analysis at the tapped question, with historyId 0 when there is no history.
    reportAnswerSheetAdapter.onAnswerClick { quesId, _, _ ->
        if (!SessionController.isLogin()) {
            showLoginDialog()
            return@onAnswerClick
        }
        QuestionBackRouter.AnalyzeBuild(QuesStoreType.fromInt(paperDetail.storeType))
            .withParams("resolveType", ResolveType.ALL_RESOLVE.type)
            .withParams("historyId", presenter.paperDetail?.history?.id ?: 0)
            .withParams("quesId", quesId ?: 0)
            .withParams("showKeepPracticing", presenter.showKeepPracticing)
            .navigation()
    }
    // The toggle row appears only when there is more than the preview to show.
    findViewById<LinearLayout>(R.id.ll_expand).isVisible = isCanExpanded
    findViewById<LinearLayout>(R.id.ll_expand).click {
        // Flipping the presenter flag first lets bindAnswerAdapterBuildTitleList pick the new data
        // set. The label and the 180° arrow rotation then follow the same flag.
        presenter.expand = !presenter.expand
        reportAnswerSheetAdapter.setNewData(bindAnswerAdapterBuildTitleList())
        findViewById<TextView>(R.id.tv_expand).text = getString(
            if (presenter.expand) R.string.com_pack_up
            else
                R.string.com_expanded
        )

        findViewById<ImageView>(R.id.iv_expand).rotation = if (presenter.expand) 180F else 0F
    }
}
