/*
 * Builds one ViewPager2 page per question model, choosing the fragment class from the model's
 * question type and handing the model to it under the key model_data. Before the fragment is
 * created, the model is attached to the shared IQuestion so the page can call back through it. The
 * type checks run top to bottom and the first match wins. A type that matches none of them makes
 * createFragment throw instead of showing a page.
 */
package com.elrelio.logic.module.question_v2.utils

import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.elrelio.logic.module.question_v2.model.IQuestion
import com.elrelio.logic.module.question_v2.model.QuestionModel
import com.elrelio.logic.module.question_v2.model.WritingAICorrectionModel
import com.elrelio.logic.module.question_v2.model.isChoiceQuesType
import com.elrelio.logic.module.question_v2.model.isClozeQuesType
import com.elrelio.logic.module.question_v2.model.isLogicReason
import com.elrelio.logic.module.question_v2.model.isReadQuesType
import com.elrelio.logic.module.question_v2.model.isSubjectivityQuesType
import com.elrelio.logic.module.question_v2.ui.BigQuestionFragment
import com.elrelio.logic.module.question_v2.ui.ClozeQuestionFragment
import com.elrelio.logic.module.question_v2.ui.QuestionBankActivity
import com.elrelio.logic.module.question_v2.ui.SingleChoiceFragment
import com.elrelio.logic.module.question_v2.ui.SubjectivityFragment
import com.elrelio.logic.module.question_v2.ui.WritingAICorrectionFragment

class QuestionVpAdapter(
    activity: QuestionBankActivity,
    private val models: List<QuestionModel>,
    private val iQuestion: IQuestion
) : FragmentStateAdapter(activity) {
    override fun getItemCount(): Int {
        return models.size
    }

    override fun createFragment(position: Int): Fragment {
        val model = models[position]
        // Fragment class chosen by the question type
        val clazz: Class<out Fragment>? = when {
            model.questionType.isChoiceQuesType() -> SingleChoiceFragment::class.java
            model.questionType.isReadQuesType() || model.questionType.isLogicReason() -> BigQuestionFragment::class.java
            model.questionType.isClozeQuesType() -> ClozeQuestionFragment::class.java
            model.questionType.isSubjectivityQuesType() -> {
                // A subjective model that is a WritingAICorrectionModel gets the AI-correction
                // page, and every other subjective model gets the plain subjective page.
                when(model) {
                    is WritingAICorrectionModel -> WritingAICorrectionFragment::class.java
                    else -> {
                        SubjectivityFragment::class.java
                    }
                }
            }
            else -> null
        }
        // An unsupported question type ends here with IllegalStateException.
        if (clazz == null) {
            throw IllegalStateException("Required value was null.")
        }
        model.apply {
            // This runs on every createFragment call, so a page that is rebuilt after being
            // dropped attaches the same model again.
            onAttach(iQuestion)
        }
        return clazz.newInstance {
            // The cast throws ClassCastException for a model that does not implement Parcelable.
            putParcelable("model_data", model as Parcelable)
        }
    }
}
