/*
 * Decodes one barcode from a camera frame. Only the Y plane is copied into a packed byte array,
 * which is wrapped as a planar YUV source covering the whole frame and binarized for the lazily
 * built, format-limited reader. Callbacks fire in order: onStart, then onPrepare after the copy,
 * then exactly one of onSuccess or onFailure, and onFinish always last.
 */
package com.elrelio.logic.barcode.processor.zxing

import androidx.camera.core.ImageProxy
import com.elrelio.logic.barcode.BarcodeFormat
import com.elrelio.logic.barcode.BarcodeResult
import com.elrelio.logic.barcode.processor.zxing.internal.toCodeResult
import com.elrelio.logic.barcode.processor.zxing.internal.toZXingBarcodeFormat
import com.elrelio.logic.barcode.scanner.ScanProcessor
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import kotlin.math.min

class ZXingScanProcessor(
    private val formats: Array<BarcodeFormat> = arrayOf(BarcodeFormat.QR_CODE)
) : ScanProcessor {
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
        input: ImageProxy,
        onStart: () -> Unit,
        onPrepare: () -> Unit,
        onSuccess: (List<BarcodeResult>) -> Unit,
        onFailure: (Exception) -> Unit,
        onFinish: () -> Unit
    ) {
        onStart.invoke()
        val width = input.width
        val height = input.height
        val imagePlane = input.planes[0]
        val buffer = imagePlane.buffer
        buffer.rewind()
        // Sized to the whole buffer, including padding, so the packed rows fit; any extra bytes at
        // the end stay zero.
        val pixels = ByteArray(buffer.remaining())

        // Copy the Y plane row by row, skipping the row stride padding
        var p = 0
        var r = 0
        for (i in 0 until height) {
            buffer.get(pixels, p, width)
            p += width
            // Jumps to the next row's start. For example, with width 640 and rowStride 704, the
            // position after reading row 0 is 640, so r = 640 - 640 + 704 = 704. The cap stops the
            // last row from moving past the buffer's limit.
            r = min(pixels.size, buffer.position() - width + imagePlane.rowStride)
            buffer.position(r)
        }
        onPrepare.invoke()

        val source = PlanarYUVLuminanceSource(
            pixels,
            width,
            height,
            0,
            0,
            width,
            height,
            false
        )
        val bitmap = BinaryBitmap(HybridBinarizer(source))
        var reported = false
        try {
            val result = reader.decodeWithState(bitmap)
            if (result.text.isNullOrEmpty()) {
                reported = true
                onFailure.invoke(notFountException)
            } else {
                val codes = listOf(result.toCodeResult())
                reported = true
                onSuccess.invoke(codes)
            }
        } catch (e: Exception) {
            if (reported) throw e
            onFailure.invoke(e)
        } finally {
            // Clears the reader's per-frame state; onFinish runs here, so it follows both success
            // and failure.
            reader.reset()
            onFinish.invoke()
        }
    }
}
