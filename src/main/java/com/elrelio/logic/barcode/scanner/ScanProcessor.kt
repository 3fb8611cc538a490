/*
 * Decodes barcodes from one camera frame, reporting start, prepared, the result or the failure,
 * and finish.
 */
package com.elrelio.logic.barcode.scanner

import androidx.camera.core.ImageProxy
import com.elrelio.logic.barcode.BarcodeResult

interface ScanProcessor {

    fun process(
        input: ImageProxy,
        onStart: () -> Unit,
        onPrepare: () -> Unit,
        onSuccess: (List<BarcodeResult>) -> Unit,
        onFailure: (Exception) -> Unit,
        onFinish: () -> Unit
    )
}
