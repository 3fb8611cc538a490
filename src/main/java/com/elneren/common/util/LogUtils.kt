/*
 * Top-level logging calls that forward a Log priority, a stack flag and the raw varargs to
 * LogRecord, which also clears, reads back and uploads stored logs. debugLog combines the header,
 * body and emoji from LogBuilder into one message for Log.println.
 */
package com.elneren.common.util

import android.util.Log
import java.io.File
import java.lang.System.lineSeparator

fun logD(vararg contents: Any?) {
}

fun logE(vararg contents: Any?) {
    logE(false, contents)
}

fun logV(enableStack: Boolean, vararg contents: Any?) {
    LogRecord.doLogWriteInLocal(Log.VERBOSE, enableStack, contents)
}

fun logI(enableStack: Boolean, vararg contents: Any?) {
    LogRecord.doLogWriteInLocal(Log.INFO, enableStack, contents)
}

fun logW(enableStack: Boolean, vararg contents: Any?) {
    LogRecord.doLogWriteInLocal(Log.WARN, enableStack, contents)
}

fun logE(enableStack: Boolean, vararg contents: Any?) {
    LogRecord.doLogWriteInLocal(Log.ERROR, enableStack, contents)
}

fun logA(enableStack: Boolean, vararg contents: Any?) {
    LogRecord.doLogWriteInLocal(Log.ASSERT, enableStack, contents)
}

fun logClear() {
    LogRecord.clearAllLog()
}

fun logCatTxt(block : (String) -> Unit) {
    LogRecord.fetchLogDetails(block)
}

fun logUpload(userId: Long, block: (File, (Boolean) -> Unit) -> Unit) {
    LogRecord.upload(userId, block)
}

/**
 * 优化DEBUG模式下的日志打印显示
 */
private fun debugLog(contents: Array<out Any?>) {
    // Get tag
    val builder = LogBuilder()
    val logHead = builder.buildLogHead(Log.DEBUG)
    val body = builder.buildLogBody(contents)
    val emojLog = builder.buildLogEmoji(Log.DEBUG)

    val targetStr = emojLog +" "+ logHead.logHead +" --->"+lineSeparator()

    var finallyStr = TimeUtils.getNowString() +" "+ targetStr

    if(body.length > 4096){
        // Cuts the body into 4096-character slices appended to finallyStr. 9000 characters give
        // [0,4096), [4096,8192) and [8192,9000), and a length of exactly 8192 adds a final empty
        // slice.
        for (index in 0..(body.length/4096)){
            val strBody = body.substring(index*4096,((index+1)*4096).takeIf { it <= body.length } ?: body.length).trimMargin()
            finallyStr += strBody
        }
    }else{
        // trimMargin removes leading whitespace followed by | on each line and drops blank first
        // and last lines, so message lines that start with | lose that prefix.
        Log.println(Log.DEBUG,logHead.tag,("$emojLog "+logHead.logHead+" --->"+lineSeparator()+" $body").trimMargin())
    }
}

/**
 * Form called on the first value: "text".logD(more…).
 */
private val logDAll: (Array<out Any?>) -> Unit = ::logD

@JvmName("logDOn")
fun Any?.logD(vararg contents: Any?) = logDAll(arrayOf(this, *contents))
