/*
 * Turns a string into a QR code bitmap, and trims blank borders from matrices and bitmaps. The
 * callback overload hands the work to BarcodeEncoder. The returning overload works in four steps:
 * it encodes with MultiFormatWriter at one and a half times the requested size, crops the matrix
 * to its dark modules through the private deleteWhite, paints those modules opaque black on a
 * transparent ARGB_8888 bitmap, and scales the result back to size. The public bitmap deleteWhite
 * is separate from that path and recycles its input whenever it crops.
 */
package com.elrelio

import android.graphics.Bitmap
import android.graphics.Color

import com.elrelio.logic.barcode.encoder.BarcodeEncoder
import com.elrelio.logic.barcode.processor.zxing.ZXingEncodeQRCodeProcessor
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

import java.util.Hashtable

object QrcodeUtils {

    /**
     * The result and any error arrive only through the callbacks; nothing is returned.
     */
    fun createQRCode(
        str: String,
        size: Int,
        onSuccess: (Bitmap) -> Unit,
        onFailure: (e: Exception) -> Unit
    ) {
        BarcodeEncoder(ZXingEncodeQRCodeProcessor(size = size))
            .encode(str, onSuccess, onFailure)
    }

    /**
     * Returns null when encoding throws WriterException; other exceptions propagate. Example: size
     * 200 encodes a 300 by 300 matrix with no margin, which is cropped to its modules and then
     * scaled to exactly 200 by 200.
     */
    fun createQRCode(str: String, size: Int): Bitmap? {
        /*
            扩大1.5倍后切边
        */
        var p = 1.5
        var sizeNew = (p * size).toInt()

        val hints = Hashtable<EncodeHintType, Any?>()
        hints[EncodeHintType.CHARACTER_SET] = "UTF-8"
        hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.M
        hints[EncodeHintType.MARGIN] = 0
        // 构建一个矩阵位图
        var bitMatrix: BitMatrix? = null
        try {
            // 宽高放大1.5倍
            bitMatrix = MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, sizeNew, sizeNew, hints)
        } catch (e: WriterException) {
            e.printStackTrace()
        }
        if (bitMatrix == null) return null

        var bm = deleteWhite(bitMatrix)
        val w = bm.width
        val h = bm.height
        // Entries left at 0 stay fully transparent, so only set modules become visible pixels.
        val data = IntArray(w * h)
        // 循环二维矩阵位图
        for (y in 0 until h) {
            for (x in 0 until w) {
                if (bm.get(x, y)) {
                    // 是黑色值填充为黑色
                    data[y * w + x] = Color.BLACK
                }
            }
        }
        var bitmap = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(data, 0, w, 0, 0, w, h)
        // Scaling with filter false keeps module edges hard. The unscaled copy is recycled
        // straight after, since only the scaled one is returned.
        var scaleBitmap = Bitmap.createScaledBitmap(bitmap, size, size, false)
        bitmap.recycle()
        return scaleBitmap
    }

    private fun deleteWhite(matrix: BitMatrix): BitMatrix {
        // The rectangle holds left, top, width and height. Cells are copied from that offset, so
        // the result starts at the first dark module.
        val rec = matrix.enclosingRectangle
        val resWidth = rec[2]
        val resHeight = rec[3]

        val resMatrix = BitMatrix(resWidth, resHeight)
        resMatrix.clear()
        for (i in 0 until resWidth) {
            for (j in 0 until resHeight) {
                if (matrix.get(i + rec[0], j + rec[1])) resMatrix.set(i, j)
            }
        }
        return resMatrix
    }

    fun deleteWhite(bitmap: Bitmap): Bitmap {
        // The bounds start at the central pixels and the scans only widen them, so the crop always
        // includes the centre. Only pixels exactly equal to opaque Color.BLACK count. Example: a
        // 100 by 100 bitmap that is black from 10 to 89 on both axes yields an 80 by 80 crop at
        // (10, 10).
        var leftIndex = bitmap.width / 2
        var rightIndex = leftIndex + 1
        var topIndex = bitmap.height / 2
        var bottomIndex = topIndex + 1
        for (x in 0 until bitmap.width) {
            for (y in 0 until bitmap.height) {
                if (isBlack(bitmap, x, y)) {
                    if (y < topIndex) {
                        topIndex = y
                    }
                }
            }
        }

        for (x in 0 until bitmap.width) {
            for (y in bitmap.height - 1 downTo 0) {
                if (isBlack(bitmap, x, y)) {
                    if (y > bottomIndex) {
                        bottomIndex = y
                    }
                }
            }
        }

        for (y in 0 until bitmap.height) {
            for (x in 0 until bitmap.width) {
                if (isBlack(bitmap, x, y)) {
                    if (x < leftIndex) {
                        leftIndex = x
                    }
                }
            }
        }

        for (y in 0 until bitmap.height) {
            for (x in bitmap.width - 1 downTo 0) {
                if (isBlack(bitmap, x, y)) {
                    if (x > rightIndex) {
                        rightIndex = x
                    }
                }
            }
        }
        if (leftIndex >= rightIndex || topIndex >= bottomIndex) {
            return bitmap
        }
        val bitmapAfterDelteWhite =
            Bitmap.createBitmap(bitmap, leftIndex, topIndex, rightIndex - leftIndex + 1, bottomIndex - topIndex + 1)
        // The source bitmap is recycled after cropping, so callers must use only the returned
        // bitmap.
        bitmap.recycle()
        return bitmapAfterDelteWhite
    }

    private fun isBlack(bitmap: Bitmap, x: Int, y: Int): Boolean {
        return bitmap.getPixel(x, y) == Color.BLACK
    }
}
