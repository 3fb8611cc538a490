/*
 * Plays a course section that was downloaded earlier, with LocalVodPresenter holding the section
 * list, the timers and the progress state. The activity is started through startSelf or a router
 * uri. parseParam gives the course and section ids to the presenter, and loadData asks it to load
 * the sections and the course index. The presenter then calls play(), which checks that the local
 * files exist before it gives them to the player. The player's callbacks send progress, end and
 * selection events back to the presenter. The note button opens a note-tag dialog that pauses the
 * player while it is shown, and finish() releases both the player and the presenter.
 */
package com.elrelio.logic.module.mine.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.logD
import com.elneren.common.util.toastShort
import com.elrelio.common.ui.dialog.PlusTryDialog
import com.elrelio.logic.R
import com.elrelio.logic.database_lib.SectionModel
import com.elrelio.logic.module.fastlive.FastLiveFloat
import com.elrelio.logic.module.mine.constracts.LocalVodPresenter
import com.elrelio.logic.module.mine.constracts.LocalVodView
import com.elrelio.logic.module.player.core.DefaultVodPlayerCallback
import com.elrelio.logic.module.player.core.PlayerBuilder
import com.elrelio.logic.module.player.mdoel.DefaultDynamicState
import com.elrelio.logic.module.player.mdoel.DoubleVodMedia
import com.elrelio.logic.module.player.mdoel.MBAMediaInfo
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.audio.AudioPlayback
import com.elrelio.logic.sys.audio.action.AudioActionDispatcher
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.dialog.NoteTagDialog
import com.elrelio.logic.sys.eventreport.umeng.MBA_Course
import com.elrelio.logic.sys.network.isCurNetConnected
import com.elrelio.logic.sys.record.PlayRecorder
import com.elrelio.logic.sys.sync.updateLocalRecord
import com.elrelio.logic.sys.utils.printInfoLog
import com.elrelio.logic.sys.vodDownload.MbaDownloadManager
import com.misalix.router.getToMbaUri
import kotlin.LazyThreadSafetyMode
import kotlinx.android.synthetic.main.activity_local_vod.*
import kotlinx.coroutines.launch
import per.goweii.anylayer.ktx.doOnDismiss
import per.goweii.anylayer.ktx.doOnShow

class LocalVodActivity : BaseMvpActivity<LocalVodPresenter>(), LocalVodView {

    companion object {

        private const val PARAM_COURSE_ID = "course_id"
        private const val PARAM_SECTION_ID = "section_id"

        /**
         * The ids are sent as intent extras, which stringParam reads back only when the intent
         * carries no router uri.
         */
        fun startSelf(context: Context, courseId: String, sectionId: String) {
            val intent = Intent(context, LocalVodActivity::class.java)
            intent.putExtra(PARAM_COURSE_ID, courseId)
            intent.putExtra(PARAM_SECTION_ID, sectionId)
            context.startActivity(intent)
        }

    }

    override fun providePresenter(): LocalVodPresenter {
        return LocalVodPresenter(this)
    }


    override fun initView() {
        // The player is bound to this activity's lifecycle, and setUseSensor(false) turns off its
        // sensor use.
        PlayerBuilder(mba_vod_player)
            .setUseSensor(false)
            .addLifecycle(lifecycle)
            .setDynamicState(object : DefaultDynamicState() {
                override fun hasNextControl(): Boolean {
                    return presenter?.hasNextSection() ?: false
                }

                override fun hasInteraction(): Boolean {
                    return presenter?.hasInteraction() ?: false
                }

                // Returns null until the presenter has both the current play info and the index
                // list. Every section's isPlaying flag is then reset by comparing its id as a
                // string, so a section id 12 matches a sectionId of "12" and all others become
                // false.
                override fun selectionList(): Pair<Int, List<*>>? {
                    if (presenter?.curPlayInfo == null
                            || presenter?.indexModelList == null) return null
                    presenter?.indexModelList?.forEach {
                        it.sectionList?.forEach { section ->
                            section.isPlaying =
                                section.id.toString() == presenter?.curPlayInfo!!.sectionId
                        }
                    }
                    return 4 to presenter!!.indexModelList!!
                }

                override fun canAudioPlay(): Boolean = false

                override fun enableInteraction(): Boolean = true

                override fun enableShare(): Boolean = false

            })
            .setVodPlayerCallback(object : DefaultVodPlayerCallback() {

                // After sending the info to the presenter, this reports a watch event for the
                // first section whose course id and section id both match the loaded media. The
                // return leaves onLoadInfo entirely, so at most one report is made per load.
                override fun onLoadInfo(mbaVideoInfo: MBAMediaInfo) {
                    presenter?.onLoadInfo(mbaVideoInfo)
                    presenter?.indexModelList?.let {
                        for (courseIndexVo in it) {
                            if (courseIndexVo.courseIndexModel?.courseId.toString() == mbaVideoInfo.courseId) {
                                courseIndexVo.sectionList?.forEach {
                                    if(it.id.toString() == mbaVideoInfo.sectionId){
                                        MBA_Course.reportWatchLocalVod(it)
                                        return
                                    }
                                }
                            }
                        }
                    }
                }

                override fun onBackClick() {
                    finish()
                }

                override fun onSectionClick(section: SectionModel) {
                    presenter?.findPlayIndex(section)
                }

                override fun onNextClick() {
                    playNext()
                }

                ///笔记
                override fun onClickNote(view: View) {
                    // Notes need the network, so offline taps only show a toast.
                    if (!isCurNetConnected()) {
                        toastShort("暂无网络")
                        return
                    }

                    // The tapped view is stored before either branch, so the dialog has its anchor
                    // whether it opens now or later after the trial check.
                    noteTagDialog.setTagView(view)
                    val plusMember = UserController.isPlusMember()
                    // Plus members get the dialog at once. Other users only trigger a presenter
                    // query of their remaining note trials here.
                    if (plusMember) {
                        setupNoteDialog()
                    }
                    ///试用笔记次数查询
                    if (!plusMember)
                        presenter?.checkTryNoteCount()
                }

                override fun onPrepared() {
                    // Pauses background audio so that it does not play over the video.
                    if (AudioPlayback.isRunning) {
                        AudioActionDispatcher.postPause(this@LocalVodActivity, false)
                    }
                }

                override fun onPlayBegin() {
                    presenter?.startTimer()
                }

                override fun onPlayPause() {
                    presenter?.stopTimer()
                }

                // Uses curSectionModel when it is set, and the return skips the fallback. Only
                // when it is null is fetchCurrentSectionModel used. Either way the local record
                // and the shown progress get the same progress value.
                override fun onPlayProgress(progress: Int, playableProgress: Int, duration: Int) {
                    presenter?.run {
                        curSectionModel?.let {
                            it.updateLocalRecord(progress)
                            updatePlayingProgress(it)
                            return
                        }
                    }

                    presenter?.run {
                        fetchCurrentSectionModel()?.let {
                            it.updateLocalRecord(progress)
                            updatePlayingProgress(it)
                        }
                    }
                }

                // Records the section's full timeLong as its progress, so an ended section is
                // saved as fully watched. The first branch calls playNext and returns, so playNext
                // runs exactly once whichever branch applies.
                override fun onPlayEnd() {
                    presenter?.stopTimer()

                    presenter?.run {
                        curSectionModel?.let {
                            it.updateLocalRecord(it.timeLong)
                            updatePlayingProgress(it)
                            this@LocalVodActivity.playNext()
                            return
                        }
                    }

                    presenter?.run {
                        fetchCurrentSectionModel()?.let {
                            it.updateLocalRecord(it.timeLong)
                            updatePlayingProgress(it)
                        }
                    }


                    playNext()
                }

            })
    }

    override fun parseParam() {
        // A missing parameter becomes an empty string, never null.
        presenter?.courseId = stringParam(PARAM_COURSE_ID)
        presenter?.sectionId = stringParam(PARAM_SECTION_ID)
    }

    /**
     * Reads a string parameter from the router uri if present, otherwise from the intent extras.
     */
    private fun stringParam(key: String): String {
        val toMbaUri = intent.getToMbaUri()
        // A router uri takes precedence. When it is present, the extras are ignored even if the
        // uri lacks the key.
        return if (toMbaUri == null) {
            intent?.getStringExtra(key) ?: ""
        } else {
            toMbaUri.getQueryParameter(key) ?: ""
        }
    }

    override fun loadData() {
        // Releases any floating fast-live window before local playback starts.
        if (FastLiveFloat.isShow()) {
            FastLiveFloat.overallRelease()
        }
        presenter?.loadSections2Play()
        presenter?.loadCourseIndex()
    }

    override fun onResume() {
        super.onResume()
        // The screen is kept on only while the activity is resumed. onPause clears the flag again.
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onPause() {
        super.onPause()
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun finish() {
        // The player and the presenter are released here rather than in onDestroy, so every exit
        // path that calls finish (back click, missing file) tears them down first.
        mba_vod_player?.destroy()
        presenter?.destroy()
        super.finish()
    }

    override fun onTimerStart() {
        // When the presenter's timer starts, a vod play record is inserted for the current
        // section, if one can be resolved.
        presenter?.let {
            val fetchCurrentSectionModel = it.fetchCurrentSectionModel()
            if (fetchCurrentSectionModel != null) {
                logD("0-0--0-0- " + fetchCurrentSectionModel.id)
                PlayRecorder.insertVodRecord(fetchCurrentSectionModel)
            }
        }
    }

    override fun needPause() {
        // After a one-second delay, rewinds to position 0 and pauses, leaving the player stopped
        // at the start.
        mba_vod_player.postDelayed({
            mba_vod_player.seekPlay(0)
            mba_vod_player.pausePlay()
        }, 1000)

    }

    override fun play(vodMedia: com.elrelio.logic.module.player.mdoel.DoubleVodMedia) {
        // lifecycleScope cancels this check if the activity is destroyed first. When the files are
        // found, the media is set and played. Otherwise the user is told to download again, the
        // activity finishes, and the main and sub stream results are logged.
        lifecycleScope.launch {
            MbaDownloadManager.get()
                    .checkVideoFileExist(vodMedia.mainVodMedia.localPath, vodMedia.subVodMedia?.localPath, onExist = {
                        mba_vod_player.setDataSource(vodMedia)
                        mba_vod_player.startPlay(false, true, false)
                        logD("我有文件在")
                    }, onLost = { isMainOk, isSubOk ->
                        toastShort("该文件不存在，请重新下载后查看")
                        finish()
                        printInfoLog("小节\"${vodMedia.subVodMedia?.videoTitle}\"的视频源已丢失或被损坏(主流) ${vodMedia.mainVodMedia.localPath},主流:$isMainOk;视频流:$isSubOk")
                    })
        }

    }

    private fun playNext() {
        // Inside apply the presenter is the innermost receiver, so this calls the presenter's
        // playNext, not this method. If the presenter's method were renamed, this call would
        // resolve to the activity's own playNext and recurse.
        presenter?.apply {
            playNext()
        }
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_local_vod
    }

    override fun useEventBus(): Boolean = false

    override fun provideMediaList(vodMediaList: List<DoubleVodMedia>) {
    }

    /**
     * Records whether the player was playing when the note dialog opened, so that dismissing the
     * dialog resumes it only in that case.
     */
    private var needResumePlayer = true

    ///笔记按钮弹窗
    private val noteTagDialog by lazy(LazyThreadSafetyMode.NONE) {
        // Set when the user picks edit. On dismiss, the player then stays paused and the controls'
        // fade-out is not restarted.
        var isEdit = false
        NoteTagDialog(this).apply {
            doOnShow {
                isEdit = false
                // The playing state is read before pausing; reading it after pausePlay would not
                // give the state the user was watching in.
                needResumePlayer =  mba_vod_player.isPlaying()
                mba_vod_player.pausePlay()
                mba_vod_player.needStopFadeOut()
            }
            doOnDismiss {
                if(!isEdit){
                    if (needResumePlayer) {
                        // Cleared after one resume, so a later dismiss does not resume a player
                        // the user paused.
                        needResumePlayer = false
                        mba_vod_player.resumePlay()
                    }
                    mba_vod_player.needStartFadeOut()
                }
            }
            setOnCallBack(object : NoteTagDialog.NoteTagCallBack {
                override fun onKeyPointClick() {
                    isEdit = false
                    // The note type passed to toNote is 1 for a key point, 2 for a doubtful point
                    // and -1 for edit, as chosen by these three callbacks.
                    presenter?.fetchCurrentSectionModel()?.let { sectionModel -> presenter?.toNote(sectionModel, 1) }
                }

                override fun onDoubtfulPoint() {
                    isEdit = false
                    presenter?.fetchCurrentSectionModel()?.let {
                        presenter?.toNote(it, 2)
                    }
                }

                override fun onEdit() {
                    isEdit = true
                    presenter?.fetchCurrentSectionModel()?.let {
                        presenter?.toNote(it, -1)
                    }
                }

            })
        }
    }

    /**
     * Built once on first use. Its buy action opens PlusCenterActivity.
     */
    private val plusTryDialog by lazy(LazyThreadSafetyMode.NONE) {
        PlusTryDialog(this).apply {
            buyAction {
                internalStartActivity(this@LocalVodActivity, PlusCenterActivity::class.java)
            }
        }.build()
    }

    override fun setupNoteDialog() {
        noteTagDialog.show()
    }

    ///显示试用次数限制弹窗
    override fun setupPlusTryDialog(left: Int) {
        // Saves that the plus alert was shown before showing it, with the given number of trials
        // left. Choosing the trial opens the note dialog.
        UserController.savePlayerNotePlusAlert(true)
        plusTryDialog.setLeft(left)
                .tryAction {
                    setupNoteDialog()
                }
                .show()
    }

}
