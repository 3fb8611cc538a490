/*
 * Parses a WebVTT-style stream into subtitle entries with start and end milliseconds and one text
 * line, then groups them into pages for lookup by playback position. decode and decodeVvt read the
 * stream on the IO dispatcher. setList fills the page map, and must run before findSubtitleByMs
 * returns anything. findSubtitleByMs tries the caller's last entry, then the cached page, then the
 * pages in the map, and findByKey refills the cache. clear empties both the map and the cache,
 * while searchByMs does a separate lookup by exact start time on a list the caller passes in.
 */
package com.elrelio.logic.module.course.utils

import android.text.TextUtils
import com.elneren.common.util.logD
import com.elrelio.logic.module.course.model.VodSubtitleVvtEntity
import java.io.InputStream
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VodSubtitleVvtDecoder {

    /**
     * Used as the page size in setList and as the size threshold in searchByMs.
     */
    private val maxLimit = 100

    /**
     * Each key is the start time of the last entry in its page, so a page with the same key as an
     * earlier one replaces it.
     */
    private val mapSubtitle = hashMapOf<Int, List<VodSubtitleVvtEntity>>()

    /**
     * Holds the most recently matched page, so later lookups inside that page skip the map scan.
     */
    private val cacheList = arrayListOf<VodSubtitleVvtEntity>()

    suspend fun decode(vvt: InputStream): List<VodSubtitleVvtEntity> {
        return withContext(Dispatchers.IO) {
            // Measures the parse time for the log line; decodeVvt already switches to the IO
            // dispatcher itself.
            val time = System.currentTimeMillis()
            val list = decodeVvt(vvt)
            logD("srt decode finish, cost=${System.currentTimeMillis() - time} ${list.size}")
            list
        }
    }


    /**
     * WebVTT 字幕文件为纯文本文件
     * WebVTT 文件必须以单词 "WEBVTT"开头
     * 签名之后的字符必须是空白字符（空格、制表符或换行符
     * WebVTT 文件中至少包含一个空行来分隔信息
     * 编号可以是任意文本且每个单元必须唯一
     * 时间格式是 小时: 分钟: 秒 (一小时中的分钟 : 一分钟中的秒). 毫秒 (一秒中的毫秒) HH:MM:SS.MMM
     * MMM 表示毫秒
     * --> 表示时间的开始与结束。
     * /-->[ \t]*((?:(?:(\d{2,}):)?([0-5]\d):)?([0-5]\d)[,.](\d{3}))[ \t]*(.*)/
     *
     * WEBVTT
     *
     * 1
     * 00:00:00.000 --> 00:00:02.000
     * hello vvt
     *
     * 2
     * 00:00:02.000 --> 00:02:03.000 position:50%,start line:0,align:middle,size:35%
     * 字幕测试123
     *
     */
    suspend fun decodeVvt(vvt: InputStream): List<VodSubtitleVvtEntity> {
        return withContext(Dispatchers.IO) {
            val list = arrayListOf<VodSubtitleVvtEntity>()
            // Counts the non-empty lines of the current block: 0 is the number, 1 the timing, 2
            // the text, and -1 means no block is open. A block that opens with its timing line has
            // no number, so it gets index 0 and goes straight to 1. Text lines after the first one
            // fall to the else branch and are dropped.
            var step = -1
            var index = -1
            var startTime = 0
            var endTime = 0
            var textContent = ""

            // Because step is reset to -1, several blank lines in a row add only one entry. The
            // WEBVTT header line becomes a block of its own, with index 0, zero times and empty
            // text.
            fun submitOnce() {
                if (step == -1) {
                    return
                }
                list.add(
                    VodSubtitleVvtEntity(index, startTime, endTime, textContent)
                )
                startTime = 0
                endTime = 0
                textContent = ""
                step = -1
            }

            InputStreamReader(vvt).buffered().use {
                it.lineSequence().forEach {
                    if (it.isEmpty()) {
                        submitOnce()
                        return@forEach
                    }

                    step++
                    if (step == 0 && it.contains(" --> ")) {
                        index = 0
                        step = 1
                    }
                    when (step) {
                        0 -> {
                            index = it.readAsInt()
                        }
                        1 -> {
                            startTime = it.readAsStartTime()
                            endTime = it.readAsEndTime()
                        }
                        2 -> {
                            textContent = it.readAsContent()
                        }
                        else -> {}
                    }
                }
                // Adds the last block when the stream does not end with a blank line.
                submitOnce()

            }

            list

        }
    }

    private fun String.readAsInt(): Int {
        if (!isNum()) {
            return 0
        }
        return toInt()
    }

    private fun String.readAsStartTime(): Int {
        // For "00:00:02.000 --> 00:00:05.000", the first part "00:00:02.000" becomes 2000.
        return split(" --> ").firstOrNull()?.let {
            val time = decodeTime(it)
            if (time < 0) {
                0
            } else {
                time
            }
        } ?: 0
    }

    private fun String.readAsEndTime(): Int {
        // Takes the text after the last " --> " separator and parses it the same way as the start
        // time.
        return split(" --> ").lastOrNull()?.trim()?.substringBefore(' ')?.substringBefore('\t')?.let {
            val time = decodeTime(it)

            if (time < 0) {
                0
            } else {
                time
            }
        } ?: 0
    }

    private fun String.readAsContent(): String {
        return this
    }


    private fun decodeTime(s: String): Int {
        val split = s.split(":", ".")
        // Only the full HH:MM:SS.mmm form is accepted: "00:02.000" splits into three fields and
        // yields 0.
        if (split.size != 4) return 0
        if (!split[3].isNum()) {
            return 0
        }
        if (!split[2].isNum()) {
            return 0
        }
        if (!split[1].isNum()) {
            return 0
        }
        if (!split[0].isNum()) {
            return 0
        }
        // For example, "00:02:03.000" gives 0 + 3*1000 + 2*60000 + 0 = 123000.
        return split[3].toInt() + split[2].toInt() * 1000 + split[1].toInt() * 1000 * 60 + split[0].toInt() * 1000 * 60 * 60
    }

    private fun String.isNum(): Boolean {
        // TextUtils.isDigitsOnly returns true for an empty string, so empty input is rejected
        // before that call.
        if (isEmpty()) {
            return false
        }
        return TextUtils.isDigitsOnly(this)
    }

    fun setList(list: List<VodSubtitleVvtEntity>) {
        val size = list.size
        // This is a ceiling division: 250 entries give (250+99)/100 = 3 pages, of 100, 100 and 50
        // entries.
        val page = (size + maxLimit - 1) / maxLimit
        for (i in 0 until page) {

            val from = i * maxLimit
            val entityList = list.subList(
                from,
                if (((i + 1) * maxLimit) < size) {
                    ((i + 1) * maxLimit)
                } else size
            )
            mapSubtitle[entityList.last().startTime] = entityList
        }
    }

    /**
     * Synchronized because findByKey clears and refills the shared cacheList.
     */
    @Synchronized
    fun findSubtitleByMs(
        ms: Int,
        last: VodSubtitleVvtEntity? = null,
        update: (VodSubtitleVvtEntity) -> Unit,
    ) {
        if (mapSubtitle.size == 0) {
            return
        }
        if (last != null) {
            // The range is end-exclusive, so an entry covering 0 to 2000 matches 0 through 1999.
            // While ms stays inside the caller's last entry, update is not called.
            val contain = ms in last.startTime until last.endTime
            if (contain) {
                return
            }
        }

        cacheList.find { ms in it.startTime until it.endTime }?.let {
            update(it)
            return
        }

        var lastStartTime = 0

        // Keys come in HashMap order, not sorted order. findByKey runs for each page whose last
        // entry ends after ms and whose key is not below the last key recorded.
        mapSubtitle.keys.forEach {
            if (ms < mapSubtitle.getValue(it).last().endTime && it >= lastStartTime) {
                findByKey(ms, update, it)
            } else {
                lastStartTime = it
            }
        }
    }

    private fun findByKey(
        ms: Int,
        update: (VodSubtitleVvtEntity) -> Unit,
        time: Int
    ) {
        // The cache is cleared before every call and refilled only when a match is found, so a
        // later call that fails to match leaves the cache empty.
        cacheList.clear()
        mapSubtitle[time]?.let { subtitles ->

            subtitles.find {
                ms in it.startTime until it.endTime
            }?.let {
                update(it)
                cacheList.addAll(subtitles)
            }
        }
    }


    fun clear() {
        mapSubtitle.clear()
        cacheList.clear()
    }


    /**
     * 字幕数据不多时直接遍历查找
     * @param list 字幕数据
     * @param ms 匹配时间
     */
    private fun findExact(list: List<VodSubtitleVvtEntity>, ms: Int): VodSubtitleVvtEntity? {
        return list.find {
            it.startTime == ms
        }
    }

    /**
     * 二分法查找，字幕量过大时使用
     * @param list 字幕数据
     * @param ms 匹配时间
     */
    private fun binarySearch(list: List<VodSubtitleVvtEntity>, ms: Int): Int {
        var low = 0
        // Searches the half-open range [low, high). The list must be sorted by ascending
        // startTime, and only an exact startTime match returns an index.
        var high = list.size

        while (low < high) {
            val mid = low + (high - low) / 2
            logD("---------$mid ${list[mid].startTime} $ms ")
            if (list[mid].startTime == ms) {
                return mid
            } else if (ms > list[mid].startTime) {
                low = mid + 1
            } else {
                high = mid
            }
        }
        return -1
    }

    /**
     * 当字幕数量过大时，使用二分查找
     * 当count不够二分时，则遍历结果
     */
    fun searchByMs(list: List<VodSubtitleVvtEntity>, ms: Int, result: (VodSubtitleVvtEntity) -> Unit) {
        // Lists above 100 entries use binary search and smaller lists a linear scan. Both paths
        // report only an entry whose start time equals ms exactly.
        if (list.size > maxLimit) {
            val index = binarySearch(list, ms)
            if (index == -1) {
                return
            }
            result(list[index])
        } else {
            findExact(list, ms)?.let { 
                result(it)
            }
        }
    }
}
