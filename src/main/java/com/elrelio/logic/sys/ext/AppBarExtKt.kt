/*
 * Switches the first child of an AppBarLayout between fixed and scrolling by rewriting its scroll
 * flags, then reassigning the layout params so the change is applied. Both functions return early
 * when the flags already match the target state. When the bar has a CoordinatorLayout behavior,
 * they also install a drag callback that always allows dragging.
 */
package com.elrelio.logic.sys.ext

import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout

/**
 * 清除第一个子View的滚动标志,使AppBarLayout不再随内容滚动
 */
fun AppBarLayout.disableScroll() {
    // Assumes at least one child and AppBarLayout/CoordinatorLayout params; otherwise
    // getChildAt(0) or a cast throws.
    val appBarLayoutParams = getChildAt(0).layoutParams as AppBarLayout.LayoutParams
    if (appBarLayoutParams.scrollFlags == 0) {
        return
    }
    appBarLayoutParams.scrollFlags = 0
    getChildAt(0).layoutParams = appBarLayoutParams
    val coordinatorLayoutParams = this.layoutParams as CoordinatorLayout.LayoutParams
    if (coordinatorLayoutParams.behavior != null) {
        val behavior = coordinatorLayoutParams.behavior as AppBarLayout.Behavior
        behavior.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                return true
            }
        })
    }
}

fun AppBarLayout.enableScroll() {
    val appBarLayoutParams = getChildAt(0).layoutParams as AppBarLayout.LayoutParams
    if (appBarLayoutParams.scrollFlags != 0) {
        return
    }
    // Sets scroll plus exit-until-collapsed, whatever flags the child had before disableScroll
    // cleared them.
    appBarLayoutParams.scrollFlags =
      AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
              AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
    getChildAt(0).layoutParams = appBarLayoutParams
    val coordinatorLayoutParams = this.layoutParams as CoordinatorLayout.LayoutParams
    if (coordinatorLayoutParams.behavior != null) {
        val behavior = coordinatorLayoutParams.behavior as AppBarLayout.Behavior
        behavior.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                return true
            }
        })
    }
}
