/*
 * Makes a square QR code bitmap of the given size from a text with ZXing: UTF-8, error
 * correction M, a one-module quiet zone, black modules on white.
 */
package com.elrelio.logic.barcode.processor.zxing

import android.graphics.Bitmap
import android.graphics.Color
import com.elrelio.logic.barcode.encoder.EncodeProcessor
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

class ZXingEncodeQRCodeProcessor(private val size: Int) : EncodeProcessor {

    override fun process(
        input: String,
        onSuccess: (Bitmap) -> Unit,
        onFailure: (Exception) -> Unit
    ) {
        val matrix = try {
            MultiFormatWriter().encode(
                input, BarcodeFormat.QR_CODE, size, size,
                mapOf(
                    EncodeHintType.CHARACTER_SET to "UTF-8",
                    EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M,
                    EncodeHintType.MARGIN to 1
                )
            )
        } catch (e: Exception) {
            onFailure.invoke(e)
            return
        }
        val pixels = IntArray(matrix.width * matrix.height) { i ->
            if (matrix.get(i % matrix.width, i / matrix.width)) Color.BLACK else Color.WHITE
        }
        onSuccess.invoke(Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888))
    }
}
