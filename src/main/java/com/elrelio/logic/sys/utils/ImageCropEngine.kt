/*
 * PictureSelector crop engine. No crop screen library is served here, so the crop runs without a
 * screen: in circle mode (avatars) each picture is cut to its centred square, otherwise the whole
 * picture is kept. The cut picture is written as JPEG and handed back to the selector's fragment
 * the way a crop screen's result comes back: one output uri for a single picture, a JSON list of
 * outPutPath entries for several.
 */
package com.elrelio.logic.sys.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import com.luck.picture.lib.config.Crop
import com.luck.picture.lib.engine.CropFileEngine
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import kotlin.math.min

class ImageCropEngine(private val isCircle: Boolean) : CropFileEngine {

    override fun onStartCrop(
        fragment: Fragment,
        srcUri: Uri,
        destinationUri: Uri,
        dataSource: ArrayList<String>,
        requestCode: Int
    ) {
        val context = fragment.requireContext()
        val result = Intent()
        val resultCode = try {
            val destination = File(destinationUri.path!!)
            if (dataSource.size <= 1) {
                val size = crop(context, srcUri, destination)
                result.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destination))
                    .putExtra(Crop.EXTRA_OUTPUT_IMAGE_WIDTH, size.first)
                    .putExtra(Crop.EXTRA_OUTPUT_IMAGE_HEIGHT, size.second)
                    .putExtra(Crop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, size.first.toFloat() / size.second)
            } else {
                val outputs = JSONArray()
                dataSource.forEachIndexed { index, source ->
                    val file = File(destination.parentFile, "CROP_${index}_${destination.name}")
                    val size = crop(context, source.toUri(), file)
                    outputs.put(
                        JSONObject().put("outPutPath", file.absolutePath)
                            .put("imageWidth", size.first)
                            .put("imageHeight", size.second)
                    )
                }
                result.putExtra(MediaStore.EXTRA_OUTPUT, outputs.toString())
            }
            Activity.RESULT_OK
        } catch (e: Exception) {
            result.putExtra(Crop.EXTRA_ERROR, e)
            Crop.RESULT_CROP_ERROR
        }
        Handler(Looper.getMainLooper()).post {
            if (fragment.isAdded) fragment.onActivityResult(requestCode, resultCode, result)
        }
    }

    /** Cuts one picture into [target] and returns its width and height. */
    private fun crop(context: Context, source: Uri, target: File): Pair<Int, Int> {
        val bitmap = context.contentResolver.openInputStream(source)!!.use { BitmapFactory.decodeStream(it) }
            ?: throw IllegalArgumentException("not an image: $source")
        val cut = if (isCircle) {
            val side = min(bitmap.width, bitmap.height)
            Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
        } else {
            bitmap
        }
        target.parentFile?.mkdirs()
        target.outputStream().use { cut.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return cut.width to cut.height
    }

    private fun String.toUri(): Uri =
        if (startsWith("content://") || startsWith("file://")) Uri.parse(this) else Uri.fromFile(File(this))
}
