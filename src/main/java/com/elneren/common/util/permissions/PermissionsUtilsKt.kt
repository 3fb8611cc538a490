/*
 * Requests Android runtime permissions for an Activity through XXPermissions, in a callback form
 * and a suspending form, with a settings-dialog fallback and a notification shortcut. Both request
 * forms add every given permission to one builder, attach a PermissionInterceptor carrying the
 * title and content, and then turn the library's granted or denied callback into an outcome. The
 * suspending form reports that outcome as true or false instead of calling lambdas.
 */
package com.elneren.common.util.permissions

import android.app.Activity
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.hjq.permissions.permission.base.IPermission
import com.elneren.common.util.R
import com.elneren.common.util.logD
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

fun Activity?.showDefaultPermissionSettingDialog(
        title: String?,
        content: String?,
        vararg permissions: IPermission,
) {
    // A null Activity or an empty permission list shows nothing.
    if (this == null || permissions.isEmpty()) return
    // The dialog receives only the first permission, even when several are passed.
    PermissionSettingDialog(this, permissions.first(), title, content).show()
}

@JvmName("showDefaultPermissionSettingDialogFor")
fun showDefaultPermissionSettingDialog(activity: Activity?, title: String?, content: String?, vararg permissions: IPermission) =
    activity.showDefaultPermissionSettingDialog(title, content, *permissions)

/**
 * The lambdas are crossinline because they run inside the anonymous callback object, where a
 * non-local return is not allowed.
 */
inline fun Activity?.requestPermission(
        permissions: Array<IPermission>,
        title: String? = null,
        content: String? = null,
        crossinline success: () -> Unit = {},
        crossinline err: () -> Unit = { showDefaultPermissionSettingDialog(title, content, permissions = permissions) },
) {
    if (this == null) return
    XXPermissions
            .with(this)
            .also {
                permissions.forEach { permission ->
                    it.permission(permission)
                }
            }
            .interceptor(PermissionInterceptor(this, title, content))
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<IPermission>, all: Boolean) {
                    // success runs only when every requested permission is granted. A partial
                    // grant is only logged here.
                    if (all) {
                        success()
                    } else {
                        logD("================部分权限被拒绝, $permissions")
                    }
                }

                override fun onDenied(permissions: MutableList<IPermission>, never: Boolean) {
                    // The never flag only adds a log line, and err runs on every denial.
                    if (never) {
                        logD("================权限被永久拒绝, $permissions")
                    }
                    err()
                }
            })
}

/**
 * Resumes with true once all permissions are granted and with false when any is denied.
 */
suspend inline fun Activity?.requestPermission(
        permissions: Array<IPermission>,
        title: String? = null,
        content: String? = null,
): Boolean {
    // The continuation is captured by the callback object, which resumes it once the library
    // reports a result.
    return suspendCancellableCoroutine {
        if (this == null) {
            it.resume(false)
            return@suspendCancellableCoroutine
        }
        XXPermissions
                .with(this)
                .also {
                    permissions.forEach { permission ->
                        it.permission(permission)
                    }
                }
                .interceptor(PermissionInterceptor(this, title, content))
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<IPermission>, all: Boolean) {
                        if (all) {
                            it.resume(true)
                        } else {
                            logD("================部分权限被拒绝, $permissions")
                        }
                    }

                    override fun onDenied(permissions: MutableList<IPermission>, never: Boolean) {
                        if (never) {
                            logD("================权限被永久拒绝, $permissions")
                        }
                        it.resume(false)
                    }
                })
    }
}

/**
 * The Boolean result is discarded, so this only waits for the request to finish.
 */
suspend inline fun Activity.requestNotification() {
    requestPermission(
            arrayOf(PermissionLists.getPostNotificationsPermission()),
            title = getString(R.string.permissions_notification_title),
            content = getString(R.string.permissions_notification_content),
    )
}
