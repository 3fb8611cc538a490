/*
 * Prepares photos for photo search by turning a camera capture or an album image into an upright
 * JPEG in the cache and reporting the result to the view. Camera and album images follow the same
 * path: decode with downsampling off the main thread, rotate by the EXIF orientation, save to the
 * copied-image cache path, then notify success or failure. prepareCropSrcFile then takes one of
 * those files and applies a rotation supplied by the caller before cropping. createCaptureFile and
 * createCroppedFile only hand out fixed, emptied target files for the camera and the cropper.
 */
package com.elrelio.logic.module.question.constracts

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import com.elneren.common.util.ImageUtils
import com.elneren.common.util.getCacheCopiedImagePath
import com.elneren.common.util.getCacheCroppedImagePath
import com.elneren.common.util.getCacheRotateImagePath
import com.elneren.common.util.saveBitmap
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.utils.CacheDirUtils
import com.elrelio.logic.sys.utils.printErrorLog
import java.io.File
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PhotoSearchCapturePresenter(view: PhotoSearchCaptureView) :
    BaseRCPresenter<PhotoSearchCaptureView>(view) {


    /**
     * Always returns the same capture.jpeg path, deleting any earlier file so a new capture never
     * mixes with the old one.
     */
    fun createCaptureFile(): File {
        val dir = CacheDirUtils.photoSearchDir
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val file = File(dir, "capture.jpeg")
        if (file.exists()) {
            file.delete()
        }
        return file
    }

    fun createCroppedFile(): File {
        // The cropped-image cache path is treated as a directory here and created if absent.
        val file = File(getCacheCroppedImagePath())
        if (!file.exists()) {
            file.mkdirs()
        }
        val copiedFile = File(file, "cropped.jpeg")
        if (copiedFile.exists()) {
            copiedFile.delete()
        }
        return copiedFile
    }

    fun copyCaptureToCache(file: File) {
        httpRequest.launch {
            val newFile = withContext(Dispatchers.IO) {
                // A null decode ends the block with null, which is reported as a failure.
                val bitmap = decodeBitmapFromFileWithSimpling(file) ?: return@withContext null
                val degress = getPhotoDegree(file.absolutePath)
                val rotatedBitmap = ImageUtils.rotation(bitmap, degress, true)
                val newFile = File(getCacheCopiedImagePath())
                // saveBitmap returns a Result, so a failed write also becomes null here.
                rotatedBitmap.saveBitmap(newFile).getOrNull()
            }
            if (newFile != null) {
                viewNotify {
                    copyCaptureToCacheSuccess(newFile)
                }
            } else {
                viewNotify {
                    copyCaptureToCacheFail()
                }
            }
        }
    }

    fun copyAlbumToCache(uri: Uri) {
        // Without an attached view there is no activity to resolve the uri, so nothing is
        // reported.
        if (!isViewAttached) {
            return
        }
        val file = mvpActivity?.let {
            ImageUtils.uriToFile(it, uri)
        }
        // A uri that cannot be resolved to an existing file fails at once, without starting a
        // coroutine.
        if (file == null || !file.exists()) {
            viewNotify {
                copyAlbumToCacheFail()
            }
            return
        }
        httpRequest.launch {
            val newFile = withContext(Dispatchers.IO) {
                val bitmap = decodeBitmapFromFileWithSimpling(file) ?: return@withContext null
                val degress = getPhotoDegree(file.absolutePath)
                val rotatedBitmap = ImageUtils.rotation(bitmap, degress, true)
                val newFile = File(getCacheCopiedImagePath())
                rotatedBitmap.saveBitmap(newFile).getOrNull()
            }
            if (newFile != null) {
                viewNotify {
                    copyAlbumToCacheSuccess(newFile)
                }
            } else {
                viewNotify {
                    copyAlbumToCacheFail()
                }
            }
        }
    }

    private suspend fun decodeBitmapFromFileWithSimpling(file: File): Bitmap? {
        return withContext(Dispatchers.IO) {
            val options = BitmapFactory.Options()
            // This first pass reads only the dimensions, leaving outWidth and outHeight set.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(file.absolutePath, options)
            // Downsample large images to roughly 1080x1920
            val widthRatio = options.outWidth / 1080
            val heightRatio = options.outHeight / 1920
            if (max(widthRatio, heightRatio) > 1) {
                options.inSampleSize = max(widthRatio, heightRatio)
            }
            options.inJustDecodeBounds = false
            BitmapFactory.decodeFile(file.absolutePath, options)
        }
    }

    fun prepareCropSrcFile(file: File, rotation: Int) {
        httpRequest.launch {
            try {
                val newFile = withContext(Dispatchers.IO) {
                    // This decodes at full size without sampling, and the rotation comes from the
                    // caller, not from EXIF.
                    val bitmap = BitmapFactory.decodeFile(file.absolutePath)
                    val rotatedBitmap =
                        ImageUtils.rotation(bitmap, rotation, true)
                    val newFile = File(getCacheRotateImagePath())
                    rotatedBitmap.saveBitmap(newFile).getOrNull()
                }
                if (newFile != null) {
                    viewNotify {
                        prepareCropSrcFileSuccess(newFile)
                    }
                } else {
                    viewNotify {
                        prepareCropSrcFileFail()
                    }
                }
            } catch (e: Exception) {
                e.printErrorLog()
                viewNotify {
                    prepareCropSrcFileFail()
                }
            }
        }
    }

    private fun getPhotoDegree(path: String): Int {
        var degree = 0
        try {
            val orientation = ExifInterface(path)
                .getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
            // Only the three pure rotation orientations map to degrees; mirrored or missing
            // orientations, and any read error, give 0.
            degree = when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: Exception) {
            e.printErrorLog()
        }
        return degree
    }

}
