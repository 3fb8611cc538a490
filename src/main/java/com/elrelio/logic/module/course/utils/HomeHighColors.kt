/*
 * Holds mutable colour ints and a background alpha for a screen's top area; every colour defaults
 * to opaque white and the alpha to 0.
 */
package com.elrelio.logic.module.course.utils

import android.graphics.Color

data class HomeHighColors(
    var topBgAlpha: Float = 0f,

    var topExamTitle: Int = Color.WHITE,
    var topExamDay: Int = Color.WHITE,

    var topIconColor: Int = Color.WHITE,

    var tabSelectColor: Int = Color.WHITE,
    var tabNormalColor: Int = Color.WHITE,
    var tabScrollBarColor: Int = Color.WHITE,

    var fromWhite40ToTrans: Int = Color.WHITE,

    var fromWhiteToA3AABA: Int = Color.WHITE,
)
