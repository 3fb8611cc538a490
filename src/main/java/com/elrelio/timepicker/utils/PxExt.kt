/*
 * Scales a float by display density for dp, or by font-scaled density for sp.
 */
package com.elrelio.timepicker.utils

import android.content.Context

fun Float.dp(context: Context) = this * context.resources.displayMetrics.density
fun Float.sp(context: Context) = this * context.resources.displayMetrics.scaledDensity
