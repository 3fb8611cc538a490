/*
 * Shows a dialog with a buy button, a try button and a close icon, where the message and the try
 * label depend on a remaining free-use count. getLayoutId names the layout, and initView wires the
 * clicks and then renders once; setLeft renders again whenever the count changes. Both actions
 * default to empty lambdas, so until callbacks are set each button only dismisses the dialog.
 */
package com.elrelio.common.ui.dialog

import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.elneren.common.util.SpanUtils
import com.elrelio.common.ui.R
import com.elrelio.common.ui.dialog.base.BaseDialog

class PlusTryDialog(context: Context) : BaseDialog(context) {

    /**
     * Remaining free uses. Any value of 0 or below selects the no-trial texts and makes the try
     * button only dismiss.
     */
    private var leftCount: Int = 0
    private var buyAction: () -> Unit = {}
    private var tryAction: () -> Unit = {}

    override fun getLayoutId(): Int {
        return R.layout.common_ui_dialog_plus_try
    }

    override fun initView() {
        initAction()
        // Closing with the icon runs neither callback.
        findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
            dismiss()
        }
        refreshView()
    }

    private fun refreshView() {
        // Example: with leftCount = 3, the message shows the free-use prefix, then "3次" in the
        // accent colour, both at size 16, then the fixed second line, and the try button gets
        // common_ui_try_now.
        if (leftCount > 0) {
            findViewById<TextView>(R.id.tv_msg)?.text = SpanUtils()
                .append("可免费使用")
                .setFontSize(16, true)
                .append("${leftCount}次")
                .setForegroundColor(Color.parseColor("#8973FF"))
                .setFontSize(16, true)
                .append("\n开通AI会员使用笔记功能记录重点")
                .create()
            findViewById<TextView>(R.id.tv_try_now)?.text = context.getString(R.string.common_ui_try_now)
        } else {
            // With no uses left, the message and the try label both come from string resources.
            findViewById<TextView>(R.id.tv_msg)?.text = context.getString(R.string.common_ui_player_plus_try_out)
            findViewById<TextView>(R.id.tv_try_now)?.text = context.getString(R.string.common_ui_no_tks)
        }
    }

    /**
     * 设置剩余次数
     */
    fun setLeft(left: Int) = apply {
        // Renders again at once. If the views are not found yet, the ?. calls skip them, and the
        // refreshView in initView picks up the stored count.
        leftCount = left
        refreshView()
    }

    /**
     * 处理购买动作回调
     */
    fun buyAction(callback: () -> Unit): PlusTryDialog {
        this.buyAction = callback
        return this
    }

    /**
     * 处理使用动作回调
     */
    fun tryAction(callback: () -> Unit): PlusTryDialog {
        this.tryAction = callback
        return this
    }

    private fun initAction() {
        findViewById<TextView>(R.id.tv_buy_now)?.setOnClickListener {
            // The buy button runs its callback whatever leftCount is, then closes the dialog.
            buyAction.invoke()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_try_now)?.setOnClickListener {
            // leftCount is read at click time, so a setLeft call after setup changes what this
            // button does.
            if (leftCount > 0) {
                tryAction.invoke()
                dismiss()
            } else {
                dismiss()
            }
        }
    }

    /**
     * Returns the same instance unchanged. It only ends a setter chain.
     */
    fun build(): PlusTryDialog {
        return this
    }
}
