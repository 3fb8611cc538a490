/*
 * Builds file and directory paths under the app's own storage, preferring app-specific external
 * directories and falling back to internal storage when the external one comes back null. Most
 * cache paths use fixed names, so every caller gets the same file and overwrites what an earlier
 * caller left there.
 */
package com.elneren.common.util

import android.os.Environment
import com.blankj.utilcode.util.PathUtils

import com.elneren.common.Utils

import java.io.File

/**
 * Description: MBA文件路径
 */

fun getFile(): File {
    return Utils.getApp().filesDir
}

fun getCacheFile(): File {
    return Utils.getApp().cacheDir
}

val String?.mbaFile: File
    get() {
        // A null receiver asks for the root of the app's external files directory; a name such as
        // the pictures constant selects a subdirectory within it.
        val filesDir = Utils.getApp().getExternalFilesDir(this)
        return filesDir ?: getFile()
    }

fun getMbaCacheFile(): File {
    val externalCacheDir = Utils.getApp().externalCacheDir
    return externalCacheDir ?: getCacheFile()
}

/**
 * 存储图片路径
 */
fun getSavePicPath(): String {
    return Environment.DIRECTORY_PICTURES.mbaFile.absolutePath
}

/**
 * 播放器截图缓存路径
 */
fun getCachePlayerSnapPath(): String {
    return getMbaCacheFile().absolutePath + File.separator + "snap.png"
}

/**
 * 播放器笔记图片
 */
fun getCachePlayerNoteImagePath(): String {
    return getMbaCacheFile().absolutePath + File.separator + "note.png"
}

/**
 * 剪切图片
 */
fun getCacheCroppedImagePath(): String {
    return getMbaCacheFile().absolutePath + File.separator + "cropped"
}

/**
 * 拷贝图片路径
 */
fun getCacheCopiedImagePath(): String {
    return getMbaCacheFile().absolutePath + File.separator + "copied.jpeg"
}

/**
 * 旋转图片路径
 */
fun getCacheRotateImagePath(): String {
    return getMbaCacheFile().absolutePath + File.separator + "rotate.jpeg"
}

/**
 * 时间戳heic路径
 */
fun getCacheTimeHeicPath(): String {
    // The millisecond timestamp gives each call a new file name, unlike the fixed names above.
    return getMbaCacheFile().absolutePath + File.separator + System.currentTimeMillis() + "_heic.jpeg"
}

/**
 * 题目拍照识别图片目录
 */
fun getQuesPhotoRecognitionDir(): File {
    return File(getFile().absolutePath, "ques_photo_recognition")
}

/**
 * Property forms of the cache paths above.
 */
val cachePlayerSnapPath: String
    @JvmName("cachePlayerSnapPath") get() = getCachePlayerSnapPath()

val cachePlayerNoteImagePath: String
    @JvmName("cachePlayerNoteImagePath") get() = getCachePlayerNoteImagePath()

val cacheTimeHeicPath: String
    @JvmName("cacheTimeHeicPath") get() = getCacheTimeHeicPath()

/**
 * The app's external folders and the external storage root (blankj's PathUtils: "" when external
 * storage is not mounted).
 */
fun getExternalAppCachePath(): String = PathUtils.getExternalAppCachePath()

val externalAppCachePath: String
    @JvmName("externalAppCachePath") get() = getExternalAppCachePath()

val externalAppFilesPath: String
    get() = PathUtils.getExternalAppFilesPath()

val externalAppDownloadPath: String
    get() = PathUtils.getExternalAppDownloadPath()

val externalStoragePath: String
    get() = PathUtils.getExternalStoragePath()
