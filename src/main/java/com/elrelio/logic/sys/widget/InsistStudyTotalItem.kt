/*
 * Shows a study report card with a title, a total line and a column of statistics rows. restView
 * hides every row. After that, each addProgress call reveals one hidden row and passes its index
 * text, bar view and time text to the caller's block, so rows are filled one per call.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.forEach
import androidx.core.view.forEachIndexed
import com.elneren.common.ext.humanToIndex
import com.elrelio.logic.R

class InsistStudyTotalItem(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {
    constructor(context: Context): this(context, null)
    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): this(context, attrs,defStyleAttr, 0)
    init {
        View.inflate(context, R.layout.layout_insist_study_report_item, this)
    }

    fun setTitle(title: String): InsistStudyTotalItem{
        findViewById<TextView>(R.id.tv_title).text = title
        return this
    }

    fun setTotal(total: SpannableStringBuilder): InsistStudyTotalItem{
        findViewById<TextView>(R.id.tv_data).text = total
        return this
    }

    fun restView(): InsistStudyTotalItem {
        findViewById<LinearLayout>(R.id.layout_statistics).forEach {
            if (it is LinearLayout) {
                // INVISIBLE keeps each row's space, so the card height stays the same as rows are
                // revealed.
                it.visibility = View.INVISIBLE
            }
        }
        return this
    }

    fun addProgress(block: (tvIndex: TextView, autoWidthView: AutoWidthView, tvTime: TextView) -> Unit): InsistStudyTotalItem {
        val count = findViewById<LinearLayout>(R.id.layout_statistics).childCount
        var isAdd = true
        // Positions go down by one from count.humanToIndex() per child. The first hidden
        // LinearLayout found is filled, and isAdd blocks further matches, so a call with no hidden
        // row does nothing.
        findViewById<LinearLayout>(R.id.layout_statistics).forEachIndexed { index, _ ->
            val view = findViewById<LinearLayout>(R.id.layout_statistics).getChildAt(count.humanToIndex()-index)
            // getChildAt returns null for positions outside the child range.
            if (view != null) {
                if (view is LinearLayout && view.visibility == View.INVISIBLE&&isAdd) {
                    view.visibility = View.VISIBLE
                    // A row must hold a TextView, an AutoWidthView and a TextView in that order,
                    // or these casts throw.
                    val tvIndex = view.getChildAt(0) as TextView
                    val autoWidthView = view.getChildAt(1) as AutoWidthView
                    val tvTime = view.getChildAt(2) as TextView
                    block(tvIndex, autoWidthView, tvTime)
                    isAdd = false
                }
            }
        }
        return this
    }
}
