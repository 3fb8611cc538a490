/*
 * A dimmed modal dialog, not closable by outside taps, whose message, button label and hint image
 * all come from an AISubmitAlert. The main button calls exactly one of onLogin or onSubmit,
 * depending on needLogin, and then dismisses. The close icon only dismisses.
 */
package com.elrelio.logic.module.question_v2.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.viewmodel.AISubmitAlert
import per.goweii.anylayer.dialog.DialogLayer

class AISubmitWarnDialog(
    val context: Context,
    val submitAlertData: AISubmitAlert,
    val onSubmit: () -> Unit,
    val onLogin: () -> Unit
) :
    DialogLayer(context) {

    init {
        contentView(R.layout.dialog_ai_submit_warn)
        cancelableOnTouchOutside(false)
        backgroundDimDefault()
    }

    /**
     * Views are looked up and bound in onAppear, once the content view exists.
     */
    override fun onAppear() {
        super.onAppear()
        contentView?.let {
            it.findViewById<ImageView>(R.id.iv_close).click {
                dismiss()
            }

            it.findViewById<TextView>(R.id.btn_submit).click {
                // needLogin is read once, so both branches see the same value and only one
                // callback runs.
                val needLogin = submitAlertData.needLogin
                if (needLogin) {
                    onLogin()
                }
                if (!needLogin) {
                    onSubmit()
                }
                dismiss()
            }

            it.findViewById<TextView>(R.id.dialog_content).text =
                submitAlertData.content
            it.findViewById<TextView>(R.id.btn_submit).text =
                submitAlertData.actionText
            // The image is shown only when aiCountDeficiency is true and no login is needed; a
            // user who must log in never sees it.
            it.findViewById<ImageView>(R.id.popup_view).visible(
                submitAlertData.aiCountDeficiency && !submitAlertData.needLogin
            )
        }
    }
}
