/*
 * Requests the camera permission before ARouter may open the "/mba/ques_pic_search" page, and lets
 * every other path continue unchanged. The request is made from the current top activity with
 * XXPermissions. PermissionInterceptor receives the camera title and content strings taken from
 * resources. Navigation continues only when all requested permissions are granted, while a denial
 * interrupts it and shows a toast. The callback is therefore resolved from the permission result,
 * not inside process, unless no activity is on top, which interrupts it at once.
 */
package com.elrelio.logic.sys.router

import android.content.Context
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.hjq.permissions.permission.base.IPermission
import com.elneren.common.util.ActivityUtils
import com.elneren.common.util.getString
import com.elneren.common.util.logD
import com.elneren.common.util.permissions.PermissionInterceptor
import com.elneren.common.util.toastShort
import com.elrelio.logic.R

class CheckPermissionInterceptor : IInterceptor {
    /**
     * Stored from init; process does not read it and uses the top activity instead.
     */
    private var context: Context? = null
    override fun init(context: Context) {
        this.context = context
    }

    override fun process(
        postcard: Postcard?,
        callback: InterceptorCallback?
    ) {
        when (postcard?.path) {
            "/mba/ques_pic_search" -> {
                ActivityUtils.getTopActivity()?.let { topActivity ->
                    val title = getString(R.string.permissions_camera_title)
                    val content = getString(R.string.permissions_camera_content)
                    // Shared denial handling: interrupts navigation with a null exception and
                    // shows the com_permission_alert message.
                    val onErr = {
                        callback?.onInterrupt(null)
                        toastShort(R.string.com_permission_alert)
                    }
                    XXPermissions.with(topActivity)
                        .permission(PermissionLists.getCameraPermission())
                        .interceptor(PermissionInterceptor(topActivity, title, content))
                        .request(object : OnPermissionCallback {
                            override fun onGranted(permissions: List<IPermission>, allGranted: Boolean) {
                                // A partial grant only logs the permission list; neither
                                // onContinue nor onInterrupt is called on this path.
                                if (allGranted) {
                                    callback?.onContinue(postcard)
                                } else {
                                    logD("================部分权限被拒绝, $permissions")
                                }
                            }

                            override fun onDenied(permissions: List<IPermission>, doNotAskAgain: Boolean) {
                                // A permanent denial is logged separately but then ends the same
                                // way as an ordinary denial.
                                if (doNotAskAgain) {
                                    logD("================权限被永久拒绝, $permissions")
                                }
                                onErr()
                            }
                        })
                } ?: callback?.onInterrupt(null)
            }

            else -> {
                callback?.onContinue(postcard)
            }
        }
    }
}
