/*
 * Manages per-question photo files under a subject/quesId folder tree, with cropped images named
 * "<index>.jpeg" and text upload markers named "temp_<index>". fetchSubjectivePhoto creates any
 * missing folders, so every other function can rely on the question folder existing.
 * sortedMapByKey renumbers index maps after removals, and updateFileName and renameUploadMark
 * rename files so their names can follow the new indexes. createCaptureFile serves a separate
 * cache location for camera capture.
 */
@file:JvmName("QuesFileManageKt")

package com.elrelio.logic.module.question_v2.utils

import com.elneren.common.util.FileUtils
import com.elneren.common.util.getQuesPhotoRecognitionDir
import com.elrelio.logic.sys.utils.CacheDirUtils

import java.io.File

import kotlin.collections.ArrayList

/**
 * Resolved once, when this file's top-level state is first initialised.
 */
private val quesPhotoDir = getQuesPhotoRecognitionDir()

private fun fetchSubjectivePhoto(subject: Int, quesId: Int): File {
    if (!quesPhotoDir.exists()) {
        quesPhotoDir.mkdirs()
    }

    File(quesPhotoDir, "$subject")
        .let { sbj ->
            if (!sbj.exists()) {
                sbj.mkdirs()
            }

            return File(sbj, "$quesId").apply {
                if (!exists()) {
                    mkdirs()
                }
            }
        }
}

/**
 * Matches names that merely contain ".jpeg", in listFiles order with no sorting; if listFiles
 * returns null the result is an empty list.
 */
fun fetchCroppedFiles(subjectId: Int, quesId: Int): MutableList<File> {
    return ArrayList<File>().let {
        fetchSubjectivePhoto(subjectId,
            quesId)
            .listFiles()
            ?.filterTo(it) {
                it.name.contains(".jpeg")
            } ?: ArrayList()
    }
}

/**
 * Any existing file at this index is deleted first, so the caller always gets a fresh path to
 * write to.
 */
fun fetchCroppedFileByIndex(subjectId: Int, quesId: Int, picIndex: Int): File {
    return File(
        fetchSubjectivePhoto(subjectId,
            quesId),
        "${picIndex}.jpeg"
    ).apply {
        if (exists()) {
            delete()
        }
    }
}

/**
 * For example, "/a/b/x.jpeg" with index 2 gives "/a/b/2.jpeg"; if the file is missing or the
 * rename fails, the same-named path is built from getDirName instead.
 */
fun updateFileName(path: String, index: Int): String {
    val file = File(path)
    val name = "$index.jpeg"
    return if (file.exists() && FileUtils.rename(file, name)) {
        file.parent!! + File.separator + name
    } else FileUtils.getDirName(path) + name
}

/**
 * 用于指定范围的map重新排序
 *
 */
fun MutableMap<Int, String>.sortedMapByKey(
    updateName: ((String?, Int, Int) -> String?)? = null
) {
    // Renumbers entries to 1..n in ascending key order, skipping nulls: {3:"a",7:"b"} becomes
    // {1:"a",2:"b"}. updateName receives (value, oldKey, newKey), and a null result keeps the old
    // value.
    val map = HashMap<Int, String?>()

    keys.sorted()
        .run {
            var index = 1
            forEach { k ->
                this@sortedMapByKey[k]?.let { v ->
                    map[index] = updateName?.invoke(v, k, index) ?: v
                    index++
                }
            }
        }

    // Clearing and refilling keeps the same map instance that callers hold.
    clear()
    putAll(map as Map<Int, String>)
}

fun fetchUploadMark(subjectId: Int, quesId: Int, picIndex: Int): File {
    return File(
        fetchSubjectivePhoto(subjectId,
            quesId),
        "temp_$picIndex"
    )
}

fun insertUploadMark(subjectId: Int, quesId: Int, picIndex: Int, context: String) {
    with(fetchUploadMark(subjectId, quesId, picIndex)) {
        if (exists()) {
            delete()
            File(path).writeText(context)
        } else {
            writeText(context)
        }
    }
}

fun removeUploadMark(subjectId: Int, quesId: Int, picIndex: Int) {
    with(fetchUploadMark(subjectId, quesId, picIndex)) {
        delete()
    }
}

fun renameUploadMark(subjectId: Int, quesId: Int, picIndex: Int, newIndex: Int) {
    with(fetchUploadMark(subjectId,
        quesId,
        picIndex)) {
        if (exists()) FileUtils.rename(this,
            "temp_$newIndex")
    }
}

fun deleteSubjectivePhoto(subjectId: Int, quesId: Int): Boolean {
    return FileUtils.deleteFilesInDir(
        fetchSubjectivePhoto(subjectId,
            quesId))
}

fun deleteSubjectivePhotoByDir(path: String) {
    FileUtils.deleteFilesInDir(File(path).parent)
}

/**
 * Creates the folder if needed and deletes any earlier capture, so each capture starts at the same
 * empty path.
 */
fun createCaptureFile(): File {
    return File(CacheDirUtils.photoSearchDir, "capture.jpeg")
        .apply {
            if (!CacheDirUtils.photoSearchDir.exists()) {
                CacheDirUtils.photoSearchDir.mkdirs()
            }

            if (exists()) {
                delete()
            }
        }
}
