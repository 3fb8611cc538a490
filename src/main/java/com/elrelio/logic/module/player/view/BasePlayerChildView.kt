/*
 * Base FrameLayout for the player's children (controller, status, subtitle, IM and audio views):
 * holds the DynamicState the player hands down and makes the child visible on request.
 */
package com.elrelio.logic.module.player.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.elrelio.logic.module.player.mdoel.DefaultDynamicState
import com.elrelio.logic.module.player.mdoel.DynamicState

open class BasePlayerChildView : FrameLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Until the player sets one, the child reads a plain DefaultDynamicState.
     */
    private var state: DynamicState? = null

    val dynamicState: DynamicState
        @JvmName("currentDynamicState") get() = state ?: object : DefaultDynamicState() {}.also { state = it }

    fun getDynamicState(): DynamicState = dynamicState

    fun setDynamicState(dynamicState: DynamicState) {
        state = dynamicState
    }

    fun visibleThis() {
        visibility = VISIBLE
    }
}
