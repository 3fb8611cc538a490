package com.elrelio.logic.barcode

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
        var decoded: List<BarcodeResult>? = null

        QrcodeUtils.createQRCode(url, 360, { bitmap ->
            BarcodeDecoder(ZXingDecodeProcessor()).decode(bitmap, { decoded = it }, { throw it })
        }, { throw it })

        assertEquals(listOf(BarcodeResult(url, BarcodeFormat.QR_CODE)), decoded)
    }
}
