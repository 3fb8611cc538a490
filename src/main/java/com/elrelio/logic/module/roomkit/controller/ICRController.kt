/*
 * Contract for a room control panel: hosts supply the operation callback, push engine-state events
 * and animated visibility changes, and read back the view.
 */
package com.elrelio.logic.module.roomkit.controller

import android.view.View
import android.view.animation.Animation
import com.elrelio.logic.module.roomkit.common.EngineState

interface ICRController {

    fun getControlView(): View
    fun onVisibilityChanged(isVisible: Boolean, anim: Animation)
    fun onEngineStateChanged(eventKey: String, engineState: EngineState)
    fun setCallBack(operation: ICRViewOperationCallBack)
}
