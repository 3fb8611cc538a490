/*
 * Shows one child question from an OCR search result, reading its model from the fragment
 * arguments and handing its option layout and analysis view to the base fragment. During init it
 * gives the parent model two lambdas that measure this fragment's views, so the parent can locate
 * the question area and the user's answer area. Loading sends an event carrying the parent and
 * question ids. When the resolve state arrives, it draws the index-over-total counter and the
 * topic text.
 */
package com.elrelio.logic.module.question_v2.ui

import android.graphics.Rect
import android.os.Build
import android.os.Parcelable
import android.widget.TextView
import com.bridato.flexiblerichtextview.FlexibleRichTextView
import com.elneren.common.ext.color
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.indexToHuman
import com.elneren.common.ext.lineUpEnd
import com.elneren.common.util.SpanUtils
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.model.OcrResultChildQuesModel
import com.elrelio.logic.module.question_v2.view.AnswerOptionLayoutV2
import com.elrelio.logic.module.question_v2.view.QuesAnalyzeViewV2
import com.elrelio.logic.module.question_v2.viewmodel.OCRIntentEvent
import com.elrelio.logic.module.question_v2.viewmodel.QuestionState

class OCRChildFragment : BasicOCRSearchQuesFragment<OcrResultChildQuesModel>(R.layout.fragment_ocr_child) {


    override fun provideQuestionData(): OcrResultChildQuesModel {
        // On API 33 and later it uses the typed getParcelable; earlier versions read an untyped
        // Parcelable and cast it safely, so a value of the wrong type becomes null.
        val model = arguments?.let { bundle ->
            if (Build.VERSION.SDK_INT >= 33) {
                bundle.getParcelable("model_data", OcrResultChildQuesModel::class.java)
            } else {
                bundle.getParcelable<Parcelable>("model_data") as? OcrResultChildQuesModel
            }
        }
        // Throws IllegalStateException when "model_data" is missing or of the wrong type, so the
        // fragment must be created with that argument.
        return checkNotNull(model)
    }

    override val answerOptionLayout: AnswerOptionLayoutV2
        get() {
        return requireView().findViewById(R.id.layout_ques_options)
    }

    override val quesAnalyzeView: QuesAnalyzeViewV2
        get() {
        return requireView().findViewById(R.id.analyze_view)
    }

    override fun initView() {
        super.initView()
        val parentModel = qModel.findParentModel()

        parentModel?.apply {
            // Only the bottom edge is set, as the option rect's top plus the topic view's bottom.
            // Both lambdas look up the views when they are called, so the view must exist at that
            // moment.
            fetchQuesNumRect = {
                val optionRect =
                    requireView().findViewById<AnswerOptionLayoutV2>(R.id.layout_ques_options)
                        .fetchRightAnswerRect()
                val quesTokenRect = requireView().findViewById<FlexibleRichTextView>(R.id.mark_small_content)
                Rect(0, 0, 0, optionRect.top + quesTokenRect.bottom)
            }

            // Returns the option layout's right-answer rect as it is.
            fetchUserAnswerRect = {
                val optionRect =
                    requireView().findViewById<AnswerOptionLayoutV2>(R.id.layout_ques_options)
                        .fetchRightAnswerRect()
                optionRect
            }
        }
    }

    override fun onLoadData() {
        send(

            OCRIntentEvent.OnLoadChildQuestion(
                qModel.parentId,
                qModel.questionId
            )
        )
    }

    override fun onShouldShowQuestionResolve(state: QuestionState.QuesResolveState) {
        super.onShouldShowQuestionResolve(state)
        val context = requireView().findViewById<TextView>(R.id.tv_ques_num).context
        requireView().findViewById<TextView>(R.id.tv_ques_num).typeface =
            context.getFontType("D-DIN-PRO-800-ExtraBold.otf")
        // The counter is drawn in two colours: the converted index in the theme colour, then "/"
        // and the total count in the answer-number colour.
        requireView().findViewById<TextView>(R.id.tv_ques_num).text =
            SpanUtils().append(indexToHuman(qModel.index).toString())
                .setForegroundColor(context.color(R.color.mba_theme_normal_color))
                .append("/" + qModel.totalCount)
                .setForegroundColor(context.color(R.color.ques_answer_normal_num))
                .create()

        // When the trimmed topic text is empty, the padding is removed so the empty view takes no
        // space.
        if (lineUpEnd(state.questionBasic.topicContent).isNotEmpty()) {
            requireView().findViewById<FlexibleRichTextView>(R.id.mark_small_content)
                .setText(lineUpEnd(state.questionBasic.topicContent))
        } else {
            requireView().findViewById<FlexibleRichTextView>(R.id.mark_small_content)
                .setPadding(0, 0, 0, 0)
        }
    }

}
