/*
 * Immutable inputs for one styled message; a textSize of 0 lets each renderer choose its own
 * default.
 */
package com.elrelio.logic.module.fastlive.view

import android.graphics.Color

data class MsgStyleModel(
    val styleType: LiveMsgStyleType,
    val content: String,
    val isEnabledMultipleLine: Boolean = false,
    val textColor: Int = Color.WHITE,
    val textStrokeColor: Int = Color.BLACK,
    val textSize: Float = 0f
)
