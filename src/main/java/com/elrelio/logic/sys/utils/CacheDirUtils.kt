/*
 * Names the app's cache subdirectories under one root, preferring external cache and falling back
 * to internal cacheDir when externalCacheDir is null. Each getter builds a new File on every
 * access, and none creates the directory, so callers must mkdirs before writing.
 */
package com.elrelio.logic.sys.utils

import com.elneren.common.Utils
import java.io.File

/**
 * 文件缓存目录
 */
object CacheDirUtils {

    val rootCacheDir: File
        get() = Utils.app.externalCacheDir ?: Utils.app.cacheDir


    /**
     * api缓存地址
     */
    fun getApiCacheDir(): File = File(rootCacheDir, "api_cache")

    /**
     * 试卷/章节练习下载目录
     */
    val paperCacheDir: File
        get() = File(rootCacheDir, "paper_cache")

    val paper2AnswerSheetCacheDir: File
        get() = File(rootCacheDir, "paper_2_answer_sheet_cache")

    /**
     * 文本标记
     */
    val textMarkDir: File
        get() = File(rootCacheDir, "text_mark")

    fun getCourseInteractCacheDir(): File = File(rootCacheDir, "course_interact")

    /**
     * 课程字幕
     */
    fun getCourseSubtitleCacheDir(): File = File(rootCacheDir, "vod_subtitle")

    /**
     * 课程临时图片保存目录
     */
    val tempImageDir: File
        get() = File(rootCacheDir, "temp_image")

    /**
     * 上传拍照裁剪图片保存目录
     */
    val photoSearchDir: File
        get() = File(rootCacheDir, "photo_search")
}
