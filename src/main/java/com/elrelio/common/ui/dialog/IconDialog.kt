/*
 * Centered dialog with an icon, a title, a description, and cancel and confirm buttons, configured
 * through chained setters that return the dialog. The setters only record resource ids, strings
 * and callbacks. initView reads them all once, so configuration must come before that point. For
 * each text, a non-empty string wins over a resource id, and a zero id leaves whatever the layout
 * holds. A button click runs its stored callback first and dismisses only when the matching flag
 * was passed.
 */
package com.elrelio.common.ui.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes

import com.elrelio.common.ui.R
import com.elrelio.common.ui.dialog.base.BaseDialog

class IconDialog(
    context: Context,
) : BaseDialog(context) {

    /**
     * Zero means unset for these resource ids; initView skips a zero id for the icon, title and
     * description.
     */
    private var iconResId = 0
    private var titleResId = 0
    private var titleText: String? = null
    private var descResId = 0
    private var descText: String? = null

    /**
     * The buttons always get text: the string if it is non-empty, otherwise this id, which
     * defaults to the shared cancel label.
     */
    private var cancelBtnTextResId = R.string.com_cancel
    private var cancelBtnText: String? = null
    private var onCancel: ((IconDialog) -> Unit)? = null
    private var dismissOnCancelClicked = false

    private var conformBtnTextResId = R.string.com_conform
    private var conformBtnText: String? = null
    private var onConform: ((IconDialog) -> Unit)? = null
    private var dismissOnConformClicked = false

    override fun getLayoutId(): Int {
        return R.layout.common_ui_dialog_icon
    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
            dismiss()
        }

        if (iconResId != 0) {
            findViewById<ImageView>(R.id.iv_icon).setImageResource(iconResId)
        }

        findViewById<TextView>(R.id.tv_title)?.apply {
            // Example: setTitleText("") together with setTitleTextResId(id) shows the resource
            // text, because an empty string counts as absent.
            if (titleText.isNullOrEmpty()) {
                if (titleResId != 0) {
                    setText(titleResId)
                }
            } else {
                text = titleText
            }
        }

        findViewById<TextView>(R.id.tv_desc)?.apply {
            if (descText.isNullOrEmpty()) {
                if (descResId != 0) {
                    setText(descResId)
                }
            } else {
                text = descText
            }
        }

        findViewById<TextView>(R.id.tv_cancel)?.apply {
            if (cancelBtnText.isNullOrEmpty()) {
                setText(cancelBtnTextResId)
            } else {
                text = cancelBtnText
            }
            setOnClickListener {
                // The callback gets the dialog before any dismiss, so it can dismiss the dialog
                // itself even when the flag is false.
                onCancel?.invoke(this@IconDialog)
                if (dismissOnCancelClicked) {
                    dismiss()
                }
            }
        }

        findViewById<TextView>(R.id.tv_conform)?.apply {
            if (conformBtnText.isNullOrEmpty()) {
                setText(conformBtnTextResId)
            } else {
                text = conformBtnText
            }
            setOnClickListener {
                onConform?.invoke(this@IconDialog)
                if (dismissOnConformClicked) {
                    dismiss()
                }
            }
        }
    }

    /**
     * Calling with no arguments clears both the callback and the auto-dismiss flag, because each
     * call overwrites both.
     */
    fun onCancel(dismissOnClick: Boolean = false, callback: ((IconDialog) -> Unit)? = null): IconDialog =
        apply {
            dismissOnCancelClicked = dismissOnClick
            onCancel = callback
        }

    fun onConform(dismissOnClick: Boolean = false, callback: ((IconDialog) -> Unit)? = null): IconDialog =
        apply {
            dismissOnConformClicked = dismissOnClick
            onConform = callback
        }

    /**
     * A Dialog keeps one show listener, so a later onShow or setOnShowListener replaces this one.
     */
    fun onShow(callback: () -> Unit): IconDialog =
        apply {
            setOnShowListener {
                callback.invoke()
            }
        }

    /**
     * Likewise, this replaces any dismiss listener set earlier.
     */
    fun onDismiss(callback: () -> Unit): IconDialog =
        apply {
            setOnDismissListener {
                callback.invoke()
            }
        }

    /**
     * The icon is applied only when this id is non-zero.
     */
    fun setIconResId(resId: Int): IconDialog =
        apply {
            iconResId = resId
        }
    fun setTitleTextResId(@StringRes resId: Int): IconDialog =
        apply {
            titleResId = resId
        }
    fun setTitleText(text: String): IconDialog =
        apply {
            titleText = text
        }
    fun setDescTextResId(@StringRes resId: Int): IconDialog =
        apply {
            descResId = resId
        }
    fun setDescText(text: String): IconDialog =
        apply {
            descText = text
        }

    fun setCancelBtnTextResId(@StringRes resId: Int): IconDialog =
        apply {
            cancelBtnTextResId = resId
        }
    fun setCancelBtnText(text: String): IconDialog =
        apply {
            cancelBtnText = text
        }
    fun setConformBtnTextResId(@StringRes resId: Int): IconDialog =
        apply {
            conformBtnTextResId = resId
        }
    fun setConformBtnText(text: String): IconDialog =
        apply {
            conformBtnText = text
        }

}
