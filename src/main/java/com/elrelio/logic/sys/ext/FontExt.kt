/*
 * Two Context properties whose getters call getFontType with a bundled font file on each access.
 */
package com.elrelio.logic.sys.ext

import android.content.Context
import com.elneren.common.ext.getFontType

val Context.aliFontType
    get() = getFontType("AlimamaShuHeiTi-Bold.ttf")

val Context.numberFontType
    get() = getFontType("D-DIN-PRO-800-ExtraBold.otf")

// Function forms of the properties above, as callers use them.
@JvmName("numberFontTypeOf")
fun getNumberFontType(context: Context) = context.numberFontType

@JvmName("contextNumberFontType")
fun Context.getNumberFontType() = numberFontType

@JvmName("contextAliFontType")
fun Context.getAliFontType() = aliFontType
