/*
 * Decodes a bitmap by handing it and both callbacks unchanged to the injected processor, which
 * reports the outcome.
 */
package com.elrelio.logic.barcode.decoder

import android.graphics.Bitmap
import com.elrelio.logic.barcode.BarcodeResult

class BarcodeDecoder(private val processor: DecodeProcessor) {

    fun decode(
        bitmap: Bitmap,
        onSuccess: (List<BarcodeResult>) -> Unit,
        onFailure: (Exception) -> Unit
    ) {
        processor.process(
            bitmap,
            onSuccess,
            onFailure
        )
    }
}
