/*
 * Shows a configurable tip dialog with an optional title, image, message and up to two buttons.
 * The setters only store options in fields and return the same dialog, so calls can be chained.
 * initView then reads those fields once to fill the layout. Options set after initView has run are
 * not applied to the views, because nothing here reads them again. Button clicks run the stored
 * callbacks. A positive dismissDelay schedules an automatic close.
 */
package com.elrelio.common.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.elneren.common.util.imageloader.loadGif
import com.elneren.common.util.imageloader.loadImage
import com.elrelio.common.ui.R
import com.elrelio.common.ui.dialog.base.BaseDialog

class TipDialog(context: Context) : BaseDialog(context) {

    private var titleText: CharSequence? = null
    /**
     * Zero means no drawable; initImage only uses a value greater than 0.
     */
    private var imageRes: Int = 0
    private var imageUrl: String? = null
    /**
     * When set, this wins over both imageRes and imageUrl.
     */
    private var gifRes: Int = 0
    private var msgText: CharSequence? = null
    /**
     * A null or empty value makes the button fall back to the default string resource.
     */
    private var conformText: CharSequence? = null
    private var cancelText: CharSequence? = null
    private var msgGravity: Int = Gravity.CENTER
    private var showCancel = true
    private var showConform = true
    private var onCancel: ((TipDialog) -> Unit)? = null
    private var onConform: ((TipDialog) -> Unit)? = null
    /**
     * Zero or a negative value turns auto dismiss off.
     */
    private var dismissDelay: Long = 0
    /**
     * Both flags default to false, so a button click leaves the dialog open unless onCancel or
     * onConform passes true.
     */
    private var dismissOnCancelClicked = false
    private var dismissOnConformClicked = false
    private var delayDismissCallback: Runnable? = null
    private val delayDismissTask = Runnable {
        dismiss()
        delayDismissCallback?.run()
    }

    override fun getLayoutId(): Int {
        return R.layout.common_ui_dialog_tip
    }

    /**
     * Buttons are set up before their click listeners, and the delayed dismiss is scheduled last,
     * once the content is in place.
     */
    override fun initView() {
        initTitle()
        initImage()
        initMsg()
        initBtn()
        initAction()
        initDelayDismiss()
    }


    /**
     * 设置提示图片，url
     */
    fun setImageUrl(url: String): TipDialog {
        imageUrl = url
        return this
    }

    /**
     * 设置提示图片
     */
    fun setImageRes(@DrawableRes icon: Int): TipDialog {
        this.imageRes = icon
        return this
    }

    /**
     * 设置图片为 gif
     */
    fun setGifRes(@DrawableRes icon: Int): TipDialog {
        this.gifRes = icon
        return this
    }

    /**
     * 设置标题文本
     */
    fun setTitleText(title: CharSequence): TipDialog {
        this.titleText = title
        return this
    }

    /**
     * 设置提示文本
     */
    fun setMsgText(msg: CharSequence): TipDialog {
        this.msgText = msg
        return this
    }

    /**
     * 提示文本左对齐
     */
    fun setMsgAlignStart(): TipDialog {
        return setMsgGravity(Gravity.START)
    }

    /**
     * 提示文本居中对齐
     */
    fun setMsgAlignCenter(): TipDialog {
        return setMsgGravity(Gravity.CENTER)
    }

    /**
     * 提示文本对齐方式
     * @see Gravity
     */
    fun setMsgGravity(gravity: Int): TipDialog {
        this.msgGravity = gravity
        return this
    }

    /**
     * 显示取消按钮
     */
    fun setShowCancel(show: Boolean): TipDialog {
        this.showCancel = show
        return this
    }

    /**
     * 显示确定按钮
     */
    fun setShowConform(show: Boolean): TipDialog {
        this.showConform = show
        return this
    }

    /**
     * 设置取消按钮文本
     */
    fun setCancelText(str: CharSequence): TipDialog {
        // Setting the text also forces the button visible, so setShowCancel(false) has to come
        // after this call to keep the button hidden.
        this.cancelText = str
        showCancel = true
        return this
    }

    /**
     * 设置确定按钮文本
     */
    fun setConformText(str: CharSequence): TipDialog {
        this.conformText = str
        showConform = true
        return this
    }

    /**
     * 点击取消按钮的监听
     * @param dismissOnClick 点击后关闭窗口
     * @param callback 取消按钮的监听
     */
    fun onCancel(dismissOnClick: Boolean = false, callback: ((TipDialog) -> Unit)? = null): TipDialog {
        // Each call replaces the previous callback and dismiss flag. Calling it with the defaults
        // clears the callback, turns off closing on click and still shows the button.
        showCancel = true
        dismissOnCancelClicked = dismissOnClick
        this.onCancel = callback
        return this
    }

    /**
     * 点击确定按钮的监听
     * @param dismissOnClick 点击按钮后自动关闭界面
     * @param callback 确定按钮的监听
     */
    fun onConform(dismissOnClick: Boolean = false, callback: ((TipDialog) -> Unit)? = null): TipDialog {
        showConform = true
        dismissOnConformClicked = dismissOnClick
        this.onConform = callback
        return this
    }

    /**
     * 自动关闭窗口
     * @param delay 自动关闭的延时
     * @param runnable 关闭窗口回调
     */
    fun setDelayDismiss(delay: Long, runnable: Runnable? = null): TipDialog {
        // The delay is in milliseconds, as postDelayed expects. The runnable runs after the dialog
        // is dismissed.
        this.dismissDelay = delay
        this.delayDismissCallback = runnable
        return this
    }

    private fun initTitle() {
        findViewById<TextView>(R.id.tv_title)?.let {
            // Only null hides the title; an empty text still leaves the view visible.
            it.visibility = if (titleText != null) View.VISIBLE else View.GONE
            it.text = titleText
        }
    }

    private fun initImage() {
        findViewById<ImageView>(R.id.iv_image)?.let {
            it.visibility = View.VISIBLE
            // Sources are checked in a fixed order: GIF, drawable, then URL. With gifRes and
            // imageUrl both set, only the GIF loads, and the return skips the rest.
            if (gifRes > 0) {
                it.loadGif(gifRes)
                return
            }
            if (imageRes > 0) {
                it.setImageResource(imageRes)
                return
            }
            if (!imageUrl.isNullOrEmpty()) {
                it.loadImage(imageUrl)
                return
            }
            // Reached only when no image source is set, so the view is hidden.
            it.visibility = View.GONE
        }
    }

    private fun initMsg() {
        findViewById<TextView>(R.id.tv_msg)?.let {
            it.gravity = msgGravity
            it.visibility = if (msgText != null) View.VISIBLE else View.GONE
            it.text = msgText
        }
    }

    private fun initBtn() {
        val tvConform = findViewById<TextView>(R.id.tv_conform)
        val tvCancel = findViewById<TextView>(R.id.tv_cancel)
        tvConform?.visibility = if (showConform) View.VISIBLE else View.GONE
        tvCancel?.visibility = if (showCancel) View.VISIBLE else View.GONE
        changeDividerVisible()
        tvConform?.let {
            // Unlike the title and message, an empty string here is treated like null and replaced
            // by the default label.
            if (conformText.isNullOrEmpty()) {
                it.setText(R.string.common_ui_dialog_conform)
            } else {
                it.text = conformText
            }
        }
        tvCancel?.let {
            if (cancelText.isNullOrEmpty()) {
                it.setText(R.string.common_ui_dialog_cancel)
            } else {
                it.text = cancelText
            }
        }
    }

    /**
     * 根据按钮显示情况更改分割线显示状态
     */
    private fun changeDividerVisible() {
        // Both buttons shown: both dividers visible. Exactly one shown: only the horizontal
        // divider. None shown: both hidden. The flags are read instead of the views.
        if (showConform && showCancel) {
            findViewById<View>(R.id.v_divider_v)?.visibility = View.VISIBLE
            findViewById<View>(R.id.v_divider_h)?.visibility = View.VISIBLE
        } else if (!showConform && !showCancel) {
            findViewById<View>(R.id.v_divider_v)?.visibility = View.GONE
            findViewById<View>(R.id.v_divider_h)?.visibility = View.GONE
        } else {
            findViewById<View>(R.id.v_divider_v)?.visibility = View.GONE
            findViewById<View>(R.id.v_divider_h)?.visibility = View.VISIBLE
        }
    }

    private fun initAction() {
        findViewById<TextView>(R.id.tv_conform)?.setOnClickListener {
            // The callback runs before any dismiss, so it still sees the dialog open.
            onConform?.invoke(this)
            if (dismissOnConformClicked) {
                dismiss()
            }
        }
        findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
            onCancel?.invoke(this)
            if (dismissOnCancelClicked) {
                dismiss()
            }
        }
    }

    private fun initDelayDismiss() {
        if (dismissDelay > 0) {
            // If there is no window or decor view, nothing is posted and the dialog never closes
            // on its own.
            window?.decorView?.postDelayed(delayDismissTask, dismissDelay)
        }
    }

    override fun dismiss() {
        window?.decorView?.removeCallbacks(delayDismissTask)
        super.dismiss()
    }
}
