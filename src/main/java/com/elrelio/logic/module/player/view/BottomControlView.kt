/*
 * The player's bottom bar: it inflates the layout of a PortBottomControl or LandBottomControl,
 * chosen by the orientation each time the controller is created or the screen turns, and hands the
 * landscape bar the speed, bitrate and progress updates it shows.
 */
package com.elrelio.logic.module.player.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent

class BottomControlView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : BasisComponentView(context, attrs) {

    private var style = 0
    private var type = 0
    private var curProgress = 0
    private var control: Control? = null

    override fun onControlViewCreated(style: Int, type: Int) {
        this.style = style
        this.type = type
        super.onControlViewCreated(style, type)
    }

    override fun onLandscape() {
        loadControl(LandBottomControl(getController(), state()))
    }

    override fun onPortrait() {
        loadControl(PortBottomControl(getController(), state()))
    }

    private fun loadControl(newControl: Control) {
        removeAllViews()
        control = newControl
        val view = LayoutInflater.from(context).inflate(newControl.getLayoutId(), this, false)
        addView(view)
        newControl.onViewCreated(view, style, type, curProgress)
    }

    override fun onPlaySpeedChanged(speed: Float) {
        (control as? LandBottomControl)?.onChangeSpeed(speed)
    }

    override fun onPlayBitrateChanged(index: Int) {
        (control as? LandBottomControl)?.onChangeBitrate(index)
    }

    override fun onPlayProgress(progress: Int, playableProgress: Int, duration: Int) {
        curProgress = progress
        (control as? LandBottomControl)?.onProgressChange(progress, playableProgress, duration)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // 底部栏自己消费事件，不传给手势层
        return true
    }
}
