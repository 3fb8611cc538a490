/*
 * Plays a trial video of a course that has not been bought and blocks every paid-only player
 * feature with a not-purchased toast. loadData copies the intent's TrySeeVideoInfo into an
 * MBAVideoInfo and starts playback. The callbacks count progress reports in watchDuration. When
 * playback ends, a message in the player offers login. finish reads watchDuration to decide
 * whether to post bus event 123, then destroys the player. Bus events 107 and 31 also close the
 * screen through the same finish path.
 */
package com.elrelio.logic.module.course.new_course.ui

import android.view.View
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.contracts.CourseTrySeePlayerPresenter
import com.elrelio.logic.module.course.new_course.contracts.CourseTrySeePlayerView
import com.elrelio.logic.module.login.launchLogin
import com.elrelio.logic.module.player.MBATXVodPlayer
import com.elrelio.logic.module.player.core.DefaultVodPlayerCallback
import com.elrelio.logic.module.player.core.PlayerBuilder
import com.elrelio.logic.module.player.mdoel.DefaultDynamicState
import com.elrelio.logic.module.player.mdoel.MassageObject
import com.elrelio.logic.module.player.mdoel.PlayerStatus
import com.elrelio.logic.sys.audio.AudioPlayback
import com.elrelio.logic.sys.audio.action.AudioActionDispatcher
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.service_lib.api.bean.MBAVideoInfo
import com.elrelio.service_lib.api.bean.TrySeeVideoInfo

import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

/**
 * 试看课程
 */
@ViewSourceAnnotation(name = "试看课程")
class CourseTrySeePlayerActivity :
    BaseMvpActivity<CourseTrySeePlayerPresenter>(),
    CourseTrySeePlayerView {

    /**
     * This counts onPlayProgress callbacks, so its unit depends on how often the player reports
     * progress. The login action at play end resets it to 0.
     */
    private var watchDuration = 0

    override fun providePresenter(): CourseTrySeePlayerPresenter {
        return CourseTrySeePlayerPresenter(this)
    }

    override fun provideViewRes(): Int = R.layout.activity_course_try_see_player


    override fun parseParam() {}

    override fun initView() {
        val mainPlayer = findViewById<MBATXVodPlayer>(R.id.mba_vod_player)
        initMainPlayer(mainPlayer)
    }

    override fun loadData() {
        // If the extra is absent, nothing plays, but the course id and name are still handed to
        // the presenter.
        val playVideoInfo = intent.getParcelableExtra<TrySeeVideoInfo>("playTrySeeInfo")

        if (playVideoInfo != null) {
            val videoInfo = MBAVideoInfo(
                uri = playVideoInfo.uri,
                videoTitle = playVideoInfo.videoTitle,
                sectionId = playVideoInfo.sectionId,
                token = playVideoInfo.token,
                fileId = playVideoInfo.fileId,
                playablePercent = playVideoInfo.playablePercent,
                historyPercent = playVideoInfo.historyPercent,
                playableTimeLong = playVideoInfo.playableTimeLong,
                subFileId = playVideoInfo.subFileId,
                subUri = playVideoInfo.subUri,
                srtUrl = playVideoInfo.srtUrl
            )
            findViewById<MBATXVodPlayer>(R.id.mba_vod_player).setDataSource(videoInfo)
            findViewById<MBATXVodPlayer>(R.id.mba_vod_player).startPlay()
        }

        // Missing extras are passed on as empty strings rather than null.
        presenter?.courseId = intent.getStringExtra("course_id") ?: ""
        presenter?.courseName = intent.getStringExtra("course_name") ?: ""
    }

    private fun initMainPlayer(mainPlayer: MBATXVodPlayer) {
        PlayerBuilder(mainPlayer)
            .setUseSensor(false)
            .addLifecycle(lifecycle)
            .setDynamicState(object : DefaultDynamicState() {
                override fun hasNextControl(): Boolean {
                    return true
                }

                override fun isAuthorityOperate(): Boolean {
                    return false
                }

                override fun enableCamera(): Boolean {
                    return false
                }

                override fun enableInteraction(): Boolean {
                    return false
                }

            })
            .setVodPlayerCallback(object : DefaultVodPlayerCallback() {

                // Next, selections, bitrate, download, note and 15-second seeks all stop at this
                // toast and change nothing in playback.
                override fun onNextClick() {
                    toastShort(R.string.course_not_buy_alert)
                }

                override fun onSelectionsClick() {
                    toastShort(R.string.course_not_buy_alert)
                }

                override fun onBitrateChanged(position: Int) {
                    toastShort(R.string.course_not_buy_alert)
                }

                override fun onDownload() {
                    toastShort(R.string.course_not_buy_alert)
                }

                override fun onPrepared() {
                    // Pausing background audio keeps two audio streams from playing at the same
                    // time once the video is ready.
                    if (AudioPlayback.isRunning) {
                        AudioActionDispatcher.postPause(this@CourseTrySeePlayerActivity, false)
                    }
                }

                override fun onPlayEnd() {
                    // The end-of-trial message carries a click action. It opens login and clears
                    // the counter, so a finish afterwards sees 0 and posts no event 123.
                    mainPlayer.sendPlayStatus(
                        playerStatus = PlayerStatus.STATUS_MASSAGE,
                        massageObject = MassageObject.createTrySeeEnd {
                            launchLogin(this@CourseTrySeePlayerActivity, "试看小节登录", true)
                            watchDuration = 0
                        }
                    )
                }

                override fun onBackClick() {
                    finish()
                }

                override fun onClickNote(view: View) {
                    toastShort(R.string.course_not_buy_alert)
                }

                override fun onForward15s() {
                    toastShort(R.string.course_not_buy_alert)
                }

                override fun onBack15s() {
                    toastShort(R.string.course_not_buy_alert)
                }

                override fun onPlayProgress(
                    progress: Int,
                    playableProgress: Int,
                    duration: Int
                ) {
                    // This adds exactly one per progress callback, whatever the progress values
                    // are.
                    watchDuration++
                }
            })
    }

    override fun finish() {
        // The comparison is strict: a count of 30 posts nothing, while 31 posts event 123.
        if (watchDuration > 30) {
            postEvent(BusEvent(123))
        }

        // The player is destroyed before super.finish, on every exit path, including the back
        // button and bus events.
        findViewById<MBATXVodPlayer>(R.id.mba_vod_player)?.destroy()
        super.finish()
    }

    @Subscriber(mode = ThreadMode.MAIN)
    private fun handelEvent(event: BusEvent) {
        // Both ids close the activity through finish, so the watch-duration check still runs.
        when (event.eventId) {
            BusEvent.EVENT_LOGIN_SUCCESS,
            BusEvent.EVENT_BIND_SUCCESS -> {
                finish()
            }
        }
    }

    /**
     * Without this, handelEvent would never receive the events from the bus.
     */
    override fun useEventBus(): Boolean = true
}
