/*
 * Contract for turning text into a bitmap, reported through callbacks.
 */
package com.elrelio.logic.barcode.encoder

import android.graphics.Bitmap

interface EncodeProcessor {

    fun process(
        input: String,
        onSuccess: (Bitmap) -> Unit,
        onFailure: (Exception) -> Unit
    )
}
