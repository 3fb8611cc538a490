/*
 * Shows the permission tip dialog (title and content) at the top of the screen while the picture
 * selector asks for a permission, and closes it when the request ends. Nothing shows when the
 * content is empty.
 */
package com.elrelio.logic.sys.utils

import android.content.Context
import androidx.fragment.app.Fragment
import com.elneren.common.util.permissions.PermissionsTipDialog
import com.luck.picture.lib.interfaces.OnPermissionDescriptionListener

class PictureSelectorPermissionDescriptionListener(
    private val permissionTitle: String,
    private val context: Context,
    private val permissionContent: String
) : OnPermissionDescriptionListener {

    private var tipDialog: PermissionsTipDialog? = null

    override fun onPermissionDescription(fragment: Fragment?, permissionArray: Array<out String>?) {
        if (permissionContent.isEmpty()) return
        tipDialog = PermissionsTipDialog(fragment?.activity ?: context, permissionTitle, permissionContent)
        tipDialog?.show()
    }

    override fun onDismiss(fragment: Fragment?) {
        tipDialog?.dismiss()
        tipDialog = null
    }
}
