/*
 * Contract for a player's control layer: it supplies its own view and receives progress, play
 * state, bitrate, speed, download, subtitle, interaction, lock, orientation and visibility
 * updates.
 */
package com.elrelio.logic.module.player.interfac

import android.view.View
import android.view.animation.Animation

/**
 * 播放器控制层基类
 */
interface InterControlView {
    //获取控制器控件布局
    fun getControlView(): View

    //控制层创建后的回调
    fun onControlViewCreated(style: Int, type: Int)

    //播放进度变化
    fun onPlayProgress(progress: Int, playableProgress: Int, duration: Int)

    //播放状态变化
    fun onPlayStateChanged(playing: Boolean)

    //播放器码率变化
    fun onPlayBitrateChanged(index: Int)

    //播放器倍速变化
    fun onPlaySpeedChanged(speed: Float)

    //下载状态变化
    fun onDownloadStateChanged(state: Int)

    //字幕变化状态
    fun onSubtitleSwitchChanged( flag: Boolean)

    //互动开关状态变化
    fun onInteractionSwitchChanged( flag: Boolean)

    //锁屏状态变化
    fun onLockStateChanged( isLocked: Boolean)

    //竖屏状态
    fun onPortrait()

    //横屏状态
    fun onLandscape()

    //某部分区域控制显示
    fun onVisibilityChanged(isVisible: Boolean, anim: Animation)

    /**
     * Receives the InterVideoController that this control view is bound to.
     */
    fun attach(controller: InterVideoController)

}
