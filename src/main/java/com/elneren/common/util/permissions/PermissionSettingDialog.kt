/*
 * Shows a dialog with a caller-supplied title and message that can send the user to the settings
 * page of one permission, and that touches outside it do not close. Close and cancel only dismiss
 * it; the settings button dismisses first, then opens the page.
 */
package com.elneren.common.util.permissions

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.base.IPermission
import com.elneren.common.util.R
import com.elneren.common.util.click
import per.goweii.anylayer.dialog.DialogLayer

class PermissionSettingDialog(
    val context: Activity,
    val permissions: IPermission,
    val title: String? = null,
    val msg: String? = null,
) : DialogLayer(context) {
    init {
        contentView(R.layout.prermissinons_setting_dialog)
        cancelableOnTouchOutside(false)
    }

    override fun onCreate() {
        super.onCreate()
        contentView?.let {
            // A null title or message leaves that view's text empty.
            it.findViewById<TextView>(R.id.dialog_title).text = title
            it.findViewById<TextView>(R.id.dialog_content).text = msg
            it.findViewById<ImageView>(R.id.iv_close).click {
                dismiss()
            }
            it.findViewById<TextView>(R.id.btn_cancel).click {
                dismiss()
            }
            it.findViewById<TextView>(R.id.btn_go_setting).click { _ ->
                dismiss()
                // Uses the content view's context, because the button's own lambda parameter is
                // ignored.
                XXPermissions.startPermissionActivity(it.context, permissions)
            }
        }
    }
}
