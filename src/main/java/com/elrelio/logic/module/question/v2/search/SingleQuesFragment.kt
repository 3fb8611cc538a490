/*
 * Shows one question from a search result inside a pager page: its answer options, its analysis
 * and the purchase state of its analysis video, each drawn by a `provide*` hook overridden from
 * `OCRSearchResult`. The overridden view properties and every lookup in this fragment go through
 * `requireView()`, so they work only while the fragment has a view. `analyzeRect` and `answerRect`
 * report where the answer area and the analysis area lie, and the layout used depends on whether
 * the question is subjective. Page visibility changes reach the analysis configuration, which
 * exists only after `provideQuesAnalyzeData` has run.
 */
package com.elrelio.logic.module.question.v2.search

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import com.elneren.common.ext.color
import com.elneren.common.ext.visible
import com.elrelio.logic.R
import com.elrelio.logic.module.question.v2.AnswerOptionLayout
import com.elrelio.logic.module.question.v2.DefaultAnalyzeConfigure
import com.elrelio.logic.module.question.v2.QuesAnalyzeView
import com.elrelio.logic.module.question.v2.ViewPage2Lazy
import com.elrelio.logic.module.question.v2.ViewPage2LazyImpl
import com.elrelio.logic.module.question.v2.ViewPage2LifecycleCallback
import com.elrelio.logic.module.question.v2.topic.QuesTopicView
import com.elrelio.logic.module.question_v2.model.isSubjectivityQuesType
import com.elrelio.service_lib.api.bean.Option
import com.elrelio.service_lib.api.bean.QuesDetail
import com.elrelio.service_lib.api.bean.QuesVideo
import com.shizhefei.view.indicator.ScrollIndicatorView

/**
 * 单题解析界面
 */
class SingleQuesFragment : OCRSearchResult(), ViewPage2Lazy by ViewPage2LazyImpl(),
    ViewPage2LifecycleCallback {
    /**
     * Resolved again through `findViewById` on every access; `requireView()` throws if this is
     * read before the view is created or after it is destroyed.
     */
    override val indicatorVp: ScrollIndicatorView
        get() = requireView().findViewById(R.id.vp_indicator)

    override val scrollLayout: NestedScrollView
        get() = requireView().findViewById(R.id.scroll_layout)

    override val quesTopicView: QuesTopicView
        get() = requireView().findViewById(R.id.ques_topic)

    override val layoutCollect: LinearLayout
        get() = requireView().findViewById(R.id.layout_collect)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registers this fragment as the pager lifecycle callback against the view lifecycle,
        // passing a lambda so `isHidden` is read when it is checked rather than now.
        registerLifecycleOwner(viewLifecycleOwner, { isHidden }, this)
    }

    override fun provideQuesOptionData(
        option: MutableList<Option>,
        right: String,
        index: Int,
        size: Int
    ) {
        // The option layout is made visible before it is filled.
        requireView().findViewById<AnswerOptionLayout>(R.id.layout_answer_option).visible()
        requireView().findViewById<AnswerOptionLayout>(R.id.layout_answer_option).let {
            // The label is the localized right-answer prefix followed by `right`, shown in the
            // right-answer color; the same `right` string is then passed to `setNewAnswer` with
            // the options.
            it.setRightAnswer {
                //正确答案：XXX
                append(it.context.getString(R.string.ques_right_answer)).append(right)
                    .setForegroundColor(
                        it.context.color(R.color.ques_answer_right_num)
                    )
                    .create()
            }
                .setNewAnswer(
                    option, right = right
                )
        }
    }

    /**
     * Stays null until `provideQuesAnalyzeData` runs, so the visibility callbacks below do nothing
     * before that.
     */
    private var defaultAnalyzeConfigure: DefaultAnalyzeConfigure? = null
    override fun provideQuesAnalyzeData(detail: QuesDetail) {
        // A new configuration replaces any earlier one on each call, and the view is pointed at it
        // before the data is set.
        defaultAnalyzeConfigure = DefaultAnalyzeConfigure(requireContext(), null) { fetchVisible() }
        requireView().findViewById<QuesAnalyzeView>(R.id.analyze_view)
            .setOnAnalyzeConfigure(defaultAnalyzeConfigure)
        requireView().findViewById<QuesAnalyzeView>(R.id.analyze_view)
            .setNewData(detail)
    }

    override fun provideQuesVideo(analysisVideo: QuesVideo?) {
        requireView().findViewById<QuesAnalyzeView>(R.id.analyze_view).refreshVideoBuyStatus(analysisVideo)
    }

    override fun analyzeRect(): Rect {
        val rect = requireView().findViewById<QuesAnalyzeView>(R.id.analyze_view).viewRect()
        // For a subjective question the analysis area's top is moved to the bottom of the
        // reference answer, so the two rectangles do not overlap.
        if (quesType.isSubjectivityQuesType()) {
            rect.top = answerRect().bottom
            return rect
        }
        // For an objective question the analysis view's own rectangle is returned.
        return requireView().findViewById<QuesAnalyzeView>(R.id.analyze_view).viewRect()
    }

    override fun answerRect(): Rect {
        return if (quesType.isSubjectivityQuesType()) {
            //主观题
            requireView().findViewById<QuesAnalyzeView>(R.id.analyze_view).fetchReferenceAnswerRect()
                .let {
                    // The reference answer's rectangle is shifted down by the topic view's bottom,
                    // keeping its height: with a topic bottom of 300 and a rect top of 40 and
                    // height of 100, the result spans 340 to 440.
                    val top = quesTopicView.bottom + it.top
                    Rect(it.left, top, it.right, top + it.height())
                }
        } else {
            // For objective questions the answer area is the option layout's rectangle.
            requireView().findViewById<AnswerOptionLayout>(R.id.layout_answer_option).viewRect()
        }
    }

    override fun onVisibleV2(isFirst: Boolean) {
        defaultAnalyzeConfigure?.onVisibleV2(isFirst)
    }

    override fun onInVisibleV2() {
        defaultAnalyzeConfigure?.onInVisibleV2()
    }

    /**
     * The layout resource must contain every id looked up above.
     */
    override fun provideViewRes(): Int {
        return R.layout.fragment_ocr_search_single_ques
    }
}
