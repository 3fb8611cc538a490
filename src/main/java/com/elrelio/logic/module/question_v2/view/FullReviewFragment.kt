/*
 * Shows a scored review of a subjective answer: a score line, average and highest scores, an AI
 * result block and an AI detailed-review block, plus two feedback entry points. Nothing is loaded
 * here; the host pushes data in through correction and subjectiveAnswer, whose setters redraw the
 * text at once. Both setters call requireView(), so they may only be assigned after the view
 * exists, or they throw IllegalStateException. Setting correction redraws the scores and both
 * review blocks, while subjectiveAnswer redraws only the score texts.
 */
package com.elrelio.logic.module.question_v2.view

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.util.SpanUtils
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.ui.FeedBackActivity
import com.elrelio.logic.module.question_v2.constracts.FullReviewPresenter
import com.elrelio.logic.module.question_v2.constracts.FullReviewView
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.service_lib.api.bean.SubjectiveBaseCorrectionBean
import com.elrelio.service_lib.api.bean.SubjectiveSubmitAnswerBean

/**
 * 全文点评
 */
class FullReviewFragment : BaseMvpFragment<FullReviewPresenter>(), FullReviewView {

    /**
     * Supplies the user's score, the two review texts and the ids passed to feedback.
     */
    var correction: SubjectiveBaseCorrectionBean? = null
        set(value) {
            field = value
            refreshScore()
            updateUi()
        }

    /**
     * Supplies the total, average and highest scores.
     */
    var subjectiveAnswer: SubjectiveSubmitAnswerBean? = null
        set(value) {
            field = value
            refreshScore()
        }


    companion object {
        /**
         * Takes no arguments; data is supplied afterwards through the two properties.
         */
        fun newInstance(): FullReviewFragment {
            return FullReviewFragment()
        }
    }

    override fun providePresenter(): FullReviewPresenter {
        return FullReviewPresenter(this)
    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun provideViewRes(): Int {
        return R.layout.fragment_full_review
    }

    /**
     * Both review text views get the same rounded left-to-right gradient background.
     */
    override fun initView() {
        requireView().findViewById<TextView>(R.id.tv_type_writer).let { v ->
            val builder = ShapeBuilder()
            builder.corner(10f)
            builder.gradient(GradientDrawable.Orientation.LEFT_RIGHT, "#eef7ff", "#f9f3fe")
            v.background = builder.build()
        }
        requireView().findViewById<TextView>(R.id.tv_detailed_review).let { v ->
            val builder = ShapeBuilder()
            builder.corner(10f)
            builder.gradient(GradientDrawable.Orientation.LEFT_RIGHT, "#eef7ff", "#f9f3fe")
            v.background = builder.build()
        }

        // Both feedback controls open FeedBackActivity through checkLoginEV, reading correction at
        // click time so the latest data is used; with no correction both ids fall back to 0.
        requireView().findViewById<ImageView>(R.id.iv_ai_feedback)?.apply {
            checkLoginEV {
                val historyId = (correction?.historyId ?: 0).toInt()
                val quesId = correction?.quesId ?: 0
                FeedBackActivity.start(requireContext(), quesId, historyId)
            }
        }

        requireView().findViewById<TextView>(R.id.btn_feedback).checkLoginEV {
            val historyId = (correction?.historyId ?: 0).toInt()
            val quesId = correction?.quesId ?: 0
            FeedBackActivity.start(requireContext(), quesId, historyId)
        }
    }

    /**
     * Empty because all content comes from the property setters.
     */
    override fun loadData() {
    }

    private fun updateUi() {
        // Each text block and its container show only when the matching text is non-blank, so a
        // null correction hides all four.
        requireView().findViewById<TextView>(R.id.tv_type_writer).visibility =
            if (correction?.result != null && !correction?.result.isNullOrBlank()) View.VISIBLE else View.GONE
        requireView().findViewById<FrameLayout>(R.id.fl_type_write).visibility =
            if (correction?.result != null && !correction?.result.isNullOrBlank()) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tv_detailed_review).visibility =
            if (correction?.baseCorrection != null && !correction?.baseCorrection.isNullOrBlank()) View.VISIBLE else View.GONE
        requireView().findViewById<FrameLayout>(R.id.fl_detailed_review).visibility =
            if (correction?.baseCorrection != null && !correction?.baseCorrection.isNullOrBlank()) View.VISIBLE else View.GONE
        // Each block shows the review text in the primary color at size 17, followed by an "AI生成"
        // tag at size 14 in the AI color.
        correction?.let { data ->
            SpanUtils.with(requireView().findViewById<TextView>(R.id.tv_type_writer))
                .append(data.result ?: "")
                .setForegroundColor(requireContext().color(R.color.mba_primary_text_color)).setFontSize(17, true)
                .append("AI生成").setForegroundColor(requireContext().color(R.color.ai_color)).setFontSize(14, true)
                .create()
            SpanUtils.with(requireView().findViewById<TextView>(R.id.tv_detailed_review))
                .append(data.baseCorrection ?: "")
                .setForegroundColor(requireContext().color(R.color.mba_primary_text_color)).setFontSize(17, true)
                .append("AI生成").setForegroundColor(requireContext().color(R.color.ai_color)).setFontSize(14, true)
                .create()
        }
    }

    /**
     * Renders "总分为 X分，您的得分是 Y分" with the numbers in the theme color; either source may still be
     * null, so the setters can run in any order and each call redraws with whatever is present.
     */
    private fun refreshScore() {
        SpanUtils.with(requireView().findViewById<TextView>(R.id.tv_user_score))
            .append("总分为 ").setForegroundColor(Color.BLACK)
            .append("${subjectiveAnswer?.scoreName ?: 0}分").setForegroundColor(requireContext().color(R.color.colorTheme))
            .append("，您的得分是 ").setForegroundColor(Color.BLACK)
            .append("${correction?.userScoreName ?: 0}分").setForegroundColor(requireContext().color(R.color.colorTheme))
            .create()

        // Average and highest fall back to 0 and show the number bold at size 20, followed by a
        // smaller 分 unit at size 12.
        SpanUtils.with(requireView().findViewById<TextView>(R.id.tv_average_score))
            .append("${subjectiveAnswer?.scoreAvgName ?: 0}").setFontSize(20, true)
            .setBold().append("分").setFontSize(12, true)
            .create()

        SpanUtils.with(requireView().findViewById<TextView>(R.id.tv_highest_score))
            .append("${subjectiveAnswer?.scoreMaxName ?: 0}").setFontSize(20, true)
            .setBold().append("分").setFontSize(12, true)
            .create()
    }

}
