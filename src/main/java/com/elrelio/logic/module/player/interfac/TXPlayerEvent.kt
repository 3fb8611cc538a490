/*
 * Callbacks for playback lifecycle events: prepared, begin, pause, end, progress, loading start
 * and end, load info, and errors carried as PlayerError.
 */
package com.elrelio.logic.module.player.interfac

import com.elrelio.logic.module.player.mdoel.PlayerError

interface TXPlayerEvent {

    //准备
    fun prepared()

    //开始播放
    fun playBegin()

    //播放暂停
    fun playPause()

    //播放结束
    fun playEnd()

    //进度
    fun progress(progress: Int, playableProgress: Int, duration: Int)

    //loading
    fun loading()

    //cancel loading
    fun loadingEnd()

    fun loadInfo()

    // 播放出错
    fun error(error: PlayerError)

}
