/*
 * Turns the app bar's scroll offsets into three coarse states: EXPANDED, COLLAPSED and IDLE. A
 * state is reported only when it differs from the previous one, while the optional offset callback
 * receives every offset unfiltered.
 */
package com.elrelio.logic.sys

import com.google.android.material.appbar.AppBarLayout

class AppBarLayoutStateChangeListener(
    val onStateChange: (appBarLayout: AppBarLayout?, AppBarLayoutState) -> Unit,
    val onOffsetChange: ((appBarLayout: AppBarLayout?, verticalOffset: Int) -> Unit)? = null
) : AppBarLayout.OnOffsetChangedListener {

    enum class AppBarLayoutState {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Starts as IDLE, so a first offset that lands between the two ends fires no state callback.
     */
    private var currentState = AppBarLayoutState.IDLE

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        onOffsetChange?.invoke(appBarLayout, verticalOffset)
        if (verticalOffset == 0) {
            if (currentState != AppBarLayoutState.EXPANDED) {
                onStateChange.invoke(appBarLayout,AppBarLayoutState.EXPANDED)
            }
            currentState = AppBarLayoutState.EXPANDED
        } else if (Math.abs(verticalOffset) >= (appBarLayout?.totalScrollRange ?: 0)) {
            if (currentState != AppBarLayoutState.COLLAPSED) {
                onStateChange.invoke(appBarLayout,AppBarLayoutState.COLLAPSED)
            }
            currentState = AppBarLayoutState.COLLAPSED
        } else {
            if (currentState != AppBarLayoutState.IDLE) {
                onStateChange.invoke(appBarLayout,AppBarLayoutState.IDLE)
            }
            currentState = AppBarLayoutState.IDLE
        }
    }
}
