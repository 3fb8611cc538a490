/*
 * Wraps XXPermissions for the post-notifications permission as Context extensions: one reports
 * whether it is granted, the other opens its system permission page. Both also take the context as
 * argument.
 */
package com.elneren.common.util.permissions

import android.content.Context
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists

@JvmName("isNotificationEnable")
fun Context.isNotificationEnable(): Boolean {
    return XXPermissions.isGrantedPermission(this, PermissionLists.getPostNotificationsPermission())
}

@JvmName("openNotificationPage")
fun Context.openNotificationPage() {
    XXPermissions.startPermissionActivity(this, PermissionLists.getPostNotificationsPermission())
}

@JvmName("isNotificationEnableOf")
fun isNotificationEnable(context: Context): Boolean = context.isNotificationEnable()

@JvmName("openNotificationPageOf")
fun openNotificationPage(context: Context) = context.openNotificationPage()
