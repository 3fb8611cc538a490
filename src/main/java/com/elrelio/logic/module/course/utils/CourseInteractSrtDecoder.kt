/*
 * Parses an SRT-style stream of interaction messages into InteractSrtEntity objects, one for each
 * block of lines separated by blank lines. Each block's lines are read by position: serial number,
 * start time, content, style, sender id, name, role, avatar URL and visibility. Each finished
 * entity is then normalized: its content is rewritten by style, its role name comes from the
 * configured roles, and a text style is read from its avatar URL. decode is the entry point and
 * runs the work on the IO dispatcher.
 */
package com.elrelio.logic.module.course.utils

import android.net.Uri
import android.text.TextUtils
import com.elneren.common.Utils
import com.elneren.common.util.logD
import com.elrelio.logic.R
import com.elrelio.logic.module.course.model.InteractSrtEntity
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.UserRole
import com.elrelio.logic.sys.getQueryParameterInt
import com.elrelio.logic.sys.im.MsgBody
import com.elrelio.logic.sys.im.MsgParser
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.service_lib.api.bean.LiveRole
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CourseInteractSrtDecoder {
    /**
     * Filled once, at construction, from the loaded session config. It stays empty when no config
     * or role list exists, and then refreshUserRoleName changes nothing.
     */
    private val roleMapping = ArrayList<LiveRole>()

    private val unsupportedStr by lazy {
        Utils.app.getString(R.string.com_unknow_type)
    }

    init {
        SessionController.loadConfig()?.liveRoleList?.let {
            roleMapping.addAll(it)
        }
    }

    suspend fun decode(srt: InputStream): List<InteractSrtEntity> = withContext(Dispatchers.IO) {
        val startTime = System.currentTimeMillis()
        val result = decodeSrt(srt)

        "srt decode finish, cost=${System.currentTimeMillis() - startTime}".logD()
        result
    }

    private suspend fun decodeSrt(srt: InputStream) = withContext(Dispatchers.IO) {
        val result = ArrayList<InteractSrtEntity>()
        // Position of the current line within its block. -1 means no line has arrived since the
        // last blank line, so repeated blank lines produce no entity.
        var index = -1

        var serialNo = -1
        var time = 0
        var style = 0
        var content = ""
        var name = ""
        var sId = ""
        var role = 0
        var avatar = ""
        var visible = true

        // Builds an entity from the lines collected so far and resets the block state
        fun submitOnce() {
            if (index == -1) {
                return
            }

            InteractSrtEntity(
                serialNo,
                time,
                style,
                content,
                name,
                sId,
                role,
                avatar,
                visible,
                0,
            ).let {
                // Fields are reset before the time check, so a dropped block cannot leak values
                // into the next one.
                time = 0
                style = 0
                content = ""
                name = ""
                sId = ""
                role = 0
                avatar = ""
                visible = true
                index = -1

                // Blocks whose timestamp is missing, malformed or exactly zero are discarded.
                if (it.time == 0) {
                    return
                }

                parseEntityByStyle(it)
                refreshUserRoleName(it)
                setTextStyle(it)

                result.add(it)
            }
        }

        BufferedReader(InputStreamReader(srt), 8 * 1024).forEachLine {
            when (it) {
                "" -> {
                    submitOnce()
                }
                else -> {
                    // Lines after the ninth line of a block are ignored.
                    index++
                    when (index) {
                        0 -> serialNo = readAsInt(it)
                        1 -> time = readAsTime(it)
                        2 -> content = readAsContent(it)
                        3 -> style = readAsInt(it)
                        4 -> sId = it
                        5 -> name = it
                        6 -> role = readAsInt(it)
                        7 -> avatar = it
                        8 -> visible = readAsBool(it)
                        else -> Unit
                    }
                }
            }
        }
        // Flushes the last block when the input does not end with a blank line.
        submitOnce()

        result
    }

    fun readAsBool(line: String): Boolean {
        // Any value except the exact text "false", even an empty line, counts as true.
        return line != "false"
    }

    fun readAsTime(line: String): Int {
        // Only the start of a "start --> end" range is used, and a negative result falls back to
        // 0.
        return line.split(" --> ").firstOrNull()?.let {
            decodeTime(it)
        }?.takeIf {
            it >= 0
        } ?: 0
    }

    fun readAsInt(line: String): Int {
        return if (!isNum(line)) {
            0
        } else {
            line.toIntOrNull() ?: 0
        }
    }

    fun readAsContent(line: String): String {
        return line
    }

    /**
     * Converts "HH:MM:SS,mmm" to milliseconds. For example, "00:01:02,500" gives 500 + 2*1000 +
     * 1*60000 = 62500. A wrong number of parts, or any part that is not plain digits, yields 0.
     */
    private fun decodeTime(time: String): Int {
        val parts = time.split(":", ",")
        if (parts.size != 4) {
            return 0
        }
        if (!isNum(parts[3])) {
            return 0
        }
        if (!isNum(parts[2])) {
            return 0
        }
        if (!isNum(parts[1])) {
            return 0
        }
        if (!isNum(parts[0])) {
            return 0
        }
        return runCatching {
            parts[3].toInt() +
                parts[2].toInt() * 1000 +
                parts[1].toInt() * 60 * 1000 +
                parts[0].toInt() * 60 * 60 * 1000
        }.getOrNull() ?: 0
    }

    private fun isNum(text: String): Boolean {
        if (text.isEmpty()) {
            return false
        }
        return TextUtils.isDigitsOnly(text)
    }

    fun setTextStyle(entity: InteractSrtEntity) {
        if (entity.avatar.isNotEmpty()) {
            val uri = Uri.parse(entity.avatar)
            // An avatar URL ending in ?textStyle=2 stores 2, and a missing parameter stores 0.
            entity.textStyle = uri.getQueryParameterInt("textStyle", 0)
        }
    }

    // 修正 srt 获取的 userRoleName, 防止不一致
    fun refreshUserRoleName(entity: InteractSrtEntity) {
        // The first configured role whose roleEnum bit mask shares any bit with the entity's role
        // is used. roleName stays unchanged when no role matches or when UserRole.right reports
        // isRD.
        roleMapping.find { liveRole ->
            (liveRole.roleEnum and entity.role) != 0
        }?.let { matched ->
            if (!UserRole.right(entity.role).isRD) {
                entity.roleName = matched.name
            }
        }
    }

    fun parseEntityByStyle(entity: InteractSrtEntity) {
        // Style 1 turns literal backslash-n pairs into newlines. For style 3, the content is JSON
        // and its app field becomes the new content. Any other style, or style 3 JSON that fails
        // to parse, becomes style -1 with the unknown-type text.
        when (entity.style) {
            1 -> {
                entity.content = entity.content.replace("\\n", "\n")
            }
            3 -> {
                try {
                    val body = MsgParser.gson.fromJson(entity.content, MsgBody.MarkdownContent::class.java)
                    entity.content = body.app.orEmpty()
                } catch (e: Exception) {
                    printErrorLog(e)
                    entity.style = -1
                    entity.content = unsupportedStr
                }
            }
            else -> {
                entity.content = unsupportedStr
                entity.style = -1
            }
        }
    }
}
