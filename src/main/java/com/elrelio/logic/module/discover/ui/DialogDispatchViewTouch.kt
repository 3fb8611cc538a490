/*
 * Routes tap and fling gestures to callbacks registered per view, matching a gesture when the
 * event's raw screen point lies inside a view's on-screen bounds. Each registration method returns
 * the same instance so calls can be chained. As a lifecycle observer it clears every registration
 * on destroy, releasing the views and lambdas. Taps check single views first and then the children
 * of registered groups, and stop at the first hit; flings notify every scroll view that matches.
 */
package com.elrelio.logic.module.discover.ui

import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.elneren.common.ext.getLocalOnScreen

class DialogDispatchViewTouch : DefaultLifecycleObserver, OnDispatchTouchView {


    /**
     * Keyed by view, so registering the same view again replaces its earlier callback.
     */
    private val scrollViews: MutableMap<View, ((Int) -> Unit)> = mutableMapOf()
    private val clickViews: MutableMap<View, ((MotionEvent) -> Unit)> = mutableMapOf()
    private val groupView: MutableMap<ViewGroup, ((View) -> Unit)> = mutableMapOf()

    override fun onDestroy(owner: LifecycleOwner) {
        scrollViews.clear()
        clickViews.clear()
        groupView.clear()
        super.onDestroy(owner)
    }

    override fun addViewClick(view: View, block: (MotionEvent) -> Unit): OnDispatchTouchView {
        clickViews[view] = block
        return this
    }

    /**
     * A null group is ignored without error.
     */
    override fun addViewGroupClick(view: ViewGroup?, block: (View) -> Unit): OnDispatchTouchView {
        view?.let {
            groupView[it] = block
        }
        return this
    }

    override fun addViewScroll(view: View, block: (Int) -> Unit): OnDispatchTouchView {
        scrollViews[view] = block
        return this
    }

    override fun addLifecycle(lifecycle: Lifecycle) {
        lifecycle.addObserver(this)
    }

    /**
     * return inside the inline forEach leaves onSingleTapUp entirely. Only the first hit, in
     * insertion order, is invoked, and group children are searched only when no click view
     * matched.
     */
    override fun onSingleTapUp(event: MotionEvent) {
        clickViews.forEach {
            if (event.containsView(it.key)) {
                it.value.invoke(event)
                return
            }
        }
        groupView.forEach { (key, value) ->
            for (index in 0 until key.childCount) {
                val view = key.getChildAt(index)
                if (event.containsView(view)) {
                    value.invoke(view)
                    return
                }
            }
        }
    }

    /**
     * Unlike taps, every scroll view containing the point receives x, so overlapping views all
     * fire.
     */
    override fun onFling(event: MotionEvent, x: Int) {
        scrollViews.forEach {
            if (event.containsView(it.key)) {
                it.value.invoke(x)
            }
        }
    }

    /**
     * Builds the view's screen rectangle from the first two values of getLocalOnScreen as left and
     * top, plus width and height, and tests rawX and rawY against it. For example, a 50x40 view at
     * (100,200) accepts (120,230) but not (150,230), because RectF excludes its right edge.
     */
    private fun MotionEvent.containsView(view: View): Boolean {
        val location = getLocalOnScreen(view);
        return RectF(
            location[0].toFloat(),
            location[1].toFloat(),
            location[0].toFloat() + view.width,
            location[1].toFloat() + view.height
        ).contains(this.getRawX(), this.getRawY());
    }

}
