/*
 * Shows a non-cancelable dialog whose title, message and button text all come from string resource
 * ids. Pressing the button runs the optional action and then closes the dialog.
 */
package com.elrelio.logic.module.course.ui

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.elrelio.common.ui.dialog.base.BaseDialog
import com.misalix.router.R

/**
 * title, msg and btn are string resource ids passed to setText, not literal text.
 */
class LiveReceiveDialog(context: Context, private val title: Int, private val msg: Int, private val btn: Int, private val onSure: (() -> Unit)? = null) : BaseDialog(context) {

    private lateinit var iv_close: ImageView
    private lateinit var tv_title: TextView
    private lateinit var tv_msg: TextView
    private lateinit var tv_sure: TextView

    override fun getLayoutId() = com.elrelio.logic.R.layout.dialog_live_receive

    override fun initView() {

        setCancelable(false)
        setCanceledOnTouchOutside(false)

        iv_close = findViewById(R.id.iv_close)
        tv_title = findViewById(R.id.tv_title)
        tv_msg = findViewById(R.id.tv_msg)
        tv_sure = findViewById(com.elrelio.logic.R.id.tv_sure)

        tv_title.setText(title)
        tv_msg.setText(msg)
        tv_sure.setText(btn)

        iv_close.setOnClickListener {
            dismiss()
        }

        // The optional action runs before the dialog closes. Without an action, the button only
        // closes the dialog, just like the close icon.
        tv_sure.setOnClickListener {
            onSure?.invoke()
            dismiss()
        }
    }
}
