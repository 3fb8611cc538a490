/*
 * Manages up to three cropped photos for one question, keyed by a numeric index, through capture
 * or gallery import, cropping, deletion and upload. checkQuesPhotoFiles must run first: it records
 * subjectId and quesId and fills indexMap from cropped files on disk, and every later call uses
 * those ids and that map. Capture, gallery and crop methods write image files on IO coroutines,
 * update indexMap and then tell the view through changePageState, whose two flags say whether more
 * photos fit and whether any exist. uploadPhoto reuses per-index upload mark files so an image
 * already sent is not sent again, and onDestroy posts the final map on the EventBus.
 */
package com.elrelio.logic.module.question_v2.constracts

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.exifinterface.media.ExifInterface
import com.elneren.common.ext.indexToHuman
import com.elneren.common.ext.isNumeric
import com.elneren.common.util.FileUtils
import com.elneren.common.util.ImageUtils
import com.elneren.common.util.TimeUtils
import com.elneren.common.util.getCurrentTimeInMillis
import com.elneren.common.util.logD
import com.elneren.common.util.saveBitmap
import com.elrelio.common.res.constant.CloseQuesPhotoRecognition
import com.elrelio.logic.module.question_v2.utils.*
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.uploader.Uploader
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.service_lib.client.ApiClient
import java.io.File
import java.util.UUID
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.simple.eventbus.EventBus

class QuesPhotoRecognitionPresenter(view: QuesPhotoRecognitionView) :
    BaseRCPresenter<QuesPhotoRecognitionView>(view) {

    // 识别结果集合 用于回传
    private val indexMap = hashMapOf<Int, String>()
    /**
     * Set only by checkQuesPhotoFiles, so until it runs every file and mark lookup uses id 0.
     */
    private var subjectId = 0
    private var quesId = 0
    /**
     * Maximum photo count; with two photos stored, size 2 < 3, so the page still allows adding.
     */
    private val limit = 3
    /**
     * Blocks a second capture while one is in progress; it is cleared only when decoding fails or
     * after the rotated image is saved.
     */
    private var isClickTakePicture = false

    fun uploadPhoto(context: Context) {
        httpRequest.launch(Dispatchers.IO) {
            indexMap.sortedMapByKey()
            val pathMapping = arrayListOf<Pair<String, String>>()
            val time = TimeUtils.millis2String(System.currentTimeMillis(), "yyyy-MM-dd")
            indexMap.forEach { (index, path) ->
                //上传文件名格式: temp/日期/时间戳_UUID-下标.jpeg
                val datePrefix = "temp/$time/${getCurrentTimeInMillis()}_${UUID.randomUUID()}-$index.jpeg"

                //上传打标文件
                val file = fetchUploadMark(subjectId, quesId, index)
                // A mark with non-empty text is taken as the server path of an earlier upload and
                // reused. An empty or absent mark triggers a new upload, and a non-null result is
                // stored both in pathMapping and in a fresh mark.
                if (file.exists()) {
                    //取出上传信息
                    val imgPathInServer = file.readText()
                    when {
                        //已上传成功
                        imgPathInServer.isNotEmpty() -> pathMapping.add(path to imgPathInServer)
                        else -> {
                            //上传失败 直接尝试上传
                            Uploader.uploadSuspend(context, 5, path, datePrefix, null, null)
                                ?.also {
                                    pathMapping.add(path to it)
                                    insertUploadMark(subjectId, quesId, index, it)
                                }
                        }
                    }
                } else {
                    //无上传标记 直接尝试上传
                    Uploader.uploadSuspend(context, 5, path, datePrefix, null, null)?.also {
                        pathMapping.add(path to it)
                        insertUploadMark(subjectId, quesId, index, it)
                    }
                }
            }
            // Failed uploads are simply left out of pathMapping, and the view is still notified
            // even if every upload failed.
            withContext(Dispatchers.Main) {
                viewNotify { uploadSuccess(subjectId, quesId, pathMapping) }
            }
        }
    }

    /**
     * 检查题目的所有切图
     */
    fun checkQuesPhotoFiles(subjectId: Int?, quesId: Int?) {
        // Null ids return without notifying the view, leaving the stored ids unchanged.
        if (subjectId == null || quesId == null) return
        this.quesId = quesId
        this.subjectId = subjectId

        val croppedFiles = fetchCroppedFiles(subjectId, quesId)

        if (croppedFiles.isEmpty()) {
            // With no files on disk, the view still gets state from whatever indexMap already
            // holds.
            viewNotify { changePageState(indexMap.size < limit, indexMap.isNotEmpty()) }
            return
        }

        croppedFiles.forEach { file ->
            //获取文件名字 是 "index.jpeg"的格式 ; 如果没有符号 则为非法数据 不存储
            val index = file.name.split(".").run {
                // "2.jpeg" splits into ["2", "jpeg"] and gives index 2, while "a.jpeg" gives -1
                // and is skipped.
                if (this.isNotEmpty() && this.first().isNumeric()) this.first().toInt() else -1
            }
            // Entries are added or overwritten, and keys already in the map that have no file on
            // disk stay.
            if (index != -1) indexMap[index] = file.absolutePath
        }
        indexMap.sortedMapByKey()
        viewNotify {
            changePageState(indexMap.size < limit, indexMap.isNotEmpty())
            onLoadLocalFile(indexMap.values.toList())
        }
    }

    /**
     * 拍照
     */
    fun onTakePicture(callback: (photoFile: File, succeedAction: () -> Unit) -> Unit) {
        if (isClickTakePicture) return
        isClickTakePicture = true
        // The caller gets the target file and an action to run once the camera has written to it.
        // Decoding, rotating and saving happen only inside that action.
        val file = createCaptureFile()
        callback(file) {
            launch(Dispatchers.IO) {
                val photoWithSimpling = decodeBitmapFromFileWithSimpling(file) ?: run {
                    isClickTakePicture = false
                    return@launch
                }
                //拍照图片存在旋转问题，需要旋转过来。
                val photoDegree = getPhotoDegree(file.absolutePath)
                // Overwrites the captured file with the upright image. The crop request then
                // passes null index and count, so saveCroppedBitmap later picks a new insert
                // index.
                saveBitmap(
                    ImageUtils.rotation(photoWithSimpling, photoDegree, true),
                    file,
                    false
                )
                isClickTakePicture = false
                viewNotifyMain { onCropThePicture(file.absolutePath, null, null) }
            }
        }
    }

    /**
     * 相册多选图片 保存返回值
     */
    fun saveGalleryToBitmap(result: List<String>) {
        if (result.isEmpty()) return
        launch(Dispatchers.IO) {
            val savedFileList = arrayListOf<File>()
            //获取起始插入下标
            val insertIndex = getInsertIndex(null)
            var index = insertIndex
            run {
                result.forEach {
                    val target = fetchCroppedFileByIndex(subjectId, quesId, index)
                    // A failed copy leaves index unchanged, so the next gallery file takes the
                    // same slot, and only successful copies advance it.
                    val isSuccess = FileUtils.copy(File(it), target)
                    if (isSuccess) {
                        indexMap[index] = target.absolutePath
                        printIndexMap()
                        savedFileList.add(target)
                        index++
                    }
                }
            }
            // The view is told insertIndex, the first slot used, only when at least one copy
            // succeeded.
            if (savedFileList.isNotEmpty()) {
                viewNotifyMain {
                    saveGalleryBitmapSuccess(insertIndex, savedFileList)
                    changePageState(indexMap.size < limit, indexMap.isNotEmpty())
                }
            }
        }
    }

    /**
     * 保存切图后的图片
     */
    fun saveCroppedBitmap(bitmap: Bitmap, orientation: Int, index: Int?) {
        // A null index means a new photo placed by getInsertIndex, while a given index re-crops
        // that slot and overwrites its file.
        val insertIndex = getInsertIndex(index)
        logD("----------------- $insertIndex")
        launch() {
            val fetchCroppedFileByIndex = fetchCroppedFileByIndex(subjectId, quesId, insertIndex)

            val isSaveSuccess = withContext(Dispatchers.IO) {
                //如果切图角度 不等于 0° 那就自动旋转回来
                var bitmapTemp = when (orientation) {
                    // Each crop angle is undone by its complement: 90 is turned by 270, 270 by 90.
                    // The source bitmap is recycled only in these rotated branches, and only once
                    // the turned copy is made, since a failed turn falls back to the source.
                    90 -> ImageUtils.rotation270(bitmap).also { if (it != null) bitmap.recycle() }
                    180 -> ImageUtils.rotation180(bitmap).also { if (it != null) bitmap.recycle() }
                    270 -> ImageUtils.rotation90(bitmap).also { if (it != null) bitmap.recycle() }
                    else -> bitmap
                }
                bitmapTemp = bitmapTemp ?: bitmap
                saveBitmap(
                    bitmapTemp,
                    fetchCroppedFileByIndex,
                    false
                ).isSuccess
            }
            if (isSaveSuccess) {
                indexMap[insertIndex] = fetchCroppedFileByIndex.absolutePath
                // Dropping the mark makes the next uploadPhoto send the new crop instead of
                // reusing the old server path.
                removeUploadMark(subjectId, quesId, insertIndex)
                printIndexMap()
                viewNotifyMain {
                    saveCroppedBitmapSuccess(insertIndex, fetchCroppedFileByIndex)
                    changePageState(indexMap.size < limit, indexMap.isNotEmpty())
                }
            } else {
                viewNotifyMain { saveBitmapFail() }
            }
        }
    }

    /**
     * 删除对应的切图图片
     */
    fun deletePhoto(index: Int) {
        // Removes the file, its mark and the map entry, then lets sortedMapByKey renumber what
        // remains. For each entry it reports the path with its old and new sequence, and the
        // matching mark and file are renamed so names keep following the index.
        val path = indexMap[index]
        FileUtils.delete(path)
        removeUploadMark(subjectId, quesId, index)
        indexMap.remove(index)

        //重新排序并重命名
        indexMap.sortedMapByKey { path, oldSeq, newSeq ->
            // 重命名上传标记
            renameUploadMark(subjectId, quesId, oldSeq, newSeq)
            // 重命名图片名
            path?.let { updateFileName(it, newSeq) }
        }
        viewNotify { changePageState(indexMap.size < limit, indexMap.isNotEmpty()) }
        printIndexMap()
    }

    /**
     * 从新裁剪某张图片
     */
    fun onReStartCrop(index: Int) {
        printIndexMap()
        // Only an existing index opens the cropper, and it passes the current photo count along
        // with that index.
        indexMap[index]?.let { viewNotify { onCropThePicture(it, index, indexMap.size) } }
    }

    /**
     * 返回还可以选中图片的个数
     */
    fun fetchCanSelectCount() = limit - indexMap.size

    /**
     * 获取图片角度
     * @param path 被旋转图片路径
     * @return 图片旋转角度
     */
    private fun getPhotoDegree(path: String): Int {
        // Returned when the EXIF tag is missing or is not a rotation, and also when reading the
        // file throws.
        val photoDegree = 0
        try {
            val exif = ExifInterface(path)
            val orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
            return when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> photoDegree
            }
        } catch (e: Exception) {
            e.printErrorLog()
        }
        return photoDegree
    }

    /**
     * 针对大图片进行降采样 解决 oom 问题
     * @param file 需要处理bitmap的源文件
     * @return 降采样后的bitmap
     */
    private fun decodeBitmapFromFileWithSimpling(
        file: File,
    ): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.absolutePath, options)
        // A 4000x3000 photo gives max(3, 1) = 3. An image within 1080x1920 gives 0 or 1 and is
        // decoded at full size.
        val inSampleSize =
            max(options.outWidth / 1080, options.outHeight / 1920)
        if (inSampleSize > 1) options.inSampleSize = inSampleSize
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(file.absolutePath, options)
    }

    /**
     * 获取插入的位置
     */
    private fun getInsertIndex(cropPath: Int?): Int {
        // The default slot, used when no index is given and the map is empty.
        var insertIndex = 1
        //如果indexMap有元素
        // 取最大的那位 + 1 作为起始插入点
        if (cropPath != null) {
            insertIndex = cropPath
        } else {
            if (indexMap.keys.isNotEmpty()) {
                // Otherwise the slot is derived from the largest existing key through
                // indexToHuman.
                insertIndex = indexMap.keys.max().let { indexToHuman(it) }//转为人类语言
            }
        }
        return insertIndex
    }


    /**
     * Requests an example URL and routes to whatever the response's data holds.
     */
    fun toAISimple() {
        request(
            call = { ApiClient.retrofit().aipgExample() },
            success = { MbaRouter.routerWithUrl(it.data) }
        )
    }

    //退出页面 触发事件
    override fun onDestroy() {
        // Posted before super.onDestroy, and it carries the live indexMap itself as the result for
        // the receiver.
        EventBus.getDefault().post(CloseQuesPhotoRecognition(subjectId, quesId, indexMap))
        super.onDestroy()
    }

    /**
     * Debug output of every index and path, called after each change to the map.
     */
    private fun printIndexMap() {
        indexMap.forEach {
            logD("========= ${it.key} ${it.value}")
        }
    }

}
