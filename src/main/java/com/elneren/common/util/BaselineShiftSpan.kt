/*
 * Moves spanned text up or down by a fixed pixel shift, applied in both measuring and drawing so
 * layout matches rendering.
 */
package com.elneren.common.util

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class BaselineShiftSpan(private val shift: Int) : MetricAffectingSpan() {
  override fun updateDrawState(tp: TextPaint) {
    tp.baselineShift += shift
  }
  override fun updateMeasureState(tp: TextPaint) {
    tp.baselineShift += shift
  }
}
