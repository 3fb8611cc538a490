/*
 * Maps each OCR search result to a page fragment. Multi-select types get the multiple-choice page,
 * subjective types get the subjective page, and both choice types and the interview type share the
 * single-choice page. The model is passed under model_data, and no IQuestion is attached here.
 */
package com.elrelio.logic.module.question_v2.utils

import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.elrelio.logic.module.question_v2.model.QuesType
import com.elrelio.logic.module.question_v2.model.QuestionModel
import com.elrelio.logic.module.question_v2.model.isChoiceQuesType
import com.elrelio.logic.module.question_v2.model.isMultiQuesType
import com.elrelio.logic.module.question_v2.model.isSubjectivityQuesType
import com.elrelio.logic.module.question_v2.ui.OCRMultipleFragment
import com.elrelio.logic.module.question_v2.ui.OCRSearchResultActivity
import com.elrelio.logic.module.question_v2.ui.OCRSingleFragment
import com.elrelio.logic.module.question_v2.ui.OCRSubjectivityFragment

class OcrVpAdapter(
    activity: OCRSearchResultActivity,
    private val models: List<QuestionModel>
): FragmentStateAdapter(activity) {
    override fun getItemCount(): Int {
        return models.size
    }

    override fun createFragment(position: Int): Fragment {
        val model = models[position]
        val clazz: Class<out Fragment>? = when {
            // The checks run in order, so any type that passes both the multi test and the choice
            // test lands on the multiple-choice page.
            model.questionType.isMultiQuesType() -> OCRMultipleFragment::class.java
            model.questionType.isSubjectivityQuesType() -> OCRSubjectivityFragment::class.java
            model.questionType.isChoiceQuesType() -> OCRSingleFragment::class.java
            model.questionType == QuesType.INTERVIEW.id -> OCRSingleFragment::class.java
            else -> null
        }
        if (clazz == null) {
            // The message includes the model and its raw type, so an unsupported type can be
            // identified from the crash.
            throw IllegalStateException("clazz is null: $model ${model.questionType}")
        }
        return clazz.newInstance {
            putParcelable("model_data", model as Parcelable)
        }
    }
}
