/*
 * Reads the distribution channel written into the installed APK's signing block (id 0x71777777,
 * a JSON object with a "channel" field, as channel-packaging tools write it). An APK without that
 * entry, or a source that is not an APK, gives the default channel.
 */
package com.elneren.common.channel

import android.content.Context
import org.json.JSONObject
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

object ChannelReader {
    private const val CHANNEL_BLOCK_ID = 0x71777777
    private const val EOCD_MIN_SIZE = 22
    private const val APK_SIG_BLOCK_MAGIC = "APK Sig Block 42"

    fun getChannel(context: Context, defaultChannel: String): String =
        runCatching { readChannel(context.applicationInfo.sourceDir) }.getOrNull()
            ?.takeIf { it.isNotEmpty() } ?: defaultChannel

    private fun readChannel(apkPath: String): String? = RandomAccessFile(apkPath, "r").use { apk ->
        // The end-of-central-directory record (with its comment, up to 64 KB) ends the file.
        val tailSize = minOf(apk.length(), (EOCD_MIN_SIZE + 0xFFFF).toLong()).toInt()
        val tail = ByteArray(tailSize).also { apk.seek(apk.length() - tailSize); apk.readFully(it) }
        val buf = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN)
        val eocd = (tailSize - EOCD_MIN_SIZE downTo 0).firstOrNull { buf.getInt(it) == 0x06054b50 } ?: return null
        val centralDirOffset = buf.getInt(eocd + 16).toLong() and 0xFFFFFFFFL
        // The signing block sits right before the central directory: ...pairs, size (8), magic (16).
        val footer = ByteArray(24).also { apk.seek(centralDirOffset - 24); apk.readFully(it) }
        if (String(footer, 8, 16, Charsets.US_ASCII) != APK_SIG_BLOCK_MAGIC) return null
        val blockSize = ByteBuffer.wrap(footer).order(ByteOrder.LITTLE_ENDIAN).getLong(0)
        val pairs = ByteArray((blockSize - 24).toInt()).also { apk.seek(centralDirOffset - blockSize); apk.readFully(it) }
        val pairBuf = ByteBuffer.wrap(pairs).order(ByteOrder.LITTLE_ENDIAN)
        while (pairBuf.remaining() >= 12) {
            val length = pairBuf.long.toInt()
            val id = pairBuf.int
            if (id == CHANNEL_BLOCK_ID) {
                val value = ByteArray(length - 4).also { pairBuf.get(it) }
                return JSONObject(String(value, Charsets.UTF_8)).optString("channel")
            }
            pairBuf.position(pairBuf.position() + length - 4)
        }
        null
    }
}
