/*
 * Base frame for room control panels. It stores the operation callback that subclasses call on
 * user actions, returns itself as the control view, and switches between VISIBLE and GONE with an
 * animation. It ignores engine-state changes, which subclasses override.
 */
package com.elrelio.logic.module.roomkit.controller

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import com.elrelio.logic.module.roomkit.common.EngineState

open class BaseICRControlView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
    FrameLayout(context, attributeSet), ICRController {

    /**
     * Must be set through setCallBack before any subclass click handler runs, or reading it
     * throws.
     */
    protected lateinit var controller: ICRViewOperationCallBack

    override fun setCallBack(operation: ICRViewOperationCallBack) {
        controller = operation
    }

    override fun getControlView(): View {
        return this
    }

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation) {
        // The animation plays only when the visibility really changes; a view that is INVISIBLE is
        // never touched.
        if (isVisible) {
            if (visibility == View.GONE) {
                visibility = View.VISIBLE
                startAnimation(anim)
            }
        } else {
            if (visibility == View.VISIBLE) {
                visibility = View.GONE
                startAnimation(anim)
            }
        }
    }

    override fun onEngineStateChanged(eventKey: String, engineState: EngineState) {

    }

}
