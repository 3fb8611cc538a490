/*
 * Turns touches on the camera preview into camera actions through CameraController. A single tap
 * focuses at the touch point, and a double tap steps the zoom through mid, max and min. Pinching
 * scales the current zoom ratio.
 */
package com.elrelio.logic.photosearch

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.camera.view.PreviewView

class GestureController(previewView: PreviewView, private var cameraController: CameraController) {

    private val gestureDetector = GestureDetector(previewView.context, GestureListener())
    private val scaleGestureDetector = ScaleGestureDetector(previewView.context, ScaleGestureListener())

    init {
        // Every event goes to both detectors, and returning true consumes the stream so the
        // preview keeps getting the rest of each gesture.
        previewView.setOnTouchListener { v, event ->
            gestureDetector.onTouchEvent(event)
            scaleGestureDetector.onTouchEvent(event)
            true
        }
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            cameraController.startFocus(e.x, e.y)
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // Cycle example with range 1..10 (mid 4.202): at 1 the target becomes 4.202, at 4.202
            // it becomes 10, and at 10 it returns to 1.
            val zoomRatio =
                if (cameraController.zoomRatio < cameraController.midZoomRatio) {
                    cameraController.midZoomRatio
                } else if (cameraController.zoomRatio < cameraController.maxZoomRatio) {
                    cameraController.maxZoomRatio
                } else {
                    cameraController.minZoomRatio
                }
            cameraController.startZoom(zoomRatio)
            return true
        }
    }

    private inner class ScaleGestureListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Example: ratio 2.0 with scaleFactor 1.1 requests 2.2, and startZoom clamps anything
            // past the range.
            val zoomRatio = cameraController.zoomRatio * detector.scaleFactor
            cameraController.startZoom(zoomRatio)
            return true
        }
    }
}
