/*
 * Pages the child results inside an OCR search fragment, and every page is an OCRChildFragment.
 * The model is cast to Parcelable and passed under model_data, with no callback attached.
 */
package com.elrelio.logic.module.question_v2.utils

import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.elrelio.logic.module.question_v2.model.QuestionModel
import com.elrelio.logic.module.question_v2.ui.BasicOCRSearchQuesFragment
import com.elrelio.logic.module.question_v2.ui.OCRChildFragment

class OcrChildVpAdapter(
    fragment: BasicOCRSearchQuesFragment<*>,
    private val models: List<QuestionModel>
): FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int {
        return models.size
    }

    override fun createFragment(position: Int): Fragment {
        return OCRChildFragment::class.java.newInstance {
            // A model that is not Parcelable fails here with ClassCastException.
            putParcelable("model_data", models[position] as Parcelable)
        }
    }
}
