/*
 * Runs the download of one section made of an optional main video stream, an optional sub stream
 * and optional srt and vvt subtitle files, by wrapping an MBADownloader and a download engine held
 * in txDownloader. Start, pause, resume, wait and delete requests get a sign when one is needed,
 * then hand a DownloadDataSource to the engine. The engine reports back through the
 * VodDownloadListener and SrtDownloadListener overrides. Those callbacks keep a state for each
 * stream and raise the task-wide status only once every present stream agrees, saving each change
 * through DownloadDB before notifying downloadCallBack with the task id. setTxDownLoader must run
 * before any engine work, because every engine call is skipped while txDownloader is null.
 */
package com.elrelio.logic.sys.vodDownload

import com.elneren.common.util.logD
import com.elrelio.logic.database_lib.RoomConstant
import com.tencent.rtmp.downloader.TXVodDownloadMediaInfo

/**
 * Hands the main and sub file ids to the VodDownloadListener constructor, and acts as the
 * SrtDownloadListener of the subtitle downloads that startTask creates.
 */
class DownloadTask(private val mbaDownloader: MBADownloader) : VodDownloadListener(
    mbaDownloader.mainFileId,
    mbaDownloader.subFileId
), SrtDownloadListener {
    /**
     * Declared lateinit, but initState assigns it on every construction path, so taskState never
     * reads it unset.
     */
    private lateinit var taskStatus: TaskStatus
    /**
     * Null until setTxDownLoader runs. While it is null, nothing is started, paused or deleted in
     * the engine, but the resume paths still report "tx video not found".
     */
    private var txDownloader: DownloadVodInterface? = null
    private var downloadCallBack: DownloadCallBack? = null

    // 1 start, 2 wait, 3 pause, 4 finish, 5 error
    private var downloadStatus = RoomConstant.DOWNLOAD_STATE_NONE
    /**
     * Both sizes start from the saved values. onDownloadStart replaces them with the size the
     * engine reports, unless that size is 0.
     */
    private var mainFileSize: Long
    private var subFileSize: Long
    /**
     * Bytes done for each stream. downloadSize adds them together, and each progress event writes
     * the moved stream's value to the DB.
     */
    private var mainDownloadSize: Long = 0
    private var subDownloadSize: Long = 0
    /**
     * State of each stream, using the same codes as downloadStatus. The stream callbacks compare
     * the two states to decide when the whole task has started, stopped or finished.
     */
    private var mainDownloadState = RoomConstant.DOWNLOAD_STATE_NONE
    private var subDownloadState = RoomConstant.DOWNLOAD_STATE_NONE
    /**
     * deleteBeforeStopTask sets these flags for each stream whose running download it had to stop.
     * onDownloadStop then treats that stop as part of a delete and clears the flag. The section
     * row is removed once both flags are false.
     */
    private var markedMainDelete = false
    private var markedSubDelete = false
    /**
     * These fields keep the srt and vvt downloads so that deleteTask can cancel them and delete
     * their files.
     */
    private var interactSrtInterface: DownloadSrtInterface? = null
    private var subtitleSrtInterface: DownloadSrtInterface? = null

    /**
     * Recomputed from mbaDownloader on every read, like dbDownload and downloadSign below. Each
     * access builds a new object.
     */
    private val taskId: String
        get() = TaskHelper.createTaskId(mbaDownloader)

    /**
     * A fresh DownloadDB bound to sectionId, so every write here goes to this section's record.
     */
    val dbDownload: DownloadDB
        get() = DownloadDB(mbaDownloader.sectionId)

    private val downloadSign: DownloadSign
        get() = DownloadSign(mbaDownloader)

    /**
     * Example: a main size of 300 and a sub size of 100 give a total of 400. With 150 and 50 done,
     * downloadSize is 200.
     */
    private val totalFileSize: Long
        get() = mainFileSize + subFileSize

    private val downloadSize: Long
        get() = mainDownloadSize + subDownloadSize

    /**
     * Seeds the sizes and progress from the saved record, then initState maps the saved state onto
     * the in-memory states.
     */
    init {
        mainFileSize = mbaDownloader.mainFileSize
        subFileSize = mbaDownloader.subFileSize
        mainDownloadSize = mbaDownloader.mainDownloadSize
        subDownloadSize = mbaDownloader.subDownloadSize
        initState()
    }

    fun setCallBack(callBack: DownloadCallBack) {
        downloadCallBack = callBack
    }

    fun setTxDownLoader(txDownloader: TXDownloader) {
        this.txDownloader = txDownloader
    }

    /**
     * For each present stream, gets a sign, saves it to the DB and only then hands the stream to
     * the engine. A signing failure goes to dispatchDownloadError. Subtitle downloads start at
     * once, with type 1 for srt and type 2 for vvt, the same numbers onDownloadSrtFinish uses to
     * pick the DB column. The method returns the wrapped downloader, and progress arrives later
     * through the callbacks.
     */
    fun startTask(): MBADownloader {
        val downloader = mbaDownloader

        taskStatus = TaskStatus.START

        if (downloader.haveMainFile()) {
            downloadSign.signMain({ mbaSign ->
                downloader.mainSign = mbaSign
                dbDownload.updateSectionMainSign(downloader.mainSign)
                txDownloader?.startDownload(buildMainData())
            }, {
                dispatchDownloadError("main sign failure")
            })
        }

        if (downloader.haveSubFile()) {
            downloadSign.signSub({ mbaSign ->
                downloader.subSign = mbaSign
                dbDownload.updateSectionSubSign(downloader.subSign)
                txDownloader?.startDownload(buildSubData())
            }, {
                dispatchDownloadError("sub sign failure")
            })
        }

        if (downloader.haveSrt()) {
            val srtUrl = downloader.srtUrl
            val interactSrtInterface = DownloadSrtImpl()
            interactSrtInterface.setListener(this)
            interactSrtInterface.startSrt(srtUrl, 1)
            this.interactSrtInterface = interactSrtInterface
        }

        if (downloader.haveVvt()) {
            val vvtUrl = downloader.vvtUrl
            val subtitleSrtInterface = DownloadSrtImpl()
            subtitleSrtInterface.setListener(this)
            subtitleSrtInterface.startSrt(vvtUrl, 2)
            this.subtitleSrtInterface = subtitleSrtInterface
        }

        return downloader
    }

    /**
     * Asks the engine to pause each stream that is running, and the stop is then reported through
     * onDownloadStop. When no stream is in state 1, dispatchDownloadStop is called directly to
     * record the pause, and the stop callbacks are muted so that it is not reported again.
     */
    fun pauseTask(): MBADownloader {
        val downloader = mbaDownloader

        taskStatus = TaskStatus.PAUSE

        if (downloader.haveMainFile() && downloader.haveSubFile()) {
            pauseMainVod()
            pauseSubVod()
            if (mainDownloadState == RoomConstant.DOWNLOAD_STATE_DOWNLOADING && subDownloadState == RoomConstant.DOWNLOAD_STATE_DOWNLOADING) {
                pauseMainVod()
                pauseSubVod()
            } else if (mainDownloadState == RoomConstant.DOWNLOAD_STATE_DOWNLOADING) {
                pauseMainVod()
            } else if (subDownloadState == RoomConstant.DOWNLOAD_STATE_DOWNLOADING) {
                pauseSubVod()
            } else {
                needStopCallBack = false
                dispatchDownloadStop()
            }
        } else if (downloader.haveMainFile()) {
            pauseMainVod()
            if (mainDownloadState == RoomConstant.DOWNLOAD_STATE_DOWNLOADING) {
                pauseMainVod()
            } else {
                needStopCallBack = false
                dispatchDownloadStop()
            }
        }

        return downloader
    }

    /**
     * Pauses only when the engine's own media info reports state 1. setNeedStopCallBack(true) is
     * called before pausing, the opposite of waitTask, which passes false before stopping.
     */
    private fun pauseMainVod() {
        txDownloader?.let { txDownloader ->
            val info = txDownloader.getDownloadingMediaInfo(buildMainData())
            info?.let {
                if (it.getDownloadState() == TXVodDownloadMediaInfo.STATE_START) {
                    needStopCallBack = true
                    this.txDownloader?.pauseDownload(it)
                }
            }
        }
    }

    private fun pauseSubVod() {
        txDownloader?.let { txDownloader ->
            val info = txDownloader.getDownloadingMediaInfo(buildSubData())
            info?.let {
                if (it.getDownloadState() == TXVodDownloadMediaInfo.STATE_START) {
                    needStopCallBack = true
                    this.txDownloader?.pauseDownload(it)
                }
            }
        }
    }

    /**
     * With no stored sign, either never signed or cleared by onDownloadError, the stream is signed
     * again and started fresh. Otherwise the engine's existing media info is resumed. The task
     * goes to error if there is no engine, the engine has no info for the stream, or resume
     * returns null.
     */
    private fun resumeMainVod() {
        if (mbaDownloader.mainSign.isEmpty()) {
            downloadSign.signMain({ mbaSign ->
                mbaDownloader.mainSign = mbaSign
                dbDownload.updateSectionMainSign(mbaDownloader.mainSign)
                txDownloader?.startDownload(buildMainData())
            }, {
                dispatchDownloadError("main sign failure")
            })
        } else {
            txDownloader?.let { txDownloader ->
                val info = txDownloader.getDownloadingMediaInfo(buildMainData())
                info?.let {
                    val resumeDownloadInfo = txDownloader.resumeDownload(it)
                    if (resumeDownloadInfo != null) return
                }
            }
            dispatchDownloadError("main tx video not found.")
        }
    }

    /**
     * Same steps as resumeMainVod, applied to the sub stream with its own sign and DB column.
     */
    private fun resumeSubVod() {
        if (mbaDownloader.subSign.isEmpty()) {
            downloadSign.signSub({ mbaSign ->
                mbaDownloader.subSign = mbaSign
                dbDownload.updateSectionSubSign(mbaDownloader.subSign)
                txDownloader?.startDownload(buildSubData())
            }, {
                dispatchDownloadError("sub sign failure")
            })
        } else {
            txDownloader?.let { txDownloader ->
                val info = txDownloader.getDownloadingMediaInfo(buildSubData())
                info?.let {
                    val resumeDownloadInfo = txDownloader.resumeDownload(it)
                    if (resumeDownloadInfo != null) return
                }
            }
            dispatchDownloadError("sub tx video not found.")
        }
    }

    /**
     * Moves a waiting task to paused (code 3) without touching the engine. The callback runs only
     * after the DB write completes.
     */
    fun pauseWaitTask(): MBADownloader {
        val downloader = mbaDownloader
        taskStatus = TaskStatus.WAIT
        downloadStatus = RoomConstant.DOWNLOAD_STATE_PAUSE
        taskStatus = TaskStatus.PAUSE
        dbDownload.updateSectionState(downloadStatus) {
            downloadCallBack?.callBack(taskId)
        }
        return downloader
    }

    /**
     * Restarts each present stream through resumeMainVod or resumeSubVod. The start itself is
     * reported later through onDownloadStart.
     */
    fun resumeTask(): MBADownloader {
        val downloader = mbaDownloader
        taskStatus = TaskStatus.START
        if (downloader.haveMainFile()) {
            resumeMainVod()
        }
        if (downloader.haveSubFile()) {
            resumeSubVod()
        }
        return downloader
    }

    /**
     * Only a started task (code 1) has running streams to stop here. It uses stopDownload rather
     * than pauseDownload, with setNeedStopCallBack(false) called first. Whatever the earlier
     * state, the task then becomes waiting (code 2), saved before the callback runs.
     */
    fun waitTask(): MBADownloader {
        val downloader = mbaDownloader

        if (downloadStatus == RoomConstant.DOWNLOAD_STATE_DOWNLOADING) {
            txDownloader?.let { txDownloader ->
                if (downloader.haveMainFile()) {
                    val info = txDownloader.getDownloadingMediaInfo(buildMainData())
                    info?.let {
                        if (it.getDownloadState() == TXVodDownloadMediaInfo.STATE_START) {
                            needStopCallBack = false
                            txDownloader.stopDownload(it)
                        }
                    }
                }
                if (downloader.haveSubFile()) {
                    val info = txDownloader.getDownloadingMediaInfo(buildSubData())
                    info?.let {
                        if (it.getDownloadState() == TXVodDownloadMediaInfo.STATE_START) {
                            needStopCallBack = false
                            txDownloader.stopDownload(it)
                        }
                    }
                }
            }
        }

        downloadStatus = RoomConstant.DOWNLOAD_STATE_WATING
        taskStatus = TaskStatus.WAIT

        dbDownload.updateSectionState(downloadStatus) {
            logD("------------------------ waitTask ")
            downloadCallBack?.callBack(taskId)
        }

        return downloader
    }

    /**
     * Marks the task as deleted at once, so taskState reports DELETED while the stops and DB work
     * of deleteTask are still pending.
     */
    fun preDelete() {
        taskStatus = TaskStatus.DELETED
    }

    /**
     * Stops running streams first. The section row and cached media are removed in physicsDelete,
     * either right away or after the stop callbacks arrive. Subtitle downloads are cancelled and
     * their files deleted without waiting.
     */
    fun deleteTask() {
        deleteBeforeStopTask()

        interactSrtInterface?.cancelSrt()
        subtitleSrtInterface?.cancelSrt()

        interactSrtInterface?.deleteStr()
        subtitleSrtInterface?.deleteStr()
    }

    /**
     * Deletes the section row, then removes each stream's engine media only when no other section
     * uses the same file id (true for the main id, false for the sub id). On success the callback
     * is cleared, so later events reach no listener. On failure the task is marked as error (code
     * 5) instead.
     */
    private fun physicsDelete(): MBADownloader {
        val downloader = mbaDownloader

        dbDownload.deleteSection { isSuc ->
            if (isSuc) {
                logD("delete db success:" + taskId)

                taskStatus = TaskStatus.DELETED

                downloadCallBack?.callBack(taskId)
                downloadCallBack = null

                dbDownload.isFileIdExistOtherSection(
                    downloader.mainFileId,
                    true
                ) { exist ->
                    if (!exist) {
                        deleteMainMediaInfo()
                    }
                }

                dbDownload.isFileIdExistOtherSection(
                    downloader.subFileId,
                    false
                ) { exist ->
                    if (!exist) {
                        deleteSubMediaInfo()
                    }
                }
            }

            if (!isSuc) {
                taskStatus = TaskStatus.ERROR
                downloadStatus = RoomConstant.DOWNLOAD_STATE_ERR

                dbDownload.updateSectionState(5)

                downloadCallBack?.callBack(taskId)

                logD("delete db failure: $taskId")
            }
        }

        return downloader
    }

    /**
     * Both flags start true. A flag is cleared when its stream is absent, unknown to the engine,
     * or not in state 1, so only a stream that is actually being stopped keeps its flag. Example:
     * with main running and sub paused, main stays true and sub becomes false, so the row is
     * deleted when main's stop arrives. If neither stream was stopped, physicsDelete runs here
     * because no stop callback will come.
     */
    private fun deleteBeforeStopTask(): MBADownloader {
        val downloader = mbaDownloader
        markedMainDelete = true
        markedSubDelete = true

        txDownloader?.let {
            if (downloader.haveMainFile()) {
                val mainInfo = it.getDownloadingMediaInfo(buildMainData())
                mainInfo?.let {
                    if (it.getDownloadState() == TXVodDownloadMediaInfo.STATE_START) {
                        logD("delete stop main file: " + taskId + " " + mbaDownloader.mainFileId)
                        needStopCallBack = true
                        txDownloader?.stopDownload(it)
                    } else {
                        markedMainDelete = false
                    }
                } ?: run {
                    markedMainDelete = false
                }
            } else {
                markedMainDelete = false
            }

            if (downloader.haveSubFile()) {
                val subInfo = it.getDownloadingMediaInfo(buildSubData())
                subInfo?.let {
                    if (it.getDownloadState() == TXVodDownloadMediaInfo.STATE_START) {
                        logD("delete stop sub file: " + taskId + " " + mbaDownloader.subFileId)
                        needStopCallBack = true
                        txDownloader?.stopDownload(it)
                    } else {
                        markedSubDelete = false
                    }
                } ?: kotlin.run {
                    markedSubDelete = false
                }
            } else {
                markedSubDelete = false
            }

            if (!markedMainDelete && !markedSubDelete) {
                logD("delete not callback: $taskId")
                physicsDelete()
            }
        }

        return downloader
    }

    /**
     * Called from onDownloadStop after one flag is cleared. Deletion goes ahead only when the
     * other stream's stop has also arrived, so it runs once.
     */
    private fun stopAfterDelete() {
        logD("delete callback: $taskId $markedMainDelete $markedSubDelete")
        if (!markedMainDelete && !markedSubDelete) {
            physicsDelete()
        }
    }

    /**
     * Returns the engine's delete result, or true when there is no engine or no media info to
     * delete.
     */
    internal fun deleteMainMediaInfo(): Boolean {
        txDownloader?.let {
            it.getDownloadingMediaInfo(buildMainData())?.let { info ->
                logD("delete main file before: $taskId $taskStatus")
                val deleteDownload = it.deleteDownload(info)
                logD("delete main file later: $deleteDownload $taskId $taskStatus")
                return deleteDownload
            }
        }
        return true
    }

    internal fun deleteSubMediaInfo(): Boolean {
        txDownloader?.let { downLoader ->
            downLoader.getDownloadingMediaInfo(buildSubData())?.let { info ->
                logD("delete sub file before: $taskId $taskStatus")
                val deleteDownload = downLoader.deleteDownload(info)
                logD("delete sub file later: $deleteDownload $taskId $taskStatus")
                return deleteDownload
            }
        }
        return true
    }

    /**
     * Writes one stream's start data to the DB, along with state 1. It does not change the
     * task-wide status.
     */
    private fun dispatchDownloadMainOrSubStart(
        totalSize: Long,
        originSign: String,
        encodingPsign: String,
        main: Boolean
    ) {
        dbDownload.updateSectionInfoOnStart(
            originSign,
            totalSize,
            encodingPsign,
            1,
            main
        )
    }

    /**
     * Called only once every present stream is in state 1. It notifies without a DB write, unlike
     * stop and error.
     */
    private fun dispatchDownloadStart() {
        downloadStatus = RoomConstant.DOWNLOAD_STATE_DOWNLOADING
        taskStatus = TaskStatus.START

        logD("------------------------- dispatchDownloadStart ")

        downloadCallBack?.callBack(taskId)
    }

    /**
     * Writes only the size of the stream that moved. It sets PROGRESS but leaves downloadStatus
     * unchanged.
     */
    private fun dispatchDownloadProgress(main: Boolean) {
        taskStatus = TaskStatus.PROGRESS

        dbDownload.updateSectionProgress(if (main) mainDownloadSize else subDownloadSize, main)

        downloadCallBack?.callBack(taskId)
    }

    /**
     * Records the task as paused (code 3). The callback runs inside the DB completion.
     */
    private fun dispatchDownloadStop() {
        downloadStatus = RoomConstant.DOWNLOAD_STATE_PAUSE
        taskStatus = TaskStatus.PAUSE

        dbDownload.updateSectionState(downloadStatus) {

            logD("========== dispatchDownloadStop ")

            downloadCallBack?.callBack(taskId)
        }
    }

    /**
     * callBack runs after the DB marks this stream finished. The caller uses it to check the other
     * stream.
     */
    private fun dispatchDownloadMainOrSubFinish(
        main: Boolean,
        callBack: () -> Unit
    ) {
        dbDownload.updateMainOrSubDownloadFinish(main, callBack)
    }

    /**
     * After this notification the callback is dropped, so the task reports nothing further.
     */
    private fun dispatchDownloadTaskFinish() {
        downloadStatus = RoomConstant.DOWNLOAD_STATE_COMPLETE
        taskStatus = TaskStatus.FINISH

        dbDownload.updateDownloadFinish()

        downloadCallBack?.callBack(taskId)
        downloadCallBack = null
    }

    /**
     * Any stream or subtitle failure puts the whole task into error (code 5). The other stream is
     * not stopped here.
     */
    private fun dispatchDownloadError(msg: String) {
        downloadStatus = RoomConstant.DOWNLOAD_STATE_ERR
        taskStatus = TaskStatus.ERROR

        dbDownload.updateSectionState(downloadStatus) {
            downloadCallBack?.callBack(taskId)
        }
    }

    /**
     * A reported size of 0 falls back to the saved size. The task-wide start fires only when the
     * last present stream starts: main when it is the only stream, or whichever of main and sub
     * arrives second.
     */
    override fun onDownloadStart(
        fileType: FileType,
        size: Long,
        url: String,
        playPath: String
    ) {
        when (fileType) {
            FileType.MAIN_STREAM -> {
                this.mainFileSize =
                    if (size == 0L) mbaDownloader.mainFileSize else size
                mainDownloadState = RoomConstant.DOWNLOAD_STATE_DOWNLOADING
                dispatchDownloadMainOrSubStart(
                    mainFileSize,
                    url,
                    playPath,
                    true
                )

                val haveSubFile = mbaDownloader.haveSubFile()
                if (haveSubFile && subDownloadState == RoomConstant.DOWNLOAD_STATE_DOWNLOADING) {
                    dispatchDownloadStart()
                }

                if (!haveSubFile) {
                    dispatchDownloadStart()
                }
            }
            FileType.SUB_STREAM -> {
                subFileSize = if (size == 0L) mbaDownloader.subFileSize else size
                subDownloadState = RoomConstant.DOWNLOAD_STATE_DOWNLOADING
                dispatchDownloadMainOrSubStart(subFileSize, url, playPath, false)
                if (mainDownloadState == RoomConstant.DOWNLOAD_STATE_DOWNLOADING) {
                    dispatchDownloadStart()
                }
            }
            else -> {
            }
        }
    }

    /**
     * When the engine reports both sizes as 0 but a nonzero progress, bytes are estimated from the
     * saved size. Example: a saved main size of 1000 and progress 0.25 give 250.
     */
    override fun onDownloadProgress(
        fileType: FileType,
        downloadSize: Long,
        size: Long,
        progress: Float,
        speed: Int
    ) {
        if (fileType == FileType.MAIN_STREAM) {
            this.mainDownloadSize =
                if (downloadSize == 0L && size == 0L && progress != 0f) {
                    (mbaDownloader.mainFileSize * progress).toLong()
                } else {
                    downloadSize
                }
            dispatchDownloadProgress(true)
        }

        if (fileType == FileType.SUB_STREAM) {
            this.subDownloadSize =
                if (downloadSize == 0L && size == 0L && progress != 0f) {
                    (progress * mbaDownloader.subFileSize).toLong()
                } else {
                    downloadSize
                }

            dispatchDownloadProgress(false)
        }
    }

    /**
     * A stop during a delete only clears that stream's flag and may finish the deletion. Otherwise
     * the stream is marked paused (3), and the task is recorded as paused once the other stream is
     * also paused or finished, or, for main, when there is no sub stream.
     */
    override fun onDownloadStop(fileType: FileType) {
        when (fileType) {
            FileType.MAIN_STREAM -> {
                // 移除
                if (markedMainDelete) {
                    //移除
                    logD("delete callback main file: " + mbaDownloader.mainFileId)
                    markedMainDelete = false
                    stopAfterDelete()
                } else {
                    //暂停
                    mainDownloadState = RoomConstant.DOWNLOAD_STATE_PAUSE
                    val haveSubFile = mbaDownloader.haveSubFile()
                    if (haveSubFile && (subDownloadState == RoomConstant.DOWNLOAD_STATE_PAUSE || subDownloadState == RoomConstant.DOWNLOAD_STATE_COMPLETE)) {
                        dispatchDownloadStop()
                    }

                    if (!haveSubFile) {
                        dispatchDownloadStop()
                    }
                }
            }
            FileType.SUB_STREAM -> {
                if (markedSubDelete) {
                    //移除
                    logD("delete callback sub file: $taskId " + mbaDownloader.subFileId)
                    markedSubDelete = false
                    stopAfterDelete()
                } else {
                    //暂停
                    subDownloadState = RoomConstant.DOWNLOAD_STATE_PAUSE
                    if (mainDownloadState == RoomConstant.DOWNLOAD_STATE_PAUSE || mainDownloadState == RoomConstant.DOWNLOAD_STATE_COMPLETE) {
                        dispatchDownloadStop()
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * The stream's state is set to finished (4) before the DB write. Whichever stream's completion
     * runs second then sees both at 4 and finishes the task.
     */
    override fun onDownloadFinish(fileType: FileType) {
        when (fileType) {
            FileType.MAIN_STREAM -> {
                mainDownloadState = RoomConstant.DOWNLOAD_STATE_COMPLETE
                dispatchDownloadMainOrSubFinish(true) {
                    val haveSubFile = mbaDownloader.haveSubFile()
                    if (haveSubFile && subDownloadState == RoomConstant.DOWNLOAD_STATE_COMPLETE) {
                        dispatchDownloadTaskFinish()
                    }

                    if (!haveSubFile) {
                        dispatchDownloadTaskFinish()
                    }
                }
            }
            FileType.SUB_STREAM -> {
                subDownloadState = RoomConstant.DOWNLOAD_STATE_COMPLETE
                dispatchDownloadMainOrSubFinish(false) {
                    if (mainDownloadState == RoomConstant.DOWNLOAD_STATE_COMPLETE) {
                        dispatchDownloadTaskFinish()
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * For code -5001 the stream's sign is cleared, so the next resumeMainVod or resumeSubVod signs
     * again instead of resuming. Every error then moves the task to error.
     */
    override fun onDownloadError(fileType: FileType, code: Int, msg: String) {
        if (-5001 == code) {
            when (fileType) {
                FileType.MAIN_STREAM -> {
                    mbaDownloader.mainSign = ""
                }
                FileType.SUB_STREAM -> {
                    mbaDownloader.subSign = ""
                }
                else -> {
                }
            }
        }
        dispatchDownloadError(msg)
    }

    /**
     * Type 1 is the srt started in startTask and type 2 is the vvt. Other types are ignored.
     */
    override fun onDownloadSrtFinish(srtType: Int, path: String) {
        logD("srt  $srtType $path")
        when (srtType) {
            1 -> {
                dbDownload.updateSectionSrtPath(path)
            }
            2 -> {
                dbDownload.updateSectionVvtPath(path)
            }
        }
    }

    /**
     * A subtitle failure fails the whole task, even while video streams are still running.
     */
    override fun onDownloadSrtError(srtType: Int, msg: String) {
        dispatchDownloadError(msg)
    }

    /**
     * Built fresh for every engine call, both to start a download and to look up media, so
     * starting and lookup pass the same fileId, quality and psign. The psign is empty when
     * mainSign() yields null.
     */
    internal fun buildMainData(): DownloadDataSource {
        return DownloadDataSource(
            fileId = mbaDownloader.mainFileId,
            quality = mbaDownloader.mainQuality,
            pSign = mbaDownloader.mainSign()?.psign ?: ""
        )
    }

    internal fun buildSubData(): DownloadDataSource {
        return DownloadDataSource(
            fileId = mbaDownloader.subFileId,
            quality = mbaDownloader.subQuality,
            pSign = mbaDownloader.subSign()?.psign ?: ""
        )
    }

    /**
     * Snapshot for display, holding the combined sizes and the numeric status code.
     */
    fun buildDownloadBean(): MbaDownloadBean {
        return MbaDownloadBean(
            taskId,
            mbaDownloader.courseName,
            mbaDownloader.title,
            totalFileSize,
            downloadSize,
            downloadStatus
        )
    }

    fun taskState(): TaskStatus {
        return taskStatus
    }

    fun taskId(): String {
        return taskId
    }

    fun totalFileSize(): Long {
        return totalFileSize
    }

    fun downloadSize(): Long {
        return downloadSize
    }

    fun downloadState(): Int {
        return downloadStatus
    }

    fun sectionId(): Int {
        return mbaDownloader.sectionId
    }

    /**
     * A saved state of 0 marks a new task and is treated as waiting (2) for the task and both
     * streams. Any other saved code is copied to all three states. 3 maps to PAUSE, 5 to ERROR,
     * and every other code, including 1 and 4, maps to WAIT.
     */
    private fun initState() {
        if (mbaDownloader.downloadState == RoomConstant.DOWNLOAD_STATE_NONE) {
            downloadStatus = RoomConstant.DOWNLOAD_STATE_WATING
            taskStatus = TaskStatus.WAIT
            mainDownloadState = RoomConstant.DOWNLOAD_STATE_WATING
            subDownloadState = RoomConstant.DOWNLOAD_STATE_WATING
        } else {
            downloadStatus = mbaDownloader.downloadState
            mainDownloadState = mbaDownloader.downloadState
            subDownloadState = mbaDownloader.downloadState
            taskStatus = when (mbaDownloader.downloadState) {
                RoomConstant.DOWNLOAD_STATE_PAUSE -> TaskStatus.PAUSE
                RoomConstant.DOWNLOAD_STATE_ERR -> TaskStatus.ERROR
                else -> TaskStatus.WAIT
            }
        }
    }

    override fun hashCode(): Int {
        return taskId().hashCode()
    }

    /**
     * Two tasks are equal when their taskId matches, and taskId is derived from the wrapped
     * downloader.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is DownloadTask) {
            return false
        }
        return other.taskId() == taskId()
    }

}
