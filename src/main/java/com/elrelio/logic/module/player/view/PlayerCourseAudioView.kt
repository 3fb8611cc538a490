/*
 * Drives a course audio player screen. Controls post commands through AudioActionDispatcher to the
 * AudioPlayback singleton and its service. Results come back as AudioEvent objects, which an
 * AudioEventReceiver delivers to handleMessage on a Handler. handleMessage redraws the seek bar,
 * times, cover, blurred background, play/pause switch and cover animation, and forwards most
 * events to the optional AudioListener. start(playlist) must run first to install the playlist and
 * register the receiver; stop() ends the service, and OnRelease unregisters the receiver and
 * releases playback. On mobile data, playback is held back until the user's consent is stored
 * under the "3g_4g_play" preference, and needResume remembers a stop made for that reason.
 */
package com.elrelio.logic.module.player.view

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.elneren.common.ext.getScreenHeight
import com.elneren.common.ext.getScreenWidth
import com.elneren.common.ext.onPreDraw
import com.elneren.common.ext.second2FriendlyTime
import com.elneren.common.ext.visible
import com.elneren.common.util.RomUtils
import com.elneren.common.util.SPUtils
import com.elneren.common.util.logD
import com.elneren.common.util.toastShort
import com.elneren.common.util.imageloader.loadImageCircle
import com.elrelio.logic.R
import com.elrelio.logic.module.player.utils.calcVideoHeightOnPortrait
import com.elrelio.logic.sys.audio.AudioPlayback
import com.elrelio.logic.sys.audio.action.AudioActionDispatcher
import com.elrelio.logic.sys.audio.event.AudioEvent
import com.elrelio.logic.sys.audio.event.AudioEventReceiver
import com.elrelio.logic.sys.courseaudio.CourseAudioCoverAnimController
import com.elrelio.logic.sys.courseaudio.CourseAudioMsgController
import com.elrelio.logic.sys.courseaudio.CourseAudioPlayable
import com.elrelio.logic.sys.courseaudio.CourseAudioPlaylist
import com.elrelio.logic.sys.courseaudio.CourseAudioSpeedDialog
import com.elrelio.logic.sys.courseaudio.SeekThumbDrawable
import com.elrelio.logic.sys.network.isCurMobile
import com.elrelio.logic.sys.network.isCurNetConnected
import com.elrelio.logic.sys.widget.LottieSwitch
import jp.wasabeef.glide.transformations.BlurTransformation

/**
 * Acts as its own Handler.Callback, so every event posted to the receiver's Handler ends up in
 * handleMessage on that Handler's looper.
 */
class PlayerCourseAudioView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BasePlayerChildView(context, attrs), Handler.Callback {

    /**
     * The rates offered in the speed dialog. speed holds the last rate confirmed by an
     * OnSpeedChange event and starts at 1.
     */
    private val speeds = floatArrayOf(0.8f, 1f, 1.2f, 1.5f, 1.8f, 2f, 2.5f)
    private var speed = 1f
    private var speedDialog: CourseAudioSpeedDialog? = null
    /**
     * Mirrors the last value passed to toggle, not the live playback state, which click handling
     * reads from AudioPlayback instead.
     */
    var isPlaying = false
    /**
     * Set when playback is stopped because mobile data is not yet allowed; OnNetStateChange clears
     * it and posts play once the network becomes acceptable.
     */
    private var needResume = false

    private val iv_audio_bg: ImageView
    private val ll_audio_speed: LinearLayout
    private val tv_audio_speed: TextView
    private val ll_audio_stop: LinearLayout
    private val fl_audio_disc: FrameLayout
    private val fl_audio_cover: FrameLayout
    private val iv_audio_cover: ImageView
    private val iv_audio_back: ImageView
    private val iv_audio_arm: ImageView
    private val tv_audio_title: TextView
    private val ll_audio_bottom: LinearLayout
    private val tv_audio_position: TextView
    private val tv_audio_duration: TextView
    private val sb_audio: SeekBar
    private val iv_audio_play_pause: LottieSwitch
    private val fl_audio_msg_container: FrameLayout
    private val ly_audio: RelativeLayout

    private val msgController: CourseAudioMsgController
    private var coverAnimController: CourseAudioCoverAnimController

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_audio_player, this)
        iv_audio_bg = findViewById(R.id.iv_audio_bg)
        ll_audio_speed = findViewById(R.id.ll_audio_speed)
        tv_audio_speed = findViewById(R.id.tv_audio_speed)
        ll_audio_stop = findViewById(R.id.ll_audio_stop)
        fl_audio_disc = findViewById(R.id.fl_audio_disc)
        fl_audio_cover = findViewById(R.id.fl_audio_cover)
        iv_audio_cover = findViewById(R.id.iv_audio_cover)
        iv_audio_back = findViewById(R.id.iv_audio_back)
        iv_audio_arm = findViewById(R.id.iv_audio_arm)
        tv_audio_title = findViewById(R.id.tv_audio_title)
        ll_audio_bottom = findViewById(R.id.ll_audio_bottom)
        tv_audio_position = findViewById(R.id.tv_audio_position)
        tv_audio_duration = findViewById(R.id.tv_audio_duration)
        sb_audio = findViewById(R.id.sb_audio)
        iv_audio_play_pause = findViewById(R.id.iv_audio_play_pause)
        fl_audio_msg_container = findViewById(R.id.fl_audio_msg_container)
        ly_audio = findViewById(R.id.ly_audio)

        // The thumb must stay a SeekThumbDrawable because loading() casts it to that type to show
        // the loading state.
        sb_audio.thumb = SeekThumbDrawable(context)
        msgController = CourseAudioMsgController(ly_audio, fl_audio_msg_container)
        // Built with the initial speed of 1; later rate changes reach it through updateSpeed.
        coverAnimController = CourseAudioCoverAnimController(fl_audio_cover, iv_audio_arm, speed)

        initListeners()

        // Start in the paused state once the view is about to be drawn
        onPreDraw {
            toggle(false)
        }
        // Shows the starting rate, "1.0X".
        tv_audio_speed.text = speed.toFormatSpeed()
    }

    /**
     * Created lazily by start and set back to null when the back button finishes the activity or
     * when OnRelease arrives, so a later start builds a fresh one.
     */
    private var audioEventReceiver: AudioEventReceiver? = null

    private var audioListener: AudioListener? = null

    fun setAudioListener(audioListener: AudioListener) {
        this.audioListener = audioListener
    }

    /**
     * Goes through the back button's click handler, so the receiver is unregistered and the
     * activity finished only when the context is an Activity.
     */
    fun onFinish() {
        iv_audio_back.performClick()
    }

    private fun initListeners() {
        iv_audio_back.setOnClickListener {
            val activity = context
            if (activity is Activity) {
                // Unregistered before finish so no further events reach a view whose activity is
                // closing.
                audioEventReceiver?.unregister()
                audioEventReceiver = null
                activity.finish()
            }
        }

        ll_audio_speed.setOnClickListener {
            // Speed change is offered only from API 23 on and not on Huawei devices running API
            // 28; every other case shows the not-supported toast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (RomUtils.isHuawei() && Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                    R.string.course_audio_speed_not_support.toastShort()
                    return@setOnClickListener
                }
                showSpeedDialog()
            } else {
                R.string.course_audio_speed_not_support.toastShort()
            }
        }

        ll_audio_stop.setOnClickListener {
            stop()
        }

        sb_audio.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress is in milliseconds, so 65000 becomes 65 seconds before formatting.
                tv_audio_position.text = (progress / 1000L).second2FriendlyTime()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Seeks by fraction rather than position: progress 30000 on a max of 120000 posts
                // 0.25.
                val factor = seekBar.progress / seekBar.max.toFloat()
                AudioActionDispatcher.postSeekToPercent(context, factor)
            }
        })

        iv_audio_play_pause.setOnClickListener {
            // Chooses pause or play from the live playback state rather than the isPlaying field.
            if (AudioPlayback.get().state.isPlaying()) {
                AudioActionDispatcher.postPause(context)
            } else {
                AudioActionDispatcher.postPlay(context)
            }
        }
    }

    fun start(playlist: CourseAudioPlaylist) {
        AudioPlayback.get().playlist = playlist
        AudioPlayback.get().startService(context)
        if (audioEventReceiver == null) {
            // The Handler uses the calling thread's looper or else the main looper. An existing
            // receiver is reused, but register is called on every start.
            audioEventReceiver = AudioEventReceiver(context, Handler(Looper.myLooper() ?: Looper.getMainLooper(), this))
        }
        audioEventReceiver?.register()
    }

    /**
     * Stops the service, cancels the cover animation, closes any speed dialog and clears both
     * images. Exceptions from the Glide calls are swallowed.
     */
    fun stop() {
        AudioPlayback.get().stopService(context)
        coverAnimController.cancel()
        speedDialog?.dismiss()
        runCatching {
            Glide.with(iv_audio_cover).clear(iv_audio_cover)
            Glide.with(iv_audio_bg).clear(iv_audio_bg)
        }
    }

    /**
     * Branches on the event type carried in msg.obj and always returns true, so every message
     * counts as handled.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.obj) {
            is AudioEvent.OnInitialized -> {

            }
            is AudioEvent.OnPlayable -> {
                // Zeroes the bar and both times until OnPrepared supplies the new item's duration;
                // secondaryProgress holds the buffered part.
                sb_audio.max = 0
                sb_audio.secondaryProgress = 0
                sb_audio.progress = 0
                tv_audio_position.text = 0L.second2FriendlyTime()
                tv_audio_duration.text = 0L.second2FriendlyTime()

                // Title and cover come from the current playable and fall back to an empty string
                // when there is no playlist or item.
                tv_audio_title.text = AudioPlayback.get().playlist?.currPlayable()?.subtitle ?: ""
                loadImageCircle(
                    iv_audio_cover,
                    AudioPlayback.get().playlist?.currPlayable()?.cover ?: ""
                )

                // The blurred background is loaded only while the context is a live Activity,
                // since Glide rejects requests for a destroyed one.
                if (iv_audio_bg.context is Activity && !(iv_audio_bg.context as Activity).isDestroyed) {
                    Glide.with(iv_audio_bg.context)
                        .load(AudioPlayback.get().playlist?.currPlayable()?.cover ?: "")
                        .apply(
                            RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                                .transform(BlurTransformation(20, 10))
                        )
                        .into(iv_audio_bg)
                }

                // Restarts the cover animation and shows the loading thumb, which OnPrepared
                // clears, and removes any old message.
                coverAnimController.resetCoverAnim()
                loading(true)
                msgController.clear()

                AudioPlayback.get().playlist?.currPlayable()?.let {
                    // The cast assumes every item in the playlist is a CourseAudioPlayable; the
                    // same holds for each listener call below.
                    audioListener?.onPlayable(it as CourseAudioPlayable)
                }
            }
            is AudioEvent.OnPrepared -> {
                // The duration is in milliseconds and becomes the bar's max, while the shown
                // duration is divided by 1000 into seconds.
                sb_audio.max = (msg.obj as AudioEvent.OnPrepared).duration.toInt()
                tv_audio_position.text = 0L.second2FriendlyTime()
                tv_audio_duration.text = ((msg.obj as AudioEvent.OnPrepared).duration / 1000).second2FriendlyTime()
                loading(false)
            }
            is AudioEvent.OnStart -> {
                toggle(true)
                // When connected and allowed, old messages are cleared. On mobile without consent
                // it stops, sets needResume and shows a prompt whose confirm stores consent and
                // posts play. With no network it shows a message whose action calls stop().
                if (isCurNetConnected()) {
                    if (isNetPermit()) {
                        msgController.clear()
                    } else {
                        needResume = true
                        AudioActionDispatcher.postStop(context)
                        msgController.show4G {
                            SPUtils.getInstance().put("3g_4g_play", true)
                            msgController.clear()
                            AudioActionDispatcher.postPlay(context)
                        }
                    }
                } else {
                    msgController.showNoNet { stop() }
                }

                AudioPlayback.get().playlist?.currPlayable()?.let {
                    audioListener?.onStart(it as CourseAudioPlayable)
                }

                // Sends the stored rate again on each start, so a new item plays at the rate
                // chosen earlier.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    logD("speed=$speed")
                    AudioActionDispatcher.postSpeed(context, speed)
                }
            }
            is AudioEvent.OnPause -> {
                toggle(false)

                AudioPlayback.get().playlist?.currPlayable()?.let {
                    audioListener?.onPause(it as CourseAudioPlayable)
                }
            }
            is AudioEvent.OnStop -> {
                toggle(false)

                AudioPlayback.get().playlist?.currPlayable()?.let {
                    audioListener?.onStop(it as CourseAudioPlayable)
                }
            }
            is AudioEvent.OnBuffering -> {
                val percent = (msg.obj as AudioEvent.OnBuffering).percent
                // Buffering arrives as a fraction of the whole: 0.4 on a max of 120000 gives
                // 48000.
                sb_audio.secondaryProgress = (percent * sb_audio.max).toInt()
            }
            is AudioEvent.OnLoading -> {
                val isLoading = (msg.obj as AudioEvent.OnLoading).isLoading
                loading(isLoading)

                if (isLoading && !isCurNetConnected()) {
                    msgController.showNoNet { stop() }
                }
            }
            is AudioEvent.OnProgress -> {
                val evt = msg.obj as AudioEvent.OnProgress
                val percent = evt.position / evt.duration.toFloat()
                // Position updates are skipped while the bar is pressed so the user's drag is not
                // overwritten; the seek itself happens in onStopTrackingTouch.
                if (!sb_audio.isPressed) {
                    sb_audio.progress = evt.position.toInt()
                    tv_audio_position.text = (evt.position / 1000).second2FriendlyTime()
                }

                AudioPlayback.get().playlist?.currPlayable()?.let {
                    audioListener?.onProgress(it as CourseAudioPlayable, evt.position.toInt(), percent)
                }
            }
            is AudioEvent.OnCompletion -> {
                // Completion only clears the loading thumb; the play/pause switch is left as it
                // is.
                loading(false)

                AudioPlayback.get().playlist?.currPlayable()?.let {
                    audioListener?.onCompletion(it as CourseAudioPlayable)
                }
            }
            is AudioEvent.OnNetStateChange -> {
                // Connected and allowed: resume if a stop was held in needResume. Connected on
                // mobile without consent: remember whether audio was playing, stop and prompt.
                // Disconnected: show the no-network message only when nothing is playing.
                if (isCurNetConnected()) {
                    if (isNetPermit()) {
                        if (needResume) {
                            needResume = false
                            AudioActionDispatcher.postPlay(context)
                        }
                        msgController.clear()
                    } else {
                        needResume = AudioPlayback.get().state.isPlaying()
                        AudioActionDispatcher.postStop(context)
                        msgController.show4G {
                            SPUtils.getInstance().put("3g_4g_play", true)
                            msgController.clear()
                            AudioActionDispatcher.postPlay(context)
                        }
                    }
                } else if (!AudioPlayback.get().state.isPlaying()) {
                    msgController.showNoNet { stop() }
                }
            }
            is AudioEvent.OnVolumeChange -> {

            }
            is AudioEvent.OnSpeedChange -> {
                // Speed changes only here; the dialog just posts a request, and the label and
                // cover animation follow the confirmed value.
                speed = (msg.obj as AudioEvent.OnSpeedChange).speed
                tv_audio_speed.text = speed.toFormatSpeed()
                coverAnimController.updateSpeed(speed)
            }
            is AudioEvent.OnError -> {
                toggle(false)
                loading(false)

                AudioPlayback.get().playlist?.currPlayable()?.let {
                    audioListener?.onError(it as CourseAudioPlayable)
                }

                // After an error it skips to the next item when online; otherwise it shows the
                // no-network message.
                if (isCurNetConnected()) {
                    AudioActionDispatcher.postNext(context)
                } else {
                    msgController.showNoNet { stop() }
                }
            }
            is AudioEvent.OnRelease -> {
                toggle(false)
                loading(false)
                // Drops the receiver and notifies the listener before AudioPlayback.release(),
                // while the current playable can still be read.
                audioEventReceiver?.unregister()
                audioEventReceiver = null

                AudioPlayback.get().playlist?.currPlayable()?.let {
                    audioListener?.onRelease(it as CourseAudioPlayable)
                }

                AudioPlayback.release()
                speedDialog?.dismiss()
            }
            is AudioEvent.OnPlayNone -> {
                toggle(false)
            }
        }

        return true
    }

    /**
     * Depends on the thumb installed in init being a SeekThumbDrawable.
     */
    private fun loading(isLoading: Boolean) {
        (sb_audio.thumb as SeekThumbDrawable).setLoading(isLoading)
    }

    /**
     * With animation the switch and cover take 500 ms to change; passing false for whitAnim makes
     * the change instant.
     */
    fun toggle(playing: Boolean, whitAnim: Boolean = true) {
        this.isPlaying = playing
        val duration = if (whitAnim) 500L else 0L
        iv_audio_play_pause.setDuration(duration)
        iv_audio_play_pause.isChecked = playing
        coverAnimController.toggle(playing, duration)
    }

    fun show() {
        visible()
        context?.let {
            // The height comes from the screen width and height, so the view matches the portrait
            // video area.
            layoutParams.height = calcVideoHeightOnPortrait(it.getScreenWidth(), it.getScreenHeight())
        }
    }

    private fun showSpeedDialog() {
        // A new dialog is built on each open. Picking a value only posts the speed; the label
        // updates when OnSpeedChange comes back.
        speedDialog = CourseAudioSpeedDialog(context, speeds, speed) { value: Float ->
            AudioActionDispatcher.postSpeed(context, value)
        }
        speedDialog?.show()
    }

    /**
     * Formats with one decimal and an X suffix, for example 2.5 becomes "2.5X".
     */
    private fun Float.toFormatSpeed() = String.format("%.1fX", this)

    // On mobile data, playback is allowed only after the user agreed to it
    private fun isNetPermit(): Boolean {
        // Networks other than mobile are always allowed. The flag read here is the one stored by
        // the 4G prompt's confirm action.
        return if (isCurMobile()) SPUtils.getInstance().getBoolean("3g_4g_play", false) else true
    }

    override fun onDetachedFromWindow() {
        // Stops cover animations when the view leaves the window, even if stop() was never called.
        coverAnimController.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * Callbacks receive the current playable. OnPrepared, OnBuffering, OnLoading,
     * OnNetStateChange, OnSpeedChange and OnPlayNone are not forwarded.
     */
    interface AudioListener {
        fun onPlayable(playable: CourseAudioPlayable)
        fun onStart(playable: CourseAudioPlayable)
        fun onProgress(playable: CourseAudioPlayable, progress: Int, percent: Float)
        fun onCompletion(playable: CourseAudioPlayable)
        fun onPause(playable: CourseAudioPlayable)
        fun onStop(playable: CourseAudioPlayable)
        fun onRelease(playable: CourseAudioPlayable)
        fun onError(playable: CourseAudioPlayable)
    }
}
