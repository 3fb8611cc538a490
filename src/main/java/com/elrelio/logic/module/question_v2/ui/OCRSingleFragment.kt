/*
 * Shows one question from an OCR search result. The question model comes from the fragment
 * arguments. The fragment supplies its views to BasicOCRSearchQuesFragment by id, and once loading
 * starts it asks for the question by its id. It also reports screen rectangles for the topic,
 * answer and analysis areas.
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
import com.elrelio.logic.module.question_v2.view.AnswerOptionLayoutV2
import com.elrelio.logic.module.question_v2.view.QuesAnalyzeViewV2
import com.elrelio.logic.module.question_v2.viewmodel.OCRIntentEvent
import com.shizhefei.view.indicator.ScrollIndicatorView

class OCRSingleFragment : BasicOCRSearchQuesFragment<OcrResultQuesModel>(R.layout.fragment_ocr_single) {
    /**
     * Reads the "model_data" parcelable, using the typed getter on API 33 and above and a cast on
     * older versions. Missing arguments, a missing entry or a wrong type all throw
     * IllegalStateException.
     */
    override fun provideQuestionData(): OcrResultQuesModel {
        return arguments?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable("model_data", OcrResultQuesModel::class.java)
            } else {
                it.getParcelable("model_data") as? OcrResultQuesModel
            }
        } ?: error("Required value was null.")
    }

    /**
     * Every view getter goes through requireView, so calling it before the view exists or after it
     * is destroyed throws.
     */
    override val indicatorVp: ScrollIndicatorView
        get() {
        return requireView().findViewById(R.id.vp_indicator)
    }

    override val layoutCollect: LinearLayout?
        get() {
        return requireView().findViewById(R.id.layout_collect)
    }

    override val quesTopicView: QuesTopicView
        get() {
        return requireView().findViewById(R.id.ques_topic)
    }

    override val scrollLayout: NestedScrollView
        get() {
        return requireView().findViewById(R.id.view_nested_scroll)
    }

    override val answerOptionLayout: AnswerOptionLayoutV2?
        get() {
        return requireView().findViewById(R.id.layout_ques_options)
    }

    override val quesAnalyzeView: QuesAnalyzeViewV2?
        get() {
        return requireView().findViewById(R.id.analyze_view)
    }

    /**
     * The load request is keyed by the questionId of the parsed model.
     */
    override fun onLoadData() {
        send(OCRIntentEvent.OnLoadQuestion(qModel.questionId))
    }

    override fun topicRect(): Rect {
        return requireView().findViewById<android.view.View>(R.id.ques_topic).viewRect()
    }

    /**
     * For example, if the answer rect's bottom is 640, the returned rect's top becomes 640
     * whatever the analysis view's own top was.
     */
    override fun analyzeRect(): Rect {
        return requireView().findViewById<QuesAnalyzeViewV2>(R.id.analyze_view).viewRect()
            .apply {
                // Subjective questions start their analysis below the answer area
                if (isSubjectivityQuesType(qModel.questionType)) {
                    top = answerRect().bottom
                }
            }
    }

    override fun answerRect(): Rect {
        return requireView().findViewById<AnswerOptionLayoutV2>(R.id.layout_ques_options).viewRect()
    }
}
