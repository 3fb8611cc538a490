/*
 * Shows a bold one-line countdown as three side-by-side text views: a fixed label, the day count
 * and a fixed day unit. The views are built lazily, but the init block forces all three into
 * existence when it adds them and applies the default colours. After that, setDayText replaces
 * only the middle number, and setExamColor or defaultColor recolour the parts.
 */
package com.elrelio.common.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import com.elneren.common.ext.color
import com.elneren.common.ext.getFitFloat

class ExamCountdownTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val distanceTextView: TextView by lazy {
        TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getFitFloat(R.dimen.sp_18))
            text = context.getString(R.string.course_exam_distance)
            typeface = Typeface.DEFAULT_BOLD
        }
    }

    private val countTextView: TextView by lazy {
        TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getFitFloat(R.dimen.sp_18))
            typeface = Typeface.DEFAULT_BOLD
        }
    }

    private val dayTextView: TextView by lazy {
        TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getFitFloat(R.dimen.sp_18))
            text = context.getString(R.string.com_day)
            typeface = Typeface.DEFAULT_BOLD
        }
    }

    /**
     * One params object is shared by all three children. It must stay declared above init:
     * property initializers and init run in source order, so otherwise it would still be null when
     * addView is called.
     */
    private val tvLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    init {
        orientation = HORIZONTAL
        addView(distanceTextView, 0, tvLayoutParams)
        addView(countTextView, 1, tvLayoutParams)
        addView(dayTextView, 2, tvLayoutParams)
        defaultColor()
    }

    /**
     * The number is written as given, so zero or a negative count is shown verbatim.
     */
    fun setDayText(day: Int) {
        countTextView.text = "$day"
    }

    /**
     * intColor goes only to the number, while intColor2 colours both the label and the unit around
     * it.
     */
    fun setExamColor(intColor: Int, intColor2: Int) {
        countTextView.setTextColor(intColor)
        distanceTextView.setTextColor(intColor2)
        dayTextView.setTextColor(intColor2)
    }

    fun defaultColor() {
        distanceTextView.setTextColor(Color.BLACK)
        countTextView.setTextColor(color(context, R.color.mba_theme_normal_color))
        dayTextView.setTextColor(Color.BLACK)
    }
}
