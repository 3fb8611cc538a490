/*
 * Builds a message dialog that shows either one button or two, depending on which labels were set.
 * The chained setters only store text and callbacks. onCreate reads them once when the layer is
 * created, so they must be called before it is shown. When both the cancel and the confirm labels
 * exist, the paired layout is shown and each of its buttons runs its own callback and then
 * dismisses. Otherwise only the single confirm button is visible.
 */
package com.elrelio.logic.module.question_v2.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elrelio.logic.R
import com.elneren.common.ext.gone
import com.elneren.common.ext.ifNullOrEmpty
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import per.goweii.anylayer.FrameLayer
import per.goweii.anylayer.dialog.DialogLayer

class QuesMessageDialog(val context: Context) : DialogLayer(context) {
    private var titleText: String? = null
    private var contentText: String? = null
    private var cancelText: String? = null
    private var confirmText: String? = null
    private var onCancelCallback: (() -> Unit)? = null
    private var onConfirmCallback: (() -> Unit)? = null

    init {
        contentView(R.layout.dialog_ques_message)
        cancelableOnTouchOutside(false)
        backgroundDimDefault()

    }

    /**
     * The requested level is ignored, and 6000 is always passed to the base class, so every
     * instance sits at the same fixed level.
     */
    override fun level(level: Int): FrameLayer {
        return super.level(6000)
    }

    override fun onCreate() {
        super.onCreate()
        contentView?.run {
            findViewById<TextView>(R.id.dialog_content).text = contentText
            findViewById<ImageView>(R.id.iv_close).click { dismiss() }
            // In the single-button branch below, this same button gets another click handler that
            // also runs onConfirmCallback.
            findViewById<TextView>(R.id.btn_confirm).click { dismiss() }
            // Two buttons appear only when both labels are non-null. Calling setCancel alone still
            // gives the single-button layout, and in that case cancelText and onCancelCallback are
            // never used.
            if (cancelText != null && confirmText != null) {
                //双按钮
                findViewById<LinearLayout>(R.id.multiple_layout).visible()
                findViewById<TextView>(R.id.btn_confirm).gone()
                findViewById<TextView>(R.id.btn_cancel).text = cancelText
                findViewById<TextView>(R.id.btn_confirm_1).text = confirmText
                findViewById<TextView>(R.id.btn_cancel).click {
                    onCancelCallback?.invoke()
                    dismiss()
                }
                findViewById<TextView>(R.id.btn_confirm_1).click {
                    onConfirmCallback?.invoke()
                    dismiss()
                }

            } else {
                //单按钮
                findViewById<LinearLayout>(R.id.multiple_layout).gone()
                findViewById<TextView>(R.id.btn_confirm).visible()
                // If setConfirm was never called, confirmText is null here, so the button shows no
                // label.
                findViewById<TextView>(R.id.btn_confirm).text = confirmText
                findViewById<TextView>(R.id.btn_confirm).click {
                    onConfirmCallback?.invoke()
                    dismiss()
                }
            }
            // The default title is used when titleText is null or empty, so setTitle("") still
            // shows the default.
            findViewById<TextView>(R.id.dialog_title).text = titleText.ifNullOrEmpty { "温馨提示" }

        }
    }

    fun setCancel(text: String): QuesMessageDialog {
        this.cancelText = text
        return this
    }

    fun setConfirm(text: String): QuesMessageDialog {
        this.confirmText = text
        return this
    }

    fun setTitle(text: String): QuesMessageDialog {
        this.titleText = text
        return this
    }

    fun setContent(text: String): QuesMessageDialog {
        this.contentText = text
        return this
    }


    /**
     * This callback can only fire in the two-button layout, because the single layout has no
     * cancel button.
     */
    fun setCancelBack(onCancelCallback: () -> Unit): QuesMessageDialog {
        this.onCancelCallback = onCancelCallback
        return this
    }

    fun setConfirmBack(onConfirmCallback: () -> Unit): QuesMessageDialog {
        this.onConfirmCallback = onConfirmCallback
        return this
    }

}
