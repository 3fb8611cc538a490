/*
 * Wraps a CameraX Camera to drive tap-to-focus, zoom and torch from the preview, and to forward
 * zoom and torch changes to one callback each. Callers attach a camera once it is bound and detach
 * it before it is released. Both attachCamera and observeTorchState/observeZoomState go through
 * the same IfNeed helpers, so a callback can be set before or after attaching. LiveData observers
 * are registered only while a camera and a callback are both present. All control calls return
 * silently when no camera is attached.
 */
package com.elrelio.logic.photosearch

import androidx.camera.core.Camera
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.TorchState
import androidx.camera.core.ZoomState
import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.google.common.util.concurrent.ListenableFuture

class CameraController(private var lifecycleOwner: LifecycleOwner, private var previewView: PreviewView) {

    private var camera: Camera? = null
    private var torchStateObserver: ((isEnable: Boolean) -> Unit)? = null
    private var zoomStateObserver: ((zoomRatio: Float) -> Unit)? = null
    /**
     * Result of the latest setZoomRatio, kept so the next zoom request can cancel it.
     */
    private var zoomFuture: ListenableFuture<Void>? = null
    /**
     * These ratios read 0 when no camera is attached or its zoom state has not yet been posted.
     */
    val zoomRatio: Float get() = camera?.cameraInfo?.zoomState?.value?.zoomRatio ?: 0F
    val minZoomRatio: Float get() = camera?.cameraInfo?.zoomState?.value?.minZoomRatio ?: 0F
    val maxZoomRatio: Float get() = camera?.cameraInfo?.zoomState?.value?.maxZoomRatio ?: 0F
    /**
     * Example: min 1 and max 10 give (1 + 10) * 0.382 = 4.202.
     */
    val midZoomRatio: Float get() = (minZoomRatio + maxZoomRatio) * 0.382F

    fun attachCamera(camera: Camera) {
        this.camera = camera
        observeTorchStateIfNeed()
        observeZoomStateIfNeed()
    }

    /**
     * Observers are removed before camera is cleared, because removal reaches the LiveData through
     * camera.
     */
    fun detachCamera() {
        removeObserveTorchState()
        removeObserveZoomState()
        this.camera = null
    }

    fun observeTorchState(observer: (isEnable: Boolean) -> Unit) {
        this.torchStateObserver = observer
        observeTorchStateIfNeed()
    }

    fun observeZoomState(observer: (zoomRatio: Float) -> Unit) {
        this.zoomStateObserver = observer
        observeZoomStateIfNeed()
    }

    fun startFocus(x: Float, y: Float) {
        val camera = camera ?: return
        // x and y are view coordinates on previewView, which the factory maps to sensor metering
        // points.
        val focusPoint = previewView.meteringPointFactory.createPoint(x, y)
        val focusAction = FocusMeteringAction.Builder(focusPoint).addPoint(focusPoint).build()
        camera.cameraControl.startFocusAndMetering(focusAction)
    }

    fun startZoom(zoomRatio: Float) {
        val camera = camera ?: return
        // A new request supersedes any zoom still in flight.
        zoomFuture?.cancel(true)
        val state = camera.cameraInfo.zoomState.value ?: return
        val maxZoomRatio = state.maxZoomRatio
        val minZoomRatio = state.minZoomRatio
        // Clamps to the camera's range, e.g. 12 with range 1..8 becomes 8 and 0.5 becomes 1.
        val realZoom = if (zoomRatio < minZoomRatio) {
            minZoomRatio
        } else if (zoomRatio > maxZoomRatio) {
            maxZoomRatio
        } else {
            zoomRatio
        }
        zoomFuture = camera.cameraControl.setZoomRatio(realZoom)
    }

    fun enableTorch(enable: Boolean) {
        val camera = camera ?: return
        camera.cameraControl.enableTorch(enable)
    }

    private fun removeObserveTorchState() {
        this.camera?.cameraInfo?.torchState?.removeObserver(innerTorchStateObserver)
    }

    private fun removeObserveZoomState() {
        this.camera?.cameraInfo?.zoomState?.removeObserver(innerZoomStateObserver)
    }

    private fun observeTorchStateIfNeed() {
        // Removing first keeps repeated attach or observe calls from leaving the shared observer
        // registered twice.
        removeObserveTorchState()
        val camera = camera ?: return
        torchStateObserver ?: return
        camera.cameraInfo.torchState.observe(lifecycleOwner, innerTorchStateObserver)
    }

    private fun observeZoomStateIfNeed() {
        removeObserveZoomState()
        val camera = camera ?: return
        zoomStateObserver ?: return
        camera.cameraInfo.zoomState.observe(lifecycleOwner, innerZoomStateObserver)
    }

    private val innerTorchStateObserver =
        Observer<Int> { value ->
            if (value == null) {
                return@Observer
            }
            if (value == TorchState.OFF) {
                torchStateObserver?.invoke(false)
            } else if (value == TorchState.ON) {
                torchStateObserver?.invoke(true)
            }
        }

    private val innerZoomStateObserver =
        Observer<ZoomState> { value ->
            zoomStateObserver?.invoke(value.zoomRatio)
        }
}
