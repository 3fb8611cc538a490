/*
 * Runs the analysis video for a question. It places one player either inside the fragment's video
 * container in portrait or inside a black full-screen frame on the window's decor view in
 * landscape. It shows a cover whose button starts playback or leads to login, free enrolment or
 * purchase, and it records watch progress through updateRecord. The resolve-state invoke sets up
 * inline playback, while the step-resolve invoke fetches a course section and opens the landscape
 * player activity. Lifecycle events and the player's prepared callback gate playback through
 * isForeground and isInitPlayer. The host must call release to cancel requests and destroy the
 * player.
 */
package com.elrelio.logic.module.question_v2.utils

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.elneren.common.ext.getAppScreenWidth
import com.elneren.common.ext.getDp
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
import com.elrelio.logic.module.question_v2.ui.OCRSearchResultActivity
import com.elrelio.logic.module.question_v2.ui.QuestionBankActivity
import com.elrelio.logic.module.question_v2.viewmodel.QuestionState
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.dialog.CustomMsgDialog
import com.elrelio.logic.sys.eventreport.getViewName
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
 * Acts as the player's dynamic-state provider, lifecycle observer of the fragment and back handler
 * of the hosting activity all at once.
 */
class VideoAnalyzeImpl(
    private val fragment: Fragment
) : DefaultDynamicState(), LifecycleEventObserver, OnBackCallback {

    /**
     * Fires after playback starts, either from the bought cover or after a successful free
     * enrolment.
     */
    var onStartPlay: (() -> Unit)? = null
    /**
     * Receives true when either network request starts and false when it finishes, whatever the
     * outcome.
     */
    var onLoading: ((isShow: Boolean) -> Unit)? = null
    /**
     * Called before a free-course application and also before routing to a purchase page.
     */
    var onBuyVideo: (() -> Unit)? = null
    var onFreeApplyCourse: ((skuId: Int) -> Unit)? = null

    /**
     * Created by the first resolve-state invoke and reused on later calls; until then every ?.
     * call on it does nothing.
     */
    private var txVodPlayer: MBATXVodPlayer? = null
    private var updateRecord = QuesVideoUpdateRecord()

    /**
     * Both the section fetch and the order request go through this one object, so release cancels
     * them together.
     */
    private val httpRequest = HttpRequest.create()
    /**
     * Orientation switches and pause/resume touch the player only once it has reported prepared
     * and the fragment is resumed.
     */
    private val canPlayerVideo: Boolean
        get() = isForeground && isInitPlayer

    private var isInitPlayer: Boolean = false
    private var isForeground: Boolean = false
    /**
     * Remembers whether the video was playing at ON_PAUSE, so ON_RESUME restarts only a video the
     * user had running.
     */
    private var isPauseBeforePlaying: Boolean = false
    /**
     * True only while the player sits in the landscape frame; reported through enableGesture.
     */
    private var enableGesture: Boolean = false
    private var resolveType: Int = 0
    private var activity: FragmentActivity? = null
    /**
     * Assigned only by the resolve-state invoke, which also creates the player, so the orientation
     * callbacks cannot reach it earlier.
     */
    private lateinit var videoContainer: ViewGroup
    private var fullscreenContainer: FrameLayout? = null
    private var stepResolve: QuesStepResolve? = null
    private var resolveState: QuestionState.QuesResolveState? = null
    /**
     * Must be set before initPlayer runs, because initPlayer reads its fileId.
     */
    private lateinit var videoData: QuesVideo
    private var backCallback: OnBackPressedCallback? = null

    /**
     * Player events flow in here: prepare enables orientation handling, play and pause drive the
     * record timer, and the end shows a replay prompt.
     */
    private val callback = object : DefaultVodPlayerCallback() {

        override fun onPrepared() {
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
            // Stops timing first and then records the final progress with the flag set, so the end
            // state is written once playback stops.
            updateRecord.updatePlayingProgress(1, true)
            // The replay message type depends on orientation: 0 in landscape and 3 in portrait.
            val playType = if (activity!!.isLandscape()) {
                0
            } else {
                3
            }
            txVodPlayer?.sendPlayStatus(
                PlayerStatus.STATUS_MASSAGE,
                MassageObject.createReplay(playType) {
                    txVodPlayer?.startPlay(false, false, true)
                    true
                }
            )
        }

        override fun onPlayProgress(play: Int, canPlay: Int, duration: Int) {
            updateRecord.updatePlayingProgress(play, false)
        }

        // Besides moving to full screen, this registers itself as back handler with the two known
        // host activities; other hosts get no back routing.
        override fun onPlayerLandscape() {
            if (canPlayerVideo) {
                addPlayerToLand()
                when (val activity = activity) {
                    is QuestionBankActivity -> activity.setBackCallBack(this@VideoAnalyzeImpl)
                    is OCRSearchResultActivity -> activity.setBackCallBack(this@VideoAnalyzeImpl)
                }

            }
        }

        override fun onPlayerPortrait() {
            if (canPlayerVideo) {
                addPlayerToPort()
            }
        }
    }

    /**
     * Returns without observing the lifecycle or creating a player if the fragment is detached or
     * the state has no analysisVideo, although activity, resolveType and the container are already
     * set by then.
     */
    operator fun invoke(resolveState: QuestionState.QuesResolveState, videoContainer: ViewGroup) {
        activity = fragment.activity ?: return
        resolveType = VIDEO_RESOLVE_TYPE
        this.resolveState = resolveState
        this.videoContainer = videoContainer
        videoData = resolveState.analysisVideo ?: return
        fragment.lifecycle.addObserver(this)
        // initPlayer runs inside apply before the field is assigned and reads activity and
        // videoData, which is why both are set above.
        val txVodPlayer =
            txVodPlayer ?: MBATXVodPlayer(videoContainer.context).apply { initPlayer(this) }
        this.txVodPlayer = txVodPlayer
        updateRecord.initVideo(videoData)
        setupVideoPlayer()
    }

    /**
     * This path never creates the inline player; it only loads the section and continues in the
     * landscape player activity.
     */
    operator fun invoke(stepResolve: QuesStepResolve) {
        resolveType = VIDEO_STEP_RESOLVE_TYPE
        this.stepResolve = stepResolve
        requestSectionById(stepResolve.sectionId, stepResolve.jumpTimeNum)
    }

    /**
     * Order matters: the back callback is removed and requests are cancelled before the player is
     * destroyed, so no late success can touch a destroyed player.
     */
    fun release() {
        backCallback?.remove()
        httpRequest.cancel()
        txVodPlayer?.destroy()
        updateRecord.reset()

    }

    /**
     * Outcome by section data: if bought, the player opens at jumpTime; if the user is logged out
     * and the course is free, login starts; otherwise a dialog appears. For example, a logged-in
     * user, not bought, freeCourse true: the dialog action places the order, and on success the
     * player opens.
     */
    private fun requestSectionById(sectionId: Int, jumpTime: Int) {
        httpRequest.request({
            ApiClient.retrofit().sectionDetail(sectionId.toString())
        }) {
            setOnStart {
                onLoading?.invoke(true)
            }
            setOnSuccess {
                when {
                    it.data.isBuy -> jumpLandVideoPlayer(it.data, jumpTime)
                    !SessionController.isLogin() && it.data.freeCourse -> {
                        launchLogin(fragment.requireContext())
                    }
                    else -> {
                        showApplyFreeCourseDialog {
                            val freeCourse = it.data.freeCourse
                            if (freeCourse) {
                                requestApplyFreeCourse(it.data.skuId) {
                                    jumpLandVideoPlayer(it.data, jumpTime)
                                }
                            }
                            // For a paid course, the dialog action routes to the section's course
                            // URL instead of applying.
                            if (!freeCourse) {
                                MbaRouter.routerWithUrl(it.data.courseRelaUrl)
                            }
                        }
                    }
                }
            }
            setOnFinish {
                onLoading?.invoke(false)
            }
        }
    }

    /**
     * Missing records or video info fall back to isFinished false, timeLong 0 and an empty fileId.
     */
    internal fun jumpLandVideoPlayer(data: LiveSection, jumpTime: Int) {
        val videoEntity = QuesVideoEntity(
            courseId = data.courseId,
            chapterId = data.chapterId,
            sectionId = data.id,
            isFinish = data.videoRecord?.isFinish ?: false,
            sectionTimeLong = data.videoInfo?.timeLong ?: 0,
            jumpTime = jumpTime,
        )
        val fileId = data.videoInfo?.fileId
        val params = arrayOf<Pair<String, Any?>>(
            "fileId" to fileId.orEmpty(), "ques_video_record" to videoEntity
        )
        // The page source is only attached when the caller has not already supplied one
        if (params.any { it.first == "from_source" }) {
            fragment.requireActivity()
                .internalStartActivity(LandVideoPlayerActivity::class.java, *params)
            return
        }
        // The two keys built above never include from_source, so execution always reaches this
        // branch and adds the fragment's view name.
        val paramList = params.toMutableList()
        paramList.add(Pair("from_source", fragment.getViewName()))
        fragment.requireActivity()
            .internalStartActivity(LandVideoPlayerActivity::class.java, *paramList.toTypedArray())
    }

    /**
     * Places a type 1 order for the sku; the toast and onCallback run only when orderProgressInt
     * is 4, so any other result just hides the loading state.
     */
    internal fun requestApplyFreeCourse(skuId: Int, onCallback: (() -> Unit)? = null) {
        httpRequest.request({
            ApiClient.retrofit().placeOrder(PlaceOrderReq(skuId = skuId.toString(), payMode = 1))
        }) {
            setOnStart {
                onLoading?.invoke(true)
            }
            setOnSuccess {
                if (it.data.getOrderProgressInt() == 4) {
                    toastShort(R.string.course_pay_success_enrol_success)
                    onCallback?.invoke()
                }
            }
            setOnFinish {
                onLoading?.invoke(false)
            }
        }
    }

    /**
     * The cover message is sent before the player is attached, and the attach target follows the
     * current orientation.
     */
    private fun setupVideoPlayer() {
        configPlayerCover(videoData)
        val activity = this.activity ?: return
        if (!activity.isLandscape()) {
            addPlayerToPort()
        } else {
            addPlayerToLand()
        }
    }

    /**
     * Detaches the full-screen frame and the player from their parents, then sizes the container
     * to the screen width minus 16dp on each side at 16:9. For example, with a 1080px width and
     * 16dp equal to 48px, the width is 984 and the height is 984 / 1.778 = 553.
     */
    private fun addPlayerToPort() {
        enableGesture = false
        if (activity == null) {
            return
        }
        fullscreenContainer?.run {
            (parent as? ViewGroup)?.removeView(this)
        }
        fullscreenContainer = null
        txVodPlayer?.run {
            (parent as? ViewGroup)?.removeView(this)
        }
        val parentWidth =
            getAppScreenWidth() - 16.getDp() * 2
        val parentHeight = (parentWidth / (16 / 9f)).toInt()
        videoContainer.run {
            // The cast requires the container's parent to be a LinearLayout; any other parent
            // throws ClassCastException.
            val layoutParams = this.layoutParams as LinearLayout.LayoutParams
            layoutParams.width = parentWidth
            layoutParams.height = parentHeight
            layoutParams.gravity = Gravity.CENTER
            layoutParams.topMargin = 12.getDp()
            this.layoutParams = layoutParams
        }
        videoContainer.addView(
            txVodPlayer,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ).apply {
                gravity = Gravity.CENTER
            }
        )
        // The player's own back button is hidden in portrait, where back finishes the activity
        // through onBack.
        txVodPlayer?.showPlayStatusBack(false)

    }

    /**
     * Builds the black full-screen frame once, then reuses it: the frame is detached and cleared
     * before the player is added again, because addView throws IllegalStateException for a child
     * that still has a parent.
     */
    private fun addPlayerToLand() {
        val activity = activity ?: return
        enableGesture = true
        val container = activity.window?.decorView as? ViewGroup ?: return
        txVodPlayer?.run {
            (parent as? ViewGroup)?.removeView(this)
        }

        if (fullscreenContainer == null) {
            fullscreenContainer = FrameLayout(activity).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                setBackgroundColor(Color.BLACK)
            }
        } else {
            (fullscreenContainer?.parent as? ViewGroup)?.removeView(fullscreenContainer)
            fullscreenContainer?.removeAllViews()
        }
        fullscreenContainer?.addView(
            txVodPlayer, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
        )
        container.addView(fullscreenContainer)
    }

    /**
     * Two cover variants: a bought video's cover starts playback, while an unbought one shows a
     * notice and a button labelled free or paid by freeCourse.
     */
    private fun configPlayerCover(quesVideo: QuesVideo) {
        if (quesVideo.isBuy) {
            txVodPlayer?.sendPlayStatus(
                PlayerStatus.STATUS_COVER,
                MassageObject.createCover(quesVideo.coverUrl) {
                    txVodPlayer?.startPlay()
                    onStartPlay?.invoke()
                }
            )
        }
        if (!quesVideo.isBuy) {
            val btnText = if (quesVideo.freeCourse) {
                fragment.getString(R.string.ques_video_not_buy_button_free)
            } else fragment.getString(R.string.ques_video_not_buy_button)
            txVodPlayer?.sendPlayStatus(
                PlayerStatus.STATUS_COVER,
                MassageObject.createCover(
                    quesVideo.coverUrl,
                    fragment.getString(R.string.ques_video_not_buy),
                    arrayOf(
                        btnText to {
                            // Button action: a free course needs login first and then applies,
                            // starting playback once enrolment succeeds; a paid course routes to
                            // relaUrl. The lambda returns false in every branch.
                            if (quesVideo.freeCourse) {
                                if (!SessionController.isLogin()) {
                                    launchLogin(fragment.requireContext())
                                } else {
                                    onBuyVideo?.invoke()
                                    requestApplyFreeCourse(videoData.skuId) {
                                        txVodPlayer?.startPlay()
                                        onFreeApplyCourse?.invoke(videoData.skuId)
                                        onStartPlay?.invoke()
                                    }
                                }
                            } else {
                                onBuyVideo?.invoke()
                                MbaRouter.routerWithUrl(quesVideo.relaUrl)
                            }
                            false
                        }
                    )
                )
            )
        }
    }

    /**
     * Returns silently if the fragment is detached; the dialog shows only the single action
     * button.
     */
    internal fun showApplyFreeCourseDialog(action: () -> Unit) {
        val activity = fragment.activity ?: return
        CustomMsgDialog(activity)
            .setTitleText(R.string.analyze_video_apply_free_course)
            .setSingleText(R.string.course_free_to_learn)
            .setVisibleLeft(false)
            .setVisibleRight(false)
            .setSingleAction()
            .setSingleAction(action)
            .show()
    }

    /**
     * Binds the player to the activity lifecycle with the sensor off, this class as dynamic state,
     * the shared callback, player type 4 and the question's fileId as source.
     */
    private fun initPlayer(txVodPlayer: MBATXVodPlayer) {
        PlayerBuilder(txVodPlayer)
            .addLifecycle(activity!!.lifecycle)
            .setUseSensor(false)
            .setDynamicState(this)
            .setVodPlayerCallback(callback)
            .setPlayerType(4)
            .setDataSource(
                MBAVideoInfo(
                    fileId = videoData.fileId,
                )
            )

    }

    /**
     * Example: while playing, ON_PAUSE stores true and pauses, and ON_RESUME resumes; a video the
     * user had paused stays paused. isForeground is set before the check so canPlayerVideo can be
     * true.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                isForeground = true
                if (isPauseBeforePlaying && canPlayerVideo) {
                    txVodPlayer?.resumePlay()
                }
            }

            Lifecycle.Event.ON_PAUSE -> {
                // Read before pausePlay, since afterwards isPlaying would report false.
                isPauseBeforePlaying = txVodPlayer?.isPlaying() ?: false
                if (canPlayerVideo) {
                    txVodPlayer?.pausePlay()
                }
                isForeground = false
            }

            else -> {}
        }
    }

    /**
     * The flag argument is ignored; gestures follow only the current layout mode.
     */
    override fun enableGesture(flag: Boolean?): Boolean {
        return enableGesture
    }

    /**
     * The bitrate comes from the user's stored sharpness preference.
     */
    override fun playBitrate(): Int {
        return UserController.playerSharpness()
    }

    /**
     * In landscape the player handles back itself; otherwise the hosting activity is finished.
     */
    override fun onBack() {
        if (txVodPlayer?.isLandscape() == true) {
            txVodPlayer?.onBackPressed()
        } else {
            activity?.finish()
        }
    }

    /**
     * Audio-only playback, camera and interaction are always turned off for this player.
     */
    override fun canAudioPlay(): Boolean {
        return false
    }

    override fun enableCamera(): Boolean {
        return false
    }

    override fun enableInteraction(): Boolean {
        return false
    }

    /**
     * Values stored in resolveType by the two invoke overloads.
     */
    companion object {
        const val VIDEO_RESOLVE_TYPE = 1
        const val VIDEO_STEP_RESOLVE_TYPE = 2
    }
}
