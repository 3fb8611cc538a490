/*
 * Plays one video full-screen in landscape and reports the playback to LandVideoPlayerPresenter.
 * The presenter reads the intent, loads the play info and hands the result back through onPlay,
 * which starts the player. Player callbacks then drive the presenter's play timer and progress
 * updates. When the viewer presses back, the activity returns whether the video ever reached its
 * end.
 */
package com.elrelio.logic.module.course.ui

import android.content.Context
import com.elneren.common.ext.internalStartActivity
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.constracts.LandVideoPlayerPresenter
import com.elrelio.logic.module.mine.constracts.LandVideoPlayerView
import com.elrelio.logic.module.player.core.DefaultVodPlayerCallback
import com.elrelio.logic.module.player.core.PlayerBuilder
import com.elrelio.logic.module.player.mdoel.MassageObject
import com.elrelio.logic.module.player.mdoel.PlayerStatus
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.service_lib.api.bean.MBAVideoInfo
import kotlinx.android.synthetic.main.activity_land_video_player.*

class LandVideoPlayerActivity : BaseMvpActivity<LandVideoPlayerPresenter>(), LandVideoPlayerView {

    companion object {
        /**
         * This value is passed to setResult as the result code, not used as a request code.
         */
        const val REUQEST_CODE = 0x102
        const val PARAM_FILE_ID = "fileId"
        const val PARAM_QUES_VIDEO_RECORD = "ques_video_record"
        /**
         * The fileId is put into the launch intent under PARAM_FILE_ID, which parseParam later
         * passes to the presenter.
         */
        fun start(context: Context, fileId: String) {
            context.internalStartActivity(LandVideoPlayerActivity::class.java,
                PARAM_FILE_ID to fileId)
        }
    }

    override fun providePresenter(): LandVideoPlayerPresenter = LandVideoPlayerPresenter(this)

    override fun provideViewRes() = R.layout.activity_land_video_player

    override fun useEventBus() = false

    override fun initView() {
        initPlayer()
    }

    override fun parseParam() {
        presenter?.parseIntent(intent)
    }

    override fun loadData() {
        presenter?.loadPlayInfo()
    }

    // This is called with the loaded video info. It sets the data source before starting, so the
    // player always has something to play.
    override fun onPlay(info: MBAVideoInfo) {
        player.setDataSource(info)
        player.startPlay()
    }

    // Playback stops whenever the activity leaves the foreground. The player is released only in
    // finish.
    override fun onStop() {
        super.onStop()
        player.stopPlay()
    }

    override fun finish() {
        super.finish()
        player?.destroy()
    }

    // This flag is set only by onPlayEnd and is never reset, so a replay after the end still
    // reports true on back.
    private var isComplete = false

    private fun initPlayer() {
        PlayerBuilder(player)
                .setLandscape()
                .setUseSensor(false)
                .addLifecycle(lifecycle)
                .setVodPlayerCallback(object : DefaultVodPlayerCallback() {
                    override fun onPlayBegin() {
                        presenter?.startPlayTimer()
                    }

                    override fun onPlayPause() {
                        presenter?.stopTimer()
                    }

                    // Only the played position is forwarded. The buffered progress and the
                    // duration are ignored, and the false flag marks playback as not finished.
                    override fun onPlayProgress(progress: Int, playableProgress: Int, duration: Int) {
                        presenter?.updatePlayingProgress(progress, false)
                    }

                    // At the end of playback a replay message is shown whose action restarts with
                    // isReplay = true; the lambda returns true to the player. The presenter then
                    // gets progress 1 with the finished flag, and its timer is stopped.
                    override fun onPlayEnd() {
                        isComplete = true
                        player.sendPlayStatus(PlayerStatus.STATUS_MASSAGE, MassageObject.createReplay {
                            player.startPlay(clearProgress = true)
                            true
                        })
                        presenter?.updatePlayingProgress(1, true)
                        presenter?.stopTimer()
                    }

                    // The completion flag is added to the activity's own launch intent, which is
                    // sent back as the result data.
                    override fun onBackClick() {
                        intent.putExtra("isComplete", isComplete)
                        setResult(REUQEST_CODE, intent)
                        finish()
                    }
                })
    }
}
