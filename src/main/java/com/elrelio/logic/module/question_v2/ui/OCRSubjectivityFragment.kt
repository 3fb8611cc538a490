/*
 * Displays one OCR-recognised question and its resolution inside the layout
 * fragment_ocr_subjectivity, filling in the hooks of BasicOCRSearchQuesFragment. The question
 * model comes from the "model_data" argument, and its id is used both to load the question and to
 * set up the self-answer view. When a resolve state arrives, its scores go to the self-answer view
 * and its reference answer goes to the analysis view. The fragment also reports rectangles for the
 * topic, reference answer and analysis areas. Every lookup goes through requireView(), so these
 * methods work only while the fragment's view exists.
 */
package com.elrelio.logic.module.question_v2.ui

import android.graphics.Rect
import android.os.Build
import android.widget.LinearLayout

import androidx.core.widget.NestedScrollView

import com.elrelio.logic.R
import com.elrelio.logic.module.question.v2.topic.QuesTopicView
import com.elrelio.logic.module.question_v2.model.OcrResultQuesModel
import com.elrelio.logic.module.question_v2.model.isSubjectivityQuesType
import com.elrelio.logic.module.question_v2.view.QuesAnalyzeViewV2
import com.elrelio.logic.module.question_v2.view.SubjectivitySelfAnswerView
import com.elrelio.logic.module.question_v2.viewmodel.OCRIntentEvent
import com.elrelio.logic.module.question_v2.viewmodel.QuestionState
import com.shizhefei.view.indicator.ScrollIndicatorView

class OCRSubjectivityFragment : BasicOCRSearchQuesFragment<OcrResultQuesModel>(R.layout.fragment_ocr_subjectivity) {

    /**
     * checkNotNull throws IllegalStateException when the argument is missing or is not an
     * OcrResultQuesModel. On Android 13 and later the typed getParcelable overload is used; older
     * versions fall back to the untyped call with a safe cast.
     */
    override fun provideQuestionData(): OcrResultQuesModel {
        return checkNotNull(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments?.getParcelable(
                    "model_data",
                    OcrResultQuesModel::class.java
                )
            } else {
                arguments?.getParcelable("model_data") as? OcrResultQuesModel
            }
        )
    }

    override val indicatorVp: ScrollIndicatorView
        get() = requireView().findViewById(R.id.vp_indicator)
    override val layoutCollect: LinearLayout
        get() = requireView().findViewById(R.id.layout_collect)
    override val quesTopicView: QuesTopicView
        get() = requireView().findViewById(R.id.ques_topic)
    override val scrollLayout: NestedScrollView
        get() = requireView().findViewById(R.id.view_nested_scroll)
    override val quesAnalyzeView: QuesAnalyzeViewV2
        get() = requireView().findViewById(R.id.analyze_view)

    override fun onLoadData() {
        send(OCRIntentEvent.OnLoadQuestion(qModel.questionId))
    }

    /**
     * The base handling runs first, and then the state's questionOption fills the
     * subjective-specific views.
     */
    override fun onShouldShowQuestionResolve(state: QuestionState.QuesResolveState) {
        super.onShouldShowQuestionResolve(state)
        val option = state.questionOption
        requireView().findViewById<SubjectivitySelfAnswerView>(R.id.layout_self_answer)
            .jumpAIQuesExam(qModel.questionId)
        requireView().findViewById<SubjectivitySelfAnswerView>(R.id.layout_self_answer)
            .setTotalScore(option.score, option.scoreAvg, option.scoreMax)
        requireView().findViewById<QuesAnalyzeViewV2>(R.id.analyze_view)
            .setReferenceAnswer(state.questionOption.right)
    }

    override fun topicRect(): Rect {
        return requireView().findViewById<QuesTopicView>(R.id.ques_topic).viewRect()
    }

    override fun analyzeRect(): Rect {
        val v = requireView().findViewById<QuesAnalyzeViewV2>(R.id.analyze_view)
        val rect = v.viewRect()
        // For subjective questions the analysis area starts below the reference answer
        if (qModel.questionType.isSubjectivityQuesType()) {
            // With the example numbers, the analysis rectangle's top becomes 570.
            rect.top = answerRect().bottom
        }
        return rect
    }

    /**
     * The reference-answer rectangle is moved down by the topic view's bottom and keeps its own
     * height. For example, with a topic bottom of 400 and a fetched rect with top 50 and height
     * 120, the result runs from 450 to 570.
     */
    override fun answerRect(): Rect {
        val rect = requireView().findViewById<QuesAnalyzeViewV2>(R.id.analyze_view)
            .fetchReferenceAnswerRect()
        val height = rect.height()
        val top = quesTopicView.bottom + rect.top
        return Rect(
            rect.left, top, rect.right, top + height
        )
    }
}
