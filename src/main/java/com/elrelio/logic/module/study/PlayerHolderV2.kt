/*
 * Adapts a MBATXVodPlayer to the plan player screen, linking player events to PlanPlayerPresenter
 * and PlanPlayerActivity. attachPlayer must run first: it builds the PlayerBuilder with the
 * dynamic state, the course-audio listener and the video callbacks, and every later control goes
 * through playerBuilder?.build(), so before that call they do nothing. Video and audio events both
 * start or stop the presenter's play timer and lock or unlock dragging in the activity. Playback
 * moves from video to audio in onAudioPlay and back to video in onRelease. Section notes given to
 * provideSectionNotes become seek bar points, and needResumePlayer links showDialogNeedPause to
 * dismissDialogNeedResume.
 */
package com.elrelio.logic.module.study

import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER
import android.view.View
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.toastShort
import com.elrelio.common.ui.seekbar.Point
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.ui.PlusCenterActivity
import com.elrelio.logic.module.player.MBATXVodPlayer
import com.elrelio.logic.module.player.core.DefaultVodPlayerCallback
import com.elrelio.logic.module.player.core.PlayerBuilder
import com.elrelio.logic.module.player.dialog.PlayerDialog
import com.elrelio.logic.module.player.mdoel.DefaultDynamicState
import com.elrelio.logic.module.player.mdoel.MBAMediaInfo
import com.elrelio.logic.module.player.mdoel.MassageObject
import com.elrelio.logic.module.player.mdoel.PlanPlayerAction
import com.elrelio.logic.module.player.mdoel.PlayerStatus
import com.elrelio.logic.module.player.view.PlayerCourseAudioView
import com.elrelio.logic.module.study.constracts.PlanPlayerPresenter
import com.elrelio.logic.module.study.ui.PlanPlayerActivity
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.audio.AudioPlayback
import com.elrelio.logic.sys.audio.action.AudioActionDispatcher
import com.elrelio.logic.sys.courseaudio.CourseAudioPlayable
import com.elrelio.logic.sys.courseaudio.CourseAudioPlaylist
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.sync.playPercent
import com.elrelio.logic.sys.sync.playProgress
import com.elrelio.logic.sys.sync.reverse3s
import com.elrelio.logic.sys.sync.updateRecord
import com.elrelio.service_lib.api.bean.MBAVideoInfo
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.api.bean.SectionNote
import com.elrelio.service_lib.api.bean.SectionNoteResp

class PlayerHolderV2(
    val activity: PlanPlayerActivity,
    val presenter: PlanPlayerPresenter
) {

    /**
     * Null until attachPlayer runs, so every control method below is a no-op before then.
     */
    private var playerBuilder: PlayerBuilder? = null
    /**
     * Read by loadProgressNotePoint; when it is null, the default points from the super
     * implementation are used instead.
     */
    private var sectionNote: SectionNoteResp? = null
    /**
     * Starts as true, so dismissDialogNeedResume resumes playback even if showDialogNeedPause was
     * never called.
     */
    private var needResumePlayer: Boolean = true

    fun attachPlayer(planPlayer: MBATXVodPlayer) {
        playerBuilder = PlayerBuilder(planPlayer)
            .addLifecycle(activity.lifecycle)
            .setDynamicState(object : DefaultDynamicState() {
                override fun supportedFHD(): Boolean {
                    return presenter.hdPermitted()
                }

                override fun enableShare(): Boolean {
                    return false
                }

                // The next control is hidden on the last section.
                override fun hasNextControl(): Boolean {
                    return !presenter.isLastSection()
                }

                override fun playBitrate(): Int {
                    return UserController.playerSharpness(presenter.hdPermitted())
                }

                // With no chapter list there is no selection list; otherwise the plan selection
                // type is paired with the chapters.
                override fun selectionList(): Pair<Int, List<Any>>? {
                    val chapters = presenter.fetchChapterList() ?: return null
                    return Pair(PlayerDialog.SELECTION_COURSE_PLAN, chapters)
                }

                // Sorts the notes by playPercent in descending order, thins out close ones, then
                // places each note at playPercent / 10000 of timeLong; e.g. playPercent 2500 with
                // timeLong 600 gives position 150.
                override fun loadProgressNotePoint(): List<Point>? {
                    val sectionNoteResp = sectionNote ?: return super.loadProgressNotePoint()
                    val pointList = mutableListOf<Point>()
                    val noteList = sectionNoteResp.noteList
                        .sortedWith { o1, o2 ->
                            o2.playPercent.compareTo(o1.playPercent)
                        }
                        .toMutableList()
                    filterNoteList(noteList)

                    for (note in noteList) {
                        val playPercent = note.playPercent.toFloat() / 10000
                        val point = Point(
                            (playPercent * sectionNoteResp.timeLong).toInt(),
                            note
                        )
                        pointList.add(point)
                    }

                    return pointList
                }

                // Walks from the end of the descending list, so current always has a smaller
                // playPercent than previous; when they are under 300 apart, previous is removed.
                // Current then shifts down one slot and is compared again with the next larger
                // note, so the smallest note in each cluster survives: [5000, 4900, 4800] becomes
                // [5000, 4800] and then [4800].
                private fun filterNoteList(noteList: MutableList<SectionNote>) {
                    //去除离点过小的
                    var index = noteList.size - 1
                    while (index >= 0) {
                        val current = noteList[index]
                        if (index > 0) {
                            val previous = noteList[index - 1]
                            if (previous.playPercent - current.playPercent < 300) {
                                noteList.removeAt(index-1)
                            }
                        }
                        index--
                    }
                }

            })
            .setAudioListener(object : PlayerCourseAudioView.AudioListener {

                // While course audio plays, dragging is locked and the study timer runs, as it
                // does for video.
                override fun onStart(courseAudioPlayable: CourseAudioPlayable) {
                    activity.forbidPlayerDrag()
                    presenter.startPlayTimer()
                }

                override fun onPause(courseAudioPlayable: CourseAudioPlayable) {
                    activity.resetPlayerDrag()
                    presenter.stopTimer()
                }

                override fun onStop(courseAudioPlayable: CourseAudioPlayable) {
                    activity.resetPlayerDrag()
                    presenter.stopTimer()
                }

                // On completion the presenter is also told that the audio section ended, so it can
                // move on.
                override fun onCompletion(courseAudioPlayable: CourseAudioPlayable) {
                    activity.resetPlayerDrag()
                    presenter.stopTimer()

                    presenter.playAudioSectionEnd()
                }

                // Hands playback back to video. Orientation is freed again, the section's progress
                // goes through reverse3s, and the start time is set to timeLong * getPlayPercent()
                // / 10000; e.g. 600 and 5000 give 300. With no videoInfo the start is 0.
                override fun onRelease(courseAudioPlayable: CourseAudioPlayable) {
                    presenter.stopTimer()

                    activity.requestedOrientation = SCREEN_ORIENTATION_USER

                    val playSection = presenter.getPlaySection() ?: return
                    playSection.reverse3s()
                    val startTimeLong = playSection.videoInfo?.let {
                        it.timeLong.toFloat() * playSection.playPercent / 10000
                    } ?: 0f

                    // When the player cannot recover the earlier video for this section id, the
                    // section is prepared again from scratch.
                    if (!planPlayer.recoverVideoPlay(playSection.id.toString(), startTimeLong))
                        presenter.preparePlayer(playSection)
                }

                override fun onError(courseAudioPlayable: CourseAudioPlayable) {
                    activity.resetPlayerDrag()
                }

                // If the presenter finds no next audio section for this id, audio playback is
                // stopped.
                override fun onPlayable(courseAudioPlayable: CourseAudioPlayable) {
                    presenter.stopTimer()
                    activity.forbidPlayerDrag()

                    if (!presenter.fetchAudioNextSection(courseAudioPlayable.id)) {
                        planPlayer.stopAudio()
                    }
                }

                // Audio progress reaches the presenter as a Float percent, while video passes an
                // Int progress.
                override fun onProgress(
                    courseAudioPlayable: CourseAudioPlayable,
                    progress: Int,
                    percent: Float
                ) {
                    presenter.updatePlayingProgress(percent)
                }
            })
            .setVodPlayerCallback(object : DefaultVodPlayerCallback() {
                // Section notes are loaded for the section id the player reports, not for
                // presenter.getPlaySection().
                override fun onLoadInfo(extraInfo: MBAMediaInfo) {
                    presenter.loadSectionNotes(extraInfo.sectionId)
                }

                override fun onPlayBegin() {
                    //启动计时器
                    presenter.startPlayTimer()

                    activity.forbidPlayerDrag()
                }

                override fun onPrepared() {
                    presenter.switchSectionIfNeed()
                }

                // Pausing also refreshes the section UI, unlike pausing course audio.
                override fun onPlayPause() {
                    presenter.stopTimer()

                    activity.resetPlayerDrag()

                    activity.refreshSectionToUI()
                }

                override fun onPlayProgress(
                    progress: Int,
                    playableProgress: Int,
                    duration: Int
                ) {
                    presenter.updatePlayingProgress(progress)
                }

                // Progress is set to the full 1f before presenter.onPlayerEnd runs, so the section
                // is recorded as complete.
                override fun onPlayEnd() {
                    //停止timer
                    presenter.stopTimer()

                    //尝试更新进度 100%
                    presenter.updatePlayingProgress(1f)

                    presenter.onPlayerEnd()
                }

                override fun onClickNote(noteView: View) {
                    activity.onSnap(noteView)
                }

                override fun onNextClick() {
                    activity.onPlayerNextClick()
                }

                override fun onPlaySeek(progress: Int) {
                }

                // Starts course audio for the current section. Nothing happens if audio is already
                // running or no section is set. A toast is shown if the section has no audioUrl or
                // the built playlist is empty. Otherwise the video progress is recorded and passed
                // through reverse3s before audio starts.
                override fun onAudioPlay() {
                    if (AudioPlayback.isRunning) {
                        return
                    }

                    val playSection = presenter.getPlaySection() ?: return
                    val audioUrl = playSection.audioUrl
                    if (audioUrl.isNullOrEmpty()) {
                        toastShort(R.string.course_audio_course_cannot_play)
                    } else {
                        val fetchAudioList = presenter.fetchAudioList()
                        val playList = CourseAudioPlaylist.create(fetchAudioList, presenter.fetchAudioCover())

                        val playlist = playList.playlist
                        if (playlist.isNullOrEmpty()) {
                            toastShort(R.string.course_audio_course_cannot_play)
                        } else {
                            //录制音频播放记录
                            playSection.updateRecord(playSection.playProgress)
                            playSection.reverse3s()

                            //设置播放位置
                            for ((index, item) in playList.playlist.withIndex()) {
                                if (item.section.id == playSection.id) {
                                    playList.currPlayIndex = index
                                }
                            }

                            //播放资源
                            activity
                                .setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT)

                            planPlayer.startAudioPlay(playList)
                        }
                    }
                }

                override fun onPlusClick() {
                    activity.internalStartActivity(PlusCenterActivity::class.java)
                }

                // While audio is running, back ends audio playback and stays on the screen; only
                // otherwise does it finish the activity.
                override fun onBackClick() {
                    if (AudioPlayback.isRunning) {
                        planPlayer.onAudioFinish()
                        return
                    }

                    activity.finish()
                }

                // Live, question, paper and datum sections open elsewhere through their route
                // path, with video paused first only for live. Every other section is played in
                // this player through the activity.
                override fun onSectionClick(section: Section) {
                    if(section.isLiving || section.isQues || section.isPaper || section.isDatum){
                        if(section.isLiving){
                            planPlayer.pausePlay()
                        }
                        MbaRouter.routerWithUrl(section.sectionRoutePath)
                    } else {
                        activity.preparePlayer(section)
                    }
                }

                override fun onPlayerLandscape() {
                }

                override fun onPlayerPortrait() {
                }

            }) //监听视频事件
    }

    /**
     * The play or pause action is posted through AudioActionDispatcher before the player's own
     * audio toggle is applied.
     */
    fun toggleAudio(play: Boolean) {
        if (play) {
            AudioActionDispatcher.postPlay(activity)
        } else {
            AudioActionDispatcher.postPause(activity)
        }

        playerBuilder?.build()?.toggleAudio(play)
    }

    /**
     * The data source is set on the builder before build(), so startPlay uses the new videoInfo.
     */
    fun startPlay(videoInfo: MBAVideoInfo) {
        playerBuilder
            ?.setDataSource(videoInfo)
            ?.build()
            ?.startPlay()
    }

    fun resume() {
        playerBuilder?.build()?.resumePlay()
    }

    fun pause() {
        playerBuilder?.build()?.pausePlay()
    }

    fun provideSectionNotes(sectionNote: SectionNoteResp) {
        this.sectionNote = sectionNote
    }

    fun clearSeekBarPoints() {
        this.sectionNote = null
    }

    /**
     * Shows an end-of-section message whose button runs block. Every action except REPLAY returns
     * false from the button lambda. MOCK_EXAM and PRACTICE use the same strings, and any action
     * not listed shows nothing.
     */
    fun attachPlanCoverView(action: PlanPlayerAction, block: () -> Unit) {
        when (action) {
            PlanPlayerAction.MOCK_EXAM -> {
                playerBuilder?.sendPlayStatus(
                    PlayerStatus.STATUS_MASSAGE,
                    MassageObject.createPlayEnd(
                        0,
                        activity.getString(R.string.next_section_mock_exam),
                        arrayOf(activity.getString(R.string.next_section_action_mock_exam) to {
                            block()
                            false
                        })
                    )
                )
            }
            PlanPlayerAction.PRACTICE -> {
                playerBuilder?.sendPlayStatus(
                    PlayerStatus.STATUS_MASSAGE,
                    MassageObject.createPlayEnd(
                        0,
                        activity.getString(R.string.next_section_mock_exam),
                        arrayOf(activity.getString(R.string.next_section_action_mock_exam) to {
                            block()
                            false
                        })
                    )
                )
            }
            PlanPlayerAction.QUESTION -> {
                playerBuilder?.sendPlayStatus(
                    PlayerStatus.STATUS_MASSAGE,
                    MassageObject.createPlayEnd(
                        0,
                        activity.getString(R.string.next_section_ques),
                        arrayOf(activity.getString(R.string.next_section_action_ques) to {
                            block()
                            false
                        })
                    )
                )
            }
            PlanPlayerAction.DATUM -> {
                playerBuilder?.sendPlayStatus(
                    PlayerStatus.STATUS_MASSAGE,
                    MassageObject.createPlayEnd(
                        0,
                        activity.getString(R.string.next_section_datum),
                        arrayOf(activity.getString(R.string.next_section_action_datum) to {
                            block()
                            false
                        })
                    )
                )
            }
            // Only REPLAY returns true from its button lambda.
            PlanPlayerAction.REPLAY -> {
                playerBuilder?.sendPlayStatus(
                    PlayerStatus.STATUS_MASSAGE,
                    MassageObject.createPlayEnd(
                        0,
                        activity.getString(R.string.next_section_end),
                        arrayOf(activity.getString(R.string.next_section_action_replay) to {
                            block()
                            true
                        })
                    )
                )
            }
            PlanPlayerAction.TRAINING_CAMP -> {
                playerBuilder?.sendPlayStatus(
                    PlayerStatus.STATUS_MASSAGE,
                    MassageObject.createPlayEnd(
                        0,
                        activity.getString(R.string.next_section_training_camp),
                        arrayOf(activity.getString(R.string.next_section_action_training_cam) to {
                            block()
                            false
                        })
                    )
                )
            }
            else -> {
            }
        }
    }

    /**
     * holdControllerView and dismissControllerViewWithDelayed are meant as a pair, stopping and
     * then restarting the controller fade-out.
     */
    fun holdControllerView() {
        playerBuilder?.build()?.needStopFadeOut()
    }

    fun dismissControllerViewWithDelayed() {
        playerBuilder?.build()?.needStartFadeOut()
    }

    /**
     * Records whether the player was playing, so only playback this call paused is resumed later;
     * if there is no player, the flag is set to false.
     */
    fun showDialogNeedPause() {
        val player = playerBuilder?.build()
        needResumePlayer = player?.isPlaying() ?: false
        if (needResumePlayer) {
            pause()
        }
    }

    fun dismissDialogNeedResume() {
        if (needResumePlayer) {
            resume()
        }
    }

    /**
     * Running course audio is stopped before the builder is destroyed.
     */
    fun destroy() {
        if (AudioPlayback.isRunning) {
            playerBuilder?.build()?.stopAudio()
        }
        playerBuilder?.destroy()
    }
}
