/*
 * A two-button message dialog with an optional title, image or GIF, and message text. Chained
 * setters only store values in fields. When initView runs, it copies those fields into the
 * layout's views and starts the optional dismiss timer. Button clicks go to an ImgMsgDialogAction.
 * The listeners are bound in addAction and again in initAction from the stored action, so the
 * setters must be called before initView for their values to reach the views.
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

class ImgMessageDialog(context: Context) : BaseDialog(context) {

    /**
     * Zero means unset; initImage uses this only when gifRes is not positive.
     */
    private var imageRes: Int = 0

    private var gifRes: Int = 0

    private var title: String? = null

    private var spannableMsgBuilder: SpannableStringBuilder? = null

    private var msg: String? = null

    private var msgGravity = Gravity.CENTER

    private var cancelText: String? = null

    private var conformText: String? = null

    private var showCancel = true

    private var showConform = true

    /**
     * Kept so that initAction can bind the button listeners again once the views exist.
     */
    private var msgDialogAction: ImgMsgDialogAction? = null
    /**
     * In milliseconds; zero or less, including the default -1, means no automatic dismissal.
     */
    private var autoDismissDelay: Long = -1L
    private var autoDismissCallback: Runnable? = null
    private val autoDismissTask = Runnable {
        dismiss()
        autoDismissCallback?.run()
    }

    override fun getLayoutId(): Int = R.layout.common_ui_img_message_dialog

    /**
     * Every step reads fields filled by the setters, so values set after this call do not reach
     * the views through it.
     */
    override fun initView() {
        initTitle()
        initImage()
        initMsg()
        initBtn()
        initAutoDismiss()
        initAction()
    }

    /**
     * Back-press cancelling and outside-touch cancelling are always switched together.
     */
    fun cancelable(cancelable: Boolean): ImgMessageDialog {
        setCancelable(cancelable)
        setCanceledOnTouchOutside(cancelable)
        return this
    }

    /**
     * image
     */
    fun setImage(icon: Int): ImgMessageDialog {
        this.imageRes = icon
        return this
    }

    fun setGif(icon: Int): ImgMessageDialog {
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
    fun setTitle(title: String): ImgMessageDialog {
        this.title = title
        return this
    }

    private fun initTitle() {
        findViewById<TextView>(R.id.tv_title)?.apply {
            // A null or empty title hides the view instead of leaving a blank row.
            visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
            text = title
        }
    }

    /**
     * msg
     */
    fun setImageMsg(spannableMsgBuilder: SpannableStringBuilder): ImgMessageDialog {
        this.spannableMsgBuilder = spannableMsgBuilder
        return this
    }

    fun setMsg(str: String): ImgMessageDialog {
        this.msg = str
        return this
    }

    fun setMsgAlignStart() = setMsgGravity(Gravity.START)

    fun setMsgGravity(gravity: Int): ImgMessageDialog {
        this.msgGravity = gravity
        return this
    }

    private fun initMsg() {
        findViewById<TextView>(R.id.tv_msg)?.apply {
            // A plain msg takes precedence, even an empty one; the spannable text shows only when
            // msg is null, and with both null the text is cleared.
            text = msg ?: spannableMsgBuilder
            gravity = msgGravity
        }
    }

    /**
     * button
     */
    private fun initBtn() {
        val tvCancel = findViewById<TextView>(R.id.tv_cancel)
        val tvConform = findViewById<TextView>(R.id.tv_conform)
        // Each button is shown or hidden on its own, so a dialog with only a confirm button hides
        // cancel alone.
        tvConform?.visibility = if (showConform) View.VISIBLE else View.GONE
        tvCancel?.visibility = if (showCancel) View.VISIBLE else View.GONE
        // Null or empty custom text falls back to the shared string resource.
        if (conformText.isNullOrEmpty()) {
            tvConform?.setText(R.string.common_ui_dialog_conform)
        } else {
            tvConform?.text = conformText
        }
        if (cancelText.isNullOrEmpty()) {
            tvCancel?.setText(R.string.common_ui_dialog_cancel)
        } else {
            tvCancel?.text = cancelText
        }
    }

    fun setCancelText(str: String): ImgMessageDialog {
        this.cancelText = str
        return this
    }

    fun setConformText(str: String): ImgMessageDialog {
        this.conformText = str
        return this
    }

    fun showCancel(show: Boolean): ImgMessageDialog {
        this.showCancel = show
        return this
    }

    fun showConform(show: Boolean): ImgMessageDialog {
        this.showConform = show
        return this
    }

    fun autoDismiss(delay: Long, runnable: Runnable? = null): ImgMessageDialog {
        this.autoDismissDelay = delay
        this.autoDismissCallback = runnable
        return this
    }

    private fun initAutoDismiss() {
        // For example, autoDismiss(3000L) posts one task on the decor view that dismisses the
        // dialog 3000 ms after this runs and then runs the callback.
        if (autoDismissDelay > 0) {
            window?.apply {
                decorView?.apply {
                    postDelayed(autoDismissTask, autoDismissDelay)
                }
            }
        }
    }

    override fun dismiss() {
        window?.decorView?.removeCallbacks(autoDismissTask)
        super.dismiss()
    }

    fun addAction(msgDialogAction: ImgMsgDialogAction): ImgMessageDialog {
        this.msgDialogAction = msgDialogAction
        // These bindings take effect only if the views can already be found; initAction repeats
        // them from the stored field during initView.
        findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
            msgDialogAction.cancelAction()
        }
        findViewById<TextView>(R.id.tv_conform)?.setOnClickListener {
            msgDialogAction.conformAction()
        }
        return this
    }

    private fun initAction() {
        // Neither listener dismisses the dialog, so the action has to do that itself.
        msgDialogAction?.apply {
            findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
                msgDialogAction?.cancelAction()
            }
            findViewById<TextView>(R.id.tv_conform)?.setOnClickListener {
                msgDialogAction?.conformAction()
            }
        }
    }

    fun build() = this

}
