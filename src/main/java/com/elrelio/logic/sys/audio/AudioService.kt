/*
 * Runs audio playback as a foreground service that owns one AudioPlayer together with the volume,
 * channel, network, media-button and notification-action receivers. Commands arrive as AudioAction
 * objects in Message.obj and are handled on actionHandler. Player callbacks come back through
 * ComponentListener, and focus changes come through OnAudioFocusChangedListener. Both paths read
 * the current track from the shared AudioPlayback singleton's playlist, keep the notification in
 * the foreground through startForeground, and broadcast each change through AudioEventDispatcher.
 * onCreate must build every helper before any message or callback can arrive, and onDestroy tears
 * them down again.
 */
package com.elrelio.logic.sys.audio

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message

import androidx.core.content.ContextCompat

import com.elneren.common.util.logD
import com.elrelio.logic.sys.audio.action.AudioAction
import com.elrelio.logic.sys.audio.action.AudioActionReceiver
import com.elrelio.logic.sys.audio.action.AudioButton
import com.elrelio.logic.sys.audio.action.AudioNotificationActionReceiver
import com.elrelio.logic.sys.audio.event.AudioEventDispatcher
import com.elrelio.logic.sys.audio.player.AudioPlayer

class AudioService : Service(), Handler.Callback, AudioPlayer.ComponentListener, AudioFocus.OnAudioFocusChangedListener {

    // 音频控制
    private lateinit var audioActionReceiver: AudioActionReceiver
    /**
     * Receives the AudioAction messages posted by audioActionReceiver; handleMessage is its
     * callback, so every command runs on the looper chosen in onCreate.
     */
    private lateinit var actionHandler: Handler
    // 音量控制
    private lateinit var audioVolume: AudioVolume
    // 音频通道控制
    private lateinit var audioChannel: AudioChannel
    // 网络
    private lateinit var audioNetwork: AudioNetwork
    // 焦点控制
    private lateinit var audioFocus: AudioFocus
    // 媒体按钮控制
    private lateinit var audioButton: AudioButton
    // 音频播放回放数据
    private lateinit var audioPlayback: AudioPlayback
    // 音频播放器
    private lateinit var audioPlayer: AudioPlayer
    // 通知窗口
    private lateinit var audioNotification: AudioNotification
    // 通知窗口按钮控制
    private lateinit var audioNotificationActionReceiver: AudioNotificationActionReceiver
    // 是否是正在播放
    private var isPlayingOnDestroy = false
    // 当前播放请求序号
    private var playToken = 0

    companion object {

        fun start(context: Context) {
            // startForegroundService obliges the service to call startForeground soon after
            // starting; the startForeground calls in updateSessionInfo and updateNotificationState
            // are where that happens.
            ContextCompat.startForegroundService(context, Intent(context, AudioService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, AudioService::class.java))
        }
    }

    override fun onCreate() {
        super.onCreate()
        audioPlayback = AudioPlayback.get()
        audioNotification = AudioNotification(this)
        audioNotificationActionReceiver = AudioNotificationActionReceiver(this)
        audioNotificationActionReceiver.register()
        // Falls back to the main looper when the creating thread has no looper of its own.
        actionHandler = Handler(Looper.myLooper() ?: Looper.getMainLooper(), this)
        audioActionReceiver = AudioActionReceiver(this, actionHandler)
        audioActionReceiver.register()
        audioFocus = AudioFocus(this, this)
        audioButton = AudioButton(this)
        audioButton.register()
        audioVolume = AudioVolume(this)
        audioVolume.register()
        audioChannel = AudioChannel(this)
        audioChannel.register()
        audioNetwork = AudioNetwork(this)
        audioNetwork.register()
        audioPlayer = AudioPlayer()
        audioPlayer.componentListener = this
        // Pushes the initial state so that the notification is shown and the service enters the
        // foreground right after creation.
        updateSessionState()
        updateNotificationState()
    }

    override fun onDestroy() {
        // 记录销毁时是否正在播放
        isPlayingOnDestroy = audioPlayer.isPlaying()
        // 移除通知
        stopForeground(true)
        // The player is released before its listener is cleared, so callbacks sent during release
        // still reach this service. No callback arrives after the helpers below are unregistered.
        audioPlayer.release()
        audioPlayer.componentListener = null
        audioNetwork.unregister()
        audioChannel.unregister()
        audioVolume.unregister()
        audioButton.unregister()
        audioFocus.abandon()
        // Drops queued actions so that no AudioAction is handled once the player and receivers are
        // gone.
        actionHandler.removeCallbacksAndMessages(null)
        audioActionReceiver.unregister()
        audioNotificationActionReceiver.unregister()
        audioNotification.recycle()
        super.onDestroy()
    }

    /**
     * Not bindable; clients control the service only through start intents and AudioAction
     * messages.
     */
    override fun onBind(intent: Intent): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Every start command, including the first one from start(), reloads the current playable
        // from scratch. START_STICKY lets the system recreate the service after it has been
        // killed.
        processPlay()
        return START_STICKY
    }

    /**
     * 准备播放
     */
    private fun processPlay() {
        // Clears the previous source first. onPlayable then refreshes the notification and
        // listeners before the URL has resolved.
        audioPlayer.reset()
        val token = ++playToken
        val playable = AudioPlayback.get().playlist?.currPlayable()
        if (playable != null) {
            onPlayable()
            // The URL arrives through a callback. A null or empty result is reported through
            // onError; otherwise playback begins at the playable's seekPercent.
            playable.getPlayUrl { url ->
                if (token != playToken) return@getPlayUrl
                if (url.isNullOrEmpty()) {
                    // 地址非法
                    this@AudioService.onError()
                } else {
                    // 开始播放
                    audioPlayer.play(url, playable.seekPercent)
                }
            }
        } else {
            // With no playlist or no current playable, listeners and the notification are told
            // there is nothing to play.
            onPlayNone()
        }
    }

    /**
     * 不准备播放
     */
    private fun processNoPlay() {
        playToken++
        onPlayNone()
    }

    /**
     * 开始音频
     */
    private fun processStart(onlyIfNeedResume: Boolean = false) {
        // canPlay covers PREPARED, PLAYING, PAUSED and COMPLETED, where a source is already
        // loaded, so the player is resumed in place; any other state reloads the current playable.
        if (AudioPlayback.get().state.canPlay()) {
            if (!audioPlayer.isPlaying()) {
                // 没有播放
                if (audioFocus.requestFocus()) {
                    audioPlayer.start(onlyIfNeedResume)
                }
            }
        } else {
            processPlay()
        }
    }

    private fun updateSessionInfo() {
        val playlist = AudioPlayback.get().playlist
        val playable = playlist?.currPlayable()
        audioPlayer.duration()
        audioNotification.updateInfo(playable) {
            // The notification is put back in the foreground every time it is rebuilt.
            startForeground(audioNotification.id, it)
        }
    }

    private fun updateSessionState() {
        audioPlayer.position()
    }

    private fun updateNotificationState() {
        audioNotification.updateState {
            startForeground(audioNotification.id, it)
        }
    }

    /**
     * Always returns true, which marks every message as handled; an msg.obj that matches no
     * AudioAction is ignored.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (val action = msg.obj) {
            is AudioAction.Close -> {
                stopSelf()
            }
            is AudioAction.PlayPause -> {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.pause()
                } else {
                    // When nothing is playing, this resumes a loaded source or else starts over
                    // with the current playable.
                    processStart(false)
                }
            }
            is AudioAction.Play -> {
                processStart(action.onlyIfNeedResume)
            }
            is AudioAction.Pause -> {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.pause(action.needResume)
                }
            }
            is AudioAction.Stop -> {
                audioPlayer.stop()
            }
            is AudioAction.SeekToPercent -> {
                audioPlayer.seekTo(action.percent)
            }
            is AudioAction.SeekToPosition -> {
                audioPlayer.seekTo(action.position)
            }
            is AudioAction.Next -> {
                val playlist = AudioPlayback.get().playlist
                // Passes true, whereas onCompletion passes false. A null playlist counts as no
                // move, so the current track keeps playing.
                val hasNexted = playlist?.nextPlayable(true) ?: false
                if (hasNexted) {
                    processPlay()
                }
            }
            is AudioAction.Prev -> {
                val playlist = AudioPlayback.get().playlist
                val hasPrevd = playlist?.prevPlayable(true) ?: false
                if (hasPrevd) {
                    processPlay()
                }
            }
            is AudioAction.Skip -> {
                val playlist = AudioPlayback.get().playlist
                // Jumps to the playable with action.id. If the jump fails, the service reports
                // that nothing is playing rather than leaving the old track loaded.
                if (playlist?.skipPlayable(action.id) == true) {
                    processPlay()
                } else {
                    processNoPlay()
                }
            }
            is AudioAction.VolumeUp -> {
                audioVolume.volumeUp()
            }
            is AudioAction.VolumeDown -> {
                audioVolume.volumeDown()
            }
            is AudioAction.VolumeTo -> {
                audioVolume.volumePercent(action.percent)
            }
            is AudioAction.Speed -> {
                // Below API 23, speed actions are dropped. The posted speed is read back from the
                // player, so listeners see the value actually applied rather than the one
                // requested.
                if (Build.VERSION.SDK_INT >= 23) {
                    logD("speed=${action.speed}")
                    audioPlayer.speed(action.speed)
                    AudioEventDispatcher.postOnSpeedChange(this, audioPlayer.speed())
                }
            }
        }
        return true
    }

    private fun onPlayable() {
        updateSessionInfo()
        AudioEventDispatcher.postOnPlayable(this)
    }

    private fun onPlayNone() {
        updateSessionInfo()
        AudioEventDispatcher.postOnPlayNone(this)
    }

    override fun onIdle() {
        updateSessionState()
        AudioEventDispatcher.postOnIdle(this)
    }

    override fun onInitialized() {
        updateSessionState()
        AudioEventDispatcher.postOnInitialized(this)
    }

    override fun onPreparing() {
        updateSessionState()
        AudioEventDispatcher.postOnPreparing(this)
    }

    override fun onPrepared() {
        updateSessionState()
        val duration = audioPlayer.duration()
        AudioEventDispatcher.postOnPrepared(this, duration)
        // Playback starts on its own once prepared, but only when focus is granted. Without focus
        // the player stays prepared until a Play action arrives.
        if (audioFocus.requestFocus()) {
            audioPlayer.start()
        }
    }

    override fun onStart() {
        updateSessionState()
        updateNotificationState()
        AudioEventDispatcher.postOnStart(this)
    }

    override fun onPause() {
        updateSessionState()
        updateNotificationState()
        AudioEventDispatcher.postOnPause(this)
    }

    override fun onStop() {
        // Focus is given up on stop so that other audio can take it.
        audioFocus.abandon()
        updateSessionState()
        updateNotificationState()
        AudioEventDispatcher.postOnStop(this)
    }

    override fun onBuffering(percent: Float) {
        updateSessionState()
        AudioEventDispatcher.postOnBuffering(this, percent)
    }

    override fun onLoading(isLoading: Boolean) {
        AudioEventDispatcher.postOnLoading(this, isLoading)
    }

    override fun onProgress() {
        updateSessionState()
        val position = audioPlayer.position()
        val duration = audioPlayer.duration()
        AudioEventDispatcher.postOnProgress(this, position, duration)
    }

    override fun onCompletion() {
        updateSessionState()
        updateNotificationState()
        AudioEventDispatcher.postOnCompletion(this)
        val playlist = AudioPlayback.get().playlist
        // Automatically advances with nextPlayable(false). When there is no next track,
        // processNoPlay refreshes the notification and tells listeners nothing is playing.
        val nexted = playlist?.nextPlayable(false) ?: false
        // 先自动播放下一个
        if (nexted) {
            processPlay()
        } else {
            processNoPlay()
        }
    }

    override fun onError() {
        updateSessionState()
        updateNotificationState()
        AudioEventDispatcher.postOnError(this)
    }

    override fun onRelease() {
        AudioEventDispatcher.postOnRelease(this, isPlayingOnDestroy)
    }

    override fun onGain() {
        // Passes true, which pairs with the pause(true) calls below: regaining focus passes the
        // same flag that focus loss used when it paused.
        audioPlayer.start(true)
    }

    override fun onLoseTransient() {
        // Transient and permanent focus loss are handled the same way, by pausing with true.
        audioPlayer.pause(true)
    }

    override fun onLose() {
        audioPlayer.pause(true)
    }
}
