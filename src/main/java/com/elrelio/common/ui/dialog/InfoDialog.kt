/*
 * A single-button information dialog with an optional title, image or GIF, message text and close
 * icon. Setters store values in fields, and initView applies them to the layout in one pass: first
 * the text and image, then the confirm button, then the timer and the listeners. One lambda serves
 * both the confirm button and the close icon, so both clicks lead to the same code.
 */
package com.elrelio.common.ui.dialog

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elneren.common.util.imageloader.loadGif
import com.elrelio.common.ui.R
import com.elrelio.common.ui.dialog.base.BaseDialog

class InfoDialog(context: Context) : BaseDialog(context) {

    /**
     * Zero means unset; a positive gifRes takes priority over this.
     */
    private var imageRes: Int = 0

    private var gifRes: Int = 0

    private var title: String? = null

    private var spannableMsgBuilder: SpannableStringBuilder? = null

    private var msg: String? = null

    private var msgGravity = Gravity.CENTER

    private var conformText: String? = null

    private var showConform = true

    private var conformAction: (() -> Unit)? = null

    /**
     * In milliseconds; values of zero or less, including the default -1, turn the timer off.
     */
    private var autoDismissDelay: Long = -1

    private var autoDismissCallback: Runnable? = null
    private val autoDismissTask = Runnable {
        dismiss()
        autoDismissCallback?.run()
    }

    override fun getLayoutId(): Int = R.layout.common_ui_info_dialog

    override fun initView() {
        initTitle()
        initImage()
        initMsg()
        initBtn()
        initAutoDismiss()
        initAction()
    }

    fun cancelable(cancelable: Boolean): InfoDialog {
        setCancelable(cancelable)
        setCanceledOnTouchOutside(cancelable)
        return this
    }

    /**
     * image
     */
    fun setImage(icon: Int): InfoDialog {
        this.imageRes = icon
        return this
    }

    fun setGif(icon: Int): InfoDialog {
        this.gifRes = icon
        return this
    }

    private fun initImage() {
        findViewById<ImageView>(R.id.iv_img)?.also { imageView ->
            if (gifRes > 0) {
                imageView.loadGif(gifRes)
            } else if (imageRes > 0) {
                imageView.setImageResource(imageRes)
            }
        }
    }

    /**
     * title
     */
    fun setTitle(title: String): InfoDialog {
        this.title = title
        return this
    }

    private fun initTitle() {
        findViewById<TextView>(R.id.tv_title)?.apply {
            // Null or empty hides the title view entirely.
            visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
            text = title
        }
    }

    /**
     * msg
     */
    fun setImageMsg(spannableMsgBuilder: SpannableStringBuilder): InfoDialog {
        this.spannableMsgBuilder = spannableMsgBuilder
        return this
    }

    fun setMsg(str: String): InfoDialog {
        this.msg = str
        return this
    }

    fun setMsgAlignStart() = setMsgGravity(Gravity.START)

    fun setMsgGravity(gravity: Int): InfoDialog {
        this.msgGravity = gravity
        return this
    }

    private fun initMsg() {
        findViewById<TextView>(R.id.tv_msg)?.apply {
            // A non-null msg always wins over the spannable text, even when msg is empty.
            text = msg ?: spannableMsgBuilder
            gravity = msgGravity
        }
    }

    /**
     * button
     * */
    private fun initBtn() {
        val tvConform = findViewById<TextView>(R.id.tv_conform)
        tvConform?.visibility = if (showConform) View.VISIBLE else View.GONE
        // An unset or empty label falls back to the shared confirm string.
        if (conformText.isNullOrEmpty()) {
            tvConform?.setText(R.string.common_ui_dialog_conform)
        } else {
            tvConform?.text = conformText
        }
    }

    fun setConformText(str: String): InfoDialog {
        this.conformText = str
        return this
    }

    fun showConform(show: Boolean): InfoDialog {
        this.showConform = show
        return this
    }

    /**
     * auto dismiss
     */

    fun autoDismiss(delay: Long, runnable: Runnable? = null): InfoDialog {
        this.autoDismissDelay = delay
        this.autoDismissCallback = runnable
        return this
    }

    private fun initAutoDismiss() {
        if (autoDismissDelay > 0) {
            window?.apply {
                decorView?.apply {
                    // The task dismisses first and then runs the callback, so the callback sees
                    // the dialog already dismissed; a delay of 0 or less posts nothing.
                    postDelayed(autoDismissTask, autoDismissDelay)
                }
            }
        }
    }

    override fun dismiss() {
        window?.decorView?.removeCallbacks(autoDismissTask)
        super.dismiss()
    }

    /**
     * dialog action
     */
    fun addAction(conformAction: () -> Unit): InfoDialog {
        this.conformAction = conformAction
        // If the view cannot be found yet, nothing is bound here; initAction binds the listener
        // again during initView.
        findViewById<TextView>(R.id.tv_conform)?.setOnClickListener {
            conformAction.invoke()
        }
        return this
    }

    private fun initAction() {
        conformAction?.apply {
            findViewById<TextView>(R.id.tv_conform)?.setOnClickListener {
                conformAction?.invoke()
            }
        }
        // Bound even when no action is stored, in which case a click does nothing; the close icon
        // never dismisses the dialog on its own here.
        findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
            conformAction?.invoke()
        }
    }

    fun build() = this

}
