/*
 * Builds a two-button message dialog on AnyLayer's DialogLayer that shows one of two layouts: a
 * text layout with a title and message, or an image layout with a static image or GIF and a
 * caption. The chained setters only record state, and most of them also set the imageMode flag, so
 * the last mode-setting call decides which layout appears. When the layer appears, onAppear copies
 * all recorded state into the views in a fixed order: layout mode, then image or title, message,
 * buttons, the auto-dismiss timer and finally the click listeners. A setter called after the
 * dialog appears takes effect only the next time it appears.
 */
package com.elrelio.common.ui.dialog

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.elneren.common.ext.visible
import com.elneren.common.util.imageloader.loadGif
import com.elrelio.common.ui.R
import per.goweii.anylayer.dialog.DialogLayer

class MessageDialog2(context: Context) : DialogLayer(context) {

    /**
     * Message string. In image mode it wins over spannableMsgBuilder when both are set, and in
     * text mode it is the only message source.
     */
    private var msg: String? = null
    /**
     * Gravity for the text-mode message only; image mode ignores it.
     */
    private var msgGravity: Int = Gravity.CENTER
    private var spannableMsgBuilder: SpannableStringBuilder? = null
    private var title: String? = null
    /**
     * Chooses the layout. Nearly every setter writes it, so the latest one wins: setImage(x)
     * followed by setMsg("a") ends in text mode, and the image is never shown.
     */
    private var imageMode = false
    private var showCancel = true
    private var showConform = true
    private var onConform: ((MessageDialog2) -> Unit)? = null
    private var onCancel: ((MessageDialog2) -> Unit)? = null
    /**
     * Delay in milliseconds. The default -1, and also 0, leave the timer off, because
     * initAutoDismiss requires a value above zero.
     */
    private var autoDismissDelay: Long = -1L
    private var autoDismissCallback: Runnable? = null
    private val autoDismissTask = Runnable {
        dismiss()
        autoDismissCallback?.run()
    }
    /**
     * Drawable ids, where 0 means unset. A positive gifRes is used in preference to imageRes in
     * initImage.
     */
    private var imageRes: Int = 0
    private var gifRes: Int = 0
    /**
     * Button labels. A null or empty value falls back to the default string resources in initBtn.
     */
    private var conformText: String? = null
    private var cancelText: String? = null

    init {
        backgroundDimDefault()
        // Every requireView call below looks up ids in this layout, so those ids must exist in it.
        contentView(R.layout.common_ui_dialog_message)
    }

    override fun onAppear() {
        super.onAppear()
        // The mode's visibility is set first, because the branches below only fill the views that
        // belong to the chosen mode.
        initImageMode()
        if (imageMode) {
            initImage()
        } else {
            initTitle()
        }
        initMsg()
        initBtn()
        // The timer is posted on every appearance, so showing the dialog again schedules a new
        // delayed dismissal.
        initAutoDismiss()
        // The listeners read onConform and onCancel when clicked, so a callback set after this
        // point is still used.
        initAction()
    }

    override fun onDismiss() {
        contentView?.removeCallbacks(autoDismissTask)
        super.onDismiss()
    }

    private fun initImageMode() {
        val layoutImageMessage = requireView<LinearLayout>(R.id.ll_image_message)
        val imageMessage = requireView<ImageView>(R.id.iv_image_message)
        val layoutTextMessage = requireView<LinearLayout>(R.id.ll_text_message)
        if (imageMode) {
            layoutImageMessage.visibility = View.VISIBLE
            layoutTextMessage.visibility = View.GONE
        } else {
            imageMessage.visibility = View.GONE
            layoutTextMessage.visibility = View.VISIBLE
        }
    }

    /**
     * 设置点击外部和返回键是否可关闭
     *
     */
    fun cancelable(cancelable: Boolean): MessageDialog2 {
        // The same flag governs both outside touches and the back key; they cannot be set
        // separately through this method.
        cancelableOnTouchOutside(cancelable)
        cancelableOnClickKeyBack(cancelable)
        return this
    }


    fun setTextMode(): MessageDialog2 {
        this.imageMode = false
        return this
    }

    fun setImageMode(): MessageDialog2 {
        this.imageMode = true
        return this
    }

    fun setImage(@DrawableRes icon: Int): MessageDialog2 {
        // Also switches to image mode. A later text setter such as setMsg or showCancel would
        // switch the dialog back to text mode.
        setImageMode()
        imageRes = icon
        return this
    }

    fun setGif(@DrawableRes icon: Int): MessageDialog2 {
        setImageMode()
        gifRes = icon
        return this
    }

    private fun initImage() {
        val imageMessage = requireView<ImageView>(R.id.iv_image_message)
        imageMessage.visibility = View.VISIBLE
        // Example: setGif(a) followed by setImage(b) still shows the GIF, because gifRes is
        // checked first. With both ids at 0, nothing is loaded into the visible ImageView.
        when {
            //显示gif
            gifRes > 0 -> imageMessage.apply { loadGif(gifRes) }
            imageRes > 0 -> imageMessage.setImageResource(imageRes)
            else -> {
                //do nothing
            }
        }

    }

    /**
     * 处理标题
     *
     */
    fun setTitle(title: String): MessageDialog2 {
        setTextMode()
        this.title = title
        return this
    }

    private fun initTitle() {
        val tvTitle = requireView<TextView>(R.id.tv_title)
        // A null or empty title hides the view, so no blank header is left.
        tvTitle.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        tvTitle.text = title
    }

    /**
     * 处理文本信息
     *
     */
    fun setImageMsg(msg: String): MessageDialog2 {
        setImageMode()
        this.msg = msg
        return this
    }

    /**
     * This text is read only in image mode and only when msg is null, so a plain msg set earlier
     * would be shown instead.
     */
    fun setImageMsg(spannableMsgBuilder: SpannableStringBuilder): MessageDialog2 {
        setImageMode()
        this.spannableMsgBuilder = spannableMsgBuilder
        return this
    }


    fun setMsg(str: String): MessageDialog2 {
        setTextMode()
        msg = str
        return this
    }

    fun setMsgAlignStart(): MessageDialog2 {
        return setMsgGravity(Gravity.START)
    }

    /**
     * Also forces text mode, because the gravity is applied only to tv_msg.
     */
    fun setMsgGravity(gravity: Int): MessageDialog2 {
        setTextMode()
        msgGravity = gravity
        return this
    }

    private fun initMsg() {
        val imageMessageTv = requireView<TextView>(R.id.tv_image_message)
        val textMessageTv = requireView<TextView>(R.id.tv_msg)
        if (imageMode) {
            // msg ?: spannableMsgBuilder picks the plain string when it is non-null. With msg =
            // null and a non-empty builder, the styled text shows; with msg = "", the view is
            // hidden even if a builder was set.
            imageMessageTv.visibility = if ((msg ?: spannableMsgBuilder).isNullOrEmpty()) View.GONE else View.VISIBLE
            imageMessageTv.text = msg ?: spannableMsgBuilder
        } else {
            // Text mode never uses spannableMsgBuilder.
            textMessageTv.visible(!msg.isNullOrEmpty())
            textMessageTv.text = msg
            textMessageTv.gravity = msgGravity
        }
    }

    /**
     * 处理按钮
     *
     */
    private fun initBtn() {
        val tvConform = requireView<TextView>(R.id.tv_conform)
        val tvCancel = requireView<TextView>(R.id.tv_cancel)
        tvConform.visibility = if (showConform) View.VISIBLE else View.GONE
        tvCancel.visibility = if (showCancel) View.VISIBLE else View.GONE
        // Must run after both button flags are final, because the dividers shown depend on which
        // buttons are visible.
        changeDividerVisible()
        if (conformText.isNullOrEmpty()) {
            tvConform.setText(R.string.common_ui_dialog_conform)
        } else {
            tvConform.text = conformText
        }

        if (cancelText.isNullOrEmpty()) {
            tvCancel.setText(R.string.common_ui_dialog_cancel)
        } else {
            tvCancel.text = cancelText
        }
    }

    private fun changeDividerVisible() {
        // 都显示的时候  横向线 竖向线都显示
        if (showConform && showCancel) {
            requireView<View>(R.id.v_divider)?.visibility = View.VISIBLE
            requireView<View>(R.id.v_divider_h)?.visibility = View.VISIBLE
            //都不显示的时候 横向竖向线都不显示
        } else if (!showConform && !showCancel) {
            requireView<View>(R.id.v_divider)?.visibility = View.GONE
            requireView<View>(R.id.v_divider_h)?.visibility = View.GONE
            //显示一个 横向线显示
        } else {
            requireView<View>(R.id.v_divider)?.visibility = View.GONE
            requireView<View>(R.id.v_divider_h)?.visibility = View.VISIBLE
        }
    }

    fun setCancelText(str: String): MessageDialog2 {
        setTextMode()
        cancelText = str
        return this
    }

    fun setConformText(str: String): MessageDialog2 {
        setTextMode()
        conformText = str
        return this
    }

    /**
     * Also forces text mode. For an image dialog with one button, call this before setImage or
     * setGif, or the image layout will not be shown.
     */
    fun showCancel(show: Boolean): MessageDialog2 {
        setTextMode()
        showCancel = show
        return this
    }

    fun showConform(show: Boolean): MessageDialog2 {
        setTextMode()
        showConform = show
        return this
    }

    /**
     * delay must be above 0 to take effect. runnable runs right after dismiss(), inside the same
     * posted task.
     */
    fun autoDismiss(delay: Long, runnable: Runnable? = null): MessageDialog2 {
        autoDismissDelay = delay
        autoDismissCallback = runnable
        return this
    }

    private fun initAutoDismiss() {
        if (autoDismissDelay > 0) {
            // The task is posted on contentView, so nothing is scheduled when contentView is null.
            contentView?.postDelayed(autoDismissTask, autoDismissDelay)
        }
    }

    /**
     * The callback gets this dialog as its receiver. The click listener does not dismiss, so the
     * callback must call dismiss() itself if the dialog should close.
     */
    fun doOnConform(callback: (MessageDialog2.() -> Unit)): MessageDialog2 {
        onConform = callback
        return this
    }

    fun doOnCancel(callback: (MessageDialog2.() -> Unit)): MessageDialog2 {
        onCancel = callback
        return this
    }

    /**
     * 处理按钮回调
     *
     */
    private fun initAction() {
        requireView<TextView>(R.id.tv_conform).setOnClickListener {
            onConform?.invoke(this)
        }
        requireView<TextView>(R.id.tv_cancel).setOnClickListener {
            onCancel?.invoke(this)
        }
    }

    /**
     * Returns the same instance unchanged. It only ends a setter chain and does not display
     * anything.
     */
    fun build(): MessageDialog2 {
        return this
    }

}
