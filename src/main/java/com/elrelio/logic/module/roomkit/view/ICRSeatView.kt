/*
 * Builds one seat tile that shows a user name, a video view and a microphone indicator. The tile
 * spans the full width, with its height taken from ICR.fetchSeatItemHeight(). A caller sets the
 * user info, toggles the video and microphone widgets, drives the microphone animation through
 * progress values and takes the video view to render a stream into.
 */
package com.elrelio.logic.module.roomkit.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.elneren.common.ext.visible
import com.elrelio.logic.R
import com.elrelio.logic.module.roomkit.common.ICR
import com.elrelio.logic.module.roomkit.common.ICRUserInfo
import com.elrelio.logic.module.roomkit.common.fetchSeatItemHeight
import com.tencent.cloud.tuikit.engine.common.TUIVideoView

/**
 * 麦位容器类
 */
class ICRSeatView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    /**
     * Holds the last value passed to setUserInfo. It is null until then, so isSelf reads false.
     */
    private var info: ICRUserInfo? = null

    val isSelf: Boolean
        get() = info?.oneself ?: false

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_icr_seat_student, this, true)
        // Replaces any layout params that came with construction; a parent can still replace them
        // when adding the tile.
        layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ICR.fetchSeatItemHeight()
        )
        // Fixes the playback range to the whole animation, so each progress value maps onto the
        // full clip.
        findViewById<LottieAnimationView>(R.id.lottie_microphone_connect)
            .setMinAndMaxProgress(0f, 1f)
    }

    fun setUserInfo(info: ICRUserInfo) {
        this.info = info
        findViewById<TextView>(R.id.tv_user_name).text = info.userName
    }

    fun updateSeatVideoStateUI(hasVideo: Boolean) {
        findViewById<TUIVideoView>(R.id.cloud_video_view).visible(hasVideo)
    }

    /**
     * A true flag shows the animated indicator and hides the disconnected icon, and false does the
     * reverse, so exactly one of the two is visible.
     */
    fun updateSeatMicrophoneStateUI(hasAudio: Boolean) {
        findViewById<LottieAnimationView>(R.id.lottie_microphone_connect).visible(hasAudio)
        findViewById<ImageView>(R.id.iv_microphone_disconnect).visible(!hasAudio)
    }

    /**
     * The value is a position within the 0 to 1 range set in init, so 0.5 shows the animation's
     * midpoint.
     */
    fun updateMicrophoneProgress(progress: Float) {
        findViewById<LottieAnimationView>(R.id.lottie_microphone_connect).progress = progress
    }

    /**
     * Returns the same TUIVideoView whose visibility updateSeatVideoStateUI toggles, so rendered
     * video appears only while that flag is true.
     */
    fun fetchVideoView(): TUIVideoView {
        return findViewById<TUIVideoView>(R.id.cloud_video_view)
    }
}
