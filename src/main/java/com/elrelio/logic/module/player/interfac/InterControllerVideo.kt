/*
 * Contract for the object that drives video playback on a screen: starting, pausing, resuming,
 * resetting, stopping and seeking, switching between full and normal screen, hiding the controller
 * and dispatching operation events with an optional payload.
 */
package com.elrelio.logic.module.player.interfac

import android.graphics.Rect
import com.elrelio.logic.module.player.mdoel.PlayerOperationEvent
import java.util.LinkedList

/**
 * A bare startPlay() call uses autoPlay true, isLocal false and clearProgress false.
 */
interface InterControllerVideo {
    //platform:  播放
    fun startPlay(  autoPlay: Boolean = true, isLocal: Boolean = false, clearProgress: Boolean = false)

    //platform:  暂停播放
    fun pausePlay()

    //platform:  恢复播放
    fun resumePlay()



    //platform:  重置
    fun restPlay()

    //platform:  停止播放
    fun stopPlay()

    //platform:  进度浮动播放
    fun seekPlay(progress: Float)

    //platform:  进度跳转播放
    fun seekPlay(progress: Int)

    //platform:  是否在播放
    fun isPlaying(): Boolean

    //切换播放状态
    fun togglePlay()

    //全屏
    fun onFullScreen()

    fun onNormalScreen()

    //隐藏控制器
    fun hideController()

    //处理事件
    fun handlerClickEvent(event: PlayerOperationEvent, obg: Any?)

    fun fetchUntouchableRect(): LinkedList<Rect>

    fun statusViewVisible(): Boolean

    //处理返回键点击
    fun onBackPressed(): Boolean
}
