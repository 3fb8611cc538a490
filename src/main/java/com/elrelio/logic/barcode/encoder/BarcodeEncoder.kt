/*
 * Encodes text into a bitmap by forwarding the text and both callbacks unchanged to the injected
 * processor.
 */
package com.elrelio.logic.barcode.encoder

import android.graphics.Bitmap

class BarcodeEncoder(private val processor: EncodeProcessor) {

    fun encode(
        text: String,
        onSuccess: (Bitmap) -> Unit,
        onFailure: (Exception) -> Unit
    ) {
        processor.process(
            text,
            onSuccess,
            onFailure
        )
    }
}
