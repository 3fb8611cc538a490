/*
 * Camera page of photo search and photo recognition: a CameraX preview (back camera) with the
 * reference grid, a hint text and a shutter view that freezes the shot frame. The host starts and
 * stops the camera (after its permission check) and takes a shot with capture(file), which writes
 * the preview frame as JPEG into file and then calls onSaved on the main thread. Tap-to-focus,
 * zoom and torch go through CameraController / GestureController. onCameraSetup runs once the
 * views are ready, so the host can restyle referenceView / hintTextView there.
 */
package com.elrelio.logic.photosearch

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

class PhotoSearchCaptureFragment : Fragment() {

    var referenceView: ReferenceView? = null
        private set
    var hintTextView: TextView? = null
        private set

    private var previewView: PreviewView? = null
    private var shutterView: ShutterView? = null
    private var cameraController: CameraController? = null
    private var cameraProvider: ProcessCameraProvider? = null

    private var onCameraSetup: (() -> Unit)? = null
    private var torchStateObserver: ((Boolean) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.photosearch_fragment_photo_search_capture, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        referenceView = view.findViewById(R.id.reference_view)
        hintTextView = view.findViewById(R.id.tv_hint)
        shutterView = view.findViewById(R.id.shutter_view)
        val preview = view.findViewById<PreviewView>(R.id.photo_search_preview_view)
        previewView = preview
        cameraController = CameraController(viewLifecycleOwner, preview).also { controller ->
            GestureController(preview, controller)
            torchStateObserver?.let { controller.observeTorchState(it) }
        }
        onCameraSetup?.invoke()
    }

    fun onCameraSetup(callback: () -> Unit) {
        onCameraSetup = callback
        if (view != null) callback.invoke()
    }

    fun observeTorchState(observer: (isEnable: Boolean) -> Unit) {
        torchStateObserver = observer
        cameraController?.observeTorchState(observer)
    }

    fun enableTorch(enable: Boolean) {
        cameraController?.enableTorch(enable)
    }

    /**
     * 绑定后置摄像头预览，页面视图存在时才启动
     */
    fun startCamera() {
        val context = context ?: return
        val preview = previewView ?: return
        val future = ProcessCameraProvider.getInstance(context)
        future.addListener({
            if (view == null) return@addListener
            val provider = future.get()
            cameraProvider = provider
            provider.unbindAll()
            val useCase = Preview.Builder().build().also { it.setSurfaceProvider(preview.surfaceProvider) }
            val camera = provider.bindToLifecycle(viewLifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, useCase)
            cameraController?.attachCamera(camera)
            shutterView?.reset()
        }, ContextCompat.getMainExecutor(context))
    }

    fun stopCamera() {
        cameraController?.detachCamera()
        cameraProvider?.unbindAll()
    }

    /**
     * 拍照：定格当前预览画面并写入 file，然后回调 onSaved；没有画面或写入失败时 file 读不出图片，
     * 调用方按拍照失败处理
     */
    fun capture(file: File, onSaved: () -> Unit) {
        val frame: Bitmap = previewView?.bitmap ?: return onSaved.invoke()
        shutterView?.shut(frame)
        viewLifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                runCatching {
                    FileOutputStream(file).use { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                }
            }
            onSaved.invoke()
        }
    }
}
