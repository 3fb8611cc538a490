/*
 * Drives one whiteboard SDK controller for a single room and turns its callbacks into a few
 * optional Kotlin callbacks. Sign-in values come from the stored user profile when the object is
 * built. initBoard registers the listener and starts the SDK. The SDK's init callback then sets
 * isInit and passes out the render view. The SDK's add and delete callbacks maintain aliveBoards
 * and report changes through onBoardChanged. unInitBoard clears that list, detaches the listener
 * and shuts the SDK down. snapshot writes to a fixed cache file, and its result comes back later
 * through onSnapshot.
 */
package com.elrelio.logic.module.fastlive.manager

import android.view.View
import com.elneren.common.Utils
import com.elneren.common.util.getColor
import com.elrelio.logic.R
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.utils.CacheDirUtils
import com.tencent.teduboard.TEduBoardController
import com.tencent.teduboard.TEduBoardController.TEduBoardAuthParam
import com.tencent.teduboard.TEduBoardController.TEduBoardCallback
import com.tencent.teduboard.TEduBoardController.TEduBoardInitParam
import java.io.File

/**
 * 白板管理
 *
 */
class BoardManager(private val roomId: Int) {

    /**
     * All of these are read at the moment the SDK calls back, so they must be assigned before
     * initBoard or snapshot if their first events matter.
     */
    var onBoardInit: ((boardView: View) -> Unit)? = null
    var onBoardError: (() -> Unit)? = null
    var onBoardWarning: (() -> Unit)? = null
    var onBoardChanged: ((boards: List<String>) -> Unit)? = null
    var onSnapshot: ((imgPath: String) -> Unit)? = null

    /**
     * Ids in the order they were first added. addBoards only appends ids not already present.
     */
    private val aliveBoards = arrayListOf<String>() // 当前存在的白板

    private val myUserId: String
    private val myUserSig: String
    private val sdkAppId: Int = MbaBuildConfig.timAppId().toInt()
    private val board: TEduBoardController = TEduBoardController(Utils.app)

    /**
     * The identity and signature are captured once, so a different signed-in user needs a new
     * BoardManager.
     */
    init {
        val user = UserController.loadUserProfile()
        myUserId = user.imIdentify
        myUserSig = user.imToken
    }

    val boardView: View
        get() = board.boardRenderView

    /**
     * Becomes true only when the SDK's init callback arrives and false again in unInitBoard; it is
     * not set by initBoard itself.
     */
    var isInit = false
        private set

    fun initBoard() {
        // 鉴权参数
        val auth = TEduBoardAuthParam(sdkAppId, myUserId, myUserSig)
        // 初始化参数
        val initParam = TEduBoardInitParam().apply {
            // 白板背景色
            globalBackgroundColor = TEduBoardController.TEduBoardColor(getColor(R.color.colorBlackPure))
            // 是否画笔支持擦除
            this.drawEnable = false
            // 是否需要开启数据同步
            this.dataSyncEnable = false
            // 是否显示加载进度条
            this.progressEnable = true
            // 白板加载进度条，默认显示的Gif背景图url，可自定义
            this.progressBarUrl = "https://cdn.example/image/board_loading.gif"
            // 画板缩放模式
            this.contentFitMode = 1
            // 是否使用云端历史数据同步
            this.timSync = false
        }
        // The listener is attached before init so that callbacks raised during initialization
        // reach boardListener.
        board.apply {
            addCallback(boardListener)
            init(auth, roomId, initParam)
            // 隐藏 sdk 内置的视频播放控制器
            showVideoControl(false)
        }
    }

    fun unInitBoard() {
        // Runs first so listeners receive an empty list, if any boards existed, while callbacks
        // are still wired.
        clearBoards()
        board.apply {
            removeCallback(boardListener)
            uninit()
        }
        isInit = false
    }

    /**
     * Runs asynchronously: the image path is delivered through onSnapshot when the SDK reports
     * completion.
     */
    fun snapshot() {
        val imgDirPath = CacheDirUtils.tempImageDir
        if (!imgDirPath.exists()) {
            imgDirPath.mkdirs()
        }
        // Every snapshot uses the same file name. The old image is deleted before the new one is
        // written.
        val snapshotFile = File(imgDirPath, "trtc_board.jpg")
        if (snapshotFile.exists()) {
            snapshotFile.delete()
        }
        val snapshotInfo = TEduBoardController.TEduBoardSnapshotInfo()
        snapshotInfo.path = snapshotFile.absolutePath
        board.snapshot(snapshotInfo)
    }

    fun addSyncData(data: String) {
        board.addSyncData(data)
    }

    /**
     * Only ids missing from aliveBoards are added, and onBoardChanged fires only if something was
     * added. With [a] present, [a, b] gives [a, b] and one notification; [a] alone gives no
     * notification. Listeners receive aliveBoards itself, not a copy.
     */
    private fun addBoards(addBoards: List<String>) {
        val realAddBoards = arrayListOf<String>()
        addBoards.forEach {
            if (!aliveBoards.contains(it)) {
                realAddBoards.add(it)
            }
        }
        if (realAddBoards.isNotEmpty()) {
            aliveBoards.addAll(realAddBoards)
            onBoardChanged?.invoke(aliveBoards)
        }
    }

    /**
     * The reverse of addBoards: unknown ids are ignored, and onBoardChanged fires only when at
     * least one id was removed.
     */
    private fun removeBoards(removeBoards: List<String>) {
        val realRemoveBoards = arrayListOf<String>()
        removeBoards.forEach {
            if (aliveBoards.contains(it)) {
                realRemoveBoards.add(it)
            }
        }
        if (realRemoveBoards.isNotEmpty()) {
            aliveBoards.removeAll(realRemoveBoards)
            onBoardChanged?.invoke(aliveBoards)
        }
    }

    /**
     * Does not notify when the list is already empty.
     */
    private fun clearBoards() {
        if (aliveBoards.isNotEmpty()) {
            aliveBoards.clear()
            onBoardChanged?.invoke(aliveBoards)
        }
    }

    private val boardListener: TEduBoardCallback = object : TEduBoardCallback {

        // The view passed out is the same renderer exposed by boardView.
        override fun onTEBInit() {
            this@BoardManager.isInit = true
            this@BoardManager.onBoardInit?.invoke(boardView)
        }

        override fun onTEBHistroyDataSyncCompleted() {

        }

        override fun onTEBSyncData(data: String?) {

        }

        // Deletion is driven only by onTEBDeleteBoard, so aliveBoards mirrors what the SDK
        // reports.
        override fun onTEBAddBoard(boardIds: MutableList<String>, fileId: String?) {
            addBoards(boardIds)
        }

        override fun onTEBDeleteBoard(boardIds: MutableList<String>, fileId: String?) {
            removeBoards(boardIds)
        }

        override fun onTEBRefresh() {

        }

        override fun onTEBGotoBoard(boardId: String, fileId: String?) {

        }

        override fun onTEBSwitchFile(fileId: String?) {

        }

        override fun onTEBGotoStep(currentStep: Int, totalStep: Int) {

        }

        override fun onTEBAddTranscodeFile(fileId: String?) {

        }

        override fun onTEBAddImagesFile(fileName: String?) {

        }

        override fun onTEBUndoStatusChanged(canUndo: Boolean) {

        }

        override fun onTEBRedoStatusChanged(canRedo: Boolean) {

        }

        // Only the event is forwarded; the code and message are not passed on. onTEBWarning does
        // the same.
        override fun onTEBError(code: Int, msg: String?) {
            onBoardError?.invoke()
        }

        override fun onTEBWarning(code: Int, msg: String?) {
            onBoardWarning?.invoke()
        }

        override fun onTEBImageStatusChanged(boardId: String?, imageUrl: String?, status: Int) {

        }

        override fun onTEBVideoStatusChanged(videoId: String?, videoStatus: Int, time: Float, videoDuration: Float) {

        }

        override fun onTEBAudioStatusChanged(audioId: String?, audioStatus: Int, time: Float, audioDuration: Float) {

        }

        // Only the path of a successful snapshot is forwarded; code and msg are not passed to onSnapshot.
        override fun onTEBSnapshot(filePath: String, code: Int, msg: String?) {
            if (code == 0) {
                this@BoardManager.onSnapshot?.invoke(filePath)
            }
        }

        override fun onTEBAddElement(boardId: String?, elementId: String?) {

        }

        override fun onTEBBackgroundH5StatusChanged(boardId: String?, ext: String?, status: Int) {

        }

        override fun onTEBH5PPTStatusChanged(errorCode: Int, fileId: String?, errorMessage: String?) {

        }

        override fun onTEBRectSelected() {

        }

        override fun onTEBAddImageElement(imageUrl: String?) {

        }

        override fun onTEBFileUploadProgress(
            filePath: String?,
            currentBytes: Int,
            totalBytes: Int,
            speed: Int,
            percent: Float
        ) {

        }

        override fun onTEBFileUploadStatus(fileId: String?, status: Int, errorCode: Int, errorMessage: String?) {

        }

        override fun onTEBFileTranscodeProgress(
            file: String?,
            fileId: String?,
            errorCode: String?,
            result: TEduBoardController.TEduBoardTranscodeFileResult?
        ) {

        }

        override fun onTEBDeleteFile(fileId: String?) {

        }

        override fun onTEBH5FileStatusChanged(url: String?, lastPage: Int) {

        }

        override fun onTEBSetBackgroundImage(imageUrl: String?) {

        }
    }

}
