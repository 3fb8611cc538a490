/*
 * Saves images into the device's shared Pictures collection and shows a toast with the outcome.
 * The URL entry downloads the image through Glide, decodes it to a bitmap and passes it to the
 * bitmap entry. From API 29 the bitmap entry saves directly; below that it first asks for the
 * write-external-storage permission. The save runs on the IO dispatcher: on API 29+ it inserts a
 * pending MediaStore row, writes a JPEG into it and then publishes it, and on older versions it
 * writes a file and asks the system to scan it. By default the bitmap is recycled after writing,
 * so callers must not reuse it unless they pass recycle = false.
 */
package com.elneren.common.util

import android.app.Activity
import android.content.ContentValues
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.annotation.StringRes
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.UriUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.hjq.permissions.permission.PermissionLists
import com.elneren.common.util.permissions.requestPermission
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

suspend fun Activity.saveImgToGallery(
    url: String,
    permissionTitle: String? = null,
    permissionContent: String? = null,
    @StringRes toastOnSuccess: Int = R.string.com_save_album_success,
    @StringRes toastOnFailure: Int = R.string.com_save_album_err,
    recycle: Boolean = true,
) = withContext(Dispatchers.IO) {
    // submit().get() blocks the thread until the download ends, which is why this runs on
    // Dispatchers.IO; a failed download throws here instead of returning a failure Result.
    val imageFile = Glide.with(this@saveImgToGallery).downloadOnly().load(url).submit().get()
    val bitmap = ImageUtils.getBitmap(imageFile)
    saveImgToGallery(
        bitmap = bitmap,
        permissionTitle = permissionTitle,
        permissionContent = permissionContent,
        toastOnSuccess = toastOnSuccess,
        toastOnFailure = toastOnFailure,
        recycle = recycle,
    )
}

/**
 * Runs on Main because the permission prompt and the toasts are UI work; returns the Result from
 * whichever save path it takes.
 */
suspend fun Activity.saveImgToGallery(
    bitmap: Bitmap,
    permissionTitle: String? = null,
    permissionContent: String? = null,
    @StringRes toastOnSuccess: Int = R.string.com_save_album_success,
    @StringRes toastOnFailure: Int = R.string.com_save_album_err,
    recycle: Boolean = true,
) = withContext(Dispatchers.Main) {
    // From API 29 an app can add images to MediaStore without a storage permission, so no request
    // is made on this branch.
    if (android.os.Build.VERSION.SDK_INT >= 29) {
        save2AlbumWithToast(
            bitmap = bitmap,
            recycle = recycle,
            toastOnSuccess = toastOnSuccess,
            toastOnFailure = toastOnFailure,
        )
    } else {
        val permission = PermissionLists.getWriteExternalStoragePermission()
        val granted = requestPermission(arrayOf(permission), permissionTitle, permissionContent)
        if (granted) {
            save2AlbumWithToast(
                bitmap = bitmap,
                recycle = recycle,
                toastOnSuccess = toastOnSuccess,
                toastOnFailure = toastOnFailure,
            )
        } else {
            // On denial only the permission alert is shown, never the save toasts, and a failure
            // Result is returned.
            toastShort(R.string.com_permission_alert)
            Result.failure(Exception("save error"))
        }
    }
}

private suspend fun save2AlbumWithToast(
    bitmap: Bitmap,
    recycle: Boolean,
    @StringRes toastOnSuccess: Int,
    @StringRes toastOnFailure: Int,
): Result<File> {
    logD("================开始保存图片")
    // The toast is picked from the Result, so success and failure each show exactly one message.
    return save2Album(bitmap, recycle).also {
        if (it.isSuccess) toast(toastOnSuccess) else toast(toastOnFailure)
    }
}

private suspend fun save2Album(bitmap: Bitmap, recycle: Boolean = true): Result<File> =
    withContext(Dispatchers.IO) {
        // Names come from the current time in milliseconds, so 12345 gives 12345.jpeg; two saves
        // within the same millisecond get the same name.
        val fileName = getCurrentTimeInMillis().toString() + ".jpeg"
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/*")
            values.put(
                MediaStore.Images.Media.RELATIVE_PATH,
                Environment.DIRECTORY_PICTURES + "/Mba大师/"
            )
            // Keep the entry hidden from other apps until the image is fully written
            values.put(MediaStore.Images.Media.IS_PENDING, 1)
            val contentResolver = Utils.getApp().contentResolver
            val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            uri?.let { contentResolver.openOutputStream(it) }?.use { os ->
                kotlin.runCatching {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)
                    // Recycling happens only after compress has written the data, inside the same
                    // runCatching.
                    if (recycle && !bitmap.isRecycled) {
                        bitmap.recycle()
                    }
                }
            }?.onFailure {
                return@withContext Result.failure(Exception("save error"))
            }
            logD("================保存图片到本地11$fileName")
            values.clear()
            // Clearing IS_PENDING makes the finished image visible in the gallery.
            values.put(MediaStore.Images.Media.IS_PENDING, 0)
            if (uri != null) {
                contentResolver.update(uri, values, null, null)
            }

            Result.success(UriUtils.uri2File(uri))
        } else {
            // The target is a subfolder of the public Pictures directory, which is why older
            // versions need the write permission first.
            val file = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "/Mba大师/$fileName"
            )
            // apply asks for a media scan after the save whether it succeeded or failed.
            saveBitmap(bitmap, file, recycle).apply {
                FileUtils.notifySystemToScan(file)
            }
        }
    }

suspend fun saveBitmap(
    bitmap: Bitmap?,
    savePath: String = getSavePicPath(),
    fileName: String = "${getCurrentTimeInMillis()}.jpeg",
    recycle: Boolean = true
): Result<File> {
    // Joins the folder and name with the platform separator.
    val file = File(savePath + File.separator + fileName)
    return saveBitmap(bitmap, file, recycle)
}

suspend fun saveBitmap(bitmap: Bitmap?, file: File, recycle: Boolean = true): Result<File> {
    if (bitmap == null) {
        return Result.failure(Exception("bitmap is null"))
    }
    // Deletes any file already at this path, then recreates it empty before writing.
    if (FileUtils.isFileExists(file)) {
        FileUtils.delete(file)
    }

    if (!FileUtils.createOrExistsFile(file)) {
        return Result.failure(Exception("bitmap is null"))
    }
    return withContext(Dispatchers.IO) {
        val saveResult = FileOutputStream(file).use { fos ->
            runCatching {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            }
        }
        // Recycling happens after the stream is closed, even when compress threw.
        if (recycle && !bitmap.isRecycled) {
            bitmap.recycle()
        }
        withContext(Dispatchers.Main) {
            // Success here means compress threw no exception; the Result is handed back from the
            // Main dispatcher.
            if (saveResult.isSuccess) {
                Result.success(file)
            } else {
                Result.failure(Exception("save error"))
            }
        }

    }

}

/**
 * Form called on the bitmap.
 */
@JvmName("saveBitmapOn")
suspend fun Bitmap?.saveBitmap(file: File, recycle: Boolean = true): Result<File> = saveBitmap(this, file, recycle)

@JvmName("saveBitmapOn")
suspend fun Bitmap?.saveBitmap(
    savePath: String = getSavePicPath(),
    fileName: String = "${getCurrentTimeInMillis()}.jpeg",
    recycle: Boolean = true
): Result<File> = saveBitmap(this, savePath, fileName, recycle)

/**
 * Forms that take the activity as first argument.
 */
@JvmName("saveImgToGalleryFrom")
suspend fun saveImgToGallery(
    activity: Activity,
    url: String,
    permissionTitle: String? = null,
    permissionContent: String? = null,
    @StringRes toastOnSuccess: Int = R.string.com_save_album_success,
    @StringRes toastOnFailure: Int = R.string.com_save_album_err,
    recycle: Boolean = true,
) = activity.saveImgToGallery(url, permissionTitle, permissionContent, toastOnSuccess, toastOnFailure, recycle)

@JvmName("saveImgToGalleryFrom")
suspend fun saveImgToGallery(
    activity: Activity,
    bitmap: Bitmap,
    permissionTitle: String? = null,
    permissionContent: String? = null,
    @StringRes toastOnSuccess: Int = R.string.com_save_album_success,
    @StringRes toastOnFailure: Int = R.string.com_save_album_err,
    recycle: Boolean = true,
) = activity.saveImgToGallery(bitmap, permissionTitle, permissionContent, toastOnSuccess, toastOnFailure, recycle)
