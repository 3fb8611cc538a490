/*
 * Hands LinearLayout a width measure spec equal to the given spec plus the screen width, so
 * children are measured against a larger width value.
 */
package com.elrelio.common.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.elneren.common.ext.getScreenWidth

class OffScreenLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0 ): LinearLayout(context, attrs, defStyleAttr, defStyleRes){

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec + context.getScreenWidth(), heightMeasureSpec)
    }
}
