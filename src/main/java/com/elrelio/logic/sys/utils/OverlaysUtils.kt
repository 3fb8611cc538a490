/*
 * Checks for the draw-over-other-apps permission that the floating player needs, and builds the
 * intent of the system page that grants it.
 */
package com.elrelio.logic.sys.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

object OverlaysUtils {

    /** Whether this system version asks the user for the overlay permission (Android 6 and later). */
    fun isNeedPermission(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    fun canOverlays(context: Context): Boolean =
        !isNeedPermission() || Settings.canDrawOverlays(context)

    fun getOverlaySettingIntent(context: Context): Intent =
        Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${context.packageName}"))
}
