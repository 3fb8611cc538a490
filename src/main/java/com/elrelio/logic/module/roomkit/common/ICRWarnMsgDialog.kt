/*
 * A warning dialog with one message and one action button, which a tap outside cannot close.
 * Callers chain setWarnMsg, setActionText and setConform, then show it. The stored strings and
 * callback reach the views only in onAppear, and onDismiss clears them, so the setters must be
 * called again before every new showing.
 */
package com.elrelio.logic.module.roomkit.common

import android.app.Activity
import android.widget.TextView
import androidx.annotation.StringRes
import com.elneren.common.util.click
import com.elrelio.logic.R
import per.goweii.anylayer.dialog.DialogLayer

class ICRWarnMsgDialog(private val activity: Activity) : DialogLayer(activity) {

    private var msg: String? = null
    private var actionText: String? = null
    private var onConform: (() -> Unit)? = null

    fun setWarnMsg(@StringRes resId: Int): ICRWarnMsgDialog {
        // The text is resolved from the activity's resources at set time, not when the dialog
        // appears.
        msg = activity.getString(resId)
        return this
    }

    fun setActionText(@StringRes resId: Int): ICRWarnMsgDialog {
        actionText = activity.getString(resId)
        return this
    }

    fun setConform(onConform: () -> Unit): ICRWarnMsgDialog {
        this.onConform = onConform
        return this
    }

    init {
        contentView(R.layout.dialog_icr_warn_msg)
        cancelableOnTouchOutside(false)
        backgroundDimAmount(0f)
    }

    override fun onAppear() {
        super.onAppear()
        val msgTv = requireView<TextView>(R.id.tv_msg)
        msgTv.text = msg
        val actionTextTv = requireView<TextView>(R.id.tv_conform)
        actionTextTv.text = actionText
        // The callback runs before dismiss, while the fields are still set; onDismiss nulls them
        // afterwards.
        actionTextTv.click {
            onConform?.invoke()
            dismiss()
        }
    }

    override fun onDismiss() {
        msg = null
        actionText = null
        onConform = null
        super.onDismiss()
    }
}
