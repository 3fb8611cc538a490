/*
 * Device helpers: free internal storage, byte counts as readable sizes, the IMEI where the system
 * still hands it out, colour conversions, bitmap decoding and the Gson type of a List<T>.
 */
package com.elneren.common.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Environment
import android.os.StatFs
import android.telephony.TelephonyManager
import androidx.annotation.ColorInt
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ImageUtils
import com.elneren.common.Utils
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/** Free bytes on the internal data partition. */
fun getAvailableInternalMemorySize(): Long = StatFs(Environment.getDataDirectory().path).availableBytes

val availableInternalMemorySize: Long
    @JvmName("availableInternalMemorySize") get() = getAvailableInternalMemorySize()

/** Bytes as a size with unit, e.g. 1536 → "1.500KB". */
fun byte2FitMemorySize(byteSize: Long): String = ConvertUtils.byte2FitMemorySize(byteSize)

@JvmName("fitMemorySizeOf")
fun Long.byte2FitMemorySize(): String = byte2FitMemorySize(this)

/** The IMEI, or null where the system refuses it (from Android 10 on, or without the permission). */
@SuppressLint("MissingPermission", "HardwareIds")
fun getIMEI(): String? = runCatching {
    (Utils.app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).imei
}.getOrNull()

/** "#RRGGBB" or "#AARRGGBB" with its alpha replaced, e.g. "#2066FF".addAlpha(0.13f) → "#212066FF". */
fun String.addAlpha(alpha: Float): String =
    String.format("#%08X", Color.parseColor(this).setAlphaComponent(alpha))

@ColorInt
fun Int.setAlphaComponent(alpha: Float): Int = ColorUtils.setAlphaComponent(this, alpha)

/** A colour as "#RRGGBB". */
fun Int.int2RgbString(): String = ColorUtils.int2RgbString(this)

fun ByteArray.bytes2Bitmap() = ImageUtils.bytes2Bitmap(this)

fun <T> getListType(clazz: Class<T>): Type = TypeToken.getParameterized(List::class.java, clazz).type
