/*
 * Hosts the room's top and bottom control bars as overlay children and fades them in and out
 * together. On attach it builds both bars, registers itself as their callback and shows them. A
 * tap on the container toggles the bars, and once shown they hide themselves after five seconds.
 * Operations from the bars are forwarded to onOperationCallBack, while room UI events are fanned
 * out to every registered bar.
 */
package com.elrelio.logic.module.roomkit.controller

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import com.elneren.common.util.click
import com.elrelio.logic.module.player.utils.generateMatchLayoutParams
import com.elrelio.logic.module.player.utils.generateWrapLayoutParams
import com.elrelio.logic.module.roomkit.common.EngineState
import com.elrelio.logic.module.roomkit.engine.ICRRoomUIEventResponder

class ICRViewController @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), ICRViewOperationCallBack, ICRRoomUIEventResponder {

    var onOperationCallBack: ICRViewOperationCallBack? = null

    private var showing = false

    /**
     * Bars are keyed by their gravity, so the top and bottom bars each take one slot; every
     * visibility and engine-state update iterates this map.
     */
    private val controlComponents = mutableMapOf<Int, ICRController>()

    private var showAnim: Animation = AlphaAnimation(0f, 1f).apply {
        duration = 300L
    }
    private var hideAnim: Animation = AlphaAnimation(1f, 0f).apply {
        duration = 300L
    }

    // 延时自动隐藏控制栏
    private val fadeOut = Runnable { hideController() }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onAttachController()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onDetachController()
    }

    /**
     * Runs on each attach. Since showing starts false, the first toggle shows the bars and arms
     * the auto-hide.
     */
    private fun onAttachController() {
        addLayoutInController(
            ICRTopControlView(context), Gravity.TOP, generateMatchLayoutParams()
        )
        addLayoutInController(ICRBottomControlView(context), Gravity.BOTTOM)

        toggleController()
        click {
            toggleController()
        }
    }

    private fun onDetachController() {
        stopFadeOut()
        showing = false
        removeAllViews()
    }

    private fun toggleController() {
        if (showing) hideController() else showController()
    }

    private fun hideController() {
        // The guard makes repeated hides do nothing. Cancelling the pending fade-out keeps the
        // delayed runnable from firing on bars that are already hidden.
        if (!showing) return
        stopFadeOut()
        handleVisibilityChanged(false, hideAnim)
        showing = false
    }

    private fun showController() {
        if (showing) return
        startFadeOut()
        handleVisibilityChanged(true, showAnim)
        showing = true
    }

    private fun startFadeOut() {
        // Removing any pending runnable before posting keeps a single timer: showing at 0 s hides
        // the bars at 5 s, even if the timer was armed before.
        stopFadeOut()
        postDelayed(fadeOut, 5000L)
    }

    private fun stopFadeOut() {
        removeCallbacks(fadeOut)
    }

    private fun handleVisibilityChanged(isVisible: Boolean, anim: Animation) {
        controlComponents.forEach {
            it.value.onVisibilityChanged(isVisible, anim)
        }
    }

    private fun handleEngineStateChanged(key: String, engineState: EngineState) {
        controlComponents.forEach {
            it.value.onEngineStateChanged(key, engineState)
        }
    }

    private fun addLayoutInController(
        controlView: ICRController,
        gravity: Int,
        params: LayoutParams = generateWrapLayoutParams(),
    ) {
        params.gravity = gravity
        // addViewInLayout appends the bar at index childCount without requesting a new layout
        // pass.
        addViewInLayout(controlView.getControlView(), childCount, params)
        controlComponents[gravity] = controlView
        controlView.setCallBack(this)
    }

    override fun onViewOperation(event: String) {
        // Events are dropped when no outer callback has been set.
        onOperationCallBack?.onViewOperation(event)
    }

    override fun onRoomUIEvent(uiEvent: String, engineState: EngineState) {
        handleEngineStateChanged(uiEvent, engineState)
    }
}
