/*
 * Maps each AppBarLayout scroll offset to an expanded, collapsed or in-between state and passes it
 * to the subclass's onStateChanged.
 */
package com.elrelio.common.ui

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/**
 *@description 用于监听折叠布局跟随Toolbar滚动，包含了折叠的状态
 */
abstract class AppBarStateChangeListener : AppBarLayout.OnOffsetChangedListener {
    enum class State {
        EXPANDED,     // 展开
        COLLAPSED,   // 折叠
        IDLE           // 中间态
    }

    private var currentState = State.IDLE
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // The offset is 0 when fully expanded and grows negative while scrolling; with
        // totalScrollRange 300, -300 gives COLLAPSED and -150 gives IDLE.
        val state =  if (verticalOffset == 0) {
            // 完全展开
            State.EXPANDED
        } else if (abs(verticalOffset) >= appBarLayout.totalScrollRange) {
            // 完全折叠
            State.COLLAPSED
        } else {
            // 中间过渡
            State.IDLE
        }
        currentState = state
        // Called on every offset change, even when the state is the same as before.
        onStateChanged(appBarLayout, state)
    }

    abstract fun onStateChanged(appBarLayout: AppBarLayout, state: State)

}
