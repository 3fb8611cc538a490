/*
 * Linear layout that implements CalendarLayout's scroll-view check, reporting it is at the top
 * when the RecyclerView with id rv has zero vertical scroll offset.
 */
package com.elrelio.logic.sys.widget.calendar

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.haibin.calendarview.CalendarLayout
import com.elrelio.logic.R

class CalendarChildLinerLayout : LinearLayout, CalendarLayout.CalendarScrollView {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun isScrollToTop(): Boolean {
        // Assumes a descendant with id rv exists; findViewById otherwise returns null.
        return findViewById<RecyclerView>(R.id.rv).computeVerticalScrollOffset() == 0
    }
}
