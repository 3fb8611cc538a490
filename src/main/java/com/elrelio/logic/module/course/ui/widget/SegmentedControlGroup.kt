package com.elrelio.logic.module.course.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * Segment bar of the recent-lives and mission-centre pages: each child is one option; a tap on a child selects its
 * index and reports it to the callback. setSelectedIndex(index, animate) selects from code (the pager's swipes).
 */
class SegmentedControlGroup @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var callback: ((Int) -> Unit)? = null

    var selectedIndex: Int = -1
        private set

    init {
        orientation = HORIZONTAL
    }

    fun setOnSelectedOptionChangeCallback(callback: (Int) -> Unit) {
        this.callback = callback
    }

    fun setSelectedIndex(index: Int, animate: Boolean = false) {
        if (index == selectedIndex) return
        selectedIndex = index
        for (i in 0 until childCount) getChildAt(i).isSelected = i == index
        callback?.invoke(index)
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        val index = indexOfChild(child)
        // The options share the bar's width equally.
        (child.layoutParams as? LayoutParams)?.let { it.width = 0; it.weight = 1f }
        child.setOnClickListener { setSelectedIndex(index, true) }
    }
}
