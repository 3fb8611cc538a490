// Stand-in for CodeView-Android (io.github.kbiakov.codeview): shows source code in a monospace font with line
// numbers, scrolling sideways for long lines.
package io.github.kbiakov.codeview

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

/** dp in pixels, rounded. */
fun dpToPx(context: Context, dp: Int): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()

class CodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {
    private val lineNumbers = codeText(Color.GRAY)
    private val code = codeText(Color.parseColor("#24292E"))

    init {
        setBackgroundColor(Color.parseColor("#F6F8FA"))
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        val pad = dpToPx(context, 8)
        row.setPadding(pad, pad, pad, pad)
        lineNumbers.setPadding(0, 0, pad, 0)
        row.addView(lineNumbers)
        row.addView(code)
        addView(row, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    private fun codeText(color: Int) = TextView(context).apply {
        typeface = Typeface.MONOSPACE
        setTextColor(color)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        setHorizontallyScrolling(true)
    }

    // The code is shown in one colour with no syntax highlighting. The library's CodeView
    // highlights source by language.
    fun setCode(code: String) {
        val lines = code.trimEnd('\n').split('\n')
        this.code.text = lines.joinToString("\n")
        lineNumbers.text = (1..lines.size).joinToString("\n")
    }
}
