/*
 * Connects the course video player, audio-only playback and offline downloads to the course player
 * activity, presenter and view model. attachPlayer must run first: it subscribes to network
 * changes and download events, then builds the PlayerBuilder that every later control method
 * reaches through playerBuilder. Player and audio callbacks are forwarded into presenter timers,
 * progress updates and routing. The end-of-section methods push message overlays into the player.
 * destroy releases both subscriptions and the builder, so it must be paired with attachPlayer.
 */
package com.elrelio.logic.module.course.new_course

import android.content.pm.ActivityInfo
import android.view.View
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.setPortrait
import com.elneren.common.util.SPUtils
import com.elneren.common.util.getString
import com.elneren.common.util.logD
import com.elneren.common.util.toastLong
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.UploadRecordBeFrom
import com.elrelio.common.ui.dialog.MessageDialog
import com.elrelio.common.ui.dialog.MsgDialogAction
import com.elrelio.logic.R
import com.elrelio.logic.database_lib.CourseCourseIndexChapter
import com.elrelio.logic.database_lib.CourseIndexChapter
import com.elrelio.logic.database_lib.coroutine.sqlExecute
import com.elrelio.logic.module.course.new_course.contracts.CourseCacheModel
import com.elrelio.logic.module.course.new_course.contracts.CoursePlayerPresenter
import com.elrelio.logic.module.course.new_course.ui.CoursePlayerActivity
import com.elrelio.logic.module.mine.ui.PlusCenterActivity
import com.elrelio.logic.module.player.MBATXVodPlayer
import com.elrelio.logic.module.player.core.DefaultVodPlayerCallback
import com.elrelio.logic.module.player.core.PlayerBuilder
import com.elrelio.logic.module.player.mdoel.MBAMediaInfo
import com.elrelio.logic.module.player.mdoel.MassageObject
import com.elrelio.logic.module.player.mdoel.PlayerStatus
import com.elrelio.logic.module.player.mdoel.VideoSharePlatform
import com.elrelio.logic.module.player.utils.adjustBitrate
import com.elrelio.logic.module.player.view.PlayerCourseAudioView
import com.elrelio.logic.sys.audio.AudioPlayback
import com.elrelio.logic.sys.audio.action.AudioActionDispatcher
import com.elrelio.logic.sys.courseaudio.CourseAudioPlayable
import com.elrelio.logic.sys.courseaudio.CourseAudioPlaylist
import com.elrelio.logic.sys.db.MbaDbHelper
import com.elrelio.logic.sys.db.cMbaDao
import com.elrelio.logic.sys.network.NetConnectManager
import com.elrelio.logic.sys.network.isCurMobile
import com.elrelio.logic.sys.network.isCurNetConnected
import com.elrelio.logic.sys.network.isMobile
import com.elrelio.logic.sys.pdfViewer.PdfViewActivity
import com.elrelio.logic.sys.record.VodRecordSync
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.sync.playPercent
import com.elrelio.logic.sys.sync.playProgress
import com.elrelio.logic.sys.sync.reverse3s
import com.elrelio.logic.sys.sync.updateRecord
import com.elrelio.logic.sys.vodDownload.DefaultDownloadObserver
import com.elrelio.logic.sys.vodDownload.DownloadTask
import com.elrelio.logic.sys.vodDownload.MbaDownloadHelper
import com.elrelio.logic.sys.vodDownload.MbaDownloadManager
import com.elrelio.service_lib.api.bean.MBAVideoInfo
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.api.bean.SectionHighlight
import com.elrelio.service_lib.api.bean.SectionHomeWork
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds no playback logic of its own: every public control method goes through
 * playerBuilder?.build(), so calls made before attachPlayer silently do nothing.
 */
class PlayerHolderV2(
    private val activity: CoursePlayerActivity,
    val presenter: CoursePlayerPresenter,
    private val viewModel: CoursePlayerViewModel,
) {

    /**
     * Written only by showDialogNeedPause; dismissDialogNeedResume reads it to decide whether to
     * resume after a dialog closes.
     */
    private var needResumePlayer = true

    /**
     * Stays null until attachPlayer runs, and is also read by doDownload for the current play
     * quality.
     */
    var playerBuilder: PlayerBuilder? = null

    private val coursePlayerDataAdapter = CoursePlayerDataAdapter(viewModel, presenter)

    /**
     * Keeps the playing section's download state in step with download task events, both on the
     * live Section object and in the cached section list for its course.
     */
    private val defaultDownloadObserver = object : DefaultDownloadObserver() {
        override fun onDownloadStateChange(state: Int, task: DownloadTask) {
            logD("onDownloadStateChange $state ${task.sectionId()}")

            // Nothing at all happens, including the toast, when no section is playing.
            presenter.playSection?.let { section ->
                if (task.sectionId() == section.id) {
                    presenter.playSection?.downloadState = state
                    playerBuilder?.build()?.onChangeDownloadState(state)
                }

                // This cache update runs for any task, not just the playing one; it only takes
                // effect when the task's section is in the playing course's cached list.
                presenter.launch(Dispatchers.IO) {
                    CourseCacheModel.getSectionList(section.courseId.toString()).firstOrNull {
                        task.sectionId() == it.id
                    }?.let {
                        it.downloadState = state
                    }
                }


                // The toast is raised for state 5 from any task, even one belonging to another
                // section.
                if (state == 5) {
                    toastShort("下载失败，网络异常")
                }
            }
        }
    }


    /**
     * Subscribes to network changes and to download events before building the player, keyed by
     * this holder so destroy can undo both. The callback objects built here route video events and
     * audio-only events to the presenter, view model and activity.
     */
    fun attachPlayer(coursePlayer: MBATXVodPlayer) {

        // Only a change to a mobile network while downloads are active matters: doDownloadCheck
        // resumes them if mobile downloading was already allowed, otherwise it pauses them and
        // asks the user.
        NetConnectManager.subscribeNetWorkChange(this) { _, totalType ->
            if (totalType.isMobile()) {
                if (MbaDownloadManager.get().getDownloadingCount() > 0) {
                    doDownloadCheck({
                        MbaDownloadManager.get().ifWifiOrMobileNetResume()
                    }, {
                        MbaDownloadManager.get().ifMobileNetPause()
                    })
                }
            }
        }

        MbaDownloadManager.get().subjectTask(defaultDownloadObserver)

        // The builder is tied to the activity lifecycle and reads dynamic UI state from
        // coursePlayerDataAdapter.
        playerBuilder = PlayerBuilder(coursePlayer)
            .addLifecycle(activity.lifecycle)
            .setType(1)
            .setDynamicState(coursePlayerDataAdapter)
            .setVodPlayerCallback(object : DefaultVodPlayerCallback() {
                // Runs once media info for a section is available and loads that section's notes,
                // handouts and highlights before reporting the lesson as watched.
                override fun onLoadInfo(mbaVideoInfo: MBAMediaInfo) {
                    presenter.loadSectionNotes(mbaVideoInfo.sectionId)
                    presenter.loadSectionNoteList(mbaVideoInfo.sectionId)
                    presenter.playSection?.let {
                        viewModel.loadPlayerSection(
                            it,
                            { presenter.fetchHandoutsBySectionId(it.id.toString()) },
                            { presenter.fetchHighlightsBySectionId(it.id.toLong()) }
                        )
                    }
                    presenter.reportWatchLesson()
                }

                override fun onPrepared() {
                    presenter.switchSectionIfNeed()
                }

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

                // Progress is forced to 1f so the finished section is recorded as complete,
                // whatever the last periodic update was.
                override fun onPlayEnd() {
                    viewModel.onPlayEnd()
                    presenter.stopTimer()
                    presenter.updatePlayingProgress(1f)
                    presenter.playSectionEndV2()
                }


                // The activity gets the progress multiplied by 1000, while the view model and
                // presenter get it unscaled. For example, a progress of 90 becomes 90000 for the
                // activity.
                override fun onPlayProgress(progress: Int, playableProgress: Int, duration: Int) {
                    viewModel.updateProgress(progress, duration)
                    activity.providePlayProgress(progress * 1000)
                    presenter.updatePlayingProgress(progress)
                    presenter.checkCurrentTimeHasNote(progress.toLong())
                }

                override fun onPlaySeek(progress: Int) {
                    activity.providePlayProgress(progress * 1000)
                }

                override fun onNextClick() {
                    activity.onPlayerNextClick()
                }

                override fun onClickNote(view: View) {
                    activity.onSnap(view)
                }

                override fun onEvaluate() {
                    presenter.getEvaluateLabels()
                }

                override fun onDownload() {
                    doDownload()
                }

                override fun onAddPlan() {
                    // The record sync finishes before routing; audio is paused only inside the
                    // routing callback, and only if it is still running.
                    VodRecordSync.sync(UploadRecordBeFrom.PLAYER_JOIN_PLAN) {
                        MbaRouter.routerWithUrl(presenter.course()?.dxLessonRelaUrl ?: "") {
                            if (AudioPlayback.isRunning) {
                                toggleAudio(false)
                            }
                        }
                    }
                }

                // While audio-only playback runs, back ends the audio and leaves the activity
                // open; a later back with no audio closes it.
                override fun onBackClick() {
                    val running = AudioPlayback.isRunning
                    if (running) {
                        coursePlayer.onAudioFinish()
                    }

                    if (!running) {
                        activity.finish()
                    }
                }

                // Ignored while audio is already running. Both an empty audioUrl and an empty
                // playlist stop here with the same toast, before any progress is touched.
                override fun onAudioPlay() {
                    if (!AudioPlayback.isRunning) {
                        presenter.playSection?.let { section ->
                            if (section.audioUrl.isNullOrEmpty()) {
                                toastShort(R.string.course_audio_course_cannot_play)
                                return
                            }

                            val audioList = presenter.fetchAudioList()
                            val playlist = CourseAudioPlaylist.create(audioList, presenter.fetchAudioCover())

                            if (playlist.playlist.isNullOrEmpty()) {
                                toastShort(R.string.course_audio_course_cannot_play)
                                return
                            }


                            // The current video progress is saved before reverse3s adjusts it, so
                            // audio starts from the stored record.
                            section.updateRecord(section.playProgress)

                            section.reverse3s()

                            // Selects the playlist entry for the playing section. If none matches,
                            // currPlayIndex keeps whatever create set; if several match, the last
                            // one wins.
                            playlist.playlist.forEachIndexed { i, audioSection ->
                                if (audioSection.section.id == section.id) {
                                    playlist.currPlayIndex = i
                                }
                            }

                            // Audio is started before the forced portrait switch, on both the
                            // player and the activity.
                            coursePlayer.startAudioPlay(playlist)

                            coursePlayer.switchToPortrait()

                            activity.setPortrait()
                        }

                    }
                }


                override fun onShare(platform: VideoSharePlatform) {
                    activity.doShare(platform)
                }

                override fun onPortShare() {
                    presenter.setUpShareSheet()
                }

                override fun onPlusClick() {
                    activity.internalStartActivity(PlusCenterActivity::class.java)
                }

                // Live sections pause the video before routing away. Step-locked sections only
                // show a toast. Question, paper and datum sections route without pausing, and
                // every other section replaces the current playback.
                override fun onSectionClick(section: Section) {
                    if (section.isLiving
                    ) {
                        coursePlayer.pausePlay()
                        MbaRouter.routerWithUrl(section.sectionRoutePath)
                    } else if (section.isStepLock) {
                        toastLong(R.string.please_unlock_first)
                    } else {
                        if (section.isQues || section.isPaper || section.isDatum) {
                            MbaRouter.routerWithUrl(section.sectionRoutePath)
                        } else {
                            // 切换播放
                            presenter.preparePlayer(section)
                        }
                    }
                }

                override fun onHandouts() {
                    viewModel.onHandoutClick()
                }

                override fun onSectionHighlights() {
                    viewModel.onHighlightClick()
                }

                override fun onHomeworkClick(sectionHomeWork: SectionHomeWork) {
                    viewModel.onHomeworkClick()
                }

                override fun onSectionHighlightHomeworkClick(sectionHomeWork: SectionHomeWork) {
                    activity.onClickAfterClass(sectionHomeWork)
                }

                override fun onSeekHighlightTime(highlight: SectionHighlight) {
                    activity.onSeekTime(highlight.startTimeNum.toFloat())
                    viewModel.seekToHighlight(highlight)
                }

                override fun requestCloseRightSide() {
                    viewModel.onHideRightSide()
                }
            })
            .setAudioListener(object : PlayerCourseAudioView.AudioListener {
                // Fired as each audio item becomes playable. It asks the presenter to advance to
                // that item's section, and stops audio if the presenter refuses.
                override fun onPlayable(courseAudioPlayable: CourseAudioPlayable) {
                    presenter.stopTimer()
                    activity.forbidPlayerDrag()
                    // The playSection read below is taken after this call, so it reflects any
                    // section change the presenter made.
                    val ret = presenter.fetchAudioNextSection(courseAudioPlayable.id)
                    if (!ret) {
                        coursePlayer.stopAudio()
                    }
                    presenter.playSection?.let {
                        presenter.loadInteract(it)
                    }
                }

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

                // Unlike the video callback, this progress is passed to the activity as is and
                // divided by 1000 for the view model. Duration -1 is sent because the audio
                // callback supplies no duration.
                override fun onProgress(courseAudioPlayable: CourseAudioPlayable, progress: Int, percent: Float) {
                    activity.providePlayProgress(progress)
                    presenter.updatePlayingProgress(percent)
                    viewModel.updateProgress(
                        progress / 1000,
                        duration = -1
                    )
                }

                override fun onCompletion(courseAudioPlayable: CourseAudioPlayable) {
                    activity.resetPlayerDrag()
                    presenter.stopTimer()
                    presenter.playAudioSectionEnd()
                }

                override fun onError(courseAudioPlayable: CourseAudioPlayable) {
                    activity.resetPlayerDrag()
                }

                // Returning from audio to video: the forced portrait orientation is released, and
                // video resumes from the section's stored play percent.
                override fun onRelease(courseAudioPlayable: CourseAudioPlayable) {
                    presenter.stopTimer()
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER

                    presenter.playSection?.let { section ->
                        section.reverse3s()
                        // Traces as timeLong * getPlayPercent() / 10000. For example, timeLong 600
                        // with a percent of 2500 gives 600 * 2500 / 10000 = 150. A section without
                        // videoInfo resumes at 0.
                        val progress = section.videoInfo?.let { v ->
                            v.timeLong.toFloat() * section.playPercent / 10000
                        } ?: 0f
                        // If the existing video cannot be recovered, the whole section is prepared
                        // again from scratch.
                        val ret = coursePlayer.recoverVideoPlay(section.id.toString(), progress)
                        if (!ret) {
                            presenter.preparePlayer(section)
                        }
                    }
                }
            })
    }

    /**
     * 检测wifi 下载
     */
    private fun doDownloadCheck(onContinue: () -> Unit, onPro: (() -> Unit)? = null) {
        // When offline, neither callback runs; the caller only sees the toast.
        if (!isCurNetConnected()) {
            toastShort(R.string.com_network_error)
            return
        }

        // On mobile data, the saved no_wifi_download flag skips the prompt. Otherwise onPro runs
        // first (the network listener uses it to pause downloads), and onContinue runs only if the
        // user confirms.
        if (isCurMobile()) {
            if (SPUtils.getInstance().getBoolean("no_wifi_download", false)) {
                onContinue()
            } else {
                onPro?.invoke()
                // Declared before assignment so the action callbacks can dismiss the same dialog
                // they belong to.
                var msgDialog: MessageDialog? = null
                msgDialog = MessageDialog(activity)
                    .setMsg(activity.getString(R.string.download_no_wifi_tip))
                    .addAction(object : MsgDialogAction {
                        override fun conformAction() {
                            // The flag is saved before continuing, so later mobile downloads run
                            // without asking again. Cancel only dismisses the dialog and leaves
                            // any pause from onPro in place.
                            SPUtils.getInstance().put("no_wifi_download", true)
                            msgDialog?.dismiss()
                            onContinue()
                        }

                        override fun cancelAction() {
                            msgDialog?.dismiss()
                        }
                    }).build()

                msgDialog?.show()
            }
        } else {
            onContinue()
        }
    }

    /**
     * 下载
     */
    fun doDownload() {
        // Does nothing without a playing section.
        val section = presenter.playSection ?: return
        presenter.launch {
            // The database record, not the in-memory section, decides between resuming an existing
            // download and creating a new one.
            val sectionList = sqlExecute { cMbaDao.querySectionById(section.id) }
            if (!sectionList.isNullOrEmpty()) {
                // States 3 and 5 resume the stored task after the network check, and 1 and 2 only
                // show a toast. Any other stored state falls through without action.
                when (sectionList.first().downloadState) {
                    3,
                    5 -> {
                        doDownloadCheck({
                            MbaDownloadManager.get().resume(section.id)
                        })
                    }

                    1,
                    2 -> {
                        toastShort("正在下载中")
                    }
                }
            } else {
                // With no stored record, this builds a course → chapter → section tree, inserts it
                // and starts the task, all after the network check passes.
                doDownloadCheck({
                    presenter.launch {
                        val courseCourseIndexChapter = CourseCourseIndexChapter()
                        courseCourseIndexChapter.courseModel = MbaDbHelper.findCourseModel(presenter.courseId)
                        courseCourseIndexChapter.courseIndexList = ArrayList()
                        val courseIndexChapter = CourseIndexChapter()
                        // If the section's chapter is missing from the cached chapter list, the
                        // coroutine returns here: nothing is inserted, started or toasted.
                        courseIndexChapter.courseIndexModel =
                            CourseCacheModel.getChapterList(presenter.courseId).firstOrNull {
                                it.id == section.chapterId
                            }?.let {
                                MbaDbHelper.createCourseChapterModel(it)
                            } ?: return@launch
                        // The section model records the bitrate derived from the player's current
                        // quality, with -1 passed to adjustBitrate when there is no builder.
                        val sectionModel = MbaDbHelper.createSectionModel(
                            section,
                            adjustBitrate(playerBuilder?.getPlayQuality() ?: -1)
                        )
                        courseIndexChapter.sectionList = arrayListOf(
                            sectionModel
                        )
                        MbaDownloadHelper.addDownload(sectionModel)
                        courseCourseIndexChapter.courseIndexList?.add(courseIndexChapter)


                        sqlExecute {
                            cMbaDao.insert(courseCourseIndexChapter)
                        }


                        // The task is started only after the database insert. The player is then
                        // set to state 2, the same value that makes a repeat tap stop at the toast
                        // above.
                        MbaDownloadManager.get().startDownload(section.id)
                        playerBuilder?.build()?.onChangeDownloadState(2)
                        toastShort("已加入下载列表")
                    }
                })
            }
        }
    }


    /**
     * Routes to the section's homework when it has one, otherwise to the next section's route.
     * Routing happens inside the queryPaperRecords callback, so it waits for that query.
     */
    private fun hasPaperRecordByUrl(section: Section, nextVideo: Section?) {

        val routePathUrl = if (section.hasHomeWork()) {
            section.homework!!.routePathUrl
        } else {
            nextVideo?.sectionRoutePath
        }
        presenter.queryPaperRecords(routePathUrl) {
            MbaRouter.routerWithUrl(routePathUrl)
        }
    }

    private fun jumpPdfPage(url: String, title: String) {
        PdfViewActivity.start(activity, url, title)
    }


    /**
     * Builds the end-of-section overlay for a following datum or question section: one action,
     * whose title and behaviour depend on nextVideo?.isDatum.
     */
    fun buildPracticeMassage(
        canPlay: Boolean,
        nextVideo: Section?,
        section: Section,
        nextDatumClick: (() -> Unit)? = null
    ) {

        // A null nextVideo takes the question title, not the datum one.
        val title = getString(if (nextVideo?.isDatum == true) R.string.next_section_datum else R.string.next_section_ques)

        val actions = arrayOf(
            if (nextVideo?.isDatum == true) {
                Pair<String, () -> Boolean>(getString(R.string.new_course_enter_datum)) { nextDatumClick?.invoke(); false }
            } else {
                Pair(getString(R.string.next_section_action_ques)) { hasPaperRecordByUrl(section, nextVideo); false }
            }
        )

        val massage = MassageObject.createPlayEnd(
            2,
            title,
            actions
        )
        playerBuilder?.sendPlayStatus(PlayerStatus.STATUS_MASSAGE, massage)
    }


    /**
     * Offers a single replay action that prepares the same section again.
     */
    fun buildReplayMassage(section: Section) {

        val title = getString(R.string.next_section_end)

        val actions = arrayOf(
            Pair(getString(R.string.com_replay)) { presenter.preparePlayer(section); true }
        )

        val massage = MassageObject.createPlayEnd(
            2,
            title,
            actions
        )
        playerBuilder?.sendPlayStatus(PlayerStatus.STATUS_MASSAGE, massage)
    }

    /**
     * Has an empty title and one action that goes straight to the section's own homework or paper,
     * since nextVideo is null.
     */
    fun buildQuesMassage(section: Section) {
        val action = Pair(getString(R.string.course_def_ques_enter)) { hasPaperRecordByUrl(section, null); true }

        val massage = MassageObject.createPlayEnd(
            2,
            "",
            arrayOf(action)
        )
        playerBuilder?.sendPlayStatus(PlayerStatus.STATUS_MASSAGE, massage)
    }

    fun buildMassage(string: String) {
        val massage = MassageObject(2, string, null)
        playerBuilder?.sendPlayStatus(PlayerStatus.STATUS_MASSAGE, massage)
    }

    /**
     * With a next video, this shows the auto-play variant offering both the next section and the
     * next note; without one, only the next-note action is offered.
     */
    fun buildPlayEndFromNoteMassage(nextVideo: Section?, onNextNoteClick: () -> Unit) {
        if (nextVideo != null) {
            val massage = MassageObject.createAutoPlayEnd(
                0,
                "",
                arrayOf(
                    Pair(getString(R.string.course_play_next)) { presenter.preparePlayer(nextVideo); true },
                    Pair(getString(R.string.course_play_next_note)) { onNextNoteClick(); true }
                )
            )
            playerBuilder?.sendPlayStatus(PlayerStatus.STATUS_MASSAGE, massage)
        } else {
            val massage = MassageObject.createPlayEnd(
                0,
                "",
                arrayOf(
                    Pair(getString(R.string.course_play_next_note)) { onNextNoteClick(); true }
                )
            )
            playerBuilder?.sendPlayStatus(PlayerStatus.STATUS_MASSAGE, massage)
        }

    }

    fun holdControllerView() {
        playerBuilder?.build()?.needStopFadeOut()
    }

    fun dismissControllerViewWithDelayed() {
        playerBuilder?.build()?.needStartFadeOut()
    }

    /**
     * Pauses for a dialog only if the player was playing, and remembers that so
     * dismissDialogNeedResume does not start a video the user had paused. No player counts as not
     * playing.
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
     * The global audio dispatcher and the player view are both told, so the system audio state and
     * the on-screen control stay in step.
     */
    fun toggleAudio(playing: Boolean) {
        if (playing) {
            AudioActionDispatcher.postPlay(activity)
        } else {
            AudioActionDispatcher.postPause(activity)
        }

        playerBuilder?.build()?.let {
            it.toggleAudio(playing)
        }
    }

    /**
     * The data source is set on the builder before build, so the player starts with the new video.
     */
    fun startPlay(videoInfo: MBAVideoInfo) {
        playerBuilder?.setDataSource(videoInfo)?.build()?.startPlay()
    }

    fun resume() {
        playerBuilder?.build()?.resumePlay()
    }

    fun pause() {
        playerBuilder?.build()?.pausePlay()
    }

    /**
     * Integer overload; the Float overload below passes its value to seekPlay unchanged.
     */
    fun seek(progress: Int) {
        playerBuilder?.build()?.seekPlay(progress)
    }

    fun seek(progress: Float) {
        playerBuilder?.build()?.seekPlay(progress)
    }


    /**
     * Undoes attachPlayer in order: network listener, download observer, any running audio, then
     * the builder itself.
     */
    fun destroy() {
        NetConnectManager.unSubscribeNetWorkChange(this)
        MbaDownloadManager.get().removeTaskObserver(defaultDownloadObserver)
        if (AudioPlayback.isRunning) {
            playerBuilder?.build()?.stopAudio()
        }

        playerBuilder?.destroy()
    }
}
