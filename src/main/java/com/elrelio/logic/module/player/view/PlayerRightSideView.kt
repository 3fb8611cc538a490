/*
 * Base for panels on the player's right side, tracking whether a panel is currently shown.
 */
package com.elrelio.logic.module.player.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * @des 右侧view
 */
abstract class PlayerRightSideView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var isShowing: Boolean = false
        private set

    var onClose: ((view: View) -> Unit)? = null

    /**
     * Subclasses that override onShow or onHide must call super, or isShowing stops matching.
     */
    open fun onShow(){
        isShowing = true
    }

    open fun onHide(){
        isShowing = false
    }
}
