/*
 * Drives a study-plan player screen: it reads launch parameters, loads the plan, finds the
 * requested section in the cached chapter list, and tells the view to play it as audio or video.
 * `parseParam` must run first, because `dxRole` keys both the plan request and every
 * `PlanCacheModel` lookup, and `playSectionId` and `outerPlayTime` pick the first section and
 * where it starts. `curSection` is the shared current section: the playback, progress, note and
 * end-of-play methods all read it, and `preparePlayer` or `fetchAudioNextSection` replace it.
 * Progress is written to the section record, timed with a lazily made `TimerClock`, and synced
 * through `VodRecordSync` at end, switch and destroy.
 */
package com.elrelio.logic.module.study.constracts

import android.content.Intent
import com.blankj.utilcode.util.Utils
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.isNull
import com.elneren.common.util.ActivityUtils
import com.elneren.common.util.TimerClock
import com.elneren.common.util.cachePlayerSnapPath
import com.elneren.common.util.logD
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.res.constant.UploadRecordBeFrom
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.contracts.PlanCacheModel
import com.elrelio.logic.module.course.new_course.contracts.PlayFrom
import com.elrelio.logic.module.study.ui.PlanDetailActivity
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.audio.AudioPlayback
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.courseaudio.CourseAudioPlaylist
import com.elrelio.logic.sys.record.PlayRecorder
import com.elrelio.logic.sys.record.VodRecordSync
import com.elrelio.logic.sys.sync.playPercent
import com.elrelio.logic.sys.sync.updateRecord
import com.elrelio.logic.sys.uploader.Uploader
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.utils.serverTime
import com.elrelio.service_lib.api.bean.CourseIndex
import com.elrelio.service_lib.api.bean.MBAVideoInfo
import com.elrelio.service_lib.api.bean.NoteBean
import com.elrelio.service_lib.api.bean.PlanDetails
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.client.ApiClient
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.misalix.router.getToMbaUri
import com.misalix.router.toSafeInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PlanPlayerPresenter(view: PlanPlayerView) : BaseRCPresenter<PlanPlayerView>(view) {

    /**
     * Plan key read from the launch parameters; when empty, `queryPlanDetail` does nothing and the
     * cache lookups use an empty key.
     */
    private var dxRole: String = ""

    private var playSectionId: String = ""

    /**
     * One-shot start position as text; the play methods apply it to the section record once, then
     * clear it.
     */
    private var outerPlayTime: String = ""

    private var outerNoteType: String = ""

    private var noteId: String = ""

    private var courseId: String = ""

    private var playFromType = PlayFrom.Normal

    private var planDetails: PlanDetails? = null

    private var curSection: Section? = null
    private var noteBean: NoteBean? = null


    fun getEncryptionUserId(): String {
        // Writes the numeric user id in base 2, with '.' for each 0 and '/' for each 1; for
        // example, 5 gives "/./".
        return UserController.loadUserProfile().userid.toString(2).replace("0", ".").replace("1", "/")
    }

    fun getDxRole(): String {
        return dxRole
    }

    fun getCourseId(): String {
        return courseId
    }

    fun getOuterNoteType(): String {
        return outerNoteType
    }

    fun getNoteId(): String {
        return noteId
    }


    /**
     * 解析来自外部参数
     */
    fun parseParam(intent: Intent) {
        // When this returns a URI, every value is read from its query parameters; otherwise the
        // values come from the intent extras, and a missing value becomes "" or 0.
        val burialInfo = getToMbaUri(intent)

        dxRole = (if (burialInfo == null) intent.getStringExtra("dxRole") else burialInfo.getQueryParameter("dxRole")) ?: ""
        playSectionId = (if (burialInfo == null) intent.getStringExtra("sectionId") else burialInfo.getQueryParameter("sectionId")) ?: ""
        outerPlayTime = (if (burialInfo == null) intent.getStringExtra("seekTime") else burialInfo.getQueryParameter("seekTime")) ?: ""
        noteId = (if (burialInfo == null) intent.getStringExtra("noteId") else burialInfo.getQueryParameter("noteId")) ?: ""
        val noteShowTime = if (burialInfo == null) intent.getIntExtra("noteShowTime", 0)
        else burialInfo.getQueryParameter("noteShowTime")?.toSafeInt() ?: 0
        // A `noteShowTime` of 0, including when it is missing, means "mine_note"; any other value
        // means "related_note".
        outerNoteType = when (noteShowTime) {
            0 -> "mine_note"
            else -> {"related_note"}
        }

        // The screen counts as opened from a note only when `noteId` is not blank; this also
        // decides the starting tab and whether a saved record may override the seek time.
        playFromType = if (noteId.isBlank()) PlayFrom.Normal else PlayFrom.Note
    }

    /**
     *  是否来自笔记点击
     */
    fun isFromNote(): Boolean = playFromType == PlayFrom.Note

    /**
     * Opening from a note selects tab 1, and every other case selects tab 0.
     */
    fun outerSwitchTabIndex() = when (playFromType) {
        PlayFrom.Note -> 1
        else -> 0
    }


    fun queryPlanDetail() {
        if (dxRole.isEmpty()) return
        request(
            { ApiClient.retrofit().queryMissionDetail(dxRole) },
            {
                this.planDetails = it.data
                // `courseId` is kept as text so the view can read it later through `getCourseId`.
                courseId = it.data.courseIdBind.toString()
                viewNotify(ProvideDetails(it))
            },
            ToastDetailError)
    }

    fun playVideoByNewParam() {
        if (playSectionId.isEmpty()) return

        // Looks only at `CourseIndex` entries and plays the first section whose id, as text,
        // equals `playSectionId`; it stops at the first match, and if nothing matches, nothing
        // plays.
        PlanCacheModel.getChapterList(dxRole) { chapterEntityList ->
            for (chapterEntity in chapterEntityList) {
                when (chapterEntity) {
                    is CourseIndex -> {
                        val section = chapterEntity.sectionList.firstOrNull { it.id.toString() == playSectionId } ?: continue
                        preparePlayer(section)
                        break
                    }
                    else -> {
                        continue
                    }
                }
            }
        }

    }

    /**
     * 根据播放record数据调整播放进度
     */
    fun preparePlayer(section: Section) {
        curSection = section
        // If the audio service is already running, the section goes to the audio playlist;
        // otherwise it plays as online video.
        if (AudioPlayback.isRunning) {
            playAudio(section)
        } else {
            playVideo(section)
        }

    }

    private fun playAudio(section: Section) {
        // A saved play percent above 0 replaces the passed seek time, unless the screen was opened
        // from a note, in which case the note's own position is kept.
        if ((section.videoRecord?.playPercent ?: 0) > 0 && !isFromNote())
            outerPlayTime = section.videoRecord?.playPercent.toString()

        if (outerPlayTime.isNotEmpty()) {
            // `outerPlayTime` must hold digits, because `toLong` is applied to it; it is cleared
            // after this so that later section switches start from their own records.
            section.updateRecord(outerPlayTime.toLong())
            outerPlayTime = ""
        }
        AudioPlayback.get().playlist?.run {
            var match = false
            // Every playlist entry with the same id is pointed at this section object so that it
            // carries the updated record; if no entry matches, a toast is shown and nothing is
            // played.
            for (audio in (this as CourseAudioPlaylist).playlist) {
                if (audio.section.id == section.id) {
                    audio.section = section
                    match = true
                }
            }

            if (match) {
                viewNotify(PostAudioSkipNotifier(section))
            } else {
                toastShort(R.string.course_audio_section_cannot_play)
            }
        }
    }

    private fun playVideo(section: Section) {
        // 如果有播放记录 则使用播放记录中的百分比 ， 如果有传入参数使用传入的参数
        if ((section.videoRecord?.playPercent ?: 0) > 0 && !isFromNote())
            outerPlayTime = section.videoRecord?.playPercent.toString()

        if (outerPlayTime.isNotEmpty()) {
            section.updateRecord(outerPlayTime.toLong())
            outerPlayTime = ""
        }

        playOnlineVideo(section)
    }

    private fun playOnlineVideo(section: Section): Section {
        // 播放在线视频
        section.videoInfo?.let {
            viewNotify(
                PrepareMainPlayer(
                    MBAVideoInfo(
                        token = UserController.loadUserProfile().token,
                        sectionId = section.id.toString(),
                        fileId = it.fileId,
                        videoTitle = section.title,
                        playablePercent = section.percent,
                        playableTimeLong = it.timeLong,
                        historyPercent = if (section.isTry) 0 else section.playPercent,
                        subFileId = section.headVideoInfo?.fileId ?: "",
                        srtUrl = section.liveMsgFile ?: "",
                        quality = UserController.playerSharpness(hdPermitted()),
                        vvtUrl = section.fetchVvt()
                    )
                )
            )
        }
        return section
    }

    fun hdPermitted(): Boolean = UserController.isPlusMember()

    fun onPlayerEnd() {
        curSection?.run {
            viewNotify(PlayVideoEndNotifier)
            syncRecord(UploadRecordBeFrom.PLAYER_PLAN_END)
        }
    }

    fun fetchEndCover(next: Section?) {
        logD("-============== ${next}")
        val cur = curSection ?: return
        // With no next section, the end cover for the current section is shown; a playable next
        // section starts through `preparePlayer`; a locked one shows the locked cover.
        if (next == null) {
            viewNotify(ReplayEndCoverNotifier(cur))
        } else {
            if (next.canPlay()) preparePlayer(next)
            else viewNotify(FetchEndCoverNotifier(next, cur, this))
        }
    }


    fun syncRecord(from: UploadRecordBeFrom) {
        VodRecordSync.sync(from)
    }

    fun getPlaySection(): Section? {
        return curSection
    }

    fun fetchAudioList(): MutableList<Section> {
        // Only sections that `canPlay` approves are included, so the audio list can be shorter
        // than the plan's section list.
        return PlanCacheModel.getSectionList(dxRole).filter { it.canPlay() }.toMutableList()
    }

    fun fetchAudioCover(): String {
        return planDetails?.imgCover.orEmpty()
    }

    fun fetchChapterList(): List<MultiItemEntity>? {
        return PlanCacheModel.getChapterList(dxRole)
    }

    fun fetchAudioNextSection(sectionId: String): Boolean {
        // The local `curSection` is set when the id matches and then stays set across later
        // sections and chapters; the method returns true, with the presenter's current section
        // switched, only if that matched section can play and is not step-locked; otherwise it
        // returns false.
        PlanCacheModel.getChapterList(dxRole)?.run {
            var curSection: Section? = null
            for (chapterOrSection in this) {
                when (chapterOrSection) {
                    is CourseIndex -> {
                        for (section in chapterOrSection.sectionList) {
                            if (section.id.toString() == sectionId) {
                                curSection = section
                            }
                            curSection?.takeIf { it.canPlay() && !it.isStepLock }?.let {
                                this@PlanPlayerPresenter.curSection = it
                                switchSectionIfNeed()
                                return true
                            }
                        }
                    }
                    else -> {
                        continue
                    }
                }
            }
        }

        return false
    }

    fun switchSectionIfNeed() {
        // The switch is announced and a switch record is synced only when the current section can
        // play.
        getPlaySection()?.run {
            if (canPlay()) {
                viewNotify(SwitchSectionNotifier(this))
                syncRecord(UploadRecordBeFrom.PLAYER_PLAN_SWITCH)
            }
        }
    }

    fun updatePlayingProgress(progress: Int) {
        getPlaySection()?.run {
            updateRecord(progress)
            logD("${videoRecord} $progress")
            updatePlayingProgressByModel(this)
        }
    }

    fun updatePlayingProgress(progress: Float) {
        getPlaySection()?.run {
            updateRecord(progress)
            updatePlayingProgressByModel(this)
        }
    }

    private fun updatePlayingProgressByModel(section: Section) {
        // The record write runs on the IO dispatcher, while the view keeps playing.
        launch(Dispatchers.IO) { com.elrelio.logic.module.study.constracts.updatePlayingProgressByModel(section) }
        if (SessionController.isLogin()) {
            // Only logged-in users send progress; the elapsed timer time is sent, or 0 when no
            // timer exists, and the callback given here resets the timer.
            PlayRecorder.updateVodRecordProgress(
                false,
                section,
                playerTimer?.time() ?: 0
            ) { playerTimer?.reset() }
        }
    }


    fun playAudioSectionEnd() {
        getPlaySection()?.let {
            syncRecord(UploadRecordBeFrom.PLAYER_AUDIO_END)
            // The bus event is posted only when the section record is marked finished after the
            // sync call.
            if (it.videoRecord?.isFinish == true) {
                postEvent(BusEvent(BusEvent.EVENT_REFRESH_CLASS_PLAN))
            }
        }
    }

    private var playerTimer: TimerClock? = null
    fun startPlayTimer() {
        // The timer is created lazily on the first call. A new play record is inserted only when
        // the timer moves from stopped to running, so repeated calls while it is running add no
        // duplicate records.
        if (playerTimer == null) {
            playerTimer = TimerClock()
        }
        playerTimer?.run {
            if (isStop) {
                playerTimer?.start()
                getPlaySection()?.let {
                    PlayRecorder.insertVodRecord(isLive = false, section = it)
                }
            }
        }
    }

    fun stopTimer() {
        playerTimer?.stop()
    }

    private fun needClearCache() {
        // The shared plan cache is cleared only when no `PlanDetailActivity` is open, so an open
        // detail page keeps its chapter data.
        if (ActivityUtils.findActivity(PlanDetailActivity::class.java).isNull()) {
            PlanCacheModel.clear()
        }
    }

    fun isLastSection(): Boolean {
        val sectionList = PlanCacheModel.getSectionList(dxRole)
        // An empty section list counts as the last section. When no section is current, the result
        // is false. Otherwise, the ids of the current section and the final list entry are
        // compared.
        if (sectionList.isEmpty()) return true
        val playSection = getPlaySection() ?: return false
        return sectionList.last().id == playSection.id
    }

    fun loadSectionNotes(sectionId: String) {
        request(
            { fetchSectionNotes(sectionId) },
            {
                // An empty note list leads to its own "no notes" view, not an empty list view.
                if (it.data.noteList.isNotEmpty())
                    viewNotify(ProvideSectionNotes(it))
                else
                    viewNotify(ClearSectionNotes)
            },
            ToastNoNetError,
            loading = false
        )
    }

    fun isJoinPlan(): Boolean? = planDetails?.joinFlag

    /**
     * 写笔记
     * label: -1：去编辑，其他：上传截图后提交
     */
    fun toNote(label: Int) {
        getPlaySection()?.apply {
            videoInfo?.let {
                // Position in hundredths of a percent: for example, 30 seconds played of a
                // 120-second video gives 30 / 120 × 10000 = 2500. Notes need the section's
                // `videoInfo`; without it, no note is made.
                val time = (this.realPlaySecond.toFloat() / it.timeLong * 10000).toInt()
                val mNoteBean = NoteBean(
                    courseId = planDetails?.courseIdBind ?: 0,
                    sectionId = id,
                    chapterId = chapterId,
                    sectionTimeLong = it.timeLong,
                    playPercent = time,
                    chapterTitle = chapterTitle,
                    sectionTitle = title,
                    label = label
                )
                // A label of -1 opens the editor with this bean; any other label uploads the
                // player screenshot first. Either way, the bean is kept in `noteBean`.
                if (label == -1) jumpNoteEditPage(mNoteBean) else uploadNoteImg(mNoteBean)
                noteBean = mNoteBean
            }
        }
    }

    private fun uploadNoteImgDoPost(presenter: PlanPlayerPresenter, bean: NoteBean) {
        presenter.request(
            { ApiClient.retrofit().note(bean) },
            uploadNoteResult(bean, presenter),
            uploadNoteErrorHandler,
            loading = false
        )
    }
    private fun uploadNoteImg(noteBean: NoteBean) {
        //上传到TC的文件名
        val fileName = "${serverTime()}.png"
        Uploader.upload(
            Utils.getApp(),
            4,
            cachePlayerSnapPath,
            fileName,
            null,
            object : CosXmlResultListener {
                override fun onFail(
                    cosXmlRequest: CosXmlRequest?,
                    clientException: CosXmlClientException?,
                    serviceException: CosXmlServiceException?
                ) {
                    // Upload callbacks may arrive off the main thread, so the failure toast is
                    // posted to the activity's UI thread.
                    mvpActivity?.runOnUiThread { toastShort(R.string.user_header_upload_fail) }
                    "upload noteReq img fail: ${clientException?.message} serviceException:${serviceException?.message}".printErrorLog()
                }

                override fun onSuccess(request: CosXmlRequest?, result: CosXmlResult?) {
                    viewNotify(hideLoadingDialogAction)
                    // The note is posted only when the upload returns a result, and it carries the
                    // uploaded image's access URL.
                    result?.let {
                        noteBean.image = it.accessUrl
                        uploadNoteImgDoPost(this@PlanPlayerPresenter, noteBean)
                    }
                }
            }, null
        )
    }


    private fun jumpNoteEditPage(noteBean: NoteBean) {
        viewNotify(NoteEditNavigator(noteBean))
    }

    /**
     * The raw try-note count from the last successful check, including -1 and 0.
     */
    internal var plusTryLeft = 0
    fun checkTryNoteCount() {
        request(
            { noteLeftTryCount() },
            {
                plusTryLeft = it.data
                // A count of -1 means no try notes and 0 means none left. A positive count shows
                // the Plus alert only if it has not already been shown. Every other case uses the
                // default view.
                when {
                    it.data == -1 -> {
                        viewNotify(ShowNoteDialogOnly)
                    }
                    it.data == 0 -> {
                        viewNotify(SetupPlusTryDialog(this))
                    }
                    it.data > 0 && !UserController.playerNotePlusAlert() -> {
                        viewNotify(SetupPlusTryDialogAgain(this))
                    }
                    else -> {
                        viewNotify(ShowNoteDialog)
                    }
                }
            },
            ToastTryNoteError,
            loading = false
        )
    }

    override fun onDestroy() {
        // The cache is cleared and the timer stopped before the final page-finish sync, and the
        // base class is torn down last.
        needClearCache()
        stopTimer()
        syncRecord(UploadRecordBeFrom.PLAYER_PAGE_FINISH)
        super.onDestroy()
    }
}
