/*
 * Drives the analysis video on a question screen: it embeds one player in a given container, sizes
 * it inline in portrait or moves it into a black full-window overlay in landscape, and gates
 * playback on purchase or free enrolment. The lifecycle observer pauses and resumes the player,
 * while the player callback feeds play time into a QuesVideoUpdateRecord and reports orientation
 * switches. The first invoke must run before any layout or playback work, since it sets the
 * container and video data that later steps read. The step-resolve invoke instead fetches a
 * section and either opens the landscape player activity or prompts for login, enrolment or
 * purchase.
 */
package com.elrelio.logic.module.question_v2.utils

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.elneren.common.ext.dp
import com.elneren.common.ext.getAppScreenWidth
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.isLandscape
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.module.course.ui.LandVideoPlayerActivity
import com.elrelio.logic.module.login.launchLogin
import com.elrelio.logic.module.player.MBATXVodPlayer
import com.elrelio.logic.module.player.core.DefaultVodPlayerCallback
import com.elrelio.logic.module.player.core.PlayerBuilder
import com.elrelio.logic.module.player.mdoel.DefaultDynamicState
import com.elrelio.logic.module.player.mdoel.MassageObject
import com.elrelio.logic.module.player.mdoel.PlayerStatus
import com.elrelio.logic.module.player.utils.OnBackCallback
import com.elrelio.logic.module.question_v2.model.QuesVideoEntity
import com.elrelio.logic.module.question_v2.ui.SingleQuesAnalyzeActivity
import com.elrelio.logic.module.question_v2.viewmodel.QuestionState
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.dialog.CustomMsgDialog
import com.elrelio.logic.sys.http.HttpRequest
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.LiveSection
import com.elrelio.service_lib.api.bean.MBAVideoInfo
import com.elrelio.service_lib.api.bean.PlaceOrderReq
import com.elrelio.service_lib.api.bean.QuesStepResolve
import com.elrelio.service_lib.api.bean.QuesVideo
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.cancel

/**
 * Serves as the player's dynamic state, so the player asks this object about gestures, bitrate and
 * optional features; all callbacks and click handlers close over the same activity.
 */
class VideoAnalyzeImplV2(private val activity: FragmentActivity) : DefaultDynamicState(), LifecycleEventObserver,
    OnBackCallback {
    /**
     * Set to one of the companion constants by whichever invoke ran last.
     */
    private var resolveType: Int = 0
    /**
     * Assigned only in the first invoke; the portrait layout and initPlayer read these, so
     * reaching them before that call throws UninitializedPropertyAccessException.
     */
    private lateinit var videoContainer: ViewGroup
    private lateinit var videoData: QuesVideo
    /**
     * Created once and reused by later invoke calls; destroyed in release.
     */
    private var txVodPlayer: MBATXVodPlayer? = null

    private var resolveState: QuestionState.QuesResolveState? = null
    private var stepResolve: QuesStepResolve? = null
    private val updateRecord = QuesVideoUpdateRecord()
    private var backCallback: OnBackPressedCallback? = null
    var onStartPlay: (() -> Unit)? = null
    var onLoading: ((Boolean) -> Unit)? = null
    private val httpRequest = HttpRequest.create()
    /**
     * Whether the player was playing when the last ON_PAUSE arrived, so ON_RESUME only resumes
     * playback that was running before.
     */
    private var isPauseBeforePlaying = false
    private var isForeground = false
    private var isInitPlayer = false
    /**
     * True only after the player has reported onPrepared and while the activity sits between
     * ON_RESUME and ON_PAUSE; orientation moves and pause or resume are skipped otherwise.
     */
    private val canPlayerVideo: Boolean get() = isForeground && isInitPlayer
    var onBuyVideo: (() -> Unit)? = null
    var onFreeApplyCourse: ((Int) -> Unit)? = null
    /**
     * Returned from enableGesture; switched on only by the landscape layout and off by the
     * portrait one.
     */
    private var enableGesture = false
    /**
     * Black full-window host for the player in landscape; null while the player is inline.
     */
    private var fullscreenContainer: FrameLayout? = null

    private val callback = object : DefaultVodPlayerCallback() {
        override fun onPrepared() {
            // Marks the player ready so canPlayerVideo can become true.
            isInitPlayer = true
        }

        override fun onPlayBegin() {
            updateRecord.startPlayTimer()
        }

        override fun onPlayPause() {
            updateRecord.stopTimer()
        }

        override fun onPlayEnd() {
            updateRecord.stopTimer()
            // With the timer stopped, reports progress 1 with the true flag to the record.
            updateRecord.updatePlayingProgress(1, true)
            // The replay overlay type follows the current orientation: 0 in landscape, 3 in
            // portrait.
            val type = if (activity.isLandscape()) 0 else 3
            txVodPlayer?.sendPlayStatus(
                PlayerStatus.STATUS_MASSAGE,
                MassageObject.createReplay(type) {
                    // Replay restarts the same source with auto-play; this handler returns true.
                    txVodPlayer?.startPlay(autoPlay = true)
                    true
                })
        }

        override fun onPlayProgress(current: Int, loaded: Int, total: Int) {
            updateRecord.updatePlayingProgress(current, false)
        }

        override fun onPlayerLandscape() {
            // Moves the player into the full-window overlay and, on SingleQuesAnalyzeActivity,
            // routes back presses to onBack.
            if (canPlayerVideo) {
                addPlayerToLand()
                if (activity is SingleQuesAnalyzeActivity)
                    activity.setBackCallBack(this@VideoAnalyzeImplV2)
            }
        }

        override fun onPlayerPortrait() {
            if (canPlayerVideo) {
                addPlayerToPort()
            }
        }
    }

    fun invoke(resolveState: QuestionState.QuesResolveState, videoContainer: ViewGroup) {
        resolveType = VIDEO_RESOLVE_TYPE
        this.resolveState = resolveState
        this.videoContainer = videoContainer
        // Returns early when the state has no analysis video, before the observer is added or a
        // player is built; resolveType and resolveState are still updated.
        this.videoData = resolveState.analysisVideo ?: return
        activity.lifecycle.addObserver(this)

        // videoData must already be set here because initPlayer reads its fileId; initPlayer runs
        // only when a new player is created.
        val player = txVodPlayer?.also { PlayerBuilder(it).setDataSource(MBAVideoInfo(fileId = videoData.fileId)) }
            ?: MBATXVodPlayer(videoContainer.context).also { initPlayer(player = it) }
        txVodPlayer = player
        updateRecord.initVideo(videoData)

        setupVideoPlayer()
    }

    operator fun invoke(stepResolve: QuesStepResolve) {
        resolveType = VIDEO_STEP_RESOLVE_TYPE
        this.stepResolve = stepResolve
        // Only the section id and jump time are used; the rest of the flow happens in the request
        // callbacks.
        requestSectionById(stepResolve.sectionId, stepResolve.jumpTimeNum)
    }

    fun release() {
        backCallback?.remove()
        // Cancels httpRequest, which both network calls run through, before destroying the player
        // and resetting the play record.
        httpRequest.cancel()
        txVodPlayer?.destroy()
        updateRecord.reset()
    }

    private fun requestSectionById(sectionId: Int, jumpTime: Int) {
        httpRequest.request({ ApiClient.retrofit().sectionDetail(sectionId.toString()) }) {
            // onLoading gets true on start and false on finish, whatever the outcome.
            onStart = { onLoading?.invoke(true) }
            onSuccess = {
                it.data.let { section ->
                    // 已购买跳转视频详情页
                    if (section.isBuy) {
                        jumpLandVideoPlayer(section, jumpTime)
                    } else {
                        // Not bought: a logged-out user with a free section is sent to login;
                        // everyone else gets the dialog, including logged-out users of paid
                        // sections.
                        if (!SessionController.isLogin() && section.freeCourse) {
                            launchLogin(activity)
                        } else {
                            showApplyFreeCourseDialog {
                                // In the dialog action, a free section is enrolled first and
                                // opened only after the order succeeds; a paid section routes to
                                // its course link.
                                if (section.freeCourse) {
                                    requestApplyFreeCourse(section.skuId) {
                                        jumpLandVideoPlayer(section, jumpTime)
                                    }
                                }
                                if (!section.freeCourse) {
                                    MbaRouter.routerWithUrl(section.courseRelaUrl)
                                }
                            }
                        }
                    }
                }
            }
            onFinish = { onLoading?.invoke(false) }
        }
    }

    fun jumpLandVideoPlayer(data: LiveSection, jumpTime: Int) {
        val videoRecord = data.videoRecord
        val videoInfo = data.videoInfo
        // A missing record counts as unfinished and missing video info gives a zero duration; the
        // entity carries the jump time to the landscape activity.
        val quesVideo = QuesVideoEntity(
            courseId = data.courseId,
            chapterId = data.chapterId,
            sectionId = data.id,
            isFinish = videoRecord?.isFinish ?: false,
            sectionTimeLong = videoInfo?.timeLong ?: 0,
            jumpTime = jumpTime
        )
        // An empty fileId is passed when the section has no video info.
        activity.internalStartActivity(
            LandVideoPlayerActivity::class.java,
            "fileId" to (videoInfo?.fileId ?: ""), // 传递视频信息
            "ques_video_record" to quesVideo
        )
    }

    fun requestApplyFreeCourse(skuId: Int, onCallback: (() -> Unit)? = null) {
        httpRequest.request({ ApiClient.retrofit().placeOrder(PlaceOrderReq(skuId = skuId.toString(), num = 1)) }) {
            onStart = { onLoading?.invoke(true) }
            onSuccess = {
                if (it.data.getOrderProgressInt() == 4) {
                    toastShort(R.string.course_pay_success_enrol_success)
                    onCallback?.invoke()
                }
            }
            onFinish = { onLoading?.invoke(false) }
        }
    }

    private fun setupVideoPlayer() {
        // The cover is configured first, then the player is attached for the current orientation.
        configPlayerCover(videoData)
        if (activity == null) {
            return
        }
        if (!activity.isLandscape()) {
            addPlayerToPort()
        } else {
            addPlayerToLand()
        }
    }

    private fun addPlayerToPort() {
        // Gestures are off inline; the overlay and the player are detached first because adding a
        // view that still has a parent throws IllegalStateException.
        enableGesture = false
        if (activity == null) return
        (fullscreenContainer?.parent as? ViewGroup)?.removeView(fullscreenContainer)
        fullscreenContainer = null
        (txVodPlayer?.parent as? ViewGroup)?.removeView(txVodPlayer)

        // 设置视频尺寸：宽 = 屏幕宽度 - 16dp * 2，高 = 宽 / (16/9)
        val width = getAppScreenWidth() - 16.dp * 2
        // Example: on a 1080 px wide screen where 16.dp is 48 px, width is 984 and height is 984 /
        // 1.777… = 553.5, truncated to 553.
        val height = (width / (16f / 9f)).toInt()
        // The container's params are cast to LinearLayout.LayoutParams, so its parent must be a
        // LinearLayout or the cast throws.
        videoContainer.let { videoContainer ->
            val lp = videoContainer.layoutParams as LinearLayout.LayoutParams
            lp.width = width
            lp.height = height
            lp.gravity = Gravity.CENTER
            lp.topMargin = 12.dp
            videoContainer.layoutParams = lp
            // 添加播放器到容器
            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ).apply {
                gravity = Gravity.CENTER
            }
            videoContainer.addView(txVodPlayer, layoutParams)
            // Hides the player's back control in the inline layout.
            txVodPlayer?.showPlayStatusBack(false)
        }
    }

    private fun addPlayerToLand() {
        if (activity == null) {
            return
        }
        // Gestures are on only while the player is in the full-window overlay.
        enableGesture = true

        // The decor view hosts the overlay so it covers the whole window; without one the method
        // stops before detaching the player.
        val rootView = activity.window?.decorView as? ViewGroup ?: return

        // 从当前容器中移除播放器
        (txVodPlayer?.parent as? ViewGroup)?.removeView(txVodPlayer)

        // 创建或获取全屏容器作为视频播放器的临时容器
        if (fullscreenContainer == null) {
            // Built once and kept across orientation switches until the portrait layout clears it.
            fullscreenContainer = FrameLayout(activity).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                setBackgroundColor(Color.BLACK)
            }
        } else {
            (fullscreenContainer?.parent as? ViewGroup)?.removeView(fullscreenContainer)
            // A reused overlay is detached and emptied so it can be added again holding only the
            // player.
            fullscreenContainer?.removeAllViews()
        }

        // 将播放器添加到临时全屏容器中
        fullscreenContainer?.addView(
            txVodPlayer, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
        )

        // Added last, so it sits above the activity's content.
        rootView.addView(fullscreenContainer)
    }

    private fun configPlayerCover(quesVideo: QuesVideo) {
        // Bought: the cover's play button starts playback and fires onStartPlay.
        if (quesVideo.isBuy) {
            txVodPlayer?.sendPlayStatus(
                PlayerStatus.STATUS_COVER,
                MassageObject.createCover(quesVideo.coverUrl) {
                    // 播放按钮点击回调
                    txVodPlayer?.startPlay()
                    onStartPlay?.invoke()
                })
        }

        // 如果未购买，显示锁定封面
        if (!quesVideo.isBuy) {
            // Not bought: the button text depends on whether the course is free.
            val buttonTxt =
                if (quesVideo.freeCourse) activity.getString(R.string.ques_video_not_buy_button_free)
                else activity.getString(R.string.ques_video_not_buy_button)
            txVodPlayer?.sendPlayStatus(
                PlayerStatus.STATUS_COVER,
                MassageObject.createCover(quesVideo.coverUrl,
                    activity.getString(R.string.ques_video_not_buy),
                    arrayOf(buttonTxt to {
                        // 购买按钮点击事件
                        if (quesVideo.freeCourse) {
                            // Free course: logged-out users go to login; otherwise onBuyVideo
                            // fires, enrolment is requested, and only on success does playback
                            // start and onFreeApplyCourse receive the sku id.
                            if (!SessionController.isLogin()) {
                                launchLogin(activity)
                            } else {
                                onBuyVideo?.invoke()
                                requestApplyFreeCourse(videoData.skuId) {
                                    txVodPlayer?.startPlay()
                                    onFreeApplyCourse?.invoke(videoData.skuId)
                                    onStartPlay?.invoke()
                                }
                            }
                        } else {
                            // Paid course: onBuyVideo fires, then the purchase link opens.
                            onBuyVideo?.invoke()
                            MbaRouter.routerWithUrl(quesVideo.relaUrl)
                        }
                        // Unlike the replay handler, this click handler returns false.
                        false
                    }))
            )
        }
    }

    fun showApplyFreeCourseDialog(action: () -> Unit) {
        // Shows a dialog with only the single button, which runs the given action.
        CustomMsgDialog(activity)
            .setTitleText(R.string.analyze_video_apply_free_course)
            .setSingleText(R.string.course_free_to_learn)
            .setVisibleLeft(false)
            .setVisibleRight(false)
            .setSingleAction()
            .setSingleAction(action)
            .show()
    }

    private fun initPlayer(player: MBATXVodPlayer) {
        // Binds the player to the activity lifecycle, turns the sensor off, makes this object its
        // dynamic state and callback target, and loads the current video's fileId.
        PlayerBuilder(player)
            .addLifecycle(lifecycle = activity.lifecycle)
            .setUseSensor(false)
            .setDynamicState(this)
            .setVodPlayerCallback(callback)
            .setPlayerType(4)
            .setDataSource(MBAVideoInfo(fileId = videoData.fileId))
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                // isForeground is set first so canPlayerVideo can pass when deciding whether to
                // resume.
                isForeground = true
                if (canPlayerVideo) {
                    if (isPauseBeforePlaying) {
                        txVodPlayer?.resumePlay()
                    }
                }
            }

            Lifecycle.Event.ON_PAUSE -> {
                // The playing state is captured before pausePlay runs, so the pause made here is
                // not recorded as the prior state.
                isPauseBeforePlaying = txVodPlayer?.isPlaying() ?: false

                if (canPlayerVideo) {
                    txVodPlayer?.pausePlay()
                }
                // Cleared only after the pause so the canPlayerVideo check above could still pass.
                isForeground = false
            }

            else -> {}
        }
    }

    override fun enableCamera() = false

    /**
     * Ignores the flag and answers from the current layout.
     */
    override fun enableGesture(flag: Boolean?): Boolean {
        return enableGesture
    }

    /**
     * Bitrate follows the user's sharpness setting.
     */
    override fun playBitrate() = UserController.playerSharpness()

    override fun onBack() {
        // In landscape the back press goes to the player; otherwise it closes the activity.
        if (txVodPlayer?.isLandscape() == true) {
            txVodPlayer?.onBackPressed()
        } else {
            activity.finish()
        }
    }

    override fun enableInteraction() = false
    override fun canAudioPlay() = false

    companion object {
        /**
         * Values stored in resolveType by the two invoke overloads.
         */
        const val VIDEO_RESOLVE_TYPE = 0x01
        const val VIDEO_STEP_RESOLVE_TYPE = 0x02
    }
}
