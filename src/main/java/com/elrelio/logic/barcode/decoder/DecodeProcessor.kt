/*
 * Contract for a decoder that reports a bitmap's results or an exception through callbacks.
 */
package com.elrelio.logic.barcode.decoder

import android.graphics.Bitmap
import com.elrelio.logic.barcode.BarcodeResult

interface DecodeProcessor {

    fun process(
        input: Bitmap,
        onSuccess: (List<BarcodeResult>) -> Unit,
        onFailure: (Exception) -> Unit
    )
}
