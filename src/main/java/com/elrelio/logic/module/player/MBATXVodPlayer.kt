/*
 * Hosts a Tencent VOD player view that plays a main video and, when the source has one, a muted
 * camera video kept in step with it, surrounded by IM, subtitle, right-side, audio, status and
 * controller children. setDataSource feeds MBAPlayerDataHandler, whose PreCallBack starts the two
 * TXPlayerCore instances; the main core's events return through TxPlayerEventCallBack and drive
 * the status view, controller and host callback. Each measure pass has onMeasureChild fill one
 * shared RectObject, which onMeasure, onLayout and dispatchTouchEvent all read. Controller and
 * dialog actions pass through handlerClickEvent or PlayerDialogImpl, which apply speed, bitrate
 * and seeks to both cores before telling the host.
 */
package com.elrelio.logic.module.player

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.ScreenUtils
import com.elneren.common.ext.gone
import com.elneren.common.ext.isLandscape
import com.elneren.common.ext.scanForActivity
import com.elneren.common.util.SPUtils
import com.elrelio.common.ui.seekbar.Point
import com.elrelio.logic.R
import com.elrelio.logic.database_lib.SectionModel
import com.elrelio.logic.module.course.model.InteractSrtEntity
import com.elrelio.logic.module.fastlive.FastLiveFloat
import com.elrelio.logic.module.player.controller.VideoController
import com.elrelio.logic.module.player.core.MBAVodPlayerCallback
import com.elrelio.logic.module.player.core.SuperPlayer
import com.elrelio.logic.module.player.core.TXPlayerCore
import com.elrelio.logic.module.player.dialog.OnPlayerDialogTools
import com.elrelio.logic.module.player.dialog.PlayerBitrateDialog
import com.elrelio.logic.module.player.dialog.PlayerDialogInterface
import com.elrelio.logic.module.player.dialog.PlayerLandMenuDialog
import com.elrelio.logic.module.player.dialog.PlayerNotePointPopup
import com.elrelio.logic.module.player.dialog.PlayerPortMorePopup
import com.elrelio.logic.module.player.dialog.PlayerSectionHighlightsDialog
import com.elrelio.logic.module.player.dialog.PlayerSelectionStageDialog
import com.elrelio.logic.module.player.dialog.PlayerShareDialog
import com.elrelio.logic.module.player.dialog.PlayerSpeedDialog
import com.elrelio.logic.module.player.interfac.InterControllerVideo
import com.elrelio.logic.module.player.interfac.TXPlayerEvent
import com.elrelio.logic.module.player.mdoel.DynamicState
import com.elrelio.logic.module.player.mdoel.MBAPlayerDataHandler
import com.elrelio.logic.module.player.mdoel.MassageObject
import com.elrelio.logic.module.player.mdoel.PlayPreCallBack
import com.elrelio.logic.module.player.mdoel.PlayerError
import com.elrelio.logic.module.player.mdoel.PlayerImCallBack
import com.elrelio.logic.module.player.mdoel.PlayerOperationEvent
import com.elrelio.logic.module.player.mdoel.PlayerStatus
import com.elrelio.logic.module.player.mdoel.PlayerSubtitleCallBack
import com.elrelio.logic.module.player.mdoel.RectObject
import com.elrelio.logic.module.player.mdoel.VOD_ENTRANCE_EXAM
import com.elrelio.logic.module.player.mdoel.VOD_ENTRANCE_INTRO
import com.elrelio.logic.module.player.mdoel.VOD_STYLE_NORMAL
import com.elrelio.logic.module.player.mdoel.VideoSharePlatform
import com.elrelio.logic.module.player.utils.SensorHelper
import com.elrelio.logic.module.player.utils.generateMatchLayoutParams
import com.elrelio.logic.module.player.utils.generateWrapLayoutParams
import com.elrelio.logic.module.player.utils.isLandscape
import com.elrelio.logic.module.player.utils.layout
import com.elrelio.logic.module.player.utils.makeMeasureHeight
import com.elrelio.logic.module.player.utils.makeMeasureWidth
import com.elrelio.logic.module.player.utils.onMeasureChild
import com.elrelio.logic.module.player.view.PlayStatusView
import com.elrelio.logic.module.player.view.PlayerCourseAudioView
import com.elrelio.logic.module.player.view.PlayerImView
import com.elrelio.logic.module.player.view.PlayerRightSideView
import com.elrelio.logic.module.player.view.PlayerSubtitleView
import com.elrelio.logic.module.player.view.VodImEmptyView
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.courseaudio.CourseAudioPlaylist
import com.elrelio.logic.sys.utils.printOperationPlayerLog
import com.elrelio.logic.sys.utils.printPlayerCallbackLog
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.api.bean.SectionHighlight
import com.elrelio.service_lib.api.bean.SectionHomeWork
import com.tencent.rtmp.TXBitrateItem
import com.tencent.rtmp.TXPlayInfoParams
import kotlinx.coroutines.cancel
import java.util.LinkedList
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class MBATXVodPlayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SuperPlayer(context, attrs), InterControllerVideo {

    /**
     * Guards onViewCreated so the children are added only on the first attach; later detach and
     * reattach cycles reuse the views already in place.
     */
    private var isFirstLoadView = false

    private val videoContainer = FrameLayout(context).also {
        it.setBackgroundResource(R.color.colorBlackPure)
    }
    private val cameraContainer = FrameLayout(context)
    private val imContainer = FrameLayout(context).also {
        it.setBackgroundResource(R.color.liveBottomBarImInputBg)
    }
    private val rightSideContainer = FrameLayout(context).also {
        it.setBackgroundResource(R.color.colorWhite)
    }
    /**
     * Registers this player with the controller, which reports user actions back through the
     * InterControllerVideo methods such as handlerClickEvent and togglePlay.
     */
    private val controlView = VideoController(context).also { v ->
        v.attachControllerVideo(this)
    }
    private val playStatusView = PlayStatusView(context).also {
        it.onShow = {
            controlView.hideController()
        }
        it.onHide = {
        }
        // When the device is landscape but screenModel says this player should not be landscape,
        // the back button returns to portrait, unlocking the controller first so the lock does not
        // survive the rotation. Otherwise the host handles back.
        it.onBack = {
            if (isLandscape() && !isLandscape(this, screenModel)) {
                if (controlView.isLocked()) {
                    controlView.outNeedUnLocked()
                }
                switchToPortrait()
            } else {
                callBack?.onBackClick()
            }
        }
        it.onEvaluate = {
            handlerClickEvent(PlayerOperationEvent.CLICK_EVALUATE, null)
        }
        it.onDownload = {
            handlerClickEvent(PlayerOperationEvent.CLICK_DOWNLOAD, null)
        }
        it.onHandouts = {
            handlerClickEvent(PlayerOperationEvent.CLICK_HANDOUTS, null)
        }
    }
    private val subtitleView = PlayerSubtitleView(context)
    private val vodImView = PlayerImView(context)

    // Starts gone: only startAudioPlay shows it, recoverVideoPlay hides it again.
    private val audioView = PlayerCourseAudioView(context).also { it.gone() }

    /**
     * Toggling the selection only requests a layout; onMeasure passes expandView.isSelected to
     * onMeasureChild, so the new state changes the child rectangles on the next pass.
     */
    private val expandView = ImageView(context).also {
        it.setImageResource(R.drawable.selector_live_expand)
        it.isSelected = true
        it.setOnClickListener {
            it.isSelected = !it.isSelected
            it.requestLayout()
        }
    }

    private var callBack: MBAVodPlayerCallback? = null

    /**
     * Created on first access, without locking, and bound to videoContainer. Only this core
     * reports playback events, so loading, progress, end and error always describe the main video.
     */
    private val videoPlayerCore: TXPlayerCore by lazy(LazyThreadSafetyMode.NONE) {
        TXPlayerCore(context, "mian").also { v ->
            v.attachTXPlayerView(videoContainer)
            v.setTXPlayEvent(txPlayerEventCallBack)
        }
    }

    /**
     * Muted because it only shows the camera picture beside the main video. restPlay stops it
     * unconditionally, so it is created at the first startPlay even when the source has no camera
     * video.
     */
    private val cameraPlayerCore: TXPlayerCore by lazy(LazyThreadSafetyMode.NONE) {
        TXPlayerCore(context, "sub").also { v ->
            v.attachTXPlayerView(cameraContainer)
            v.setMute(true)
        }
    }

    private val playerPortMorePopup by lazy(LazyThreadSafetyMode.NONE) {
        PlayerPortMorePopup(
            context,
            playerDialogImpl
        )
    }

    private val speedDialog by lazy(LazyThreadSafetyMode.NONE) {
        PlayerSpeedDialog(
            context,
            playerDialogImpl
        )
    }

    private val bitrateDialog by lazy(LazyThreadSafetyMode.NONE) {
        PlayerBitrateDialog(
            context,
            playerDialogImpl
        )
    }

    private val shareDialog by lazy(LazyThreadSafetyMode.NONE) {
        PlayerShareDialog(
            context,
            playerDialogImpl
        )
    }

    private val playerLandMenuDialog by lazy(LazyThreadSafetyMode.NONE) {
        PlayerLandMenuDialog(
            context,
            playerDialogImpl
        )
    }

    private val selectionsDialog by lazy(LazyThreadSafetyMode.NONE) {
        PlayerSelectionStageDialog(
            context, playerDialogImpl
        )
    }

    private val sectionHighlightsDialog by lazy(LazyThreadSafetyMode.NONE) {
        PlayerSectionHighlightsDialog(context, playerDialogImpl)
    }

    private val notePointPopup by lazy(LazyThreadSafetyMode.NONE) {
        PlayerNotePointPopup(context, playerDialogImpl)
    }

    /**
     * The three callback objects are inner classes, so the data handler reaches the views and
     * cores of this player through them.
     */
    private val dataHandler = MBAPlayerDataHandler(
        PreCallBack(),
        ImCallBack(),
        SubtitleCallBack()
    )

    /**
     * Shared layout result: onMeasureChild writes the child rectangles here during onMeasure, and
     * onLayout, dispatchTouchEvent and fetchUntouchableRect read them later, so they reflect the
     * most recent measure pass.
     */
    private var rectObject: RectObject = RectObject()

    /**
     * Width-to-height ratio used only for the portrait height. With the 16:9 default, a 1080 px
     * wide player measures 1080 / 1.777… = 607 px tall after truncation.
     */
    private var ratio = 16.0f / 9.0f

    var playerType = 1

    private val statusBarHeight by lazy(LazyThreadSafetyMode.NONE) {
        BarUtils.getStatusBarHeight()
    }

    /**
     * Mode from the view attributes that isLandscape(this, screenModel) turns into the player's
     * initial orientation; setScreenModel can change it later.
     */
    private var screenModel: Int

    init {
        // Attributes are read by position in R.styleable.MBATXVodPlayer: index 0 is screenModel
        // (default 0), 1 is playerType (default 1) and 2 is ratio (default 16/9). Reordering that
        // styleable changes which value lands in which field.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MBATXVodPlayer, 0, 0)
        screenModel = typedArray.getInt(0, 0)
        ratio = typedArray.getFloat(2, 16.0f / 9.0f)
        setLandscape(isLandscape(this, screenModel))
        playerType = typedArray.getInt(1, 1)
        typedArray.recycle()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isFirstLoadView) {
            isFirstLoadView = true
            onViewCreated()
        }
    }

    /**
     * Updates the stored mode and the landscape flag only; the activity orientation is not
     * requested here.
     */
    fun setScreenModel(sm: Int) {
        screenModel = sm
        setLandscape(isLandscape(this, sm))
    }

    /**
     * Children are added without a layout request, in drawing order, so the controller, status
     * view and audio view added last are drawn above the video, camera, IM and subtitle areas.
     */
    private fun onViewCreated() {
        checkOrientationStatus(screenModel)
        addViewInLayout(videoContainer, childCount, generateWrapLayoutParams())
        addViewInLayout(cameraContainer, childCount, generateWrapLayoutParams())
        addViewInLayout(imContainer, childCount, generateWrapLayoutParams())
        addViewInLayout(expandView, childCount, generateWrapLayoutParams())
        addViewInLayout(subtitleView, childCount, generateWrapLayoutParams())
        addViewInLayout(rightSideContainer, childCount, generateMatchLayoutParams())
        addViewInLayout(controlView, childCount, generateMatchLayoutParams())
        addViewInLayout(playStatusView, childCount, generateMatchLayoutParams())
        addViewInLayout(audioView, childCount, generateMatchLayoutParams())
    }

    private fun isCompatibilityNavBar(): Boolean {
        // True only above API level 30 on devices that DeviceUtils does not class as tablets.
        return Build.VERSION.SDK_INT > 30 && !DeviceUtils.isTablet()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // In landscape the children get the long screen edge minus the status bar height, while
        // the view itself is later measured at the full long edge. For a 2400×1080 screen with an
        // 80 px status bar, children are laid out in 2320×1080 and the view measures 2400×1080.
        val width = if (isLandscape()) {
            max(
                ScreenUtils.getScreenWidth(),
                ScreenUtils.getScreenHeight()
            ) - statusBarHeight
        } else {
            MeasureSpec.getSize(widthMeasureSpec)
        }
        val height = if (isLandscape()) min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()) else MeasureSpec.getSize(
            heightMeasureSpec
        )
        // Fills rectObject from the current style, the camera, interaction, subtitle and audio
        // flags, the expand state and whether the right side is open; every measureChild below and
        // onLayout depend on this call running first.
        onMeasureChild(
            this,
            isLandscape(),
            dataHandler.vodStyle,
            dataHandler.hasCameraVideo,
            dataHandler.canDisplayInteraction,
            dataHandler.hasSubtitle,
            dataHandler.canAudioPlay,
            expandView.isSelected,
            dataHandler.showRightSideView,
            rectObject,
            width,
            height
        )
        measureChild(
            cameraContainer,
            makeMeasureWidth(rectObject.cameraRect),
            makeMeasureHeight(rectObject.cameraRect)
        )
        measureChild(imContainer, makeMeasureWidth(rectObject.imRect), makeMeasureHeight(rectObject.imRect))
        measureChild(
            subtitleView,
            makeMeasureWidth(rectObject.subtitleRect),
            makeMeasureHeight(rectObject.subtitleRect)
        )
        measureChild(audioView, makeMeasureWidth(rectObject.audioRect), makeMeasureHeight(rectObject.audioRect))
        measureChild(
            rightSideContainer,
            makeMeasureWidth(rectObject.rightSideRect),
            makeMeasureHeight(rectObject.rightSideRect)
        )
        measureChild(
            videoContainer,
            makeMeasureWidth(rectObject.videoRect),
            makeMeasureHeight(rectObject.videoRect)
        )
        measureChild(
            playStatusView,
            makeMeasureWidth(rectObject.playStatusRect),
            makeMeasureHeight(rectObject.playStatusRect)
        )
        measureChild(
            controlView,
            makeMeasureWidth(rectObject.controlRect),
            makeMeasureHeight(rectObject.controlRect)
        )
        if (isLandscape()) {
            setMeasuredDimension(
                max(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()),
                min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
            )
        } else {
            // Portrait ignores the height spec and derives the height from the width and ratio.
            setMeasuredDimension(width, (width / ratio).toInt())
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Each child is placed at the rectangle computed in the last onMeasure; expandView has no
        // measureChild call above and gets only its expandRect here.
        super.onLayout(changed, left, top, right, bottom)
        layout(rectObject.cameraRect, cameraContainer)
        layout(rectObject.imRect, imContainer)
        layout(rectObject.subtitleRect, subtitleView)
        layout(rectObject.audioRect, audioView)
        layout(rectObject.videoRect, videoContainer)
        layout(rectObject.rightSideRect, rightSideContainer)
        layout(rectObject.playStatusRect, playStatusView)
        layout(rectObject.controlRect, controlView)
        layout(rectObject.expandRect, expandView)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Touches inside expandViewTouchRect are moved to the centre of expandView and sent only
        // to it, so the touch target can be larger than the icon. While the status view is
        // showing, touches fall through to the normal dispatch.
        if (rectObject.expandViewTouchRect.contains(ev.x.toInt(), ev.y.toInt()) && !statusViewVisible()) {
            ev.setLocation(expandView.width / 2f, expandView.height / 2f)
            return expandView.dispatchTouchEvent(ev)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Local sources always pass and an offline device always fails. On a mobile network without
     * permission, a playing video is paused and a prompt is shown whose action grants the
     * permission, stores the "3g_4g_play" preference and resumes. That prompt is built with 0 in
     * landscape and 3 in portrait. A paused video on a mobile network is not stopped.
     */
    override fun checkNetworkPermit(): Boolean {
        if (dataHandler.isLocal()) {
            return true
        }
        if (!isConnectedNet) {
            return false
        }
        if (isMobileNet && !dataHandler.hasMobileNetPermit && isPlaying()) {
            pausePlay()
            playStatusView.sendPlayStatus(
                PlayerStatus.STATUS_MOBILE_NETWORK,
                MassageObject.createMobileNet(
                    if (isLandscape()) {
                        0
                    } else {
                        3
                    }
                ) {
                    dataHandler.hasMobileNetPermit = true
                    SPUtils.getInstance().put("3g_4g_play", true)
                    resumePlay()
                    true
                }
            )
            return false
        }
        return true
    }

    /**
     * Sensor rotation is re-enabled only while the controller is unlocked, and portrait sensing
     * also stays off during audio playback. The IM area is rebuilt because it is shown only in
     * landscape, and a new layout applies the new rectangles.
     */
    override fun onScreenOrientationChanged() {
        controlView.onScreenOrientationChanged(isLandscape())
        val landscape = isLandscape()
        if (landscape) {
            if (!controlView.isLocked()) {
                SensorHelper.landEnable()
            }
            callBack?.onPlayerLandscape()
        }
        if (landscape.not()) {
            if (!controlView.isLocked() && !isInAudio) {
                SensorHelper.portEnable()
            }
            callBack?.onPlayerPortrait()
        }
        checkIsNeedLoadInteraction()
        requestLayout()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Returning to the foreground closes the FastLiveFloat window if it is showing.
        if (FastLiveFloat.isShow()) {
            FastLiveFloat.overallRelease()
        }
        printOperationPlayerLog(
            this,
            "onResume"
        )
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        pausePlay()
        printOperationPlayerLog(
            this,
            "onStop"
        )
    }

    /**
     * Releases the main core, the camera core only when the source has camera video, and then
     * cancels the data handler's coroutine scope.
     */
    override fun destroy() {
        super.destroy()
        videoPlayerCore.relese()
        if (dataHandler.hasCameraVideo) {
            cameraPlayerCore.relese()
        }
        dataHandler.cancel()
    }

    /**
     * The orientation request is skipped when the activity is already landscape; SENSOR_LANDSCAPE
     * lets either landscape direction follow the device.
     */
    override fun switchToLandscape() {
        super.switchToLandscape()
        if (!context.isLandscape()) {
            context.scanForActivity()?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
    }

    override fun switchToPortrait() {
        super.switchToPortrait()
        if (context.isLandscape()) {
            context.scanForActivity()?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * The host's onLoadInfo runs only when the handler yields a data source for the given data.
     */
    override fun <T> setDataSource(data: T) {
        dataHandler.handler(data)
        dataHandler.getDataSource()?.let { callBack?.onLoadInfo(it) }
    }

    /**
     * Both cores are stopped and the layout refreshed before the handler prepares a new start.
     * Playback itself begins later in PreCallBack, and the loading state stays up until the main
     * core reports prepared or playBegin.
     */
    override fun startPlay(autoPlay: Boolean, isLocal: Boolean, clearProgress: Boolean) {
        restPlay()
        dataHandler.clearPlayProgress(clearProgress)
        dataHandler.playStartBeforePre(isLocal)
        playStatusView.sendPlayStatus(PlayerStatus.STATUS_SHOW_LOADING)
    }

    /**
     * The main core is resumed first, then syncPlayOrPause realigns the camera core if one of the
     * two did not change state.
     */
    override fun resumePlay() {
        videoPlayerCore.resume()
        if (dataHandler.hasCameraVideo) {
            cameraPlayerCore.resume()
            syncPlayOrPause()
        }
    }

    override fun pausePlay() {
        videoPlayerCore.pause()
        if (dataHandler.hasCameraVideo) {
            cameraPlayerCore.pause()
            syncPlayOrPause()
        }
    }

    override fun stopPlay() {
        videoPlayerCore.stop()
        if (dataHandler.hasCameraVideo) {
            cameraPlayerCore.stop()
        }
    }

    override fun restPlay() {
        videoPlayerCore.stop()
        cameraPlayerCore.stop()
        requestLayout()
    }

    /**
     * After a seek on both cores, syncProgress re-seeks the camera when it still differs from the
     * main video. The host hears the seek once per call.
     */
    override fun seekPlay(progress: Int) {
        videoPlayerCore.seekTo(progress)
        if (dataHandler.hasCameraVideo) {
            cameraPlayerCore.seekTo(progress)
            syncProgress()
        }
        callBack?.onPlaySeek(progress)
    }

    override fun seekPlay(progress: Float) {
        videoPlayerCore.seekTo(progress)
        if (dataHandler.hasCameraVideo) {
            cameraPlayerCore.seekTo(progress)
            syncProgress()
        }
        // The host receives a truncated whole number, so 12.9 is reported as 12.
        callBack?.onPlaySeek(progress.toInt())
    }

    override fun isPlaying(): Boolean {
        return videoPlayerCore.isPlaying()
    }

    override fun statusViewVisible(): Boolean {
        return playStatusView.isShowing
    }

    /**
     * Only the note-point popup is closed here; the controller's own visibility is not changed.
     */
    override fun hideController() {
        if (notePointPopup.isShowing()) {
            notePointPopup.dismiss()
        }
    }

    override fun fetchUntouchableRect(): LinkedList<Rect> {
        return rectObject.untouchableRect
    }

    /**
     * Gives the same DynamicState to the data handler and to the status, controller and subtitle
     * views so all of them use one state.
     */
    fun setDynamicState(dynamicState: DynamicState) {
        dataHandler.dynamicState = dynamicState
        playStatusView.setDynamicState(dynamicState)
        controlView.setDynamicState(dynamicState)
        subtitleView.setDynamicState(dynamicState)
    }

    fun setCallBack(callBack: MBAVodPlayerCallback) {
        this.callBack = callBack
    }

    fun sendPlayStatus(playerStatus: PlayerStatus, massageObject: MassageObject? = null) {
        playStatusView.sendPlayStatus(playerStatus, massageObject)
    }

    fun showPlayStatusBack(flag: Boolean) {
        playStatusView.showBack(flag)
    }

    fun sendPlayStatusClearAction() {
        playStatusView.releaseActionRunnable()
    }

    /**
     * Shows the cover image; its action starts playback.
     */
    fun loadCover(url: String) {
        playStatusView.sendPlayStatus(
            PlayerStatus.STATUS_COVER, MassageObject.createCover(
                url
            ) {
                startPlay()
            }
        )
    }

    /**
     * Stops video and shows the audio view. isInAudio keeps portrait sensor rotation off in
     * onScreenOrientationChanged until recoverVideoPlay clears it.
     */
    fun startAudioPlay(course: CourseAudioPlaylist) {
        stopPlay()
        isInAudio = true
        audioView.visibleThis()
        audioView.start(course)
    }

    fun toggleAudio(isPlay: Boolean) {
        audioView.toggle(isPlay)
    }

    /**
     * Returns whatever the data handler reports for resuming the given id at seekTime after audio
     * ends.
     */
    fun recoverVideoPlay(id: String, seekTime: Float): Boolean {
        audioView.gone()
        isInAudio = false
        return dataHandler.fromAudioRecoverPlay(id, seekTime)
    }

    fun stopAudio() {
        audioView.stop()
    }

    fun onAudioFinish() {
        audioView.onFinish()
    }

    fun setAudioListener(listener: PlayerCourseAudioView.AudioListener) {
        audioView.setAudioListener(listener)
    }

    fun needStopFadeOut() {
        controlView.stopFadeOut()
    }

    fun needStartFadeOut() {
        controlView.startFadeOut()
    }

    /**
     * The stored bitrate index, which inspectBitrateIndex and onChangeBitrate keep in line with
     * what was last applied.
     */
    fun fetchPlayerQuality(): Int {
        return dataHandler.playBitrate
    }

    private var isInAudio = false

    /**
     * The container is always emptied first, so repeated calls never stack views. In landscape it
     * holds the IM view when interaction can be displayed, otherwise an empty-state message. In
     * portrait it stays empty.
     */
    private fun checkIsNeedLoadInteraction() {
        imContainer.removeAllViews()
        if (dataHandler.canDisplayInteraction && isLandscape()) {
            vodImView.switchImState(dataHandler.interactionIsOpen)
            vodImView.visibleThis()
            imContainer.addView(vodImView)
        } else if (isLandscape()) {
            imContainer.addView(
                VodImEmptyView.EmptyViewBuilder(context)
                    .setMsg(R.string.course_interact_empty)
                    .setMsgColorRes(R.color.fff45)
                    .setMsgSize(R.dimen.textSizeSmall)
                    .build(), generateMatchLayoutParams()
            )
        }
    }

    /**
     * The events are checked by separate ifs, not a when, so one event can trigger local handling
     * and still be forwarded to the host.
     */
    override fun handlerClickEvent(event: PlayerOperationEvent, obg: Any?) {
        // Toggling the controller while it is showing and the right side is open asks the host to
        // close the right side.
        if (event == PlayerOperationEvent.CLICK_TOGGLE_SHOW_STATE && controlView.isShowing() && dataHandler.showRightSideView) {
            callBack?.requestCloseRightSide()
        }
        // Despite its name, this flag decides whether callBack.handler receives the event. Events
        // handled completely here clear it, and CLICK_LOCK is never forwarded.
        // printOperationPlayerLog at the end always runs.
        var needPrintLog = event != PlayerOperationEvent.CLICK_LOCK
        if (event == PlayerOperationEvent.CLICK_BACK) {
            onBackPressed()
        }
        // Notes need operating authority; the main video's snapshot is given to the data handler
        // to save, and the event still reaches the host.
        if (event == PlayerOperationEvent.CLICK_NOTE && dataHandler.isAuthorityOperate()) {
            val snapResult: (Bitmap) -> Unit = {
                dataHandler.saveSnap(it)
            }
            videoPlayerCore.snapshot(snapResult)
        }
        // Clamped to the duration: at 590 of 600, forward gives 600, not 605.
        if (event == PlayerOperationEvent.CLICK_FORWARD_15S) {
            needPrintLog = false
            seekPlay(
                if (videoPlayerCore.getCurrentProgress() + 15.0f <= videoPlayerCore.getDuration()) {
                    videoPlayerCore.getCurrentProgress() + 15.0f
                } else {
                    videoPlayerCore.getDuration()
                }
            )
        }
        // Clamped at zero: at 10, back gives 0, not -5.
        if (event == PlayerOperationEvent.CLICK_BACK_15S) {
            needPrintLog = false
            seekPlay(
                if (videoPlayerCore.getCurrentProgress() - 15.0f >= 0.0f) {
                    videoPlayerCore.getCurrentProgress() - 15.0f
                } else {
                    0.0f
                }
            )
        }
        if (event == PlayerOperationEvent.CLICK_PORT_MORE) {
            needPrintLog = false
            (obg as? View)?.let {
                playerPortMorePopup.show(it)
            }
        }
        if (event == PlayerOperationEvent.CLICK_LAND_MORE) {
            needPrintLog = false
            playerLandMenuDialog.display()
        }
        if (event == PlayerOperationEvent.CLICK_INTERACTION_OPEN) {
            needPrintLog = false
            dataHandler.interactionIsOpen = true
            vodImView.switchImState(true)
        }
        if (event == PlayerOperationEvent.CLICK_INTERACTION_CLOSE) {
            needPrintLog = false
            dataHandler.interactionIsOpen = false
            vodImView.switchImState(false)
        }
        if (event == PlayerOperationEvent.CLICK_SPEED) {
            needPrintLog = false
            speedDialog.display(dataHandler.playSeep)
        }
        // Without operating authority no dialog opens and the event is forwarded to the host
        // instead; CLICK_SELECTIONS below behaves the same way.
        if (event == PlayerOperationEvent.CLICK_BITRATE) {
            if (dataHandler.isAuthorityOperate()) {
                needPrintLog = false
                bitrateDialog.display(dataHandler.playBitrate)
            }
        }

        // obg is the isLand flag from onShowShareMenu: true opens the share dialog, false pauses
        // and lets the host show its portrait share.
        if (event == PlayerOperationEvent.CLICK_SHOW_SHARE_MENU) {
            needPrintLog = false
            obg?.let {
                if (it as Boolean) {
                    shareDialog.display()
                } else {
                    pausePlay()
                    callBack?.onPortShare()
                }
            }
        }

        // obg carries the position to seek to for the new handout page; the event is also
        // forwarded.
        if (event == PlayerOperationEvent.CLICK_HANDOUTS_PAGE_CHANGE) {
            obg?.let {
                seekPlay(it as Int)
            }
        }

        if (event == PlayerOperationEvent.CLICK_SELECTIONS) {
            if (dataHandler.isAuthorityOperate()) {
                needPrintLog = false
                selectionsDialog.display()
            }
        }

        // obg must be a Pair of the anchor View and the seekbar Point; anything else throws at the
        // cast.
        if (event == PlayerOperationEvent.CLICK_SEEKBAR_POINT) {
            needPrintLog = false
            obg?.let {
                (it as Pair<*, *>).let {
                    notePointPopup.show(
                        (it.first as View),
                        it.second as Point
                    )
                }
            }
        }

        // Holding the speed control plays both cores at 2.0 for the press. Release restores
        // playSeep, the speed last chosen in the speed dialog.
        if (event == PlayerOperationEvent.PRESS_SPEED_START) {
            videoPlayerCore.setRate(2.0f)
            if (dataHandler.hasCameraVideo) {
                cameraPlayerCore.setRate(2.0f)
            }
        }

        if (event == PlayerOperationEvent.PRESS_SPEED_STOP) {
            videoPlayerCore.setRate(dataHandler.playSeep)
            if (dataHandler.hasCameraVideo) {
                cameraPlayerCore.setRate(dataHandler.playSeep)
            }
        }

        // obg true only refreshes the homework in the dialog; any other value, including null,
        // opens the dialog.
        if (event == PlayerOperationEvent.CLICK_SECTION_HIGHLIGHTS) {
            if (obg as? Boolean == true) {
                sectionHighlightsDialog.refreshHomework()
            } else {
                sectionHighlightsDialog.display()
            }
        }

        if (needPrintLog) {
            callBack?.handler(event, obg)
        }
        printOperationPlayerLog(this, event, obg)
    }

    override fun togglePlay() {
        if (videoPlayerCore.isPlaying()) {
            pausePlay()
        } else {
            resumePlay()
        }
    }

    /**
     * Only the camera core is corrected, and only beyond 0.8 apart: main 10.0 and camera 10.5
     * differ by 0.5 and are left alone, while camera 11.0 differs by 1.0 and is seeked to 10.0.
     */
    private fun syncProgress() {
        if (dataHandler.hasCameraVideo) {
            val progress = videoPlayerCore.getCurrentProgress()
            val cameraProgress = cameraPlayerCore.getCurrentProgress()
            if (abs(progress - cameraProgress) > 0.8f) {
                cameraPlayerCore.seekTo(progress)
            }
        }
    }

    /**
     * Makes the camera core follow the main core's playing state whenever the two differ.
     */
    private fun syncPlayOrPause() {
        if (dataHandler.hasCameraVideo && videoPlayerCore.isPlaying() != cameraPlayerCore.isPlaying()) {
            if (videoPlayerCore.isPlaying()) {
                cameraPlayerCore.resume()
            } else {
                cameraPlayerCore.pause()
            }
        }
    }

    override fun onFullScreen() {
        switchToLandscape()
    }

    override fun onNormalScreen() {
        switchToPortrait()
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        // Clears any delayed action still queued in the status view.
        playStatusView.releaseActionRunnable()
    }

    /**
     * Returns false while the controller is locked or when landscape only goes back to portrait;
     * returns true only after handing the back action to the host.
     */
    override fun onBackPressed(): Boolean {
        if (controlView.isLocked()) {
            return false
        }
        if (isLandscape() && canBackToPortrait()) {
            switchToPortrait()
            return false
        }
        callBack?.onBackClick()
        return true
    }

    private fun canBackToPortrait(): Boolean {
        // Only playerType 3 or 4 lets back from landscape fall back to portrait instead of
        // leaving.
        return playerType == VOD_ENTRANCE_INTRO || playerType == VOD_ENTRANCE_EXAM
    }

    fun onChangeDownloadState(status: Int) {
        controlView.switchDownloadStateChanged(status)
    }

    /**
     * Replaces any previous right-side view. The controller and any open dialog are closed so they
     * do not cover it, and the new layout makes room for it.
     */
    fun popupRightSideView(view: PlayerRightSideView) {
        rightSideContainer.removeAllViews()
        rightSideContainer.addView(view, generateMatchLayoutParams())
        dataHandler.showRightSideView = true
        controlView.hideController()
        playerDialogImpl.tools?.onNeedDismiss()
        requestLayout()
    }

    /**
     * Only the flag is cleared; the view stays in rightSideContainer until the next
     * popupRightSideView replaces it, and onMeasureChild decides its size from the flag.
     */
    fun closeRightSideView() {
        dataHandler.showRightSideView = false
        requestLayout()
    }

    private inner class TxPlayerEventCallBack : TXPlayerEvent {
        override fun loading() {
            playStatusView.sendPlayStatus(PlayerStatus.STATUS_SHOW_LOADING)
            printPlayerCallbackLog(
                this@MBATXVodPlayer,
                "loading start"
            )
        }

        override fun loadInfo() {
            printPlayerCallbackLog(
                this@MBATXVodPlayer,
                "loadInfo"
            )
        }

        override fun loadingEnd() {
            playStatusView.sendPlayStatus(PlayerStatus.STATUS_HIDE_LOADING)
            printPlayerCallbackLog(
                this@MBATXVodPlayer,
                "loading end"
            )
        }

        /**
         * Runs once the main stream is ready: it loads the controller for this playerType and
         * style, applies the subtitle state, rebuilds the IM area and checks the bitrate against
         * what the stream supports before telling the host.
         */
        override fun prepared() {
            playStatusView.sendPlayStatus(PlayerStatus.STATUS_HIDE_LOADING)
            controlView.loadControlView(playerType, dataHandler.vodStyle)
            subtitleView.switch(dataHandler.canLoadSubtitle)
            checkIsNeedLoadInteraction()
            inspectBitrateIndex()
            if (!controlView.isLocked()) {
                SensorHelper.portEnable()
            }
            callBack?.onPrepared()
            printPlayerCallbackLog(
                this@MBATXVodPlayer,
                "prepared", " | playerType:$playerType | playerType:${screenModel} | ratio:${ratio}"
            )
        }

        /**
         * A start on a mobile network without permission is paused right away by
         * checkNetworkPermit, so the loading state is then left to the status view's prompt.
         */
        override fun playBegin() {
            if (checkNetworkPermit()) {
                playStatusView.sendPlayStatus(PlayerStatus.STATUS_HIDE_LOADING)
                controlView.updatePlayToggle(true)
                // Both onPlayBegin and progress reporting to the host and data handler happen only
                // when vodStyle is 0; the controller's progress bar is updated for every style.
                if (dataHandler.vodStyle == VOD_STYLE_NORMAL) {
                    callBack?.onPlayBegin()
                }
            }
            printPlayerCallbackLog(this@MBATXVodPlayer, "playBegin")
        }

        override fun playPause() {
            controlView.updatePlayToggle(false)
            callBack?.onPlayPause()
            printPlayerCallbackLog(this@MBATXVodPlayer, "playPause")
        }

        override fun playEnd() {
            // The data handler decides whether the end handling runs; the block resets the play
            // toggle, closes any open dialog and notifies the host.
            dataHandler.playEndLaterCheck {
                controlView.updatePlayToggle(false)
                playerDialogImpl.tools?.onNeedDismiss()
                callBack?.onPlayEnd()
                printPlayerCallbackLog(this@MBATXVodPlayer, "playEnd")
            }
        }

        override fun progress(progress: Int, playableProgress: Int, duration: Int) {
            if (dataHandler.vodStyle == VOD_STYLE_NORMAL) {
                dataHandler.handlerProgress(progress)
                callBack?.onPlayProgress(progress, playableProgress, duration)
            }
            controlView.updateProgress(progress, playableProgress, duration)
        }

        override fun error(e: PlayerError) {
            // The when covers every PlayerError value, so adding one needs a branch here. A play
            // failure offers a retry that restarts the same source (online or downloaded); a network
            // error shows a message without that action.
            val errMsg = when (e) {
                PlayerError.ERROR_PLAY_FAIL -> {
                    MassageObject.creteError {
                        dataHandler.playStartBeforePre(dataHandler.isLocal())
                        true
                    }
                }

                PlayerError.ERROR_NET_WORK -> {
                    MassageObject.creteErrorNet()
                }
            }
            playStatusView.sendPlayStatus(PlayerStatus.STATUS_PLAY_ERROR, errMsg)
            callBack?.onError(e)
            printPlayerCallbackLog(
                this@MBATXVodPlayer,
                "error",
                e
            )
        }
    }

    private val txPlayerEventCallBack = TxPlayerEventCallBack()

    /**
     * Shared by all player dialogs and popups, which read playback state from it and report the
     * user's choices back through it.
     */
    private inner class PlayerDialogImpl : PlayerDialogInterface {

        // Holds the tools of the dialog that registered last; popupRightSideView and playEnd use
        // it to dismiss that dialog.
        var tools: OnPlayerDialogTools? = null

        override fun getDynamicState(): DynamicState {
            return dataHandler.dynamicState
        }

        override fun setTools(tools: OnPlayerDialogTools): OnPlayerDialogTools {
            this.tools = tools
            return tools
        }

        override fun onDialogShow(needStopFadeOut: Boolean) {
            if (needStopFadeOut) {
                controlView.stopFadeOut()
            } else {
                controlView.hideController()
            }
        }

        // With needStartFadeIn false the controller is shown again only if neither the status view
        // nor the right side covers the player.
        override fun onDialogHide(needStartFadeIn: Boolean) {
            if (needStartFadeIn) {
                controlView.startFadeOut()
            } else {
                if (!statusViewVisible() && !dataHandler.showRightSideView) {
                    controlView.showController()
                }
            }
        }

        override fun hasAudio(): Boolean {
            return dataHandler.canAudioPlay
        }

        override fun subtitleState(): Boolean {
            return dataHandler.subtitleIsOpen
        }

        override fun hasSubtitle(): Boolean {
            return dataHandler.hasSubtitle
        }
        override fun showShare(): Boolean {
            return dataHandler.showShare
        }

        override fun supportedBitrate(): ArrayList<TXBitrateItem> {
            return videoPlayerCore.supportedBitrate()
        }

        override fun supportedFHD(): Boolean {
            return dataHandler.supportedFHD
        }

        override fun onSwitchSubtitle(flag: Boolean) {
            dataHandler.subtitleIsOpen = flag
            subtitleView.switch(flag)
            controlView.switchSubtitle(flag)
        }

        override fun onChangeBitrate(bitrate: Int) {
            fun handlerChangeBitrate() {
                // Indexes above 1 need FHD support; without it, an upgrade prompt is shown and
                // nothing changes. Saving then stores the unchanged index: with playBitrate 1,
                // picking 2 without FHD saves 1.
                if (bitrate > 1 && (bitrate > 1 && !supportedFHD())) {
                    sendPlayStatus(
                        PlayerStatus.STATUS_MASSAGE, MassageObject.createPlus {
                            callBack?.onPlusClick()
                        }
                    )
                } else {
                    videoPlayerCore.setBitrateIndex(bitrate)
                    if (dataHandler.hasCameraVideo) {
                        cameraPlayerCore.setBitrateIndex(bitrate)
                    }
                    dataHandler.playBitrate = bitrate
                    controlView.switchBitrate(bitrate)
                }
            }
            handlerChangeBitrate()
            UserController.savePlayerSharpness(dataHandler.playBitrate)
            printOperationPlayerLog(this@MBATXVodPlayer, "onChangeBitrate", "bitrate:$bitrate")
        }

        // Applies the speed to both cores, then stores it as playSeep, the value the long-press
        // speed boost returns to.
        override fun onChangeSpeed(speed: Float) {
            fun handlerChangeSpeed() {
                videoPlayerCore.setRate(speed)
                if (dataHandler.hasCameraVideo) {
                    cameraPlayerCore.setRate(speed)
                }
                dataHandler.playSeep = speed
                controlView.switchSpeed(speed)
            }
            handlerChangeSpeed()
            printOperationPlayerLog(this@MBATXVodPlayer, "onChangeSpeed", "Speed:${speed}")
        }

        // Rotates to portrait before raising CLICK_AUDIO, which is forwarded to the host.
        override fun onClickAudio() {
            if (isLandscape()) {
                switchToPortrait()
            }
            handlerClickEvent(PlayerOperationEvent.CLICK_AUDIO, null)
        }

        override fun onShowShareMenu(isLand: Boolean) {
            handlerClickEvent(PlayerOperationEvent.CLICK_SHOW_SHARE_MENU, isLand)
        }

        override fun onShare(videoSharePlatform: VideoSharePlatform) {
            pausePlay()
            callBack?.onShare(videoSharePlatform)
        }

        override fun onSectionClick(section: Section) {
            callBack?.onSectionClick(section)
        }

        override fun onSectionClick(section: SectionModel) {
            callBack?.onSectionClick(section)
        }

        // playPercent is scaled by 10000, so 10000 is the full length: with timeLong 3600, 2500
        // seeks to 900. Multiplying before dividing avoids losing the fraction when the values are
        // integers.
        override fun onNotePlay(playPercent: Int) {
            seekPlay(dataHandler.timeLong * playPercent / 10000)
            printOperationPlayerLog(this@MBATXVodPlayer, "user click note bubble", "playPercent:$playPercent")
        }

        override fun onFullHighlights() {
            callBack?.onSectionHighlights()
        }

        override fun onSeekHighlightTime(highlight: SectionHighlight) {
            callBack?.onSeekHighlightTime(highlight)
        }

        override fun onHomework(homeWork: SectionHomeWork) {
            callBack?.onSectionHighlightHomeworkClick(homeWork)
        }
    }

    private val playerDialogImpl = PlayerDialogImpl()

    /**
     * The IM view is kept closed while messages load or when there are none; onLoadMsgSuccess
     * restores the open state the user chose.
     */
    inner class ImCallBack : PlayerImCallBack {
        override fun onLoadSuccess() {
            vodImView.switchImState(false)
            vodImView.showLoading()
            vodImView.clearMessage()
        }

        override fun onLoadMsgSuccess() {
            vodImView.switchImState(dataHandler.interactionIsOpen)
            vodImView.showContent()
            vodImView.provideNewMsg(emptyList())
        }

        override fun onNoMsg() {
            vodImView.switchImState(false)

            vodImView.showEmpty()
            vodImView.clearMessage()
        }

        override fun clearMessage() {
            vodImView.clearMessage()
        }

        override fun appendImMessage(list: List<InteractSrtEntity>) {
            vodImView.appendMessage(list)
        }

        override fun removeImMessage(count: Int) {
            vodImView.removeMessage(count)
        }
    }

    inner class SubtitleCallBack : PlayerSubtitleCallBack {
        override fun onSubtitleUpdate(content: String) {
            subtitleView.setSubtitle(content)
        }
    }

    inner class PreCallBack : PlayPreCallBack {

        /**
         * The controller is unloaded until prepared reloads it. The camera core starts only when a
         * sub stream exists, with the same start position, speed and bitrate as the main one so
         * the two begin aligned.
         */
        override fun playInfoCallBack(
            mainInfo: TXPlayInfoParams,
            subInfo: TXPlayInfoParams?,
            startProgress: Float?
        ) {
            controlView.unloadControlView()
            videoPlayerCore.playFileId(mainInfo, startProgress, dataHandler.playSeep, dataHandler.playBitrate)
            if (subInfo != null) {
                cameraPlayerCore.playFileId(subInfo, startProgress, dataHandler.playSeep, dataHandler.playBitrate)
            }
        }

        /**
         * Local files are started with a null bitrate, so no stored bitrate index is passed for
         * them.
         */
        override fun playUrlCallBack(
            mainUrl: String,
            subUrl: String?,
            startProgress: Float?
        ) {
            controlView.unloadControlView()
            videoPlayerCore.playUrl(
                mainUrl, startProgress,
                dataHandler.playSeep,
                if (dataHandler.isLocal()) {
                    null
                } else {
                    dataHandler.playBitrate
                }
            )
            if (subUrl != null) {
                cameraPlayerCore.playUrl(
                    subUrl, startProgress, dataHandler.playSeep,
                    if (dataHandler.isLocal()) {
                        null
                    } else {
                        dataHandler.playBitrate
                    }
                )
            }
        }

        /**
         * The ad plays on the main core with no start position, speed or bitrate, and the camera
         * core is left untouched.
         */
        override fun playADCallBack(ad: TXPlayInfoParams) {
            controlView.unloadControlView()
            videoPlayerCore.playFileId(ad, null, null, null)
        }

        override fun authorFailed() {
            playStatusView.sendPlayStatus(
                PlayerStatus.STATUS_MASSAGE, MassageObject.creteError {
                    dataHandler.playStartBeforePre(dataHandler.isLocal())
                    true
                }
            )
        }
    }

    fun fetchSectionId(): String? {
        return dataHandler.getDataSource()?.sectionId
    }

    /**
     * Asks the main core for the index it supports closest to the stored one. The cores are
     * switched only for streamed sources, but the adjusted value is stored and shown in the
     * controller in every case. The camera core adjusts the stored value on its own and can pick a
     * different index.
     */
    private fun inspectBitrateIndex() {
        val bitrateIndex = videoPlayerCore.adjustBitrate(dataHandler.playBitrate)
        if (!dataHandler.isLocal()) {
            videoPlayerCore.setBitrateIndex(bitrateIndex)
            if (dataHandler.hasCameraVideo) {
                val index = cameraPlayerCore.adjustBitrate(dataHandler.playBitrate)
                cameraPlayerCore.setBitrateIndex(index)
            }
        }

        dataHandler.playBitrate = bitrateIndex
        controlView.switchBitrate(bitrateIndex)
    }
}
