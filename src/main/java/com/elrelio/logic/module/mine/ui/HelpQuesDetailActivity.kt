/*
 * Displays one help question and its answer, taken from the parcelable extra that startSelf places
 * in the launching intent.
 */
package com.elrelio.logic.module.mine.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.elrelio.logic.R
import com.elrelio.logic.sys.ext.darkStatusBar
import com.elrelio.service_lib.api.bean.HelpQues
import kotlinx.android.synthetic.main.activity_help_ques_detail.*

class HelpQuesDetailActivity : AppCompatActivity(){
    private var helpQues: HelpQues? = null

    companion object {
        const val PARAM_HELP_QUES = "help_ques"
        fun startSelf(context: Context, helpQues: HelpQues){
            context.startActivity(Intent(context, HelpQuesDetailActivity::class.java).apply {
                putExtra(PARAM_HELP_QUES, helpQues)
                // If this screen is already in the task, the activities above it are closed rather
                // than another copy being stacked on top.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            })
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        darkStatusBar()
        setContentView(R.layout.activity_help_ques_detail)
        // Without the extra, helpQues stays null and both text views keep their layout text.
        helpQues = intent.getParcelableExtra(PARAM_HELP_QUES)
        helpQues?.run {
            tv_ques_content.text = question
            tv_answer_content.text = answer
        }
    }
}
