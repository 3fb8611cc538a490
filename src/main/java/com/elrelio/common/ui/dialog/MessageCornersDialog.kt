/*
 * Shows a message dialog with a title, a message and two rounded buttons over a half-dimmed
 * background. The setters only store values and return the same instance for chaining. onAppear
 * later copies those values into the layout's views, gives both buttons corner shapes and wires
 * their clicks. Because the views are filled only in onAppear, values changed after the dialog has
 * appeared show up only the next time onAppear runs.
 */
package com.elrelio.common.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.util.click
import com.elrelio.common.ui.R
import per.goweii.anylayer.dialog.DialogLayer

class MessageCornersDialog(context: Context) : DialogLayer(context) {

    private var title: String? = null
    private var msg: String? = null
    private var cancelText: String? = null
    private var confirmText: String? = null

    /**
     * The layout and the 0.5 dim amount are fixed at construction, so every instance shares the
     * same frame.
     */
    init {
        contentView(R.layout.common_ui_dialog_message_corners)
        backgroundDimAmount(0.5f)
    }

    override fun onAppear() {
        super.onAppear()
        // With no content view, nothing is bound, so texts, backgrounds and click handlers all
        // stay unset.
        val rootView: View = getContentView() ?: return
        rootView.findViewById<TextView>(R.id.tv_title).text = title
        rootView.findViewById<TextView>(R.id.tv_msg).text = msg
        rootView.findViewById<TextView>(R.id.tv_cancel).text = cancelText
        rootView.findViewById<TextView>(R.id.tv_conform).text = confirmText
        rootView.findViewById<TextView>(R.id.tv_conform).background = ShapeBuilder().apply {
            corner(22f)
            solid(R.color.colorTheme)
        }.build()
        rootView.findViewById<TextView>(R.id.tv_cancel).background = ShapeBuilder().apply {
            corner(22f)
            solid(R.color.mba_white_text_bg_color)
        }.build()
        // Each button dismisses first, when its flag allows, and then runs its callback. Because
        // both flags start true, a click still dismisses when no callback was ever set.
        rootView.findViewById<TextView>(R.id.tv_cancel).click {
            if (cancelDismiss) dismiss()
            onCancel?.invoke()
        }
        rootView.findViewById<TextView>(R.id.tv_conform).click {
            if (confirmDismiss) dismiss()
            onConfirm?.invoke()
        }
    }

    fun setTitle(title: String?): MessageCornersDialog {
        this.title = title
        return this
    }

    fun setMsg(msg: String?): MessageCornersDialog {
        this.msg = msg
        return this
    }

    fun setCancelText(cancel: String?): MessageCornersDialog {
        this.cancelText = cancel
        return this
    }

    fun setConfirmText(confirm: String?): MessageCornersDialog {
        this.confirmText = confirm
        return this
    }

    /**
     * These default to true, so a click dismisses unless doOnConfirmClick or doOnCancelClick is
     * passed dismiss = false.
     */
    private var confirmDismiss: Boolean = true
    private var cancelDismiss: Boolean = true
    private var onConfirm: (() -> Unit)? = null
    fun doOnConfirmClick(
        dismiss: Boolean = true,
        click: () -> Unit
    ): MessageCornersDialog {
        this.confirmDismiss = dismiss
        this.onConfirm = click
        return this
    }

    private var onCancel: (() -> Unit)? = null
    fun doOnCancelClick(
        dismiss: Boolean = true,
        click: () -> Unit
    ): MessageCornersDialog {
        this.cancelDismiss = dismiss
        this.onCancel = click
        return this
    }
}
