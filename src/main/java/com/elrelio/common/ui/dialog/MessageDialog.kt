/*
 * Builds a message dialog with two modes: an image mode with a picture or GIF and a short message,
 * and a text mode with a title, a message and confirm/cancel buttons. Most setters store a value,
 * switch imageMode as a side effect and return the same instance, so the last mode-changing call
 * in a chain decides the mode. initView reads all stored state in a fixed order: section
 * visibility, then image or title, then message, buttons and dividers, the auto-dismiss timer and
 * click listeners. Settings made after initView has run take effect only if initView runs again.
 */
package com.elrelio.common.ui.dialog

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.elneren.common.ext.visible
import com.elneren.common.util.imageloader.loadGif
import com.elrelio.common.ui.R
import com.elrelio.common.ui.dialog.base.BaseDialog

class MessageDialog(context: Context) : BaseDialog(context) {

    /* **************************************************** 总布局[图片/文本模式] **********************************************/

    // 图片/文本模式
    private var imageMode = false

    override fun getLayoutId(): Int {
        return R.layout.common_ui_dialog_message
    }

    /**
     * initImageMode runs first so the shown section matches imageMode before content is filled in.
     * Only one of image or title is filled, because the other section stays hidden.
     */
    override fun initView() {
        initImageMode()
        if (imageMode) {
            initImage()
        } else {
            initTitle()
        }
        initMsg()
        initBtn()
        initAutoDismiss()
        initAction()
    }

    /**
     * Switches which section shows. Every view is looked up as nullable, so a layout lacking any
     * of these ids is skipped without error.
     */
    private fun initImageMode() {
        val llImageMessage: LinearLayout? = findViewById(R.id.ll_image_message)
        val ivImageMessage: ImageView? = findViewById(R.id.iv_image_message)
        val llTextMessage: LinearLayout? = findViewById(R.id.ll_text_message)

        if (imageMode) {
            llImageMessage?.visibility = VISIBLE
            llTextMessage?.visibility = GONE
        } else {
            ivImageMessage?.visibility = GONE
            llTextMessage?.visibility = VISIBLE
        }
    }

    /**
     * Uses one flag for both back-key cancel and outside-touch cancel. Unlike most setters here,
     * it leaves imageMode unchanged.
     */
    fun cancelable(cancelable: Boolean): MessageDialog {
        this.setCancelable(cancelable)
        this.setCanceledOnTouchOutside(cancelable)
        return this
    }
    
    /* **************************************************** 切换模式 **********************************************/

    fun setTextMode(): MessageDialog {
        imageMode = false
        return this
    }

    fun setImageMode(): MessageDialog {
        imageMode = true
        return this
    }

    /* **************************************************** 图片 **********************************************/

    // 图片/图标 resId
    private var imageRes: Int = 0
    /**
     * Zero means unset for both this and imageRes, since initImage loads only values greater than
     * zero.
     */
    private var gifRes: Int = 0

    /**
     * This also switches to image mode, so any text-mode setter called later in the chain switches
     * the mode back.
     */
    fun setImage(@DrawableRes icon: Int): MessageDialog {
        setImageMode()
        this.imageRes = icon
        return this
    }

    fun setGif(@DrawableRes icon: Int): MessageDialog {
        setImageMode()
        this.gifRes = icon
        return this
    }

    private fun initImage() {
        val ivImageMessage: ImageView? = findViewById(R.id.iv_image_message)
        ivImageMessage?.visibility = VISIBLE

        // A GIF wins over a static image when both are set. When neither is set, the image view is
        // made visible but left empty.
        if (gifRes > 0) {
            ivImageMessage?.run {
                loadGif(gifRes)
            }
        } else if (imageRes > 0) {
            ivImageMessage?.setImageResource(imageRes)
        }
    }

    /* **************************************************** 标题 **********************************************/

    private var title: String? = null

    /**
     * Switches to text mode, and a later setImage, setGif or setImageMsg call hides this title
     * again.
     */
    fun setTitle(title: String): MessageDialog {
        setTextMode()
        this.title = title
        return this
    }

    private fun initTitle() {
        val tvTitle: TextView? = findViewById(R.id.tv_title)
        // A null or empty title collapses the title view rather than leaving blank space.
        tvTitle?.visibility = if (title.isNullOrEmpty()) GONE else VISIBLE
        tvTitle?.text = title
    }

    /* **************************************************** 正文内容 **********************************************/

    // 文本
    private var msg: String? = null
    // 富文本正文
    private var spannableMsgBuilder: SpannableStringBuilder? = null

    // 正文对齐方式
    private var msgGravity: Int = Gravity.CENTER

    /**
     * 图片正文
     */
    fun setImageMsg(msg: String): MessageDialog {
        setImageMode()
        this.msg = msg
        return this
    }

    /**
     * 图片正文拼接
     */
    fun setImageMsg(spannableMsgBuilder: SpannableStringBuilder): MessageDialog {
        setImageMode()
        this.spannableMsgBuilder = spannableMsgBuilder
        return this
    }

    /**
     * 文本正文
     */
    fun setMsg(str: String): MessageDialog {
        setTextMode()
        this.msg = str
        return this
    }

    /**
     * 文本正文对齐方式
     */
    fun setMsgAlignStart() = setMsgGravity(Gravity.START)

    /**
     * 文本正文对齐方式
     */
    fun setMsgGravity(gravity: Int): MessageDialog {
        // Gravity is applied only to the text-mode message view, which is why this forces text
        // mode. setMsgAlignStart is a shortcut that passes Gravity.START.
        setTextMode()
        msgGravity = gravity
        return this
    }

    private fun initMsg() {
        val tvImageMessage: TextView? = findViewById(R.id.tv_image_message)
        val tvMsg: TextView? = findViewById(R.id.tv_msg)

        // In image mode, msg takes precedence and the spannable builder is used only when msg is
        // null. For example, setImageMsg(spannable).setImageMsg("hi") shows "hi".
        if (imageMode) {
            // 文本正文优先，否则使用富文本正文
            val imageMsg: CharSequence? = msg ?: spannableMsgBuilder
            tvImageMessage?.visibility =
                if (imageMsg.isNullOrEmpty()) GONE else VISIBLE
            tvImageMessage?.text = imageMsg
        } else {
            // Only msg is used here, and the spannable builder is ignored in text mode.
            tvMsg?.visible(msg.isNullOrEmpty().not())
            tvMsg?.text = msg
            tvMsg?.gravity = msgGravity
        }
    }

    /* **************************************************** 按钮 **********************************************/

    private var conformText: String? = null
    private var cancelText: String? = null

    // 按钮点击回调
    private var actionCallback: MessageDialogActionCallback? = null

    // 按钮展示情况
    private var showCancel: Boolean = true
    /**
     * Both buttons are shown by default. This pair of flags also decides which dividers appear.
     */
    private var showConform: Boolean = true

    /**
     * Forwards clicks to the onConform and onCancel lambda fields, reading them at click time.
     * Calling both onConform(...) and onCancel(...), in either order, therefore leaves both
     * handlers active through this single callback.
     */
    @Deprecated("兼容旧dialog")
    @Suppress("PARAMETER_NAME_CHANGED_ON_OVERRIDE")
    private val defaultActionCallback = object : MessageDialogActionCallback {
        override fun onConform(dialog: MessageDialog) {
            onConform?.invoke(dialog)
        }

        override fun onCancel(dialog: MessageDialog) {
            onCancel?.invoke(dialog)
        }
    }

    /**
     * Visibility and labels come from the stored state, and a null or empty text falls back to the
     * default string resource.
     */
    private fun initBtn() {
        val tvConform: TextView? = findViewById(R.id.tv_conform)
        val tvCancel: TextView? = findViewById(R.id.tv_cancel)

        // 按钮可见情况
        tvConform?.visibility = if (showConform) VISIBLE else GONE
        tvCancel?.visibility = if (showCancel) VISIBLE else GONE
        changeDividerVisible()

        // 按钮文字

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

    /**
     * With both buttons shown, v_divider and v_divider_h are both visible; with neither, both are
     * hidden. With exactly one button, for example after showCancel(false) alone, only v_divider_h
     * stays visible.
     */
    private fun changeDividerVisible() {
        if (showConform && showCancel) {
            findViewById<View?>(R.id.v_divider)?.visibility = VISIBLE
            findViewById<View?>(R.id.v_divider_h)?.visibility = VISIBLE
        } else if (!showConform && !showCancel) {
            findViewById<View?>(R.id.v_divider)?.visibility = GONE
            findViewById<View?>(R.id.v_divider_h)?.visibility = GONE
        } else {
            findViewById<View?>(R.id.v_divider)?.visibility = GONE
            findViewById<View?>(R.id.v_divider_h)?.visibility = VISIBLE
        }
    }

    /**
     * 取消按钮文案
     */
    fun setCancelText(str: String): MessageDialog {
        // Like the other button setters below, this forces text mode.
        setTextMode()
        this.cancelText = str
        return this
    }

    /**
     * 确认按钮文案
     */
    fun setConformText(str: String): MessageDialog {
        setTextMode()
        this.conformText = str
        return this
    }

    /**
     * 取消按钮是否展示
     */
    fun showCancel(show: Boolean): MessageDialog {
        setTextMode()
        this.showCancel = show
        return this
    }

    /**
     * 确认按钮是否展示
     */
    fun showConform(show: Boolean): MessageDialog {
        setTextMode()
        this.showConform = show
        return this
    }

    /* **************************************************** 自动消失 **********************************************/

    // 自动消失消失时间
    private var autoDismissDelay: Long = -1

    // 自动消失回调函数
    private var autoDismissCallback: Runnable? = null
    private val autoDismissTask = Runnable {
        dismiss()
        autoDismissCallback?.run()
    }

    /**
     * A delay of zero or less, including the default of -1, disables the timer. The mode is left
     * unchanged.
     */
    fun autoDismiss(delay: Long, runnable: Runnable? = null): MessageDialog {
        this.autoDismissDelay = delay
        this.autoDismissCallback = runnable
        return this
    }

    /**
     * The timer is scheduled when initView runs, on the window's decor view, and nothing is
     * scheduled if there is no window. When it fires, dismiss() runs before the optional callback.
     */
    private fun initAutoDismiss() {
        if (autoDismissDelay > 0) {
            window?.decorView?.postDelayed(autoDismissTask, autoDismissDelay)
        }
    }

    override fun dismiss() {
        window?.decorView?.removeCallbacks(autoDismissTask)
        super.dismiss()
    }

    /* **************************************************** 回调 **********************************************/

    // 设置按钮点击回调
    fun setActionCallback(callback: MessageDialogActionCallback): MessageDialog {
        // Replaces any earlier callback, including the one installed by onConform or onCancel, and
        // forces text mode.
        this.actionCallback = callback
        setTextMode()
        return this
    }

    // kotlin lambda 方式的回调（对话框既是接收者也是参数）
    fun actionCallback(
        conform: (MessageDialog.(MessageDialog) -> Unit)? = null,
        cancel: (MessageDialog.(MessageDialog) -> Unit)? = null
    ): MessageDialog {
        // Wraps nullable lambdas, so a missing one makes that button's click do nothing.
        return setActionCallback(object : MessageDialogActionCallback {
            override fun onConform(dialog: MessageDialog) {
                conform?.invoke(dialog, dialog)
            }

            override fun onCancel(dialog: MessageDialog) {
                cancel?.invoke(dialog, dialog)
            }
        })
    }

    /**
     * Stores the lambda and installs defaultActionCallback. A later setActionCallback,
     * actionCallback or addAction call replaces it, so this lambda is no longer called.
     */
    fun onConform(callback: MessageDialog.() -> Unit): MessageDialog {
        this.onConform = callback
        return setActionCallback(defaultActionCallback)
    }

    private var onConform: (MessageDialog.() -> Unit)? = null

    fun onCancel(callback: MessageDialog.() -> Unit): MessageDialog {
        this.onCancel = callback
        return setActionCallback(defaultActionCallback)
    }

    private var onCancel: (MessageDialog.() -> Unit)? = null

    @Deprecated("")
    fun addAction(msgDialogAction: MsgDialogAction): MessageDialog {
        // Replaces the current callback rather than adding to it.
        this.actionCallback =
                object : MessageDialogActionCallback {
                    override fun onConform(dialog: MessageDialog) {
                        msgDialogAction.conformAction()
                    }

                    override fun onCancel(dialog: MessageDialog) {
                        msgDialogAction.cancelAction()
                    }
                }
        setTextMode()
        return this
    }

    @Deprecated(
        "",
        replaceWith = ReplaceWith(
            "actionCallback(conform = { dismiss() }, cancel = { dismiss() })"),
        level = DeprecationLevel.WARNING)
    /**
     * These lambdas receive no dialog argument. Clicks do not dismiss on their own, so callers
     * dismiss inside them, as the replacement expression shows.
     */
    fun callback(conform: (() -> Unit)? = null, cancel: (() -> Unit)? = null): MessageDialog {
        return actionCallback({ conform?.invoke() }, { cancel?.invoke() })
    }

    private fun initAction() {
        // With no callback, no listeners are attached here. Even with one, the listeners only
        // forward to it and never dismiss the dialog themselves.
        val callback = actionCallback ?: return

        val tvConform: TextView? = findViewById(R.id.tv_conform)
        tvConform?.setOnClickListener { callback.onConform(this) }

        val tvCancel: TextView? = findViewById(R.id.tv_cancel)
        tvCancel?.setOnClickListener { callback.onCancel(this) }
    }

    /**
     * Returns the same instance, and the stored values are read only when initView runs.
     */
    fun build() = this
}
