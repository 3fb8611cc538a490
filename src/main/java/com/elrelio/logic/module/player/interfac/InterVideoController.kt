/*
 * Exposes a controller's dynamic state, its showing and lock flags, touch-area tests on
 * MotionEvents and a single operation entry point.
 */
package com.elrelio.logic.module.player.interfac

import android.view.MotionEvent
import com.elrelio.logic.module.player.mdoel.DynamicState
import com.elrelio.logic.module.player.mdoel.PlayerOperationEvent

interface InterVideoController {
    fun dynamicState(): DynamicState
    fun isShowing(): Boolean
    fun isLocked(): Boolean
    fun inTouchableRect(e: MotionEvent): Boolean
    fun touchIntercept(e: MotionEvent): Boolean
    /**
     * obj may be omitted, in which case it is null.
     */
    fun operation(event: PlayerOperationEvent, obj: Any? = null)
}
