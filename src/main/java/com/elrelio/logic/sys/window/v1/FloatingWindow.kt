/*
 * Starts a floating-window service only when the float-play setting is on. The class passed as
 * toFragment is used as the service component. On API 23 and later the overlay permission must
 * also be granted. When that permission is missing, a dialog either sends the user to the overlay
 * settings screen or turns float play off and closes the activity.
 */
package com.elrelio.logic.sys.window.v1

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.provider.Settings

import com.elrelio.common.ui.dialog.MessageDialog
import com.elrelio.logic.R
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.utils.OverlaysUtils

/**
 * Starts the floating window service when float play is enabled,
 * asking for the overlay permission first if it is missing.
 */
fun Activity.startFloatingWindow(toFragment: Class<*>) {
    if (UserController.floatPlayConfig()) {
        // Before API 23 the overlay permission is granted at install time, so the service starts
        // without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                showRequestFloatPlayPermissionDialog()
            } else {
                startService(Intent(this, toFragment))
            }
        } else {
            startService(Intent(this, toFragment))
        }
    }
}

private fun Activity.showRequestFloatPlayPermissionDialog() {
    val activity = this
    MessageDialog(activity).apply {
        setTitle(activity.getString(R.string.dialog_title_float_play))
        setMsg(activity.getString(R.string.dialog_msg_float_play))
        setMsgAlignStart()
        setConformText(activity.getString(R.string.dialog_open_float_play))
        setCancelText(activity.getString(R.string.dialog_cancel_float_play))

        onConform {
            dismiss()
            // The settings screen is started with request code 1, so the result comes back to this
            // activity's onActivityResult; the dialog does not check the permission again itself.
            activity.startActivityForResult(OverlaysUtils.getOverlaySettingIntent(activity), 1)
        }
        onCancel {
            dismiss()
            // Declining saves float play as off, so later calls to startFloatingWindow return at
            // once without starting anything, and the calling activity is then closed.
            UserController.saveFloatPlay(false)
            activity.finish()
        }
    }.show()
}
