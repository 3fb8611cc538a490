/*
 * Shows an app update prompt as an AnyLayer dialog layer. The setters store the version, message,
 * cancelability and action handler, and onAppear copies them into the layout. During a download,
 * startDownload swaps the button row for a progress row. updateDownloadProgress then fills that
 * row, and downloadComplete restores the buttons with an install action. All clicks are forwarded
 * to the UpdateMsgDialogAction.
 */
package com.elrelio.common.ui.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.elrelio.common.ui.R
import per.goweii.anylayer.dialog.DialogLayer

class UpdateDialog(private val context: Context) :
    DialogLayer(context) {

    init {
        contentView(R.layout.common_ui_dialog_update)
        backgroundDimDefault()
    }

    private var versionName: String? = null
    /**
     * Defaults to false, which hides the "not now" text and the close icon and blocks closing by a
     * touch outside.
     */
    private var cancelAble: Boolean = false
    private var updateMsg: String? = null
    private var updateMsgDialogAction: UpdateMsgDialogAction? = null

    override fun onAppear() {
        super.onAppear()
        initCancelable()
        initVersion()
        initUpdateMsg()
        initAction()
    }

    fun startDownload() {
        cancelableOnTouchOutside(false)
        requireView<LinearLayout>(R.id.ly_update_btn)?.visibility = View.GONE
        requireView<LinearLayout>(R.id.ly_update_progress)?.visibility = View.VISIBLE
    }

    fun resetView() {
        // Restores the touch-outside setting that startDownload turned off.
        cancelableOnTouchOutside(cancelAble)
        requireView<LinearLayout>(R.id.ly_update_btn)?.visibility = View.VISIBLE
        requireView<LinearLayout>(R.id.ly_update_progress)?.visibility = View.GONE
    }

    /**
     * Sets the bar's max and progress from the byte counts, and the label from a percentage. For
     * example, complete 512 and total 2048 give 25.
     */
    fun updateDownloadProgress(complete: Long, total: Long) {
        requireView<ProgressBar>(R.id.pb_download_apk_rate)?.max = total.toInt()
        requireView<ProgressBar>(R.id.pb_download_apk_rate)?.progress = complete.toInt()
        requireView<TextView>(R.id.tv_download_apk_rate)?.let {
            it.text = String.format(context.getString(R.string.common_ui_download_apk_rate), (complete.toDouble() / total * 100).toInt())
        }
    }

    fun downloadComplete() {
        resetView()
        // The update button now triggers installAction instead of updateAction, and "not now" is
        // hidden. The close icon still follows cancelAble.
        requireView<TextView>(R.id.tv_update_now)?.text = context.getString(R.string.common_ui_install_now)
        requireView<TextView>(R.id.tv_update_not_now)?.visibility = View.GONE
        requireView<TextView>(R.id.tv_update_now)?.setOnClickListener {
            updateMsgDialogAction?.installAction()
        }
    }

    fun setUpdateMsg(str: String): UpdateDialog {
        this.updateMsg = str
        return this
    }

    private fun initUpdateMsg() {
        requireView<TextView>(R.id.tv_update_notice)?.text = updateMsg
    }

    private fun initVersion() {
        // versionName is passed into the format string as is, so a version has to be set before
        // the dialog appears.
        requireView<TextView>(R.id.tv_new_version)?.text = String.format(context.getString(R.string.common_ui_dialog_update_find_new_version), versionName)
    }

    /**
     * Applies the touch-outside setting at once, but the button and icon visibility only change in
     * onAppear.
     */
    fun cancelable(cancelAble: Boolean): UpdateDialog {
        this.cancelAble = cancelAble
        cancelableOnTouchOutside(cancelAble)
        return this
    }

    private fun initCancelable() {
        requireView<TextView>(R.id.tv_update_not_now)?.visibility = if (cancelAble) View.VISIBLE else View.GONE
        requireView<ImageView>(R.id.iv_close)?.visibility = if (!cancelAble) View.GONE else View.VISIBLE
    }

    fun setVersion(versionName: String): UpdateDialog {
        this.versionName = versionName
        return this
    }

    fun addAction(msgDialogAction: UpdateMsgDialogAction): UpdateDialog {
        this.updateMsgDialogAction = msgDialogAction
        return this
    }

    private fun initAction() {
        // With no action set, no listeners are attached, and the buttons do nothing when clicked.
        updateMsgDialogAction ?: return
        requireView<TextView>(R.id.tv_update_not_now)?.setOnClickListener {
            updateMsgDialogAction?.cancelAction()
        }
        requireView<TextView>(R.id.tv_update_now)?.setOnClickListener {
            updateMsgDialogAction?.updateAction()
        }
        requireView<ImageView>(R.id.iv_close)?.setOnClickListener {
            updateMsgDialogAction?.cancelAction()
        }
    }

    /**
     * Returns the same instance; all setup has already happened in the setters.
     */
    fun build(): UpdateDialog {
        return this
    }
}
