/*
 * Builds the three parts of a log line: a tag and a bracketed location header taken from a stack
 * frame of the logging caller, a body string from the logged values, and an emoji prefix by
 * priority. The methods keep no state, so a fresh instance per call works. The header depends on
 * how many logging frames sit above buildLogHead.
 */
package com.elneren.common.util

import android.util.Log
import java.util.Formatter

class LogBuilder {
    /**
     * Without a file name, the simple class name is used: com.a.Foo$Bar becomes Foo once the
     * inner-class part after the first $ is cut, then Foo.java.
     */
    private fun getFileName(element: StackTraceElement): String {
        element.fileName?.let { return it }
        // If name of file is null, should decode Java class name (remove all inner
        // classes).
        var tag = element.className
        val classNameInfo = tag.split(Regex("\\.")).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (classNameInfo.isNotEmpty()) {
            tag = classNameInfo[classNameInfo.size - 1]
        }
        val index = tag.indexOf('$')
        if (index != -1) {
            tag = tag.substring(0, index)
        }
        return "$tag.java"
    }

    /**
     * 生成log文件的头部，tag标签
     */
    fun buildLogHead(priority: Int) : LogHead{
        // Frame 0 of this fresh trace is buildLogHead itself. The depth of 3 for DEBUG and 4
        // otherwise counts the logging frames between here and the code being logged, so adding or
        // removing a wrapper changes which caller is reported.
        val stackTrace = Throwable().stackTrace
        val orientation = if (priority == Log.DEBUG) {
            3
        } else {
            4
        }
        if (orientation >= stackTrace.size) {
            val target = stackTrace[orientation - 1]
            var loggerTag = getFileName(target)
            val i = loggerTag.indexOf('.')
            if (i != -1) {
                loggerTag = loggerTag.substring(0, i)
            }
            return LogHead(loggerTag)
        }else{
            val targetElement = stackTrace[orientation]
            val fileInfo = getFileName(targetElement)
            var loggerTag = fileInfo
            // The tag is the file name up to its first dot, so MainActivity.kt becomes
            // MainActivity.
            val i = loggerTag.indexOf('.')
            if (i != -1) {
                loggerTag = loggerTag.substring(0, i)
            }

            // Produces a header like [main][MainActivity.onCreate(MainActivity.kt:42)]. The class
            // part is the last dot-separated segment, so it keeps any $ suffix.
            val head = Formatter()
                .format(
                    "[%s][%s.%s(%s:%d)]",
                    Thread.currentThread().name,
                    targetElement.className.split(".").last(),
                    targetElement.methodName,
                    fileInfo,
                    targetElement.lineNumber).toString()

            val start  = targetElement.className.lastIndexOf(".")
            val end  = targetElement.className.indexOf("$",start + 1)

            val actualClassName = if (start >= end) {

                targetElement.className.substring(start + 1)
            } else targetElement.className.substring(start + 1, end)

             return LogHead(loggerTag, head)
        }
    }
    /**
     * 生成log文件的body，内容
     */
    fun buildLogBody(contents: Array<out Any?>) : String{
       // A single value is rendered alone. Several values are numbered msg[0]=, msg[1]=, each
       // followed by a line separator, and an empty array yields an empty string.
       return  if (contents.size == 1) {
            LogFormatter.object2String(contents[0]).toString()
        } else {
            val sbLog = StringBuilder()
            var index = 0
            contents.forEach {
                sbLog.append("msg[$index]=").append(LogFormatter.object2String(it))
                    .append(System.lineSeparator())
                index++
            }
           sbLog.toString()
        }
    }
    /**
     * 生成报错时的emoj标识
     */
    fun buildLogEmoji(priority: Int):String{
        // VERBOSE and any unlisted priority fall to the last branch.
        return  when (priority) {
            Log.DEBUG -> "🧪🧪🧪"
            Log.INFO -> "🌲🌲🌲"
            Log.WARN -> {
                "🚨🚨🚨\ufe0f\ufe0f\ufe0f"
            }

            Log.ERROR -> "💔💔💔"
            Log.ASSERT -> "🧨🧨🧨"
            else -> "🔥🔥🔥"
        }
    }
    /**
     * tag is the short name passed to Log, and logHead stays null when no location header was
     * built.
     */
    data class LogHead(
        var tag:String,
        var logHead:String? = null
    )

}
