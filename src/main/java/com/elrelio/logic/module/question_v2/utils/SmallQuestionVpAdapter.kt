/*
 * Pages the sub-questions of a question fragment and always uses SmallQuestionFragment, whatever
 * the type. Because it is hosted by a fragment, its pages belong to that fragment's child fragment
 * manager.
 */
package com.elrelio.logic.module.question_v2.utils

import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.elrelio.logic.module.question_v2.model.IQuestion
import com.elrelio.logic.module.question_v2.model.QuestionModel
import com.elrelio.logic.module.question_v2.ui.BasicQuestionFragment
import com.elrelio.logic.module.question_v2.ui.SmallQuestionFragment

class SmallQuestionVpAdapter : FragmentStateAdapter {

    private val models: List<QuestionModel>
    /**
     * When this is null, models are passed on without being attached.
     */
    private val iQuestion: IQuestion?

    constructor(
        fragment: BasicQuestionFragment<*>,
        models: List<QuestionModel>,
        iQuestion: IQuestion?
    ) : super(fragment) {
        this.models = models
        this.iQuestion = iQuestion
    }

    override fun getItemCount(): Int {
        return models.size
    }

    override fun createFragment(position: Int): Fragment {
        // The attachment happens before the fragment is built, and it is repeated whenever the
        // page is recreated.
        val model = models[position].apply { iQuestion?.let { onAttach(it) } }
        return SmallQuestionFragment::class.java.newInstance {
            putParcelable("model_data", model as Parcelable)
        }
    }
}
