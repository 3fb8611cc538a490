/*
 * Drives the course player screen: it reads launch parameters, loads course details, picks the
 * section to play and tells the view how to play it. Audio is used when AudioPlayback is running;
 * otherwise the section goes through the live, paper or video path, and videos play from a local
 * download or online, with or without a start ad. Shared state such as playSection, courseDetail,
 * playFromType and outerPlayTime links the steps, so parseParam must run before fetchCourseDetails
 * and playVideoByNewParam. Progress, note, subscription and evaluation requests all report through
 * viewNotify, and playback time is measured by a TimerClock whose readings feed the VOD record.
 */
package com.elrelio.logic.module.course.new_course.contracts

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.Utils
import com.elneren.common.ext.isNull
import com.elneren.common.ext.isNumeric
import com.elneren.common.util.ActivityUtils
import com.elneren.common.util.SPUtils
import com.elneren.common.util.TimerClock
import com.elneren.common.util.cachePlayerSnapPath
import com.elneren.common.util.toast
import com.elneren.common.util.toastLong
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.res.constant.UploadRecordBeFrom
import com.elrelio.logic.R
import com.elrelio.logic.database_lib.SectionModel
import com.elrelio.logic.database_lib.coroutine.CMbaRepos
import com.elrelio.logic.module.course.new_course.ui.CourseDirectoryActivity
import com.elrelio.logic.module.player.utils.adjustBitrateIndex
import com.elrelio.logic.module.question.utils.PaperRecordUtils
import com.elrelio.logic.sys.getQueryParameterString
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.audio.AudioPlayback
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.courseaudio.CourseAudioPlaylist
import com.elrelio.logic.sys.db.MbaDbHelper
import com.elrelio.logic.sys.eventreport.getFromSourceName
import com.elrelio.logic.sys.eventreport.umeng.MBA_Course
import com.elrelio.logic.sys.http.ApiCache
import com.elrelio.logic.sys.network.isCurNetConnected
import com.elrelio.logic.sys.record.PlayRecorder
import com.elrelio.logic.sys.record.VodRecordSync
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.sync.playPercent
import com.elrelio.logic.sys.sync.updateRecord
import com.elrelio.logic.sys.uploader.Uploader
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.utils.serverTime
import com.elrelio.service_lib.api.bean.CorrelationNote
import com.elrelio.service_lib.api.bean.CourseDetail
import com.elrelio.service_lib.api.bean.CourseStage
import com.elrelio.service_lib.api.bean.HandoutsModel
import com.elrelio.service_lib.api.bean.ITEM_TYPE_LEVEL_STAGE
import com.elrelio.service_lib.api.bean.MBAVideoInfo
import com.elrelio.service_lib.api.bean.NoteBean
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.api.bean.SectionHighlight
import com.elrelio.service_lib.api.bean.SectionNoteResp
import com.elrelio.service_lib.client.ApiClient
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.misalix.router.getToMbaUri
import com.misalix.router.toSafeInt
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class CoursePlayerPresenter(view: CoursePlayerView) : BaseRCPresenter<CoursePlayerView>(view) {

    /**
     * Last value returned by checkTryNoteCount: -1, 0 or a positive count.
     */
    internal var plusTryLeft = 0
    var sectionNote: SectionNoteResp? = null
        private set
    var noteCount: Int = 0
        private set
    /**
     * Task id taken from the launch intent or URI; 0 when absent.
     */
    var taskdId = 0
        private set
    /**
     * Progress value last checked by checkCurrentTimeHasNote, so the same tick is not checked
     * twice; markNote sets it back to 0 so the next check runs again.
     */
    private var lastProgress: Long = 0
    /**
     * Section that was playing before preparePlayer switched to playSection.
     */
    private var lastPlaySection: Section? = null
    internal var playSection: Section? = null
        private set
    private var correlationNotes: List<CorrelationNote>? = null
    private var courseDetail: CourseDetail? = null
    /**
     * Pending seek position as a string. It comes from launch parameters or a section's saved
     * record, is written into the section record once applied, and is then cleared.
     */
    private var outerPlayTime = ""
    /**
     * Decides which end cover is shown and whether a saved record may override the launch seek
     * time.
     */
    private var playFromType = PlayFrom.Normal
    var courseId = ""
        private set
    var playSectionId = ""
        private set
    var outerNoteType = ""
        private set
    var outerNoteId = ""
        private set
    private var isFullBrowsing = false

    /**
     * Created lazily by startPlayTimer. Its elapsed time is reported with each progress update and
     * then reset.
     */
    private var playerTimer: TimerClock? = null
    private var isLocal = false
    /**
     * Set when subscribing hands off to an external URL, so that onResume re-checks the status
     * once.
     */
    private var isSubscribe = false
    /**
     * Callback stored by fetchSubscribeStatus and invoked by loadSubscribe or querySubscribeStatus
     * with the new subscribed state.
     */
    private var onSubscribeCallBack: ((flag: Boolean) -> Unit)? = null
    private var noteBean: NoteBean? = null
    /**
     * Marks the player page as open in CourseCacheModel; onFinish clears the flag.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CourseCacheModel.putInPlayerPage(true)
    }

    /**
     * Reads a stored preference and returns false when it was never set.
     */
    private fun checkMobileCanDownLoad(): Boolean {
        return SPUtils.getInstance().getBoolean("no_wifi_download", false)
    }
    fun setFullBrowsing(fullBrowsing: Boolean) {
        isFullBrowsing = fullBrowsing
    }

    fun isFromNote(): Boolean {
        return playFromType == PlayFrom.Note
    }

    /**
     * 根据 @param intent 解析一级跳转（外部）传入参数
     */
    fun parseParam(intent: Intent) {
        val mbaUri = intent.getToMbaUri()
        playSectionId = if (mbaUri == null) intent.getStringExtra("sectionId").orEmpty() else mbaUri.getQueryParameter("sectionId").orEmpty()
        outerPlayTime = if (mbaUri == null) intent.getStringExtra("seekTime").orEmpty() else mbaUri.getQueryParameter("seekTime").orEmpty()
        outerNoteId = if (mbaUri == null) intent.getStringExtra("noteId").orEmpty() else mbaUri.getQueryParameter("noteId").orEmpty()
        taskdId = if (mbaUri == null) intent.getIntExtra("taskdId", 0) else mbaUri.getQueryParameter("taskdId")?.toSafeInt() ?: 0
        playFromType = if (outerNoteId.isNullOrBlank()) {
            PlayFrom.Normal
        } else {
            PlayFrom.Note
        }
        // A noteShowTime of 0 selects "mine_note"; any other value selects "related_note".
        val isRelatedNoteShow = if (mbaUri == null) intent.getIntExtra("noteShowTime", 0)
                                else mbaUri.getQueryParameter("noteShowTime")?.toSafeInt() ?: 0
        outerNoteType = if (isRelatedNoteShow == 0) {
            "mine_note"
        } else {
            "related_note"
        }
        courseId = if (mbaUri == null) intent.getStringExtra("course_id").orEmpty() else mbaUri.getQueryParameter("course_id").orEmpty()
    }

    /**
     * Only note launches pick a non-zero tab. Each handout or outlook tab shifts the index by one:
     * with both the index is 3, with either one it is 2, and with neither it is 1.
     */
    fun outerSwitchTabIndex(): Int {
        if (playFromType == PlayFrom.Note) {
            if (courseDetail?.hasHandout == true &&
                    courseDetail?.hasOutlook == true) {
                return 3
            } else if ((courseDetail?.hasOutlook == true ||
                            courseDetail?.hasHandout == true)) {
                return 2
            } else {
                return 1
            }
        }
        return 0
    }
    /**
     * 拉取课程详情数据
     */
    fun fetchCourseDetails(courseId: String) {
        request(call = {
            fetchCourseDetailsRequest(courseId)
        }, success = {
            courseDetail = it.data
            courseDetail?.let { detail ->
                MbaDbHelper.createCourseModel(detail)
            }
            if (courseDetail?.isBuy == true) {
                noteCount = it.data.noteCnt
                checkShouldShowCoursePlan()
                viewNotify(ProvideCourseDetailsAction(it))
            }
            if (courseDetail?.isBuy != true) {
                viewNotify(GoToCoursePurchase(courseId))
            }
        }, error = FetchCourseDetailsErrorToast)
    }


    /**
     * 拉取讲义数据，sectionId 小节id
     */
    suspend fun fetchHandoutsBySectionId(sectionId: String): List<HandoutsModel> {
        return suspendCoroutine { sub ->
            request(call = {
                fetchHandoutsRequest(sectionId)
            }, success = {
                sub.resume(it.data)
            }, error = FetchHandoutsFailure(sub))
        }
    }


    /**
     * 拉取大纲数据， sectionId 小节id
     */
    suspend fun fetchHighlightsBySectionId(sectionId: Long): List<SectionHighlight> {
        return suspendCoroutine { sub ->
            request(call = {
                fetchHighlightsRequest(sectionId)
            }, success = FetchHighlightsOnResponse(sub), error = FetchHighlightsOnError(sub))
        }
    }

    /**
     * 根据外部传入的 sectionId 查找并播放对应小节
     */
    fun playVideoByNewParam() {
        if (playSectionId.isEmpty()) return
        CourseCacheModel.getList(courseId).filter { it.itemType == ITEM_TYPE_LEVEL_STAGE }.forEach { stage ->
            if (stage is CourseStage) {
                stage.chapterList.forEach { chapter ->
                    chapter.sectionList.forEach { section ->
                        if (section.id.toString() == playSectionId) {
                            preparePlayer(section)
                            return
                        }
                    }
                }
            }
        }
    }
    /**
     * A saved record with percent above 0 replaces the seek time unless playback came from a note.
     * The section is played only if it is in the current CourseAudioPlaylist, where its entry is
     * given this section instance. With no playlist nothing is shown.
     */
    private fun playAudio(section: Section) {
        if ((section.videoRecord?.playPercent ?: 0) > 0 && !isFromNote()) {
            outerPlayTime = section.videoRecord?.playPercent.toString()
        }
        if (outerPlayTime.isNotEmpty()) {
            // 更新播放记录时间
            section.updateRecord(outerPlayTime.toLong())
            outerPlayTime = ""
        }
        AudioPlayback.get().playlist?.let { playlist ->
            var canPlay = false
            (playlist as CourseAudioPlaylist).playlist.forEach { audioPlayable ->
                if (audioPlayable.section.id == section.id) {
                    audioPlayable.section = section
                    canPlay = true
                }
            }
            if (canPlay) {
                viewNotify(PlayAudioSkipAction(section))
            } else {
                toastShort(R.string.course_audio_section_cannot_play)
            }
        }
    }

    /**
     * Live sections are routed out, paper and question sections go to showPaper, and only the
     * remaining sections go down the video path.
     */
    private fun playVideo(section: Section) {
        if (section.isLiving) {
            MbaRouter.routerWithUrl(section.sectionRoutePath)
            viewNotify(PlayLiveAction)
        } else if (!section.isPaper && !section.isQues) {
            if ((section.videoRecord?.playPercent ?: 0) > 0 && !isFromNote()) {
                outerPlayTime = section.videoRecord?.playPercent.toString()
            }
            if (outerPlayTime.isNotEmpty()) {
                // 更新播放记录时间
                section.updateRecord(outerPlayTime.toLong())
                outerPlayTime = ""
            }
            // The start ad is skipped when the section already has progress, asks to jump the ad,
            // or there is no network.
            if (section.playPercent > 0 ||
                section.jumpAd || !isCurNetConnected()) {
                noStartAd(section)
            } else {
                // When the section has a start ad, it plays locally if that is possible and online
                // otherwise, both with needAd true. A section without an ad falls through to
                // noStartAd.
                if (section.hasStartAd()) {
                    if (section.canPlayLocal()) { /* 播放本地视频 */
                        findLocalSection(section, true)
                    }
                    if (!section.canPlayLocal()) {
                        /* 播放在线视频 */
                        playOnlineVideo(section, true)
                    }
                }
                if (!section.hasStartAd()) {
                    noStartAd(section)
                }
            }
        } else {
            viewNotify(PlayQuesSectionAction(section))
        }
    }
    /**
     * 准备并尝试播放目标 section 视频
     */
    fun preparePlayer(section: Section) {
        if (section.isStepLock) {
            toastShort(R.string.please_unlock_first)
            return
        }
        lastPlaySection = playSection
        playSection = section

        if (AudioPlayback.isRunning) {
            playAudio(section)
        } else {
            playVideo(section)
        }
    }
    /**
     * 开始播放
     */
    fun playSectionBegin() {
        viewNotify(PlaySectionBeginAction)
    }

    /**
     * 暂停播放
     */
    fun playSectionPause() {
        viewNotify(PlaySectionPauseAction)
    }

    /**
     * 结束播放
     */
    fun playSectionEndV2() {
        fun playEnd() {
            viewNotify {
                endCoverFrom(PlaySectionEndAction(this), PlaySectionEndFromNoteAction(this))
            }
            syncRecord(UploadRecordBeFrom.PLAYER_VOD_END)
            playSection?.videoRecord?.let {
                if (it.isFinish) {
                    postEvent(BusEvent(BusEvent.EVENT_REFRESH_CLASS_PLAN))
                }
            }
        }

        getPlaySection()?.let {
            playEnd()
        }
    }

    /**
     * 结束播放音频
     */
    fun playAudioSectionEnd() {
        fun playEnd() {
            syncRecord(UploadRecordBeFrom.PLAYER_AUDIO_END)
            playSection?.videoRecord?.let {
                if (it.isFinish) {
                    postEvent(BusEvent(BusEvent.EVENT_REFRESH_CLASS_PLAN))
                }
            }
        }

        getPlaySection()?.let {
            playEnd()
        }
    }

    /**
     * 更新播放进度
     */
    fun updatePlayingProgress(progress: Float) {
        viewNotify(UpdatePlayingPercentViewNotify(progress))
        getPlaySection()?.let { section ->
            CMbaRepos.query({
                UpdatePlayingSectionQuery(section)()
            }, {}, {
                UpdatePlayingListHandler(section)(it)
            })
            if (SessionController.isLogin()) {
                PlayRecorder.updateVodRecordProgress(false,
                    section, playerTimer?.time() ?: 0) {
                    playerTimer?.reset()
                }
            }
        }
    }

    /**
     * Int overload with the same steps as the Float version.
     */
    fun updatePlayingProgress(progress: Int) {
        viewNotify(UpdatePlayingProgressViewNotify(progress))
        getPlaySection()?.let { section ->
            CMbaRepos.query({
                UpdatePlayingSectionQuery(section)()
            }, {}, {
                UpdatePlayingListHandler(section)(it)
            })
            if (SessionController.isLogin()) {
                PlayRecorder.updateVodRecordProgress(false, section, playerTimer?.time() ?: 0) {
                    playerTimer?.reset()
                }
            }
        }
    }
    /**
     * 播放无广告视频
     */
    private fun noStartAd(section: Section) {
        if (section.canPlayLocal()) { /* 播放本地视频 */
            findLocalSection(section, false)
        }
        if (!section.canPlayLocal()) { /* 播放在线视频 */
            playOnlineVideo(section, false)
        }
    }

    /**
     * 查询本地是否有视频
     */
    private fun findLocalSection(section: Section, needAd: Boolean) {
        CMbaRepos.query(
            {
                findLocalSectionQuery(section)
            }, {
                viewNotify(FindLocalSectionPlayOnline(this, section, needAd))
            }, { list ->
                if (list.isEmpty()) {
                    playOnlineVideo(section, needAd)
                } else {
                    launch {
                        playLocal(section, list.first(), needAd)
                    }
                }
            })
    }

    /**
     * Builds the player info from the downloaded model's paths and quality. Try sections always
     * start at 0. Without videoInfo nothing is sent to the view, but the interact panel is still
     * loaded.
     */
    internal fun playLocal(section: Section, sectionModel: SectionModel, needAd: Boolean) {
        isLocal = true
        toast(R.string.course_play_local)
        section.videoInfo?.let { videoInfo ->
            val mbaVideoInfo = MBAVideoInfo(
                courseId = section.courseId.toString(),
                uri = sectionModel.localPath,
                videoTitle = sectionModel.title,
                sectionId = section.id.toString(),
                token = null,
                historyPercent = if (section.isTry) 0 else section.playPercent,
                playableTimeLong = videoInfo.timeLong,
                subUri = sectionModel.subLocalPath,
                srtUrl = sectionModel.srtPath,
                quality = adjustBitrateIndex(sectionModel.quality),
                vvtUrl = section.fetchVvt(),
                vvtPath = sectionModel.vvtPath,
                needAd = needAd
            )
            mbaVideoInfo.openingVideo = section.videoInfo?.openingVideo
            mbaVideoInfo.endingVideo = section.videoInfo?.endingVideo
            viewNotify(PlayLocalVideoAction(mbaVideoInfo))
        }
        loadInteract(section)
    }

    /**
     * Online playback uses the user's token and a sharpness that depends on hdPermitted. The
     * expression returns the section itself.
     */
    internal fun playOnlineVideo(section: Section, needAd: Boolean) = section.also { sec ->
        isLocal = false
        section.videoInfo?.let {  videoInfo ->
            val mbaVideoInfo = MBAVideoInfo(
                courseId = sec.courseId.toString(),
                token = UserController.loadUserProfile().token,
                sectionId = sec.id.toString(),
                fileId = videoInfo.fileId,
                videoTitle = sec.title,
                playablePercent = sec.percent,
                playableTimeLong = videoInfo.timeLong,
                historyPercent = if (sec.isTry) 0 else sec.playPercent,
                subFileId = sec.headVideoInfo?.fileId ?: "",
                srtUrl = sec.liveMsgFile ?: "",
                quality = UserController.playerSharpness(hdPermitted()),
                vvtUrl = sec.fetchVvt(),
                needAd = needAd
            )
            mbaVideoInfo.openingVideo = sec.videoInfo?.openingVideo
            mbaVideoInfo.endingVideo = sec.videoInfo?.endingVideo
            viewNotify(PlayOnlineVideoAction(mbaVideoInfo))
        }
        loadInteract(section)
    }

    /**
     * Shows the interact panel only for live or live-and-VOD courses.
     */
    fun loadInteract(section: Section) {
        if (courseDetail?.isLiveCourse == true ||
            courseDetail?.isLiveAndVodCourse == true) {
            viewNotify(ProvideInteract(section))
        }
    }

    /**
     * Switches only for a playable section that is not a try section, then syncs the record with
     * the switch reason.
     */
    fun switchSectionIfNeed() {
        fun switchSection() = getPlaySection()?.run {
            if (!isTry && canPlay()) {
                viewNotify {
                    this.switchSection(this@run)
                }
                syncRecord(UploadRecordBeFrom.PLAYER_SWITCH_SECTION)
            }
        }

        switchSection()
    }

    /**
     * Returns true after switching to the first playable, unlocked section whose id matches. This
     * sets playSection directly, bypassing preparePlayer and lastPlaySection.
     */
    fun fetchAudioNextSection(sectionId: String): Boolean {
        fetchAudioList().forEach { section ->
            if (section.id.toString() == sectionId && section.canPlay() && !section.isStepLock) {
                playSection = section
                switchSectionIfNeed()
                return true
            }
        }
        return false
    }

    fun fetchAudioList() = CourseCacheModel.getSectionList(courseId).filter {
        it.canPlay()
    }

    fun fetchAudioCover() = courseDetail?.imgV440.orEmpty()

    /**
     * An empty list counts as last. Otherwise the last cached section's id is compared with the
     * current one, which gives false when nothing is playing.
     */
    fun isLastSection(): Boolean {
        if (CourseCacheModel.getSectionList(courseId).isEmpty()) return true
        return (CourseCacheModel.getSectionList(courseId).size != 0) &&
            CourseCacheModel.getSectionList(courseId).last().id == playSection?.id
    }


    /**
     * By default loads notes for the section id from the launch parameters.
     */
    fun loadSectionNotes(sectionId: String = playSectionId) {
        request(call = {
            LoadSectionNotesRequest(sectionId)()
        }, success = {
            sectionNote = it.data
        }, error = LoadSectionNotesErrorHandler)
    }

    /**
     * An empty list is stored as null, so checkCurrentTimeHasNote skips it.
     */
    fun loadSectionNoteList(sectionId: String) {
        request(call = {
            sectionNoteListRequest(sectionId)
        }, success = {
            correlationNotes = if (it.data.isEmpty()) null else it.data
        }, error = SectionNoteListError)
    }

    /**
     * On success it flips isSign on the cached note with the same noteSectionId and resets
     * lastProgress. The passed note is then set to flag and reported to the view.
     */
    fun markNote(note: CorrelationNote, flag: Boolean) {
        request(call = {
            MarkNoteRequest(flag, note)()
        }, success = {
            if (it.data.isSucess) {
                toastLong(it.message)
                correlationNotes?.firstOrNull {
                    it.noteSectionId == note.noteSectionId
                }?.let {
                    it.isSign = !it.isSign
                    lastProgress = 0
                }
                note.isSign = flag
                viewNotify(MarkNoteSuccessAction(note))
            }
        }, error = MarkNoteErrorHandler)
    }
    /**
     * 检查当前时间是否有笔记显示
     */
    fun checkCurrentTimeHasNote(progress: Long) {
        if (lastProgress == progress) return

        correlationNotes?.let { notes ->
            notes.firstOrNull {
                it.showTime == progress
            }?.let {
                viewNotify(CurrentTimeNotePopup(it))
            }

            lastProgress = progress
        }
    }

    /**
     * 更新笔记标记状态
     */
    fun refreshMbaNote(obj: Any?) {
        if (obj == null) return
        val pair = obj as Pair<*, *>
        correlationNotes?.firstOrNull {
            it.noteSectionId == pair.first as? Int
        }?.let {
            it.isSign = pair.second as Boolean
            viewNotify(RefreshMbaNoteViewNotify(it))
        }

    }
    /**
     * 笔记相关，label 为 -1 时跳转编辑笔记，否则上传截图
     */
    fun toNote(label: Int) {
        fun toNote() = courseDetail?.let { courseDetail ->
            getPlaySection()?.let { section ->
                section.videoInfo?.let { videoInfo ->
                    NoteBean(
                        courseId = courseDetail.id,
                        chapterId = section.chapterId,
                        sectionId = section.id,
                        chapterTitle = section.chapterTitle,
                        sectionTitle = section.title,
                        sectionTimeLong = videoInfo.timeLong,
                        playPercent = (section.realPlaySecond.toFloat() / videoInfo.timeLong * 10000).toInt(),
                        label = label
                    )
                }
            }
        }

        toNote()?.also {
            if (label == -1) {
                jumpNoteEditPage(it)
            } else {
                uploadNoteImg(it)
            }
            noteBean = it
        }
    }

    /**
     * 笔记相关，上传本地的笔记图片
     */
    private fun uploadNoteImg(noteBean: NoteBean) {
        val fileName = "${serverTime()}.png"
        val listener = object : CosXmlResultListener {
            override fun onSuccess(request: CosXmlRequest?, result: CosXmlResult?) {
                viewNotify { showLoadingDialog() }
                result?.let {
                    noteBean.image = it.accessUrl
                    uploadNoteImgDoPost(noteBean)
                }
            }

            override fun onFail(request: CosXmlRequest?, clientException: CosXmlClientException?, serviceException: CosXmlServiceException?) {
                mvpActivity?.runOnUiThread {
                    toastShort(R.string.user_header_upload_fail)
                }
                printErrorLog("upload noteReq img fail: ${clientException?.message} serviceException:${serviceException?.message}")
            }
        }
        Uploader.upload(Utils.getApp(), 4, cachePlayerSnapPath, fileName, null, listener, null)
    }

    /**
     * 笔记相关，真正上传的笔记
     */
    private fun uploadNoteImgDoPost(noteBean: NoteBean) {
        request(call = {
            ApiClient.retrofit().note(noteBean)
        }, success = UploadNoteSuccessHandler(noteBean, this), error = {
            viewNotify(UploadNoteHideLoading)
        })
    }

    /**
     * 笔记相关，跳转编辑笔记
     */
    private fun jumpNoteEditPage(noteBean: NoteBean) {
        viewNotify(JumpToNoteEdit(noteBean))
    }

    /**
     * 检查试看次数
     */
    fun checkTryNoteCount(view: View) {
        request(call = {
            checkTryNoteCountRequest()
        }, success = {
            plusTryLeft = it.data
            if (it.data == -1) {
                viewNotify(CheckTryNoteCountSetupNoteDialog)
            } else if (it.data == 0) {
                viewNotify(CheckTryNoteCountPlusTryDialog(this@CoursePlayerPresenter))
            } else if (it.data > 0 && !UserController.playerNotePlusAlert()) {
                viewNotify(CheckTryNoteCountPlusTryDialogAgain(this@CoursePlayerPresenter))
            } else {
                viewNotify(CheckTryNoteCountSetupNoteDialogAgain)
            }
        }, error = CheckTryNoteCountErrorToast)
    }

    /**
     * 以当前播放小节执行 block
     */
    fun findNextNote(block: suspend Section.() -> Unit) {
        launch {
            getPlaySection()?.let { it.block() }
        }
    }

    fun fetchChapterList() = CourseCacheModel.getList(courseId)

    fun hasStage() = CourseCacheModel.hasStage(courseId)


    /**
     * HD quality is allowed for paid courses or plus members; with no course loaded, only
     * membership counts.
     */
    fun hdPermitted(): Boolean {
        return (courseDetail?.hasPaid() == true) || UserController.isPlusMember()
    }

    fun isInteractBtnVisible(): Boolean {
        return courseDetail?.isLiveCourse == true
    }
    fun isInteractVisible(): Boolean {
        return false
    }

    fun isHandoutsVisible(): Boolean {
        return courseDetail?.hasHandout ?: false
    }

    fun isHighlightVisible(): Boolean {
        return courseDetail?.hasOutlook ?: false
    }

    fun isFreeCourse(): Boolean {
        return courseDetail?.isFree == true
    }

    /**
     * 设置分享面板
     */
    fun setUpShareSheet() { course()?.run {
        viewNotify {
            showShareSheet(this@run)
        }
    } }

    /**
     * 课程订阅提醒 true: 订阅; false: 取消订阅
     */
    private fun loadSubscribe() {
        if (courseId.isEmpty()) return
        request(call = {
            ApiClient.retrofit().subscribeRemind(courseId, courseDetail?.subscribeRemind != 1)
        }, success = {
            // 取消
            if (courseDetail?.subscribeRemind == 1) {
                if (it.data.subscribeRemind != 1) { // 取消成功之后
                    courseDetail?.subscribeRemind = 2
                    toastShort(R.string.course_subscribe_cancel)
                    onSubscribeCallBack?.invoke(false)
                    postEvent(BusEvent(BusEvent.EVENT_REFRESH_LIVE_SUBSCRIBE))
                }
            } else { // 订阅
                if (it.data.remindOfficial) { // 访问官方，根据订阅状态显示订阅成功
                    if (it.data.subscribeRemind == 1) { // 订阅成功之后
                        courseDetail?.subscribeRemind = 1
                        toastShort(R.string.course_subscribe_success)
                        onSubscribeCallBack?.invoke(true)
                        postEvent(BusEvent(BusEvent.EVENT_REFRESH_LIVE_SUBSCRIBE))
                    }
                } else { // 访问非官方，跳转到第三方
                    MbaRouter.routerWithUrl(it.data.url, onArrival = {})
                    isSubscribe = true
                    viewNotify(SubscribeJumpWechatAction)
                }
            }
        })
    }

    /**
     * 查询订阅状态
     */
    private fun querySubscribeStatus() {
        if (courseId.isEmpty()) return
        request(call = {
            ApiClient.retrofit().subscribeCheck(courseId)
        }, success = {
            if (it.data == 1) {
                courseDetail?.subscribeRemind = 1
                toastShort(R.string.course_subscribe_success)
            } else {
                toastShort(R.string.course_subscribe_later_select)
            }
            onSubscribeCallBack?.invoke(it.data == 1)
        })
    }

    /**
     * Each call replaces the stored callback before toggling.
     */
    fun fetchSubscribeStatus(result: (Boolean) -> Unit) {
        onSubscribeCallBack = result
        loadSubscribe()
    }

    /**
     * 上传学习记录
     */
    fun syncRecord(enum: UploadRecordBeFrom) {
        VodRecordSync.sync(enum)
    }


    /**
     * 分享课程
     */
    fun onShareCourse() { course()?.let {
        viewNotify(ShareCourseAction(it))
    } }

    /**
     * 结束播放时候，判断是课程播放结束还是笔记播放结束
     */
    private fun endCoverFrom(normal: () -> Unit, note: () -> Unit) {
        val isNormalEnd = playFromType == PlayFrom.Normal
        if (isNormalEnd) normal()
        if (!isNormalEnd) note()
    }

    /**
     * 从笔记回到课程播放
     */
    fun changePlayFromNormal() {
        playFromType = PlayFrom.Normal
    }


    /**
     * 开启播放计时
     */
    fun startPlayTimer() {
        if (playerTimer == null) playerTimer = TimerClock()
        if (playerTimer?.isStop == true) {
            playerTimer?.start()
            // 插入学习记录
            getPlaySection()?.let {
                PlayRecorder.insertVodRecord(false, it)
            }
        }
    }

    /**
     * 停止计时
     */
    fun stopTimer() {
        playerTimer?.stop()
    }

    /**
     * Needs both course detail and a playing section. An empty source name is replaced by a fixed
     * fallback label.
     */
    fun reportWatchLesson() {
        if (courseDetail == null || playSection == null) return
       var fromSource = (mvpActivity as? AppCompatActivity)?.getFromSourceName() ?: ""
        if (fromSource.isEmpty()) {
            fromSource = "其他"
        }
        MBA_Course.reportWatchLesson(playSection!!, fromSource)
    }

    fun course() = courseDetail

    fun sectionTitle() = getPlaySection()?.title ?: ""

    fun getPlaySection() = playSection

    /**
     * Re-checks the subscription once after returning from the external subscribe page.
     */
    override fun onResume() {
        super.onResume()
        if (isSubscribe) {
            isSubscribe = false
            querySubscribeStatus()
        }
    }

    /**
     * Keeps the course cache while a CourseDirectoryActivity can still be found.
     */
    private fun needClearCache() {
        if (ActivityUtils.findActivity(CourseDirectoryActivity::class.java).isNull()) {
            CourseCacheModel.clear()
        }
    }

    /**
     * 跳转讲义
     */
    fun jumpHandouts() { courseDetail?.let {
        viewNotify(JumpToHandouts(it))
    } }

    /**
     * 释放
     */
    override fun onDestroy() {
        needClearCache()
        stopTimer()
        syncRecord(UploadRecordBeFrom.PLAYER_PAGE_FINISH)
        super.onDestroy()
    }

    /**
     * 结束播放页面
     */
    fun onFinish() {
        CourseCacheModel.putInPlayerPage(false)
    }

    /**
     * 提交评价
     */
    fun evaluateAdd(label: String, score: Int) {
        request(call = {
            evaluateAddRequest(label, score, this@CoursePlayerPresenter)
        }, success = EvaluateAddToast)
    }

    /**
     * 获取评价标签
     */
    fun getEvaluateLabels() {
        if (getPlaySection()?.canPlay() != true) {
            toastShort(R.string.not_yet_evaluate)
            return
        }

        cacheOrNet(ApiCache.COURSE_EVALUATE_LABEL(), {
            viewNotify(ProvideEvaluateLabels(it))
        })
    }

    /**
     * 查询数据库是否有对应paperRecord
     */
    fun queryPaperRecords(url: String?, block: () -> Unit) {
        if (url == null) return block()
        val paperId = Uri.parse(url)?.getQueryParameterString("paperId") ?: ""
        if (paperId.isNullOrEmpty() || paperId == "0" || !paperId.isNumeric()) {
            return block()
        }
        PaperRecordUtils.getPaperRecordById(paperId.toInt()) {
            if (it != null) {
                viewNotify(ShowPaperRecordDialogAction(url, paperId, block))
            } else {
                block()
            }
        }
    }

    /**
     * 判断是否展示加入学习计划入口，返回对应图标资源
     */
    fun checkShouldShowCoursePlan(): Int? {
        if (null == courseDetail) {
            return null
        }
        if (courseDetail?.shouldShowJoinPlan() != true) {
            return null
        }

        if (UserController.isSameDayCloseJoinPlan(courseId)) {
            return null
        }

        if (ProjectController.isGK()) {
            return null
        }

        return if (courseDetail!!.dxLessonEnable == -1) R.drawable.ic_course_plan_ai_plus else R.drawable.icon_land_player_add_plan
    }

}
