/*
 * Embeds one video player in a card inside a chat list and moves it to a black fullscreen
 * container on the activity's decor view when the player reports landscape, then back to the card
 * on portrait. initPlayerView must be called first: it stores the card, loads the cover, seeds the
 * progress record and starts playback. After that, player callbacks drive the record's timer and
 * progress. lastVideo ties playback to the message list so callers can find the row that holds the
 * current video. The course helpers send a section's purchase state to a callback, login, a
 * free-course order or a purchase page through the presenter.
 */
package com.elrelio.logic.module.ai.constracts

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.elneren.common.ext.scanForAppCompatActivity
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.module.ai.mdoel.AISessionMsg
import com.elrelio.logic.module.login.launchLogin
import com.elrelio.logic.module.player.MBATXVodPlayer
import com.elrelio.logic.module.player.core.DefaultVodPlayerCallback
import com.elrelio.logic.module.player.core.PlayerBuilder
import com.elrelio.logic.module.player.mdoel.DefaultDynamicState
import com.elrelio.logic.module.question_v2.utils.QuesVideoUpdateRecord
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.MBAVideoInfo
import com.elrelio.service_lib.api.bean.PlaceOrderReq
import com.elrelio.service_lib.api.bean.QuesVideo
import com.elrelio.service_lib.client.ApiClient

class AIPlayerHolder(private val context: Context, private val presenter: BaseRCPresenter<*>?) : DefaultVodPlayerCallback() {

    internal var activity: AppCompatActivity? = context.scanForAppCompatActivity()
    private var txVodPlayer: MBATXVodPlayer? = MBATXVodPlayer(context)
    private var viewContainer: CardView? = null
    private var fullscreenContainer: FrameLayout? = null
    private var updateRecord: QuesVideoUpdateRecord = QuesVideoUpdateRecord()
    /**
     * Starts false and is set true only in addPlayerToLand; addPlayerToPort sets it back to false.
     */
    private var enableGesture = false
    private var lastVideo: QuesVideo? = null


    init {
        // The player is configured once here with this holder as its callback. The gesture flag is
        // read through the dynamic state each time it is asked for, so changing enableGesture
        // later takes effect without rebuilding.
        PlayerBuilder(txVodPlayer!!)
                .addLifecycle(activity?.lifecycle)
                .setUseSensor(false)
                .setVodPlayerCallback(this)
                .setPlayerType(4)
                .setDynamicState(object : DefaultDynamicState() {
                    override fun enableGesture(flag: Boolean?): Boolean {
                        return enableGesture
                    }
                })
    }

    fun initPlayerView(view: CardView, quesVideo: QuesVideo) {
        this.viewContainer = view
        txVodPlayer?.loadCover(quesVideo.coverUrl)
        updateRecord.initVideo(quesVideo)
        // Passing false means there is no fullscreen container to tear down and no resume, because
        // startVideo begins playback right after.
        addPlayerToPort(false)
        startVideo(quesVideo)
    }

    private fun startVideo(quesVideo: QuesVideo) {
        txVodPlayer?.setDataSource(MBAVideoInfo(fileId = quesVideo.fileId))
        txVodPlayer?.startPlay(true)
        // Recorded after starting so fetchLastIndex and getLastCacheVideoId report this video.
        this.lastVideo = quesVideo
    }

    fun pause() {
        txVodPlayer?.pausePlay()
    }

    fun resume() {
        txVodPlayer?.resumePlay()
    }

    fun reset() {
        updateRecord.reset()
        txVodPlayer?.restPlay()
        lastVideo = null
    }

    /**
     * Returns the first index of a video message whose current video id equals lastVideo's. For
     * example, if video messages at 2 and 5 both hold that id, the result is 2. It returns -1 when
     * nothing matches.
     */
    fun fetchLastIndex(dataList: List<AISessionMsg>): Int {
        dataList.forEachIndexed { index, msg ->
            val hasQuesVideo: Boolean = if (msg.isVideoItem()) {
                (msg.asVideoContent().fetchCurVideo()?.videoId == lastVideo?.videoId)
            } else false
            if (hasQuesVideo) {
                return index
            }
        }
        return -1
    }

    override fun onPlayerLandscape() {
        super.onPlayerLandscape()
        // post runs the re-parenting after the current callback returns instead of inside it.
        txVodPlayer?.post { addPlayerToLand() }
    }

    override fun onPlayerPortrait() {
        super.onPlayerPortrait()
        txVodPlayer?.post { addPlayerToPort(true) }
    }

    override fun onPlayBegin() {
        updateRecord.startPlayTimer()
    }

    override fun onPlayPause() {
        updateRecord.stopTimer()
    }

    override fun onPlayEnd() {
        updateRecord.stopTimer()
        updateRecord.updatePlayingProgress(1, true)
    }

    override fun onPlayProgress(progress: Int, playableProgress: Int, duration: Int) {
        updateRecord.updatePlayingProgress(progress, false)
    }

    private fun addPlayerToPort(fromLand: Boolean) {
        if (null == activity) return
        if (null == txVodPlayer) return
        enableGesture = false
        // On return from landscape, the fullscreen container is detached from the decor view and
        // dropped, so the next landscape switch builds a new one.
        if (fromLand) {
            //从全屏恢复播放
            (fullscreenContainer?.parent as? ViewGroup)?.removeView(fullscreenContainer)
            fullscreenContainer = null
        }
        (txVodPlayer?.parent as? ViewGroup)?.let { group ->
            group.removeView(txVodPlayer)
        }

        viewContainer?.let { container ->
            container.addView(txVodPlayer, 0, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT).apply {
                gravity = Gravity.CENTER
            })
            if (fromLand) {
                // Playback resumes only on return from fullscreen; the first attach relies on
                // startVideo.
                txVodPlayer?.resumePlay()
            }
        }
    }

    private fun addPlayerToLand() {
        val activity = this.activity ?: return
        enableGesture = true
        // 把视频放进全屏容器并挂到 decorView 上
        val mediaDecorView = activity.window?.decorView as? ViewGroup ?: return

        // 移除视频 View
        (txVodPlayer?.parent as? ViewGroup)?.removeView(txVodPlayer)

        // A reused container is detached and emptied before the player is added again, so neither
        // view is added while it still has a parent.
        if (fullscreenContainer == null) {
            fullscreenContainer = FrameLayout(activity).apply {
                layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
                setBackgroundColor(Color.BLACK)
            }
        } else {
            (fullscreenContainer?.parent as? ViewGroup)?.removeView(fullscreenContainer)
            fullscreenContainer?.removeAllViews()
        }
        fullscreenContainer?.addView(
                txVodPlayer, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        )
        )
        // Added last to the decor view so it is drawn over the activity content.
        mediaDecorView.addView(fullscreenContainer)
    }

    fun checkCourseBuyStatus(sectionId: Int, onDown: (Int?) -> Unit) {
        presenter?.request({
            ApiClient.retrofit().sectionDetail(sectionId.toString())
        }, {
            // The checks run in order. If the course is bought, onDown gets null. If it is free
            // and the user is logged out, login opens. If it is free and the user is logged in, a
            // free order is placed. Otherwise the course URL is routed.
            if (it.data.isBuy) {
                onDown.invoke(null)
            } else if (!SessionController.isLogin() && it.data.freeCourse) {
                //需要登录
                activity.launchLogin()
            } else if (it.data.freeCourse) {
                //去领取
                requestApplyFreeCourse(it.data.skuId, onDown)
            } else {
                //去购买
                MbaRouter.routerWithUrl(it.data.courseRelaUrl)
            }
        })
    }

    internal fun requestApplyFreeCourse(skuId: Int, down: (Int?) -> Unit) {
        presenter?.request({
            val placeOrderReq = PlaceOrderReq(
                    skuId = skuId.toString(),
                    num = 1
            )
            ApiClient.retrofit().placeOrder(placeOrderReq)
        }, {
            // The callback receives skuId only when orderProgress equals 4; any other value
            // shows nothing and calls nothing.
            if (it.data.orderProgress.toIntOrNull() == 4) {
                R.string.course_pay_success_enrol_success.toastShort()
                down.invoke(skuId)
            }
        })
    }

    fun getLastCacheVideoId(): Long? {
        // Null before the first startVideo and after reset.
        return lastVideo?.videoId
    }

}
