/*
 * Acts as an XXPermissions request interceptor that lays a tip dialog over the screen while a
 * permission request runs. Launch sets a flag and starts the real request. A delayed check on the
 * main thread then shows the tip only if the request is still open. Finish clears the flag and
 * dismisses the tip.
 */
package com.elneren.common.util.permissions

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.OnPermissionDescription
import com.hjq.permissions.OnPermissionInterceptor
import com.hjq.permissions.fragment.factory.PermissionFragmentFactory
import com.hjq.permissions.permission.base.IPermission

class PermissionInterceptor
constructor(activity: Activity, title: String? = null, content: String? = null) :
    OnPermissionInterceptor {
    // True between launch and finish; the delayed show reads it to skip requests that have already
    // ended.
    private var mRequestFlag: Boolean = false
    val handler: Handler = Handler(Looper.getMainLooper())
    private var permissionDialog: PermissionsTipDialog? = null

    init {
        // Both texts must be non-blank, otherwise no tip is ever shown for this interceptor.
        if (!title.isNullOrBlank() && !content.isNullOrBlank()) {
            permissionDialog = PermissionsTipDialog(activity, title, content)
        }
    }

    override fun launchPermissionRequest(
        activity: Activity,
        requestPermissions: MutableList<IPermission>,
        fragmentFactory: PermissionFragmentFactory<*, *>,
        permissionDescription: OnPermissionDescription,
        callback: OnPermissionCallback?
    ) {
        mRequestFlag = true
        super.launchPermissionRequest(
            activity,
            requestPermissions,
            fragmentFactory,
            permissionDescription,
            callback
        )
        permissionDialog?.let {
            // Because of the 300 ms delay, a request that finishes sooner, such as one answered at
            // once, never flashes the tip.
            handler.postDelayed({
                if (!mRequestFlag) {
                    return@postDelayed
                }

                if (activity.isFinishing || activity.isDestroyed) {
                    return@postDelayed
                }

                it.show()
            }, 300)
        }
    }

    override fun finishPermissionRequest(
        activity: Activity,
        requestPermissions: MutableList<IPermission>,
        skipRequest: Boolean,
        callback: OnPermissionCallback?
    ) {
        mRequestFlag = false
        permissionDialog?.dismiss()
    }
}
