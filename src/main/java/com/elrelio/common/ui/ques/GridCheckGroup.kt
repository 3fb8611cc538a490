/*
 * A GridLayout whose CheckBox children act like a radio group: checking one box unchecks all the
 * others. One listener receives every change along with the box's text. Listeners are attached in
 * addView(View) and detached in removeAllViews.
 */
package com.elrelio.common.ui.ques

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.GridLayout

class GridCheckGroup : GridLayout {

    private var onCheckListener: ((CompoundButton, Boolean, String) -> Unit)? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    /**
     * Only this single-argument overload attaches the listener; children added through other
     * addView overloads get none.
     */
    override fun addView(child: View) {
        super.addView(child)
        if (child is CheckBox) {
            child.setOnCheckedChangeListener { buttonView, isChecked ->

                if (isChecked) resetOthers(buttonView.id)

                onCheckListener?.invoke(buttonView, isChecked, buttonView.text.toString())
            }
        }
    }

    override fun removeAllViews() {
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child is CheckBox) {
                child.setOnCheckedChangeListener(null)
            }
        }

        super.removeAllViews()
    }

    /**
     * Boxes are matched by id, so any box sharing the given id is left unchanged.
     */
    private fun resetOthers(id: Int) {
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child is CheckBox && child.id != id) {
                child.isChecked = false
            }
        }
    }

    /**
     * Sets every box: only the one whose id matches gets check, and all others become unchecked.
     * If id does not resolve to a CheckBox, nothing changes.
     */
    fun check(id: Int, check: Boolean) {
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            val findCheckbox=findViewById<View>(id)
            if (findCheckbox is CheckBox && child is CheckBox) {
                child.isChecked = child.id == findCheckbox.id && check
            }
        }
    }

    /**
     * Returns the first checked box in child order, or null.
     */
    fun getCheck(): CheckBox? {
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child is CheckBox && child.isChecked) {
                return child
            }
        }
        return null
    }

    fun doOnCheckListener(onCheckListener: (CompoundButton, Boolean, String) -> Unit) {
        this.onCheckListener = onCheckListener
    }

}
