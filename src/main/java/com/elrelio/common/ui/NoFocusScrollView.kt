/*
 * A ScrollView that passes each new scroll position to an optional listener. It also declines to
 * hand initial focus to its children, so no descendant takes focus when focus is requested for the
 * scroll view itself.
 */
package com.elrelio.common.ui

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.ScrollView

class NoFocusScrollView : ScrollView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Receives the new horizontal and vertical scroll offsets after each change.
     */
    @set:JvmName("onScrollChangedListener")
    var onScrollChangedListener: ((lx: Int, ty: Int) -> Unit)? = null

    fun setOnScrollChangedListener(listener: ((lx: Int, ty: Int) -> Unit)?) {
        onScrollChangedListener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        onScrollChangedListener?.invoke(l, t)
    }

    /**
     * Returning true reports the request as handled without asking any child, so no descendant
     * gains focus this way.
     */
    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        /**
         * 去除 scrollview 焦点
         */
        return true
    }
}
