/*
 * Turns touches on the preview into camera actions through the shared CameraController: a
 * confirmed single tap focuses on the preview centre, a double tap steps the zoom, and a pinch
 * scales it.
 */
package com.elrelio.logic.barcode.scanner.internal

import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.camera.view.PreviewView

@SuppressLint("ClickableViewAccessibility")
class GestureController(
    previewView: PreviewView,
    private var cameraController: CameraController
) {

    private val gestureDetector = GestureDetector(previewView.context, GestureListener())
    private val scaleGestureDetector =
        ScaleGestureDetector(previewView.context, ScaleGestureListener())

    init {
        // Every event goes to both detectors and the listener returns true, so the view consumes
        // all touches.
        previewView.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
            scaleGestureDetector.onTouchEvent(event)

            true
        }
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            cameraController.startFocus()
            return true
        }


        override fun onDoubleTap(e: MotionEvent): Boolean {
            cameraController.startZoom(
                when {
                    // Cycles through min, mid and max: with min 1, mid 3.438 and max 8, a ratio of
                    // 1 goes to 3.438, 3.438 goes to 8, and 8 returns to 1.
                    cameraController.zoomRatio < cameraController.midZoomRatio ->
                        cameraController.midZoomRatio
                    cameraController.zoomRatio < cameraController.maxZoomRatio ->
                        cameraController.maxZoomRatio
                    else ->
                        cameraController.minZoomRatio
                }
            )
            return true
        }
    }

    private inner class ScaleGestureListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // The new ratio is the current one times the pinch factor; startZoom clamps it to the
            // camera's range.
            cameraController.startZoom(cameraController.zoomRatio * detector.scaleFactor)
            return true
        }
    }
}
