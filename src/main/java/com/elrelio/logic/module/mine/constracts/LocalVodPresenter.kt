/*
 * Drives offline playback of a course's downloaded videos and the notes taken while watching.
 * loadCourseIndex reads the chapter index from the local database and flattens it into
 * vodMediaList, and playIndex tracks the entry being played. Every change of entry goes through
 * playBefore, which asks the view to play it. Progress is saved locally and, when logged in,
 * reported along with the time from the play timer. courseId and sectionId must be set before
 * loading, and onLoadInfo keeps playIndex and curSectionModel in line with what the player
 * reports.
 */
package com.elrelio.logic.module.mine.constracts

import com.blankj.utilcode.util.Utils
import com.elneren.common.util.TimerClock
import com.elneren.common.util.cachePlayerSnapPath
import com.elneren.common.util.logD
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.UploadRecordBeFrom
import com.elrelio.logic.R
import com.elrelio.logic.database_lib.CourseIndexChapter
import com.elrelio.logic.database_lib.SectionModel
import com.elrelio.logic.database_lib.coroutine.CMbaRepos
import com.elrelio.logic.module.notes.ui.NoteEditActivity
import com.elrelio.logic.module.player.mdoel.DoubleVodMedia
import com.elrelio.logic.module.player.mdoel.MBAMediaInfo
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.db.cMbaDao
import com.elrelio.logic.sys.record.PlayRecorder
import com.elrelio.logic.sys.record.VodRecordSync
import com.elrelio.logic.sys.sync.correctRecord
import com.elrelio.logic.sys.uploader.Uploader
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.utils.serverTime
import com.elrelio.service_lib.api.bean.NoteBean
import com.elrelio.service_lib.client.ApiClient
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult

class LocalVodPresenter(view: LocalVodView) : BaseRCPresenter<LocalVodView>(view) {
    /**
     * Must be set before loadSections2Play or loadCourseIndex, which query the database with it.
     */
    var courseId = ""
    var sectionId = ""
    var vodMediaList = arrayListOf<DoubleVodMedia>()
    var indexModelList: List<CourseIndexChapter>? = null
    var curSectionModel: SectionModel? = null
    var curPlayInfo: MBAMediaInfo? = null

    private var timerClock: TimerClock? = null
    /**
     * -1 means no entry of vodMediaList is selected, which is also what indexOfFirst returns when
     * nothing matches.
     */
    var playIndex = -1
    var noteBean: NoteBean? = null

    fun destroy() {
        // Called on page exit so the last playback record is synced with the finish reason.
        syncRecord(UploadRecordBeFrom.LOCAL_PAGE_FINISH)
    }

    fun loadSections2Play() {
        logD("目标CourseId： $courseId")
        logD("目标SectionId： $sectionId")
        CMbaRepos.query({
            cMbaDao.queryCourseSections(courseId)
        }) { sections ->
            /**
             * 按chapterId 分组后 再将每一章的section按sortFlag排序
             */
            val list = ArrayList<DoubleVodMedia>()
            // groupBy keeps chapters in the order they first appear in the query result, so only
            // the sections inside each chapter are reordered.
            sections.groupBy { it.chapterId }.forEach {
                val sortedList = it.value.sortedBy { section -> section.sortFlag }
                val models = sortedList.map { section -> DoubleVodMedia.buildFormSectionModel(section) }
                list.addAll(models)
            }

            for (section in sections) if (section.id.toString() == sectionId) break
        }
    }

    /**
     * 加载目录结构 恢复上次播到的那集视频
     */
    fun loadCourseIndex() {
        CMbaRepos.query({ cMbaDao.queryCourseIndex(courseId) }) {
            // 只保留已下载完成的节，移除空章
            for (i in it.size - 1 downTo 0) {
                val chapter = it[i]
                val sectionList = chapter.sectionList ?: continue
                for (j in sectionList.size - 1 downTo 0) {
                    val sectionModel = sectionList[j]
                    if (sectionModel.downloadState != 4) chapter.sectionList?.remove(sectionModel)
                    if (chapter.sectionList.isNullOrEmpty()) (it as MutableList).remove(chapter)
                }
            }

            indexModelList = it
            indexModelList?.forEach { chapter ->
                chapter.sectionList?.also { list -> if (list.size > 1) list.sortBy { section -> section.sortFlag } }
                chapter.sectionList?.forEach {
                    vodMediaList.add(DoubleVodMedia.buildFormSectionModel(it))
                }
            }
            // If sectionId matches no kept section, playIndex becomes -1 and nothing is played.
            playIndex = vodMediaList.indexOfFirst { it.mainVodMedia.sectionId == sectionId }
            val media = vodMediaList.getOrNull(playIndex) ?: return@query
            playBefore(media)
        }
    }

    fun updatePlayingProgress(sectionModel: SectionModel) {
        // The record is corrected before it is written, so the database and the server report
        // receive the same values.
        sectionModel.correctRecord()//直接在这里矫正


        CMbaRepos.update({
            cMbaDao.updateSection(sectionModel)
        })
        if (SessionController.isLogin()) {
            // Sends the seconds counted since the last report, or 0 if no timer exists, and resets
            // the clock in the callback so the next report counts only new time.
            PlayRecorder.updateVodRecordProgress(sectionModel, timerClock?.time() ?: 0) {
                timerClock?.reset()
            }
        }
    }

    /**
     * Matches by comparing the section id as a string with curPlayInfo.sectionId and caches the
     * hit in curSectionModel; when nothing matches it returns null and leaves curSectionModel
     * unchanged.
     */
    fun fetchCurrentSectionModel(): SectionModel? {
        indexModelList?.forEach {
            it.sectionList?.forEach { section ->
                if (section.id.toString() == curPlayInfo?.sectionId) {
                    curSectionModel = section
                    return section
                }
            }
        }
        return null
    }


    fun hasNextSection(): Boolean {
        // Example with 3 entries: playIndex 1 gives true, 2 gives false, and -1 gives true.
        return vodMediaList.let { it.size > 1 && playIndex < it.size - 1 }
    }

    fun hasInteraction(): Boolean {
        // Requires a valid playIndex; at -1 this throws.
        return vodMediaList[playIndex].hasInteraction()
    }

    fun onLoadInfo(mbaVideoInfo: MBAMediaInfo) {
        this.curPlayInfo = mbaVideoInfo
        // Re-derives playIndex from the id the player reports, so later playNext and
        // hasNextSection calls start from the media actually loaded.
        playIndex = vodMediaList.indexOfFirst { it.mainVodMedia.sectionId == mbaVideoInfo.sectionId }
        fetchCurrentSectionModel()
    }

    fun findPlayIndex(section: SectionModel) {
        val targetIndex = vodMediaList.indexOfFirst { it.mainVodMedia.sectionId == section.id.toString() }
        // A section that is not in vodMediaList, for example one that is not downloaded, is
        // ignored without playing or syncing.
        if (targetIndex != -1) {
            playIndex = targetIndex
            val media = vodMediaList[targetIndex]
            playBefore(media)
            syncRecord(UploadRecordBeFrom.LOCAL_SELECT_SECTION)
            return
        }
    }

    fun playNext() {
        // Example with 3 entries: playIndex -1 gives 0, 1 gives 2, and 2 gives 3, which is past
        // lastIndex and becomes -1.
        val nextIndex = (playIndex + 1).let { if (it < 0) 0 else if (it > vodMediaList.lastIndex) -1 else it }
        if (nextIndex != -1) {
            playIndex = nextIndex
            syncRecord(UploadRecordBeFrom.LOCAL_NEXT)
            val media = vodMediaList[nextIndex]
            playBefore(media)
        } else {
            // At the end of the list the last entry is loaded again and the view is told to pause;
            // an empty vodMediaList makes last() throw NoSuchElementException.
            syncRecord(UploadRecordBeFrom.LOCAL_END)
            playBefore(vodMediaList.last())
            viewNotify { needPause() }
        }
    }

    private fun playBefore(media: DoubleVodMedia) {
        // curSectionModel still holds the section being left, so its progress is copied into that
        // section's media entry and returning to it resumes there.
        curSectionModel?.let { section ->
            val sectionId = section.id.toString()
            vodMediaList.firstOrNull { it.mainVodMedia.sectionId == sectionId }?.mainVodMedia?.let {
                it.playProgress = section.playProgress
                it.historyPercent = section.historyPercent()
            }
        }
        viewNotify {
            play(media)
        }
    }

    fun syncRecord(e: UploadRecordBeFrom) {
        VodRecordSync.sync(e)
    }

    fun toNote(section: SectionModel, label: Int) {
        val courseId = section.courseId
        val chapterId = section.chapterId
        val sectionId = section.id
        val videoTitle = section.title
        val timeLength: Int = section.timeLong
        // Progress as a fraction of the length, scaled by 10000; playProgress 30 of timeLong 120
        // gives 2500.
        val screenShotTime = ((section.playProgress.toFloat() / section.timeLong) * 10000).toInt()

        val bean = NoteBean(courseId = courseId, chapterId = chapterId, sectionId = sectionId, sectionTitle = videoTitle, sectionTimeLong = timeLength, playPercent = screenShotTime, label = label)
        // Label -1 opens the editor with the bean; any other label uploads the screenshot and then
        // posts the note directly.
        if (label == -1) {
            jumpNoteEditPage(bean)
        } else {
            uploadNoteImg(bean)
        }
        noteBean = bean
    }

    fun checkTryNoteCount() {
        request({
            ApiClient.retrofit().noteLeftTry()
        }, {
            // Stored before the dialogs are chosen so that the dialog shown and doPost both work
            // from the server's count.
            plusTryLeft = it.data

            // -1 and a positive count with the alert already shown both go straight to the note
            // dialog; 0, or a positive count whose alert has not been shown, shows the trial
            // dialog first.
            if (it.data == -1) {
                viewNotify { setupNoteDialog() }
            } else if (it.data == 0) {
                viewNotify { setupPlusTryDialog(plusTryLeft) }
            } else if (it.data > 0 && !UserController.playerNotePlusAlert()) {
                viewNotify { setupPlusTryDialog(plusTryLeft) }
            } else {
                viewNotify { setupNoteDialog() }
            }
        }, {
            it.toast()
        })
    }

    /**
     * 跳转笔记编辑页面
     */
    private fun jumpNoteEditPage(noteBean: NoteBean) {
        viewNotify {
            goActivity(
                NoteEditActivity::class.java,
                arrayOf("note_bean" to noteBean),
            )
        }
    }

    /**
     * 上传笔记截图
     */
    private fun uploadNoteImg(bean: NoteBean) {

        // The file is named after the server time and read from the player snapshot cache path.
        val imgName = "${serverTime()}.png"
        val path = cachePlayerSnapPath
        val listener = object : CosXmlResultListener {
            override fun onSuccess(request: CosXmlRequest, result: CosXmlResult?) {
                viewNotify { hideLoadingDialog() }
                // A null result hides the dialog but posts nothing.
                result?.let {
                    bean.image = it.accessUrl
                    doPost(bean)
                }
            }

            override fun onFail(request: CosXmlRequest?, exception: CosXmlClientException?, serviceException: CosXmlServiceException?) {
                // On failure the note is not posted; the user sees a toast and the error is
                // logged.
                viewNotify { toastShort(R.string.user_header_upload_fail) }
                printErrorLog("upload noteReq img fail: ${exception?.message}")
            }
        }

        Uploader.upload(
            Utils.getApp(),
            4,
            path,
            imgName,
            null,
            listener,
            null,
        )
    }

    /**
     * Remaining trial note count from checkTryNoteCount, decremented by doPost.
     */
    internal var plusTryLeft = 0

    /**
     * 执行数据请求
     */
    private fun doPost(noteBean: NoteBean) {
        request({
            ApiClient.retrofit().note(noteBean)
        }, {
            // Copies the server-assigned id into the bean, which toNote has also stored in
            // noteBean.
            noteBean.noteId = it.data.id
            it.data.sectionId = noteBean.sectionId
            val alertChecked: Boolean = plusTryLeft > 0
            // Decrements only while positive, so 2 becomes 1 and 0 stays 0.
            if (alertChecked) {
                plusTryLeft--
            }
            viewNotify { toastShort(R.string.course_save_note_success) }
        }, {
            it.toast()
        })
    }


    /**
     * 播放时长计时器
     */
    fun startTimer() {
        // A running clock is left alone, so onTimerStart reaches the view only when the clock
        // actually moves from stopped to started.
        timerClock?.also {
            if (it.isStop) {
                it.start()
                viewNotify { onTimerStart() }
            }
        } ?: let {
            // Creates the clock on first use and calls startTimer again, so the new clock goes
            // through the same start-and-notify branch.
            timerClock = TimerClock()
            startTimer()
        }
    }

    fun stopTimer() {
        // Does nothing if startTimer was never called.
        timerClock?.stop()
    }
}
