/*
 * Lets the user type a subjective answer, prefilled from the PARAM_ANSWER_HISTORY extra, and
 * returns the text to the caller under PARAM_ANSWER_RESULT with RESULT_OK. Both the title bar's
 * right button and back return the text, but only the right button insists on a non-empty answer.
 */
package com.elrelio.logic.module.question.ui

import android.app.Activity
import android.content.Intent
import android.widget.EditText

import com.elrelio.common.ui.titlebar.CommonTitleBar
import com.elrelio.common.ui.titlebar.TitleBackListener
import com.elrelio.common.ui.titlebar.TitleRightClickListener
import com.elrelio.logic.R
import com.elrelio.logic.module.question.constracts.SubjectiveAnswerInputPresenter
import com.elrelio.logic.module.question.constracts.SubjectiveAnswerInputView
import com.elrelio.logic.sys.base.BaseMvpActivity

class SubjectiveAnswerInputActivity: BaseMvpActivity<SubjectiveAnswerInputPresenter>(), SubjectiveAnswerInputView {

    companion object {
        const val PARAM_ANSWER_HISTORY = "answer_history"
        const val PARAM_ANSWER_RESULT = "answer"
    }


    override fun providePresenter(): SubjectiveAnswerInputPresenter = SubjectiveAnswerInputPresenter(this)

    override fun useEventBus() = false

    override fun provideViewRes() = R.layout.activity_subjective_answer_input

    override fun loadData() {

    }

    override fun initView() {
        // The back arrow goes through onBackPressed, so it follows the same result rule as the
        // system back key.
        findViewById<CommonTitleBar>(R.id.title_bar).setTitleBackListener(object : TitleBackListener{
            override fun onBack() {
                this@SubjectiveAnswerInputActivity.onBackPressed()
            }
        })

        findViewById<CommonTitleBar>(R.id.title_bar).setTitleRightClickListener(object : TitleRightClickListener{
            override fun onRightTitleClick() {
                // Empty input keeps the screen open and shows a toast, so this button returns a
                // result only for non-empty text.
                if (findViewById<EditText>(R.id.et_subjective_answer).text.isEmpty()) {
                    com.elneren.common.util.toastShort(R.string.com_input_answer_alert)
                    return
                }
                setResult(Activity.RESULT_OK, Intent().putExtra(PARAM_ANSWER_RESULT, findViewById<EditText>(R.id.et_subjective_answer).text.toString()))
                finish()
            }
        })

        // A missing or empty history leaves the field blank.
        if (intent.getStringExtra(PARAM_ANSWER_HISTORY).isNullOrEmpty()) {
            return
        }

        findViewById<EditText>(R.id.et_subjective_answer).setText(intent.getStringExtra(PARAM_ANSWER_HISTORY))
    }

    override fun onBackPressed() {
        // With an empty field no result is set, so the caller receives the Activity default
        // RESULT_CANCELED.
        if (findViewById<EditText>(R.id.et_subjective_answer).text.isNotEmpty()) {
            setResult(Activity.RESULT_OK, Intent().putExtra(PARAM_ANSWER_RESULT, findViewById<EditText>(R.id.et_subjective_answer).text.toString()))
        }
        finish()
    }
}
