/*
 * Decodes one barcode from an Android bitmap with a ZXing reader. The ARGB pixels are copied out,
 * turned into a luminance source and binarized, and then the shared reader decodes them. Exactly
 * one of the two callbacks is invoked. The reader is built once, with hints that limit it to the
 * configured formats, and it is reset after every call.
 */
package com.elrelio.logic.barcode.processor.zxing

import android.graphics.Bitmap
import com.elrelio.logic.barcode.BarcodeFormat
import com.elrelio.logic.barcode.BarcodeResult
import com.elrelio.logic.barcode.decoder.DecodeProcessor
import com.elrelio.logic.barcode.processor.zxing.internal.toCodeResult
import com.elrelio.logic.barcode.processor.zxing.internal.toZXingBarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer

class ZXingDecodeProcessor(
    private val formats: Array<BarcodeFormat> = arrayOf(BarcodeFormat.QR_CODE)
) : DecodeProcessor {
    /**
     * Created on the first decode and reused for every later call, so the formats are read only
     * once.
     */
    private val reader by lazy {
        MultiFormatReader().apply {
            setHints(
                mapOf(
                    DecodeHintType.CHARACTER_SET to "UTF-8",
                    DecodeHintType.POSSIBLE_FORMATS to formats.map { it.toZXingBarcodeFormat() }
                )
            )
        }
    }
    private val notFountException = Exception("Not found")

    override fun process(
        input: Bitmap,
        onSuccess: (List<BarcodeResult>) -> Unit,
        onFailure: (Exception) -> Unit
    ) {
        val width = input.width
        val height = input.height
        // One Int per pixel, with the stride equal to the width so that rows are packed; for
        // example, 640x480 gives 307200 entries.
        val pixels = IntArray(width * height)
        input.getPixels(
            pixels,
            0,
            width,
            0,
            0,
            width,
            height
        )
        val source = RGBLuminanceSource(
            width,
            height,
            pixels
        )
        val bitmap = BinaryBitmap(HybridBinarizer(source))
        val codes = try {
            val result = reader.decodeWithState(bitmap)
            // A decode that returns blank text counts as a failure and is reported with the single
            // shared exception instance.
            if (result.text.isNullOrEmpty()) null else listOf(result.toCodeResult())
        } catch (e: Exception) {
            onFailure.invoke(e)
            return
        } finally {
            reader.reset()
        }
        if (codes == null) {
            onFailure.invoke(notFountException)
        } else {
            onSuccess.invoke(codes)
        }
    }
}
