/*
 * Fragment helpers for the draw-over-other-apps permission that screen sharing's floating timer
 * needs: whether it is granted, and opening the system page that grants it.
 */
package com.elrelio.logic.module.roomkit.common

import androidx.fragment.app.Fragment
import com.elrelio.logic.sys.utils.OverlaysUtils

fun Fragment.isGrantedDrawOverlays(): Boolean = context?.let { OverlaysUtils.canOverlays(it) } ?: false

fun Fragment.requestDrawOverlays() {
    context?.let { startActivity(OverlaysUtils.getOverlaySettingIntent(it)) }
}
