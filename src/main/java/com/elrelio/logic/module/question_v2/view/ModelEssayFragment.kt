/*
 * Fragment that displays a model essay text. The error block is made visible in initView and stays
 * up until a non-blank sign is assigned. The presenter is created here, the event bus is not used,
 * and loadData does nothing.
 */
package com.elrelio.logic.module.question_v2.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.constracts.ModelEssayPresenter
import com.elrelio.logic.module.question_v2.constracts.ModelEssayView
import com.elrelio.logic.sys.base.BaseMvpFragment

class ModelEssayFragment : BaseMvpFragment<ModelEssayPresenter>(), ModelEssayView {

    /**
     * The setter calls requireView, so it may only be assigned while the fragment's view exists. A
     * blank value still replaces the text but leaves the error block visible.
     */
    var sign = ""
        set(value) {
            if (value.isNotBlank()) {
                requireView().findViewById<LinearLayout>(R.id.ll_error).visibility = View.GONE
            }
            requireView().findViewById<TextView>(R.id.tv_model_essay).text = value
            field = value
        }

    override fun provideViewRes(): Int = R.layout.fragment_model_essay

    override fun providePresenter(): ModelEssayPresenter = ModelEssayPresenter(this)

    override fun useEventBus(): Boolean = false

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.ll_error).visibility = View.VISIBLE
    }

    override fun loadData() {
    }

    companion object {

        fun newInstance(): ModelEssayFragment {
            return ModelEssayFragment()
        }
    }

}
