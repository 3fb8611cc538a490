/*
 * Stateless bitmap and image helpers: rotating a bitmap by a right angle onto a new canvas,
 * resolving a Uri to a file through MediaStore, drawing a view into a scaled bitmap, decoding a
 * file, and pulling image URLs out of Markdown and HTML text. rotation dispatches to the three
 * fixed-angle helpers, and each helper turns OutOfMemoryError into null. View capture allocates
 * through the private allocator, which retries once.
 */
package com.elneren.common.util

import android.content.Context
import android.content.CursorLoader
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import java.io.File

object ImageUtils {

    /**
     * Only 90, 180 and 270 are handled. Any other degree, including 0 or -90, returns the input
     * unchanged and never recycles it. With recycle true, the source is recycled right after the
     * helper returns, so callers must not use it afterwards.
     */
    fun rotation(
        bitmap: Bitmap,
        degree: Int,
        recycle: Boolean
    ): Bitmap {
        val destBitmap: Bitmap? = when (degree) {
            90 -> {
                rotation90(bitmap).also { if (recycle) bitmap.recycle() }
            }

            180 -> {
                rotation180(bitmap).also { if (recycle) bitmap.recycle() }
            }

            270 -> {
                rotation270(bitmap).also { if (recycle) bitmap.recycle() }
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
     * First tries a CursorLoader query on the Uri's DATA column. Only when that gives no cursor
     * does it look up the path in MediaStore for file Uris, or query DATA directly for content
     * Uris. Any other scheme, or a Uri without a path, gives null.
     */
    @Suppress("DEPRECATION")
    fun uriToFile(context: Context, uri: Uri): File? {
        var path: String?
        val loader = CursorLoader(context, uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
        val cursor = loader.loadInBackground()
        if (cursor != null) {
            val index: Int = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            path = cursor.getString(index)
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
