/*
 * A dimmed dialog whose title and message are string resource ids resolved when it appears.
 * tv_restart only dismisses. tv_resume dismisses and then runs onConfirm.
 */
package com.elrelio.logic.module.question_v2.dialog

import android.content.Context
import android.widget.TextView
import com.elneren.common.util.click
import com.elrelio.logic.R
import per.goweii.anylayer.dialog.DialogLayer

/**
 * title and msg are resource ids passed to getString, so they must name existing string resources.
 */
class ExitPaperRecordDialog(
    context: Context,
    private val title: Int,
    private val msg: Int,
    private val onConfirm: () -> Unit
) : DialogLayer(context) {

    init {
        backgroundDimDefault()
        contentView(R.layout.dialog_paper_recore_exit)
    }

    override fun onAppear() {
        super.onAppear()
        contentView?.apply {
            findViewById<TextView>(R.id.tv_title).apply {
                text = context.getString(title)
            }
            findViewById<TextView>(R.id.tv_msg).apply {
                text = context.getString(msg)
            }

            findViewById<TextView>(R.id.tv_restart).apply {
                click {
                    dismiss()
                }
            }
            findViewById<TextView>(R.id.tv_resume).apply {
                click {
                    // dismiss() is called first, so the dialog is already closing when onConfirm
                    // acts.
                    dismiss()
                    onConfirm()
                }
            }
        }
    }

}
