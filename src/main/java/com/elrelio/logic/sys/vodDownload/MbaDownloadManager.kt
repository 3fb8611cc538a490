/*
 * Manages video download tasks. Public methods post their queue changes to one worker
 * HandlerThread, so those changes run one at a time. Task callbacks are passed to observers on the
 * looper of the thread that built the manager, and the running set is then rebalanced against
 * corePoolSize. Tencent VOD SDK events arrive through ITXVodDownloadListener and are routed to the
 * queued task that owns the reported fileId. Every task gets this manager as its DownloadCallBack
 * and shares one TXDownloader. Most mutating methods return the Boolean from Handler.post, which
 * means only that the work was queued, not that it has run.
 */
package com.elrelio.logic.sys.vodDownload

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.elneren.common.ext.isNull
import com.elneren.common.util.FileUtils
import com.elneren.common.util.externalAppDownloadPath
import com.elneren.common.util.externalAppFilesPath
import com.elneren.common.util.logD
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.utils.printPlayerInfoLog
import com.tencent.rtmp.downloader.ITXVodDownloadListener
import com.tencent.rtmp.downloader.TXVodDownloadManager
import com.tencent.rtmp.downloader.TXVodDownloadMediaInfo
import java.io.File
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MbaDownloadManager private constructor() : DownloadCallBack, ITXVodDownloadListener {
    /**
     * Started at once so its looper exists when mWorkThreadHandler is built below.
     */
    private val mWorkHandlerThread: HandlerThread = HandlerThread("MbaDownloadManager").apply {
        start()
    }
    /**
     * Uses the constructing thread's looper if it has one, otherwise the main looper; observer
     * notifications and popTaskQueue run through this handler.
     */
    private val mMainThreadHandler: Handler =
        Handler((if (Looper.myLooper() == null) Looper.getMainLooper() else Looper.myLooper())!!)
    private val mWorkThreadHandler = Handler(mWorkHandlerThread.looper)

    /**
     * Upper limit on tasks in the loading state, read once when the singleton is built and changed
     * later only by setCorePoolSize or clearTaskList.
     */
    private var corePoolSize: Int = UserController.maxDownloadThread()//最大下载线程
    private var taskQueue: TaskQueue = TaskQueue()//任务队列
    private var observerManager: ObserverManager = ObserverManager()
    private var txDownloader: TXDownloader
    /**
     * pauseTaskAll clears this so the PAUSE callbacks it causes do not start waiting tasks;
     * pausing a single task sets it again.
     */
    private var needFindNextWaitPool = true//暂停后是否继续启动等待中的任务

    //网络切换是否需要自动暂停和开始
    private val priorityResumeTasks = arrayListOf<String>()

    //点播视频下载器
    init {
        txDownloader = TXDownloader()
        // Registers the singleton as the SDK's download listener, so every SDK event goes through
        // getVodDownloadListener.
        TXVodDownloadManager.getInstance().setListener(this)
        // The SDK stores the media in the folder checkVideoFileExist searches.
        TXVodDownloadManager.getInstance().setDownloadPath(videoDownloadPath())
    }

    /**
     * Creates the directory if it is missing, then returns externalAppFilesPath/Video.
     */
    fun videoDownloadPath(): String {
        FileUtils.createOrExistsDir(getDownloadVideoPath())

        return getDownloadVideoPath()
    }

    /**
     * Directory under the download path, still used for files whose path contains
     * "Download/Video".
     */
    private fun videoDownloadPathOld(): String {
        FileUtils.createOrExistsDir("${externalAppDownloadPath}/$VIDEO_DIR_NAME")

        return "${externalAppDownloadPath}/$VIDEO_DIR_NAME"
    }

    suspend fun checkVideoFileExist(
        mainFilePath: String,
        subFilePath: String?,
        onExist: () -> Unit,
        onLost: (mainLost: Boolean, subLost: Boolean) -> Unit
    ) = withContext(Dispatchers.IO) {
        var mainExist = false
        // Starts as true so that a null or empty subFilePath never counts as a lost sub stream.
        var subExist = true
        try {
            if (mainFilePath.isEmpty()) {
                printPlayerInfoLog("本地下载视频没有path(主流)")
                mainExist = false
            } else {
                // Takes the text after the first "Video/" up to any "?", for example
                // ".../Video/a1.m3u8?t=5" gives "a1.m3u8"; a path without "Video/" throws here and
                // lands in the catch.
                val main = mainFilePath.split("Video/")[1].split("?")[0]
                val fetchDownloadDirMain = fetchDownloadDir(mainFilePath)
                // Searches the directory picked from the path itself, so files in the old and the
                // new location are both found.
                mainExist = searchForFile(File(fetchDownloadDirMain), main)
                if (!subFilePath.isNullOrEmpty()) {
                    val sub = subFilePath.split("Video/")[1].split("?")[0]
                    val fetchDownloadDirSub = fetchDownloadDir(subFilePath)
                    subExist = searchForFile(File(fetchDownloadDirSub), sub)
                    printPlayerInfoLog("本地下载视频没有path(视频流)")
                }
            }
        } catch (e: Exception) {
            // Any failure while parsing or searching reports both streams as lost.
            mainExist = false
            subExist = false
            printErrorLog(e, "checkVideoFileExist")
        }

        // Callbacks always run on the main dispatcher, whatever thread the caller suspended on.
        withContext(Dispatchers.Main) {
            if (mainExist && subExist) {
                onExist.invoke()
            } else {
                onLost.invoke(mainExist, subExist)
            }
        }
    }

    /**
     * Depth-first search through subdirectories; a plain file matches when its name contains
     * fileName as a substring, and a null listFiles result (missing directory) gives false.
     */
    private fun searchForFile(dir: File, fileName: String): Boolean {
        val item = dir.listFiles()
        item?.forEach { file ->
            if (file.isDirectory) {
                val forFile = searchForFile(file, fileName)
                if (forFile) {
                    return true
                }
            } else {
                val name = file.name
                if (name.contains(fileName)) {
                    return true
                }
            }
        }
        return false
    }

    //根据视频路径获取目录
    fun fetchDownloadDir(path: String): String {
        //是否包含旧的存储目录
        val contains = path.contains("Download/Video")
        if (contains) {
            return videoDownloadPathOld()
        }
        return videoDownloadPath()
    }

    /**
     * A size equal to the current one does nothing; otherwise the rebalance runs with an empty
     * taskId, so no task is exempt from being demoted.
     */
    fun setCorePoolSize(size: Int) {
        if (size == corePoolSize) {
            return;
        }
        this.corePoolSize = size
        checkIdlePoolDownload("")
    }

    /**
     * Callback and shared downloader are set before queuing; a different object with the same id
     * replaces the queued one, while the same instance is left in place.
     */
    fun addDownload(task: DownloadTask): Boolean {
        return mWorkThreadHandler.post {
            logD("task join: ${task.taskId()} ${task.taskState()} ${task.buildDownloadBean().sectionName}")
            task.setCallBack(this)
            task.setTxDownLoader(txDownloader);
            val findTask = taskQueue.queryTask(task.taskId());
            if (findTask != null) {
                if (findTask != task) {
                    taskQueue.removeTask(findTask)
                    taskQueue.addTask(task);
                }
            } else {
                taskQueue.addTask(task);
            }
            return@post
        }
    }

    /**
     * All selected tasks get preDelete first; the remove calls then post new messages, so every
     * deleteTask runs after the whole preDelete pass.
     */
    fun removeTasks(taskIds: List<String>): Boolean {
        return mWorkThreadHandler.post {
            for (taskId in taskIds) {
                val task = taskQueue.queryTask(taskId)
                task?.apply {
                    this.preDelete()
                }
            }

            for (taskId in taskIds) {
                remove(taskId)
            }
        }
    }

    /**
     * Ids that are no longer in the queue are ignored when the posted message runs.
     */
    private fun remove(taskId: String): Boolean {
        return mWorkThreadHandler.post {
            if (taskQueue.isTaskExist(taskId)) {
                taskQueue.getTaskById(taskId).deleteTask()
            }
        }
    }

    //暂停单个任务
    fun pause(taskId: String): Boolean {
        return mWorkThreadHandler.post {
            needFindNextWaitPool = true
            taskQueue.queryTask(taskId)?.pauseTask()
        }
    }

    /**
     * When the pool is full, only the first waiting task of the given section is set to wait.
     * Otherwise sectionId is ignored: with corePoolSize 3, 1 loading and 4 waiting, the first 2
     * waiting tasks start and the other 2 stay waiting.
     */
    fun startDownload(sectionId: Int): Boolean {
        return mWorkThreadHandler.post {
            val loadingTaskList = taskQueue.queryLoadingTask()
            if (loadingTaskList.size >= corePoolSize) {
                val firstOrNull =
                    taskQueue.queryWaitTask().firstOrNull { task -> task.sectionId() == sectionId }
                firstOrNull?.waitTask()
                return@post
            }
            val i = corePoolSize - loadingTaskList.size
            var wait = taskQueue.queryWaitTask()
            logD("start download： wait download section:${wait.size} $i")
            wait.forEachIndexed { index, task ->
                if (index < i) {
                    task.startTask()
                } else {
                    task.waitTask()
                }
            }
        }
    }

    /**
     * Same slot filling as the section variant, but a full pool leaves every task unchanged.
     */
    fun startDownload(): Boolean {
        return mWorkThreadHandler.post {
            val loadingTaskList = taskQueue.queryLoadingTask()
            if (loadingTaskList.size >= corePoolSize) {
                return@post
            }
            val i = corePoolSize - loadingTaskList.size
            var wait = taskQueue.queryWaitTask()
            logD("start download： wait download section:${wait.size} $i")
            wait.forEachIndexed { index, task ->
                if (index < i) {
                    task.startTask()
                } else {
                    task.waitTask()
                }
            }
        }
    }

    fun resume(taskId: String): Boolean {
        return mWorkThreadHandler.post {
            taskQueue.queryTask(taskId)?.resumeTask()
        }
    }

    /**
     * A null sectionId matches no task; only the first task in queue order with that section is
     * resumed.
     */
    fun resume(sectionId: Int?): Boolean {
        return mWorkThreadHandler.post {
            taskQueue.queryTasks().firstOrNull { sectionId != null && it.sectionId() == sectionId }
                ?.also {
                    taskQueue.queryTask(it.taskId())?.resumeTask()
                }
        }
    }

    /**
     * Counts over every queued task in queue order: the first corePoolSize tasks resume and the
     * rest are set to wait.
     */
    fun resumeTaskAll(): Boolean {
        return mWorkThreadHandler.post {
            taskQueue.queryTasks().forEachIndexed { index, task ->
                if (index < corePoolSize) {
                    task.resumeTask()
                } else {
                    task.waitTask()
                }
            }
        }

    }

    fun ifMobileNetPause(): Boolean {
        return mWorkThreadHandler.post {
            needFindNextWaitPool = false
            taskQueue.queryLoadingTask().forEach {
                // Records the ids before pausing so that ifWifiOrMobileNetResume can restart
                // exactly these tasks.
                priorityResumeTasks.add(it.taskId())
                it.pauseTask()
            }
        }
    }

    fun ifWifiOrMobileNetResume(): Boolean {
        return mWorkThreadHandler.post {
            needFindNextWaitPool = true
            val empty = priorityResumeTasks.isEmpty()
            // Nothing was recorded, so every task is resumed, limited by corePoolSize.
            if (empty) {
                resumeTaskAll()
            }
            if (empty.not()) {
                for (tmpTaskTd in priorityResumeTasks) {
                    // Each resume posts its own message with the id already captured, so clearing
                    // the list afterwards does not affect it.
                    resume(tmpTaskTd)
                }
                priorityResumeTasks.clear()
            }

        }
    }

    fun pauseTaskAll(): Boolean {
        return mWorkThreadHandler.post {
            // Cleared before pausing so that popTaskQueue does not fill the freed slots when the
            // PAUSE callbacks arrive.
            needFindNextWaitPool = false;
            for (task in taskQueue.queryLoadingTask()) {
                task.pauseTask()
            }

            for (task in taskQueue.queryWaitTask()) {
                // Waiting tasks get pauseWaitTask, so they are not picked up by later slot
                // filling.
                task.pauseWaitTask()
            }
        }
    }

    /**
     * A null taskId registers the observer for all tasks; otherwise it registers it only for that
     * id.
     */
    fun subjectTask(observer: Observer, taskId: String? = null) {
        if (taskId.isNull()) {
            observerManager.registerObserver(observer)
        }
        if (!taskId.isNull()) {
            observerManager.registerObserver(taskId!!, observer)
        }
    }

    fun removeTaskObserver(observer: Observer, taskId: String? = null) {
        if (taskId.isNull()) {
            observerManager.removeObserver(observer)
        }
        if (!taskId.isNull()) {
            observerManager.removeObserver(taskId!!, observer);
        }
    }

    /**
     * Returns the queue's result directly, read on the caller's thread rather than the worker
     * thread.
     */
    fun downloadTasks(): List<DownloadTask> {
        return taskQueue.queryTasks()
    }

    fun getTaskById(taskId: String) : DownloadTask?{
        return taskQueue.queryTask(taskId)
    }

    fun getDownloadingCount(): Int {
        return taskQueue.queryLoadingTask().size
    }

    /**
     * Runs on the caller's thread, not posted; it also resets the pool limit to 1.
     */
    fun clearTaskList() {
        taskQueue.removeAllTask()
        observerManager.clearObservers()
        corePoolSize = 1
    }

    companion object {
        private const val VIDEO_DIR_NAME = "Video"
        /**
         * Created on the first get() and then returned on every later call.
         */
        private var instance: MbaDownloadManager? = null

        public fun get(): MbaDownloadManager {
            if (instance == null) {
                instance = MbaDownloadManager()
            }
            return instance!!
        }

        private fun getDownloadVideoPath(): String {
            return externalAppFilesPath + File.separator + VIDEO_DIR_NAME
        }
    }

    override fun callBack(taskId: String) {
        // Callbacks for ids no longer queued are dropped.
        val findTask = taskQueue.queryTask(taskId) ?: return
        mMainThreadHandler.post {
            logD("------------------------- callBack ${findTask.downloadState()} ${findTask.taskState()}")
            observerManager.notifyObservers(findTask)
            popTaskQueue(findTask)
        }
    }

    @Synchronized
    private fun popTaskQueue(task: DownloadTask) {
        // Finished or deleted tasks leave the queue. When the last deleting task is gone,
        // observers get notifyDeleteAllTask, and the freed slot is then refilled.
        if (task.taskState() == TaskStatus.FINISH || task.taskState() == TaskStatus.DELETED) {
            taskQueue.removeTask(task)
            if (task.taskState() == TaskStatus.DELETED && taskQueue.queryDeleteTask().isEmpty()) {
                mMainThreadHandler.post {
                    observerManager.notifyDeleteAllTask()
                }
            }
            checkIdlePoolDownload(task.taskId())
        } else if (task.taskState() == TaskStatus.PAUSE) {
            // Skips refilling after pauseTaskAll, so a global pause stays global.
            if (!needFindNextWaitPool) {
                return
            }

            checkIdlePoolDownload(task.taskId())
        } else if (task.taskState() == TaskStatus.START) {
            checkIdlePoolDownload(task.taskId())
        }
    }

    //有空闲线程时启动等待任务，超出线程数时把多余的下载中任务转为等待
    private fun checkIdlePoolDownload(taskId: String) {
        // With corePoolSize 2 and 0 loading, the first 2 waiting tasks start. With corePoolSize 1
        // and 3 loading, i is -2, so 2 loading tasks are set to wait. When i is 0, nothing
        // changes.
        synchronized(this) {
            val queryLoadingTask = taskQueue.queryLoadingTask()
            val size = queryLoadingTask.size
            val i = corePoolSize - size
            if (i > 0) {
                for ((index, task) in taskQueue.queryWaitTask().withIndex()) {
                    if (index < i) {
                        task.startTask()
                    }
                }
            } else if (i != 0) {
                // The triggering task is excluded so it keeps running, and the list is reversed so
                // the loading tasks that come last in the queue are demoted first.
                for (task in taskQueue.queryLoadingTask().filter { taskId != it.taskId() }.reversed()
                    .withIndex()) {
                    logD("find leisure thread ${task.value.taskId()} ${task.index} ${abs(i)}")
                    if (task.index < abs(i)) {
                        task.value.waitTask()
                    }
                }
            }
        }
    }

    override fun onDownloadStart(mediaInfo: TXVodDownloadMediaInfo?) {
        logD("sdk onDownloadStart ---------- ${mediaInfo?.dataSource?.fileId}")
        // Each SDK callback is forwarded to the queued task as a VodDownloadListener.
        getVodDownloadListener(mediaInfo) { listener, info ->
            listener.onDownloadStart(info)
        }
    }

    override fun onDownloadProgress(mediaInfo: TXVodDownloadMediaInfo?) {
        getVodDownloadListener(mediaInfo) { listener, info ->
            listener.onDownloadProgress(info)
        }
    }

    override fun onDownloadStop(mediaInfo: TXVodDownloadMediaInfo?) {
        logD("sdk onDownloadStop ---------- ${mediaInfo?.dataSource?.fileId}")
        getVodDownloadListener(mediaInfo) { listener, info ->
            listener.onDownloadStop(info)
        }
    }

    override fun onDownloadFinish(mediaInfo: TXVodDownloadMediaInfo?) {
        logD("sdk onDownloadFinish  ---------- ${mediaInfo?.dataSource?.fileId} ${mediaInfo?.playPath}")
        getVodDownloadListener(mediaInfo) { listener, info ->
            listener.onDownloadFinish(info)
        }
    }

    override fun onDownloadError(mediaInfo: TXVodDownloadMediaInfo?, error: Int, reason: String?) {
        logD("sdk onDownloadError  ---------- $error $reason")
        getVodDownloadListener(mediaInfo) { listener, info ->
            listener.onDownloadError(info, error, reason)
        }
    }

    private fun getVodDownloadListener(
        mediaInfo: TXVodDownloadMediaInfo?,
        init: (VodDownloadListener, TXVodDownloadMediaInfo) -> Unit
    ) {
        if (mediaInfo != null) {
            val fileId = mediaInfo.dataSource.fileId

            // Matches either the main or the sub file id and takes the first task in queue order;
            // a null mediaInfo or no match drops the event.
            val task = taskQueue.queryTasks().firstOrNull {
                it.mFileId == fileId || it.sFileId == fileId
            }

            if (task != null) {
                init.invoke(task, mediaInfo)
            }

        }

    }

    override fun hlsKeyVerify(
        dataSource: TXVodDownloadMediaInfo?,
        Key: String?,
        token: ByteArray?
    ): Int {
        // Returns 0 for every key verification call without reading its arguments.
        return 0
    }
}
