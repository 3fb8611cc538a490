/*
 * File helpers in the forms the app calls. Most hand on to blankj's FileUtils, which treats a null
 * or blank path as a missing file. getPath turns a picked content or file Uri into a file path, and
 * convertHeicToJpeg re-encodes a HEIC image as a JPEG file.
 */
package com.elneren.common.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.blankj.utilcode.util.UriUtils
import java.io.File
import com.blankj.utilcode.util.FileUtils as BlankjFileUtils
import com.blankj.utilcode.util.ImageUtils as BlankjImageUtils

object FileUtils {

    fun isFileExists(file: File?): Boolean = BlankjFileUtils.isFileExists(file)

    fun isFileExists(filePath: String?): Boolean = BlankjFileUtils.isFileExists(filePath)

    fun createOrExistsDir(dirPath: String?): Boolean = BlankjFileUtils.createOrExistsDir(dirPath)

    fun createOrExistsFile(file: File?): Boolean = BlankjFileUtils.createOrExistsFile(file)

    fun createOrExistsFile(filePath: String?): Boolean = BlankjFileUtils.createOrExistsFile(filePath)

    fun delete(file: File?): Boolean = BlankjFileUtils.delete(file)

    fun delete(filePath: String?): Boolean = BlankjFileUtils.delete(filePath)

    fun deleteAllInDir(dir: File?): Boolean = BlankjFileUtils.deleteAllInDir(dir)

    fun deleteAllInDir(dirPath: String?): Boolean = BlankjFileUtils.deleteAllInDir(dirPath)

    fun deleteFilesInDir(dir: File?): Boolean = BlankjFileUtils.deleteFilesInDir(dir)

    fun deleteFilesInDir(dirPath: String?): Boolean = BlankjFileUtils.deleteFilesInDir(dirPath)

    fun deleteFilesInDirWithFilter(dirPath: String?, filter: (File) -> Boolean): Boolean =
        BlankjFileUtils.deleteFilesInDirWithFilter(dirPath) { filter(it) }

    /** Files directly in the folder, or also in its sub folders; empty when it is missing. */
    fun listFilesInDir(dirPath: String?, isRecursive: Boolean = false): List<File> =
        BlankjFileUtils.listFilesInDir(dirPath, isRecursive)

    fun rename(file: File?, newName: String): Boolean = BlankjFileUtils.rename(file, newName)

    fun copy(src: File?, dest: File?): Boolean = BlankjFileUtils.copy(src, dest)

    /** Bytes of a file, or of all files in a folder; -1 when missing. */
    fun getLength(file: File?): Long = BlankjFileUtils.getLength(file)

    fun getLength(filePath: String?): Long = BlankjFileUtils.getLength(filePath)

    fun getFileName(file: File?): String = BlankjFileUtils.getFileName(file)

    fun getDirName(filePath: String?): String = BlankjFileUtils.getDirName(filePath)

    fun notifySystemToScan(file: File?) = BlankjFileUtils.notifySystemToScan(file)

    /** 选择文件返回的 Uri 对应的文件路径，取不到为 null */
    fun getPath(context: Context, uri: Uri): String? =
        if (uri.scheme == "file") uri.path else UriUtils.uri2File(uri)?.absolutePath

    /** HEIC 转 JPEG，返回 JPEG 路径；解码失败时返回原路径 */
    fun convertHeicToJpeg(heicPath: String, jpegPath: String): String {
        val bitmap = BitmapFactory.decodeFile(heicPath) ?: return heicPath
        return if (BlankjImageUtils.save(bitmap, jpegPath, Bitmap.CompressFormat.JPEG, true)) jpegPath else heicPath
    }
}
