package com.elneren.common.ext

import android.widget.ImageView
import androidx.annotation.ColorRes

/**
 * 设置颜色ColorRes
 *
 */
fun ImageView?.setColorFilterRes(@ColorRes colorRes: Int) = this?.setColorFilter(color(context, colorRes))
