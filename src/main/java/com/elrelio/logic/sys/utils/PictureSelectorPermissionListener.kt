/*
 * Permission description listener for a picture selector started without a context of its own:
 * the tip dialog is opened on the selector fragment's activity. The text shown is also written
 * into the caller's holder. Nothing shows when the content is empty.
 */
package com.elrelio.logic.sys.utils

import androidx.fragment.app.Fragment
import com.elneren.common.util.permissions.PermissionsTipDialog
import com.luck.picture.lib.interfaces.OnPermissionDescriptionListener
import kotlin.jvm.internal.Ref

class PictureSelectorPermissionListener(
    private val permissionTitle: String,
    private val descriptionText: Ref.ObjectRef<CharSequence>,
    private val permissionContent: String
) : OnPermissionDescriptionListener {

    private var tipDialog: PermissionsTipDialog? = null

    override fun onPermissionDescription(fragment: Fragment?, permissionArray: Array<out String>?) {
        val activity = fragment?.activity ?: return
        if (permissionContent.isEmpty()) return
        descriptionText.element = permissionContent
        tipDialog = PermissionsTipDialog(activity, permissionTitle, permissionContent)
        tipDialog?.show()
    }

    override fun onDismiss(fragment: Fragment?) {
        tipDialog?.dismiss()
        tipDialog = null
    }
}
