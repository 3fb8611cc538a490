/*
 * Fetches a URL's body as text on an IO coroutine and hands it to callbacks on the main thread.
 * httpRequest launches the work. request opens the connection and reads the whole response through
 * convertStreamToString. A non-empty body goes to success, and an empty one goes to error with "is
 * null". request catches its own failures and returns an empty string, so they reach error as "is
 * null". The outer catch handles exceptions raised elsewhere, including ones thrown by success
 * itself.
 */
package com.elrelio.logic.sys.utils

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object WXAuthUtils {

    fun httpRequest(urlStr: String, success: (String) -> Unit, error: (String) -> Unit) {
        // Each call builds its own scope with no handle kept, so nothing here can cancel a running
        // request.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val outMsg = request(urlStr)
                withContext(Dispatchers.Main) {
                    if (outMsg.isNullOrEmpty()) {
                        error("is null")
                    } else {
                        success(outMsg)
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { error(e.message ?: "") }
            }
        }
    }

    /**
     * The result is an empty string whenever the connection, stream or read fails, because all
     * exceptions are swallowed here after printErrorLog.
     */
    private fun request(urlStr: String): String {
        var outMsg = ""
        try {
            val url = URL(urlStr)
            val urlConnection = url.openConnection()
            if (urlConnection != null) {
                urlConnection.connect()
                val `is` = urlConnection.inputStream

                if (`is` != null) {
                    outMsg = convertStreamToString(`is`)
                }
            }
        } catch (e: Exception) {
            e.printErrorLog()
        }
        return outMsg
    }

    @Throws(IOException::class)
    fun convertStreamToString(`is`: InputStream): String {
        val reader = BufferedReader(InputStreamReader(`is`))
        val sb = StringBuilder()
        var line: String?
        try {
            while (true) {
                line = reader.readLine()
                if (line == null) {
                    break
                }
                // Every line gets a trailing newline, including the last one, so a body of "a" and
                // "b" on two lines comes back as "a\nb\n".
                sb.append(line + "\n")
            }
        } catch (e: IOException) {
            e.message.toString().printErrorLog()
            throw e
        } finally {
            try {
                // The stream is closed on success and on a read failure, and a failing close is
                // only logged.
                `is`.close()
            } catch (e: IOException) {
                e.message.toString().printErrorLog()
            }

        }
        return sb.toString()
    }

}
