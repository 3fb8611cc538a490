/*
 * Stateless bitmap and image helpers: rotating a bitmap by a right angle onto a new canvas,
 * resolving a Uri to a file through MediaStore, drawing a view into a scaled bitmap, decoding a
 * file, and pulling image URLs out of Markdown and HTML text. rotation dispatches to the three
 * fixed-angle helpers, and each helper turns OutOfMemoryError into null. View capture allocates
 * through the private allocator, which retries once.
 */
package com.elneren.common.util

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.CursorLoader
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.annotation.StringRes
import com.blankj.utilcode.util.ImageUtils as BlankjImageUtils
import com.blankj.utilcode.util.UriUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.elneren.common.util.permissions.requestPermission
import com.hjq.permissions.permission.PermissionLists
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

object ImageUtils {

    /**
     * Only 90, 180 and 270 are handled. Any other degree, including 0 or -90, returns the input
     * unchanged and never recycles it. With recycle true, the source is recycled once the helper
     * returns a rotated copy, so callers must not use it afterwards; when the helper runs out of
     * memory the source is returned unrecycled.
     */
    fun rotation(
        bitmap: Bitmap,
        degree: Int,
        recycle: Boolean
    ): Bitmap {
        val destBitmap: Bitmap? = when (degree) {
            90 -> {
                rotation90(bitmap).also { if (recycle && it != null) bitmap.recycle() }
            }

            180 -> {
                rotation180(bitmap).also { if (recycle && it != null) bitmap.recycle() }
            }

            270 -> {
                rotation270(bitmap).also { if (recycle && it != null) bitmap.recycle() }
            }

            else -> null
        }
        return (destBitmap ?: bitmap)
    }

    fun rotation90(bitmap: Bitmap): Bitmap? {//转90度
        return try {
            // A quarter turn swaps width and height. For a 200x100 source the target is 100x200.
            // The rotate-then-translate canvas maps source point (x, y) to (h - y, x), so (0, 0)
            // lands at (100, 0) and (200, 100) at (0, 200), filling the target exactly.
            val newSize = Bitmap.createBitmap(bitmap.height, bitmap.width, bitmap.config)
            val matrix = Paint()
            val canvas = Canvas(newSize)
            canvas.rotate(90f)
            canvas.translate(0f, -bitmap.height.toFloat())
            canvas.drawBitmap(bitmap, 0f, 0f, matrix)
            return newSize
        } catch (e: OutOfMemoryError) {
            null
        }
    }

    fun rotation180(bitmap: Bitmap): Bitmap? {//转180度
        return try {
            // The size is unchanged, and the combined matrix maps (x, y) to (w - x, h - y).
            val newSize = Bitmap.createBitmap(bitmap.width, bitmap.height, bitmap.config)
            val matrix = Paint()
            val canvas = Canvas(newSize)
            canvas.rotate(180f)
            canvas.translate(
                -bitmap.width.toFloat(), -bitmap.height.toFloat()
            )
            canvas.drawBitmap(bitmap, 0f, 0f, matrix)
            return newSize
        } catch (e: OutOfMemoryError) {
            null
        }
    }

    fun rotation270(bitmap: Bitmap): Bitmap? {//转270度
        return try {
            // Width and height swap. The matrix maps (x, y) to (y, w - x), so a 200x100 source
            // puts its top-left pixel at (0, 200), the bottom-left of the 100x200 target.
            val newSize = Bitmap.createBitmap(bitmap.height, bitmap.width, bitmap.config)
            val matrix = Paint()
            val canvas = Canvas(newSize)
            canvas.rotate(-90f)
            canvas.translate(-bitmap.width.toFloat(), 0f)
            canvas.drawBitmap(bitmap, 0f, 0f, matrix)
            return newSize
        } catch (e: OutOfMemoryError) {
            null
        }
    }

    /**
     * First tries a CursorLoader query on the Uri's DATA column; a cursor without rows gives null.
     * Only when that gives no cursor does it look up the path in MediaStore for file Uris, or query
     * DATA directly for content Uris. Any other scheme, or a Uri without a path, gives null.
     */
    @Suppress("DEPRECATION")
    fun uriToFile(context: Context, uri: Uri): File? {
        var path: String?
        val loader = CursorLoader(context, uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
        val cursor = loader.loadInBackground()
        if (cursor != null) {
            val index: Int = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            path = if (cursor.moveToFirst()) cursor.getString(index) else return null
            return File(path)
        }
        val scheme = uri.scheme
        path = uri.path ?: return null
        if ("file" == scheme) {
            val sbc = StringBuffer()
            sbc.append("(").append(MediaStore.Images.Media.DATA).append("=").append("?")
                .append(")")
            val cursor = context.contentResolver
                .query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    arrayOf(MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA),
                    sbc.toString(),
                    arrayOf(path),
                    null
                )
            if (cursor != null) {
                cursor.moveToFirst()
                // When several rows match, the last row's DATA wins. With no rows, path keeps the
                // Uri's own path.
                while (!cursor.isAfterLast) {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA))
                    cursor.moveToNext()
                }
                cursor.close()
                return File(path)
            }
        } else if ("content" == scheme) {
            val strings = arrayOf(
                MediaStore.Images.Media.DATA
            )
            val cursor = context.contentResolver
                .query(
                    uri,
                    strings,
                    null,
                    null,
                    null
                )
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    val columnIndex: Int = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                    path = cursor.getString(columnIndex)
                }
                cursor.close()
                return File(path)
            }
        }
        return null
    }

    /**
     * An ImageView showing a BitmapDrawable returns that drawable's own bitmap, so scale is not
     * applied and the caller shares the bitmap with the view.
     */
    fun createBitmapFromView(view: View, scale: Float): Bitmap? {
        var bitmap: Bitmap?

        if (view is ImageView) {
            val drawable = view.drawable
            if (drawable != null && drawable is BitmapDrawable) {
                bitmap = drawable.bitmap
                return bitmap
            }
        }

        view.clearFocus()
        // A 300x200 view at scale 0.5 gives a 150x100 bitmap. The canvas scale below shrinks the
        // view's full-size drawing to fit it.
        bitmap = createBitmapSafely(
            (view.width * scale).toInt(),
            (view.height * scale).toInt(), Bitmap.Config.ARGB_8888, 1
        )

        if (bitmap != null) {
            val canvas = Canvas()
            canvas.setBitmap(bitmap)
            canvas.save()
            canvas.scale(scale, scale)
            view.draw(canvas)
            canvas.restore()
            canvas.setBitmap(null)
        }
        return bitmap
    }

    /**
     * On OutOfMemoryError it requests garbage collection and retries with one fewer retry. A
     * retryCount of 1 means at most two attempts, then null.
     */
    private fun createBitmapSafely(width: Int, height: Int, config: Bitmap.Config, retryCount: Int): Bitmap? {
        try {
            return Bitmap.createBitmap(width, height, config)
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            if (retryCount > 0) {
                System.gc()
                return createBitmapSafely(width, height, config, retryCount - 1)
            }
            return null
        }
    }

    fun buildBitmap(filePath: String): Bitmap? {
        // An empty path returns null without reading the file system. decodeFile also returns null
        // when the file cannot be decoded.
        return if (filePath.isEmpty()) return null else BitmapFactory.decodeFile(filePath)
    }

    /**
     * Captures an img tag's src in single or double quotes. Lazy matches give one URL per tag, and
     * a tag broken across lines is not matched because the dot excludes newlines.
     */
    private val HTML_REGEX = Regex("""<img.*?src=["'](.*?)["'].*?>""")
    /**
     * An optional quoted title may follow whitespace, and the URL group stops at whitespace, so
     * ![a](x.png "t") yields x.png.
     */
    private val MARKDOWN_REGEX = Regex("""!\[[^\]]*\]\((\S+?)(?:\s+".*?")?\)""")

    /**
     * All Markdown URLs come first, then all HTML ones, regardless of position, and duplicates are
     * kept. "<img src='y.jpg'> ![a](x.png)" gives [x.png, y.jpg].
     */
    fun extractAllImageUrls(text: String): List<String> {
        return MARKDOWN_REGEX.findAll(text).map { it.groupValues[1] }.toList() +
                HTML_REGEX.findAll(text).map { it.groupValues[1] }.toList()
    }
}

/*
 * Saves images into the device's shared Pictures collection and shows a toast with the outcome.
 * The URL entry downloads the image through Glide, decodes it to a bitmap and passes it to the
 * bitmap entry. From API 29 the bitmap entry saves directly; below that it first asks for the
 * write-external-storage permission. The save runs on the IO dispatcher: on API 29+ it inserts a
 * pending MediaStore row, writes a JPEG into it and then publishes it, and on older versions it
 * writes a file and asks the system to scan it. By default the bitmap is recycled after writing,
 * so callers must not reuse it unless they pass recycle = false.
 */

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
    val bitmap = BlankjImageUtils.getBitmap(imageFile)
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
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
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
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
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
            (uri?.let { contentResolver.openOutputStream(it) } ?: return@withContext Result.failure(Exception("save error"))).use { os ->
                kotlin.runCatching {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)
                    // Recycling happens only after compress has written the data, inside the same
                    // runCatching.
                    if (recycle && !bitmap.isRecycled) {
                        bitmap.recycle()
                    }
                }
            }.onFailure {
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
