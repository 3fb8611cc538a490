/*
 * A dimmed dialog offering to resume or restart a paper. Its title is formatted from signIndex and
 * totalCount, with the signIndex digits shown in the theme color and the rest in black. Its
 * message is formatted from useTime after conversion by second2Time. Each button dismisses and
 * then runs its own callback.
 */
package com.elrelio.logic.module.question_v2.dialog

import android.content.Context
import android.widget.TextView
import com.elneren.common.ext.color
import com.elneren.common.ext.second2Time
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elrelio.logic.R
import per.goweii.anylayer.dialog.DialogLayer

class PaperRecordResumeDialog(
    context: Context,
    private val signIndex: Int,
    private val totalCount: Int,
    private val useTime: Int,
    private val onRestart: () -> Unit,
    private val onResume: () -> Unit
) : DialogLayer(context) {

    init {
        backgroundDimDefault()
        contentView(R.layout.dialog_paper_recore_resume)
    }

    override fun onAppear() {
        super.onAppear()
        contentView?.apply {
            val titleFormat = context.getString(R.string.ques_dialog_paper_record_resume_title)
            val title = String.format(titleFormat, signIndex, totalCount)
            // indexOf takes the first occurrence of signIndex's digits in the formatted title, so
            // the template must contain them there. For signIndex 12 starting at index 5, endIndex
            // is 5 + 2 = 7.
            val startIndex = title.indexOf(signIndex.toString())
            val endIndex = startIndex + signIndex.toString().length

            // The title is split into three runs: text before the number, the number itself, and
            // the rest up to title.length. Each run gets its own foreground color.
            val spanTitle = SpanUtils()
                .append(title.substring(0, startIndex))
                .setForegroundColor(context.color(R.color.colorLabelBlack))
                .append(title.substring(startIndex, endIndex))
                .setForegroundColor(context.color(R.color.colorTheme))
                .append(title.substring(endIndex, title.length))
                .setForegroundColor(context.color(R.color.colorLabelBlack))
                .create()

            findViewById<TextView>(R.id.tv_title).apply {
                text = spanTitle
            }

            val msgFormat = context.getString(R.string.ques_dialog_paper_record_resume_msg)
            // useTime is converted by second2Time, and that string fills the message template's
            // single argument.
            val msgTime = second2Time(useTime)
            val msg = String.format(msgFormat, msgTime)
            findViewById<TextView>(R.id.tv_msg).apply {
                text = msg
            }

            findViewById<TextView>(R.id.tv_restart).apply {
                click {
                    dismiss()
                    // Each button dismisses before its callback, so onRestart and onResume run
                    // with the dialog already closing.
                    onRestart()
                }
            }
            findViewById<TextView>(R.id.tv_resume).apply {
                click {
                    dismiss()
                    onResume()
                }
            }
        }
    }

}
