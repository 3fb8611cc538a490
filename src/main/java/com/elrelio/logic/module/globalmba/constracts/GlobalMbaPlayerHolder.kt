/*
 * Connects a course video player to the course screen and its presenter. attachPlayer wraps the
 * player in a PlayerBuilder tied to the activity lifecycle. It also gives the builder a state
 * object that reads course and section data from the presenter on each query, and a callback that
 * sends player events back to the presenter and activity. Play, pause and end events start and
 * stop the presenter's timer, report progress and toggle the activity's drag control. pause,
 * resume, destroy and the message helpers all go through the stored builder, so they do nothing
 * until attachPlayer has run.
 */
package com.elrelio.logic.module.globalmba.constracts

import android.view.View
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.isTrue
import com.elneren.common.util.getString
import com.elrelio.logic.R
import com.elrelio.logic.module.globalmba.ui.GlobalMbaCoursePlayerActivity
import com.elrelio.logic.module.mine.ui.PlusCenterActivity
import com.elrelio.logic.module.player.MBATXVodPlayer
import com.elrelio.logic.module.player.core.DefaultVodPlayerCallback
import com.elrelio.logic.module.player.core.PlayerBuilder
import com.elrelio.logic.module.player.mdoel.DefaultDynamicState
import com.elrelio.logic.module.player.mdoel.MBAMediaInfo
import com.elrelio.logic.module.player.mdoel.MassageObject
import com.elrelio.logic.module.player.mdoel.PlayerStatus
import com.elrelio.logic.module.player.mdoel.VideoSharePlatform
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.Section

class GlobalMbaPlayerHolder(
    val activity: GlobalMbaCoursePlayerActivity,
    val presenter: GlobalMbaCoursePlayerPresenter
) {

    /**
     * Every answer is computed at call time, so the player always sees the presenter's current
     * course detail and section, not values captured at attach time.
     */
    private val defaultDynamicState = object : DefaultDynamicState() {

        override fun hasInteraction(): Boolean {
            return presenter.courseDetail?.hasInteract() ?: false
        }

        override fun playBitrate(): Int {
            return UserController.playerSharpness()
        }

        override fun hasNextControl(): Boolean {
            return !presenter.isLastSection()
        }

        override fun subtitleColor(): String {
            // Falls back to an empty string when no section is playing or it has no subtitle
            // color.
            return presenter.getPlaySection()?.subtitleColor ?: ""
        }

        // The list is the same in both branches; only the first element differs, 1 when the
        // presenter has stages and 2 when it does not.
        override fun selectionList(): Pair<Int, List<MultiItemEntity>> {
            return if (presenter.hasStage()) {
                Pair(1, presenter.fetchChapterList())
            } else {
                Pair(2, presenter.fetchChapterList())
            }
        }

        override fun enableShare(): Boolean {
            return presenter.courseDetail?.canShare().isTrue()
        }

        override fun isAuthorityOperate(): Boolean = true

        override fun supportedFHD(): Boolean {
            return true
        }
    }

    private var playerBuilder: PlayerBuilder? = null

    /**
     * Each call builds a new PlayerBuilder and replaces the stored one; the callbacks capture
     * coursePlayer directly for live-section handling.
     */
    fun attachPlayer(coursePlayer: MBATXVodPlayer) {
        playerBuilder = PlayerBuilder(coursePlayer)
            .addLifecycle(activity.lifecycle)
            .setType(8)
            .setDynamicState(defaultDynamicState)
            .setVodPlayerCallback(object : DefaultVodPlayerCallback() {
                override fun onPrepared() {
                    presenter.switchSectionIfNeed()
                }

                // Play start and pause mirror each other: start runs the timer and forbids drag,
                // while pause stops the timer and resets drag.
                override fun onPlayBegin() {
                    presenter.startPlayTimer()
                    presenter.playSectionBegin()
                    activity.forbidPlayerDrag()
                }

                override fun onPlayPause() {
                    presenter.stopTimer()
                    activity.resetPlayerDrag()
                    presenter.playSectionPause()
                }

                override fun onPlayEnd() {
                    presenter.stopTimer()
                    // Progress is reported as 1 after the timer stops and before playSectionEnd
                    // runs.
                    presenter.updatePlayingProgress(1)
                    presenter.playSectionEnd()
                }

                override fun onPlayProgress(progress: Int, playableProgress: Int, duration: Int) {
                    // The activity gets the position scaled by 1000 while the presenter gets the
                    // raw value, so a progress of 12 reaches the activity as 12000.
                    activity.providePlayProgress(progress * 1000)
                    presenter.updatePlayingProgress(progress)
                }

                override fun onPlaySeek(progress: Int) {
                    activity.providePlayProgress(progress * 1000)
                }

                override fun onNextClick() {
                    activity.onPlayerNextClick()
                }

                override fun onBackClick() {
                    activity.finish()
                }

                override fun onShare(platform: VideoSharePlatform) {
                    activity.doShare(platform)
                }

                override fun onPortShare() {
                    presenter.setUpShareSheet()
                }

                override fun onPlusClick() {
                    internalStartActivity(activity, PlusCenterActivity::class.java, emptyArray())
                }

                override fun onSectionClick(section: Section) {
                    // Live sections are routed away instead of played, so the player is paused
                    // first to stop it running behind the routed page.
                    if (section.isLiving) {
                        coursePlayer.pausePlay()
                        MbaRouter.routerWithUrl(section.sectionRoutePath)
                    } else {
                        presenter.preparePlayer(section)
                    }
                }

                override fun onAudioPlay() {
                }

                override fun onClickNote(view: View) {
                }

                override fun onDownload() {
                }

                override fun onEvaluate() {
                }

                override fun onHandouts() {
                }

                override fun onLoadInfo(mbaVideoInfo: MBAMediaInfo) {
                }

                override fun onPlayerLandscape() {
                }

                override fun onPlayerPortrait() {
                }
            })
    }

    fun pause() {
        // Goes through build() on the stored builder to reach the player; before attachPlayer the
        // builder is null and the call is skipped.
        playerBuilder?.build()?.pausePlay()
    }

    fun resume() {
        playerBuilder?.build()?.resumePlay()
    }

    fun destroy() {
        playerBuilder?.destroy()
    }

    fun buildMassage(string: String) {
        playerBuilder?.sendPlayStatus(
            PlayerStatus.STATUS_MASSAGE,
            MassageObject(2, string, null)
        )
    }

    /**
     * Shows an end-of-section message whose replay action prepares the given section again and
     * returns true.
     */
    fun buildReplayMassage(section: Section) {
        playerBuilder?.sendPlayStatus(
            PlayerStatus.STATUS_MASSAGE,
            MassageObject.createPlayEnd(
                2,
                getString(R.string.next_section_end),
                arrayOf(getString(R.string.com_replay) to {
                    presenter.preparePlayer(section)
                    true
                })
            )
        )
    }
}
