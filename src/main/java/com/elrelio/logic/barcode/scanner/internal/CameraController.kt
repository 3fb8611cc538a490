/*
 * Wraps a bound CameraX camera so callers can focus, zoom and switch the torch, and can follow
 * torch and zoom changes through plain callbacks. A camera is handed in with attachCamera and
 * dropped with detachCamera, and every action returns quietly while none is attached. Callbacks
 * may be set before or after attaching, because each setter and attachCamera re-register the inner
 * LiveData observers against the lifecycle owner. The pending focus and zoom futures are kept so
 * that a new request cancels the previous one.
 */
package com.elrelio.logic.barcode.scanner.internal

import androidx.camera.core.Camera
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.FocusMeteringResult
import androidx.camera.core.TorchState
import androidx.camera.core.ZoomState
import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.google.common.util.concurrent.ListenableFuture

class CameraController(
    private var lifecycleOwner: LifecycleOwner,
    private var previewView: PreviewView
) {
    private var camera: Camera? = null

    /**
     * Reads the live zoom state; all three ratios fall back to 0 when no camera is attached or the
     * state has no value yet.
     */
    val zoomRatio: Float
        get() = camera?.cameraInfo?.zoomState?.value?.zoomRatio ?: 0f
    val minZoomRatio: Float
        get() = camera?.cameraInfo?.zoomState?.value?.minZoomRatio ?: 0f
    val maxZoomRatio: Float
        get() = camera?.cameraInfo?.zoomState?.value?.maxZoomRatio ?: 0f
    /**
     * Example: with min 1 and max 8 this yields 9 * 0.382 = 3.438, the middle stop of the
     * double-tap zoom cycle.
     */
    val midZoomRatio: Float
        get() = (minZoomRatio + maxZoomRatio) * 0.382f

    private var torchStateObserver: ((on: Boolean) -> Unit)? = null
    /**
     * Forwards only the OFF and ON torch values to the callback; any other value, including null,
     * is ignored.
     */
    private val innerTorchStateObserver = Observer<Int?> {
        when (it) {
            TorchState.OFF -> torchStateObserver?.invoke(false)
            TorchState.ON -> torchStateObserver?.invoke(true)
        }
    }

    private var zoomStateObserver: ((zoomRatio: Float) -> Unit)? = null
    private val innerZoomStateObserver = Observer<ZoomState> {
        zoomStateObserver?.invoke(it.zoomRatio)
    }

    private var focusFuture: ListenableFuture<FocusMeteringResult>? = null
    private var zoomFuture: ListenableFuture<Void>? = null

    fun attachCamera(camera: Camera) {
        this.camera = camera
        observeTorchStateIfNeed()
        observeZoomStateIfNeed()
    }

    /**
     * Observers are removed while camera is still set, since removal goes through its cameraInfo;
     * clearing it first would leave them registered.
     */
    fun detachCamera() {
        removeObserveTorchState()
        removeObserveZoomState()
        camera = null
    }

    fun observeTorchState(action: ((on: Boolean) -> Unit)?) {
        torchStateObserver = action
        observeTorchStateIfNeed()
    }

    fun observeZoomState(action: ((zoomRatio: Float) -> Unit)?) {
        zoomStateObserver = action
        observeZoomStateIfNeed()
    }

    fun startFocus() {
        val camera = camera ?: return

        // Cancels any running metering and the previous future so only the newest focus request
        // stays active.
        camera.cameraControl.cancelFocusAndMetering()
        focusFuture?.cancel(true)

        val width = previewView.width
        val height = previewView.height
        if (width <= 0 && height <= 0) {
            return
        }
        // Example: for a 1000 x 800 view the centre is (500, 400), and the extra points sit at x
        // 250 or 750 and y 200 or 600, a 3 x 3 grid over the middle of the preview.
        val x = width * 0.5f
        val y = height * 0.5f

        val meteringPointFactory = previewView.meteringPointFactory
        val focusMeteringAction = FocusMeteringAction.Builder(
            meteringPointFactory.createPoint(x, y)
        ).addPoint(
            meteringPointFactory.createPoint(x, y * 0.5f)   // 上
        ).addPoint(
            meteringPointFactory.createPoint(x, y * 1.5f)   // 下
        ).addPoint(
            meteringPointFactory.createPoint(x * 0.5f, y)  // 左
        ).addPoint(
            meteringPointFactory.createPoint(x * 1.5f, y)  // 右
        ).addPoint(
            meteringPointFactory.createPoint(x * 0.5f, y * 0.5f)    // 左上
        ).addPoint(
            meteringPointFactory.createPoint(x * 1.5f, y * 0.5f)    // 右上
        ).addPoint(
            meteringPointFactory.createPoint(x * 1.5f, y * 1.5f)    // 右下
        ).addPoint(
            meteringPointFactory.createPoint(x * 0.5f, y * 1.5f)    // 左下
        ).build()

        focusFuture = camera.cameraControl.startFocusAndMetering(focusMeteringAction)
    }

    fun startFocus(x: Float, y: Float) {
        val camera = camera ?: return

        camera.cameraControl.cancelFocusAndMetering()
        focusFuture?.cancel(true)

        val meteringPointFactory = previewView.meteringPointFactory

        val point = meteringPointFactory.createPoint(x, y)
        val focusMeteringAction = FocusMeteringAction.Builder(point).addPoint(point).build()

        focusFuture = camera.cameraControl.startFocusAndMetering(focusMeteringAction)
    }

    fun startZoom(zoomRatio: Float) {
        val camera = camera ?: return
        zoomFuture?.cancel(true)

        // Returns without zooming until the camera reports a zoom state; the request is then
        // clamped to the reported range, so with range 1 to 8 a request of 10 becomes 8 and 0.5
        // becomes 1.
        val zoomState = camera.cameraInfo.zoomState.value ?: return
        val maxZoom = zoomState.maxZoomRatio
        val minZoom = zoomState.minZoomRatio

        zoomFuture = camera.cameraControl.setZoomRatio(
            when {
                zoomRatio < minZoom -> minZoom
                zoomRatio > maxZoom -> maxZoom
                else -> zoomRatio
            }
        )
    }

    fun enableTorch(enable: Boolean) {
        val camera = camera ?: return
        camera.cameraControl.enableTorch(enable)
    }

    private fun removeObserveTorchState() {
        camera?.cameraInfo?.torchState?.removeObserver(innerTorchStateObserver)
    }

    private fun removeObserveZoomState() {
        camera?.cameraInfo?.zoomState?.removeObserver(innerZoomStateObserver)
    }

    /**
     * Always unregisters first, then registers again only when both a camera and a callback exist,
     * so passing null to observeTorchState stops delivery.
     */
    private fun observeTorchStateIfNeed() {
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
}
