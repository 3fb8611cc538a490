/*
 * A text view that, when inflated, chooses a bundled font file from the first integer attribute of
 * its styleable and applies it through changeFont.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.elrelio.logic.R
import com.elrelio.logic.sys.ext.changeFont

@Suppress("unused")
class CustomTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        val set = R.styleable.CustomTextView
        val ta = context.obtainStyledAttributes(attrs, set, 0, 0)
        // -1 marks the attribute as absent; only 0 and 1 pick a font file, and any other value
        // leaves the typeface untouched.
        val fontType = ta.getInt(0, -1)
        when (fontType) {
            0 -> {
                this.changeFont("D-DIN-PRO-800-ExtraBold.otf")
            }
            1 -> this.changeFont("AlimamaShuHeiTi-Bold.ttf")
        }
        ta.recycle()
    }
}
