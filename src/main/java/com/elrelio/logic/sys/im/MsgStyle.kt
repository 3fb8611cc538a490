/*
 * Sets link presentation for IM text: an underline flag and a link color, resolved from app
 * resources once when the enum initialises.
 */
package com.elrelio.logic.sys.im

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import com.elneren.common.Utils
import com.elrelio.logic.R

enum class MsgStyle(val linkUnderLine: Boolean, @ColorInt val linkColor: Int) {
    LIVE(true, ContextCompat.getColor(Utils.getApp(), R.color.colorImLink)),
    NEWS(false, ContextCompat.getColor(Utils.getApp(), R.color.colorTheme)),
    TRTC(true, ContextCompat.getColor(Utils.getApp(), R.color.liveImLink));
}
