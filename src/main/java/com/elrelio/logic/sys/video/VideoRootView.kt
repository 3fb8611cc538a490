/*
 * A ViewGroup whose children are created by a ViewAdapter, measured by a pluggable LayoutManager,
 * and laid out overlapping at the padded top-left corner plus each child's margins. Both setters
 * request a layout. Without a layout manager, children are never measured, so they are laid out
 * with whatever measured size they already hold, which is zero for fresh views.
 */
package com.elrelio.logic.sys.video

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

class VideoRootView : ViewGroup {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )

    fun interface LayoutManager {
        fun measureChildren(
            root: VideoRootView, widthMeasureSpec: Int, heightMeasureSpec: Int
        )
    }

    private var layoutManager: LayoutManager? = null
    fun setLayoutManager(layoutManager: LayoutManager) {
        // A manager equal to the current one skips the relayout.
        if (this.layoutManager == layoutManager) {
            return
        }
        this.layoutManager = layoutManager
        requestLayout()
    }

    private var viewAdapter: ViewAdapter? = null
    fun setViewAdapter(viewAdapter: ViewAdapter) {
        if (this.viewAdapter == viewAdapter) {
            return
        }
        // Only a swap clears the children. On the first adapter, existing children such as ones
        // from XML are kept, and the adapter's children are appended after them.
        if (this.viewAdapter != null) {
            removeAllViewsInLayout()
        }
        this.viewAdapter = viewAdapter
        // addViewInLayout skips per-child layout requests, so the single requestLayout below
        // covers the whole batch.
        viewAdapter.inflateChildren(this)
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Sets the root's own measured size from the specs; children are measured only by the
        // layout manager.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        layoutManager?.measureChildren(this, widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val count = childCount
        val parentLeft = paddingLeft
        val parentTop = paddingTop
        for (i in 0 until count) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) {
                continue
            }
            val layoutParams = child.layoutParams as LayoutParams
            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight
            // Only the left and top margins affect position: paddingLeft 16, leftMargin 8 and
            // measuredWidth 100 give left 24 and right 124.
            val childLeft = parentLeft + layoutParams.leftMargin
            val childTop = parentTop + layoutParams.topMargin
            val childRight = childLeft + childWidth
            val childBottom = childTop + childHeight
            child.layout(childLeft, childTop, childRight, childBottom)
        }
    }

    abstract class ViewAdapter {
        /**
         * Children are appended in inflater index order, so later ones draw on top. Each child
         * gets MATCH_PARENT params, replacing any the inflater set.
         */
        fun inflateChildren(root: VideoRootView) {
            val count = this.inflaterCount
            for (i in 0 until count) {
                val child = onInflateChild(root, getInflaterAt(i))
                root.addViewInLayout(child, root.childCount, root.generateDefaultLayoutParams())
            }
        }

        abstract val inflaterCount: Int

        abstract fun <V : View> getInflaterAt(index: Int): ViewInflater<V>

        /**
         * Hook for subclasses to change how one inflater's view is produced; by default it just
         * calls the inflater.
         */
        protected open fun <V : View> onInflateChild(
            videoRootView: VideoRootView, viewInflater: ViewInflater<V>
        ): V {
            return viewInflater.inflateChild(videoRootView)
        }
    }

    class LayoutParams : MarginLayoutParams {
        constructor(c: Context, attrs: AttributeSet) : super(c, attrs)
        constructor(width: Int, height: Int) : super(width, height)
        constructor(source: MarginLayoutParams) : super(source)
        constructor(source: ViewGroup.LayoutParams) : super(source)
    }

    fun interface ViewInflater<V : View> {
        fun inflateChild(root: VideoRootView): V
    }

    /**
     * Used when children come from XML, so that they carry this class's LayoutParams, which
     * measuring and layout cast to.
     */
    override fun generateLayoutParams(attrs: AttributeSet): ViewGroup.LayoutParams {
        return LayoutParams(context, attrs)
    }

    override fun generateLayoutParams(p: ViewGroup.LayoutParams): ViewGroup.LayoutParams {
        return LayoutParams(p)
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        return LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
    }
}
