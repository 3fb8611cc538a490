/*
 * Tests the QR code helper under Robolectric. One QR code holding a URL is read back through the
 * ZXing barcode decoder. Another QR code's bitmap is checked to fill its full requested size with
 * modules.
 */
package com.elrelio.logic.barcode

import android.graphics.Color
import com.elrelio.QrcodeUtils
import com.elrelio.logic.barcode.decoder.BarcodeDecoder
import com.elrelio.logic.barcode.processor.zxing.ZXingDecodeProcessor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QrcodeUtilsTest {

    @Test
    fun qrCodeOfAUrlDecodesBackToTheUrl() {
        val url = "https://m.example.com/course/detail?id=1024&from_source=share"
        // Set only by the decoder's success callback; the assertion reads it right after
        // createQRCode returns, so both callbacks must have run by then.
        var decoded: List<BarcodeResult>? = null

        QrcodeUtils.createQRCode(url, 360, { bitmap ->
            BarcodeDecoder(ZXingDecodeProcessor()).decode(bitmap, { decoded = it }, { throw it })
        }, { throw it })

        assertEquals(listOf(BarcodeResult(url, BarcodeFormat.QR_CODE)), decoded)
    }

    @Test
    fun qrCodeBitmapIsCroppedToItsModules() {
        // The two-argument overload returns the bitmap directly; the !! fails the test if no
        // bitmap was made.
        val bitmap = QrcodeUtils.createQRCode("https://m.example.com/invite?code=A1B2C3", 200)!!

        assertEquals(200, bitmap.width)
        // corners of the bottom-left and top-right finder squares; a blank extra row/column would leave them transparent
        assertEquals(Color.BLACK, bitmap.getPixel(0, 199))
        assertEquals(Color.BLACK, bitmap.getPixel(199, 0))
    }
}
