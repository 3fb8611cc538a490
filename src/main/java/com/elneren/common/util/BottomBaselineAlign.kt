/*
 * Builds a BaselineShiftSpan that lines up the bottom of the target text's drawn glyphs with those
 * of a reference text, measuring each with a Paint and getTextBounds.
 */
package com.elneren.common.util

import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface

object BottomBaselineAlign {
  /**
   * Align the bottom edge of ink between ref and target.
   */
  fun of(
    refText: CharSequence, refSizePx: Float, refTypeface: Typeface? = null,
    targetText: CharSequence, targetSizePx: Float, targetTypeface: Typeface? = null,
    extraOffsetPx: Int = 0
  ): BaselineShiftSpan {
    val refBottom = inkBottom(refText, refSizePx, refTypeface)
    val targetBottom = inkBottom(targetText, targetSizePx, targetTypeface)
    // Bounds are relative to the baseline, so bottom is the ink depth below it. Example: ref 6.5
    // and target 2.0 give a shift of 4 after truncation, plus extraOffsetPx.
    val shift = (refBottom - targetBottom).toInt() + extraOffsetPx
    return BaselineShiftSpan(shift)
  }

  private fun inkBottom(text: CharSequence, sizePx: Float, typeface: Typeface?): Float {
    // Empty text or a size of zero or less counts as ink that ends on the baseline.
    if (text.isEmpty() || sizePx <= 0f) return 0f
    val p = Paint(Paint.ANTI_ALIAS_FLAG).apply {
      textSize = sizePx; this.typeface = typeface
    }
    val r = Rect()
    p.getTextBounds(text.toString(), 0, text.length, r)
    return r.bottom.toFloat()
  }
}
