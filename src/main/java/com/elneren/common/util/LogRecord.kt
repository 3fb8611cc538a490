/*
 * Writes app log lines to one file per day in an external cache folder, prunes old files, and
 * packs the folder into a zip for upload. doLogWriteInLocal formats a line on the IO dispatcher
 * and passes it to insertContentToFile. That method checks free space and the canSaveLog flag,
 * prunes expired files, then appends to today's file. upload copies recent liteav files into the
 * same folder, zips everything, and deletes the zipped sources. All background work runs as
 * coroutines in the object's MainScope, so results reach callers through callbacks.
 */
package com.elneren.common.util

import android.os.Build
import android.os.Environment
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object LogRecord : CoroutineScope by MainScope() {
    // 最多记录的堆栈信息
    private const val MAX_STACK_TRACE_INDEX = 5
    // 当前内存还有多少才能存储到本地文件
    private const val MAX_STORAGE_USABLE = 1f // G
    // 日志文件存储到本地日期格式 【用于更新文件名】
    private const val pattern = "yyyy.MM.dd"
    // 日志输出文件路径 外部存储Logs文件夹
    internal val logCachePath get() = externalAppCachePath + File.separator + "mba_log" + File.separator
    // 腾讯日志路径
    internal val logLITEAVPath get() = externalAppFilesPath + File.separator + "log" + File.separator + "liteav" + File.separator
    // 是否可以向本地文件存日志 当出现异常时将不再记录
    private var canSaveLog = true

    /**
     * Usable bytes are divided by 2^30 to get GiB, and the test is strict: 1.5 GiB free passes,
     * exactly 1 GiB does not.
     */
    private fun storageUsable(): Boolean =
            Environment.getExternalStorageDirectory().usableSpace.toDouble() / 1_073_741_824 > MAX_STORAGE_USABLE

    // 返回zip文件，发送网络压缩包
    internal fun zipFiles(userId: Long): File? {
        // The listing is taken before the zip is created, so the new archive is not among the
        // files deleted after a successful zip.
        val logFiles = FileUtils.listFilesInDir(logCachePath, false).filter { it.name != userId.toString() + "_log.zip" }
        return try {
            val outZipFile = File(logCachePath + userId + "_log.zip")
            val zipSuccess = ZipUtils.zipFiles(logFiles, outZipFile)
            // Sources are deleted only when zipping reports success. On failure or IOException
            // they stay, and null is returned.
            if (zipSuccess) {
                logFiles.forEach {
                    FileUtils.delete(it)
                }
                return outZipFile
            } else {
                null
            }
        } catch (e: IOException) {
            null
        }
    }

    // 清理超过三天的日志
    private fun clearExceedTimeLog(nowDay: String) {
        val logFiles = FileUtils.listFilesInDir(logCachePath, false)
        // 最大保留日志时间 3天（单位：一天的毫秒数）
        val maxTime = TimeUtils.getMillis(nowDay, pattern, -3, 86400000)
        // Pruning runs only on API 24 and above, so on older devices this method removes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            logFiles.forEach {
                // Daily files are named with this same pattern, so each name parses back to a time
                // that can be compared with the cutoff. Other names give a negative time and are kept.
                val fileTime = TimeUtils.string2Millis(it.name, pattern)
                if (fileTime >= 0 && fileTime <= maxTime) {
                    FileUtils.delete(it)
                }
            }
        }
    }

    /**
     * 存储日志
     */
    fun doLogWriteInLocal(priority: Int, enableStack: Boolean, contents: Array<out Any?>) {
        // The thread name is read before launch, because inside the coroutine the current thread
        // would be an IO worker.
        val threadInfo = Thread.currentThread().name
        var classMethodName = ""
        launch(Dispatchers.IO) {
            val logBuilder = LogBuilder()
            val logContent = logBuilder.buildLogBody(contents)
            // The prefix holds the priority marker, the current time and the calling thread's name
            // in brackets, followed by the arrow.
            var fileContent = logBuilder.buildLogEmoji(priority) + "[" + TimeUtils.getNowString() + "][" + threadInfo + "]" + classMethodName + " ---> "
            // Long bodies are split into 4096-character slices. For length 10000, segment is 2,
            // giving slices 0–4096, 4096–8192 and 8192–10000. For exactly 8192 the last slice is
            // empty.
            if (logContent.length > 4096) { // 信息量较大
                val segment = logContent.length / 4096
                for (i in 0..segment) {
                    var end = (i + 1) * 4096
                    if (end > logContent.length) {
                        end = logContent.length
                    }
                    fileContent += logContent.substring(i * 4096, end).trimMargin()
                }
                // Each slice is trimmed and appended, and a single line separator ends the whole
                // entry.
                insertContentToFile(fileContent + System.lineSeparator())
            } else {
                fileContent += logContent.trimMargin() + System.lineSeparator()
                insertContentToFile(fileContent)
            }
        }
    }

    private fun getClassMethodName(stackTrace: Array<StackTraceElement>): String {
        if (stackTrace.size > 1) {
            val stackElement = stackTrace[1]
            return stackElement.fileName + "," + stackElement.className + "," + stackElement.methodName
        } else {
            return ""
        }
    }

    /**
     * 拼接文件内容
     */
    internal fun insertContentToFile(contents: String) {
        // 空间可用 & 存储不出问题 -> 存储进文件
        if (storageUsable() && canSaveLog) {
            // The same date string names today's file and sets the pruning cutoff.
            val shotTime = TimeUtils.millis2String(System.currentTimeMillis(), pattern)
            // 清理过期日志
            clearExceedTimeLog(shotTime)
            val logPath = logCachePath + shotTime
            // 创建目录和文件
            if (FileUtils.createOrExistsFile(logPath)) {
                var bufferedWriter: BufferedWriter? = null
                try {
                    // The second FileOutputStream argument opens the file in append mode, so each
                    // call adds to the day's file.
                    bufferedWriter = BufferedWriter(OutputStreamWriter(FileOutputStream(logPath, true)))
                    bufferedWriter.write(contents)
                } catch (e: Exception) { // 存在异常
                    // After any write error, the flag stays false, and the shown code never sets
                    // it back, so later entries are dropped.
                    canSaveLog = false
                } finally {
                    try {
                        bufferedWriter?.close()
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    // 获取日志文件内容
    fun fetchLogDetails(callback: (String) -> Unit) = launch(Dispatchers.IO) {
        var fileInputStream: FileInputStream? = null
        try {
            val files = FileUtils.listFilesInDir(logCachePath, false)
            // 读取第一个文件
            fileInputStream = FileInputStream(files?.get(0)?.absolutePath)
            val bufferedReader = BufferedReader(InputStreamReader(fileInputStream, "UTF-8"))
            var line: String?
            var message = ""
            while (null != (bufferedReader.readLine().also { line = it })) {
                message = message + line + "\n"
            }
            // The callback is invoked on the main thread with the full text, one newline after
            // each line.
            withContext(Dispatchers.Main) {
                callback(message)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            fileInputStream?.close()
        }
    }

    private fun saveTXLogToLogCache(offset: Long = 3, callback: (() -> Unit)? = null) {
        launch(Dispatchers.IO) {
            try {
                val nowDays = TimeUtils.millis2String(System.currentTimeMillis(), "yyyyMMdd")
                val filterDays = arrayListOf<String>()
                // With the default offset 3, the loop collects today and the two previous days in
                // yyyyMMdd form.
                for (day in 0 until offset) {
                    val preDay = TimeUtils.getMillis(nowDays, "yyyyMMdd", -day, 86400000)
                    filterDays += TimeUtils.millis2String(preDay, "yyyyMMdd")
                }
                logD("saveTXLogToLogCache  ${filterDays}")
                val TXLogFiles = FileUtils.listFilesInDir(logLITEAVPath)
                for (logFile in TXLogFiles) {
                    for (day in filterDays) {
                        // Names are matched by substring, and copying overwrites any file of the
                        // same name in the cache folder.
                        if (logFile.name.contains(day)) {
                            logD("saveTXLogToLogCache  ${logFile.name}")
                            logFile.copyTo(File(logCachePath + logFile.name), true)
                        }
                    }
                }
            } catch (e: Exception) {
            } finally {
                // The callback runs in finally, so the zip step in upload still happens when
                // copying fails.
                callback?.invoke()
            }
        }
    }

    /**
     * This removes the cache folder itself, including any zip left from an earlier upload.
     */
    fun clearAllLog() = launch(Dispatchers.IO) {
        FileUtils.delete(logCachePath)
    }

    fun upload(userId: Long, block: (File, (Boolean) -> Unit) -> Unit) = launch(Dispatchers.IO) {
        saveTXLogToLogCache(
                callback = {
                    val file = zipFiles(userId)
                    file?.let {
                        // block receives the zip and a completion function. Passing true deletes
                        // the zip, while false keeps it in the folder.
                        block(it) { success ->
                            if (success) {
                                FileUtils.delete(it)
                            }
                        }
                    }
                }
        )
    }
}
