/*
 * Reports the average brightness of camera frames to a callback, at most about once per second, by
 * sampling bytes of the Y plane.
 */
package com.elrelio.logic.barcode.scanner.internal

import androidx.camera.core.ImageProxy
import java.util.concurrent.atomic.AtomicLong

class LuminosityAnalyzer(private val onLuminosity: ((luminosity: Double) -> Unit)?) {

    private val minAnalyzeDuration: Long = 1000
    private val lastAnalyzeTime = AtomicLong(0)

    fun analyze(image: ImageProxy) {
        if (onLuminosity == null) {
            return
        }

        val currentTime = System.currentTimeMillis()

        // The first frame only starts the clock, so the first report comes at least a second
        // later.
        if (lastAnalyzeTime.get() == 0L) {
            lastAnalyzeTime.set(currentTime)
        }

        if (currentTime - lastAnalyzeTime.get() < minAnalyzeDuration) {
            return
        }

        val luminosity = luminosity(image)
        lastAnalyzeTime.set(System.currentTimeMillis())
        onLuminosity.invoke(luminosity)
    }

    private fun luminosity(imageProxy: ImageProxy): Double {
        // Sums every tenth Y byte as an unsigned value from 0 to 255; NaN comes back when the
        // frame has no image or the plane is empty.
        val image = imageProxy.image ?: return Double.NaN
        val buffer = image.planes[0].buffer // Y
        buffer.rewind()
        val remaining = buffer.remaining()
        var luminosity = 0.0

        (0 until remaining step 10).forEach { i ->
            luminosity += buffer.get(i).toInt().and(0xFF)
        }

        return if (remaining != 0) {
            luminosity / ((remaining + 9) / 10)
        } else {
            Double.NaN
        }
    }
}
