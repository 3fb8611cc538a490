/*
 * A clickable text span that draws its text in one of two colors with no underline. setPressed
 * picks which color is used the next time the span is drawn.
 */
package com.elrelio.common.ui.ques

import android.text.TextPaint
import android.text.style.ClickableSpan

abstract class SelectableSpan(private val mNormalTextColor: Int, private val mPressedTextColor: Int) : ClickableSpan() {

    /**刷新text view 的时候刷新文本颜色*/
    private var isSelected: Boolean = false

    /**
     * @param isSelected 是否选中
     */
    fun setPressed(isSelected: Boolean) {
        this.isSelected = isSelected
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = if (isSelected) mPressedTextColor else mNormalTextColor
        ds.isUnderlineText = false
    }


}
