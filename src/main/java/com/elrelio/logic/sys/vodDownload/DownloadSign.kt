/*
 * Keeps playback signatures current for a downloader's main and sub files. Each sign method
 * launches a coroutine on the main scope and reads the stored signature. It checks that
 * signature's expiry against server time. Only when a refresh is needed does it fetch a new one on
 * the IO dispatcher, store it back in the downloader and pass it to the callback, or call the
 * error lambda if fetching failed.
 */
package com.elrelio.logic.sys.vodDownload

import com.google.gson.Gson
import com.elneren.common.util.TimeUtils
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.utils.serverTime
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadSign(private val mbaDownloader: MBADownloader) : CoroutineScope by MainScope() {

    //f=VOD签名
    fun signMain(
        signCallBack: (sign: String) -> Unit,
        error: () -> Unit
    ): Job = launch {
        val mainSign = mbaDownloader.mainSign()
        var signExpired = true
        if (mainSign != null) {
            val serverTime = serverTime()
            // psignExpire is a hex unix timestamp in seconds
            val expire = mainSign.psignExpire?.toLong(16) ?: 0L
            val int = TimeUtils.getTimeSpan(serverTime, expire * 1000, 1)
            // A positive span from the server time to the expiry marks the signature as expired.
            signExpired = int > 0L
            // An empty or null psign forces a refresh even when the expiry is still ahead.
            if (mainSign.psign.isNullOrEmpty()) signExpired = true
        }
        // While the stored signature is still valid, neither signCallBack nor error is invoked.
        if (signExpired) {
            val signVod = signVod(mbaDownloader.mainFileId)
            if (signVod != null) {
                mbaDownloader.mainSign = signVod
                signCallBack(signVod)
            } else {
                error()
            }
        }
    }

    //f=VOD签名
    fun signSub(
        signCallBack: (sign: String) -> Unit,
        error: () -> Unit
    ): Job = launch {
        // Same flow as signMain, but it reads, refreshes and stores the sub file's signature.
        val mainSign = mbaDownloader.subSign()
        var signExpired = true
        if (mainSign != null) {
            val serverTime = serverTime()
            // psignExpire is a hex unix timestamp in seconds
            val expire = mainSign.psignExpire?.toLong(16) ?: 0L
            val int = TimeUtils.getTimeSpan(serverTime, expire * 1000, 1)
            signExpired = int > 0L
            if (mainSign.psign.isNullOrEmpty()) signExpired = true
        }
        if (signExpired) {
            val signVod = signVod(mbaDownloader.subFileId)
            if (signVod != null) {
                mbaDownloader.subSign = signVod
                signCallBack(signVod)
            } else {
                error()
            }
        }
    }

    private suspend fun signVod(fileId: String): String? = withContext(Dispatchers.IO) {
        try {
            val data = ApiClient.retrofit().signPlay(fileId, 10000).data
            printErrorLog("update main file sign success")
            // The whole response data, serialized to JSON, becomes the signature string that is
            // stored and handed back.
            Gson().toJson(data)
        } catch (e: Throwable) {
            printErrorLog(e, "update main file sign failure")
            null
        }
    }
}
