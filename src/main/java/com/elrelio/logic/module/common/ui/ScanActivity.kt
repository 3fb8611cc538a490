/*
 * QR scan page (/mba/qr_scan). The back camera is bound through CameraX: its frames go to the ZXing
 * scan processor, and a QR code picked from the album is decoded from the bitmap. The first text
 * found is handed to ScanPresenter.handleResultUrl, which routes it; onScanSuccess closes the page,
 * or tells the user the code can't be opened and scans on.
 */
package com.elrelio.logic.module.common.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.click
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.barcode.decoder.BarcodeDecoder
import com.elrelio.logic.barcode.processor.zxing.ZXingDecodeProcessor
import com.elrelio.logic.barcode.processor.zxing.ZXingScanProcessor
import com.elrelio.logic.barcode.scanner.internal.CameraController
import com.elrelio.logic.barcode.scanner.internal.GestureController
import com.elrelio.logic.module.common.constracts.ScanPresenter
import com.elrelio.logic.module.common.constracts.ScanView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

@ViewSourceAnnotation(name = "扫一扫")
class ScanActivity : BaseMvpActivity<ScanPresenter>(), ScanView {

    companion object {
        /**
         * Separate request codes let onRequestPermissionsResult and onActivityResult tell the
         * camera permission reply from the album pick.
         */
        private const val REQ_CAMERA = 1101
        private const val REQ_PICK_IMAGE = 1102

        fun start(activity: Activity) {
            internalStartActivity(activity, ScanActivity::class.java)
        }
    }

    /**
     * Set in initView; bindCamera and onDestroy read these lateinit fields, so initView must run
     * before either.
     */
    private lateinit var previewView: PreviewView
    private lateinit var cameraController: CameraController
    private val scanProcessor = ZXingScanProcessor()
    private val barcodeDecoder = BarcodeDecoder(ZXingDecodeProcessor())
    /**
     * One thread, so frames are analyzed one at a time; onDestroy shuts it down.
     */
    private val analyzerExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * 已识别到结果，等待处理完成前不再识别
     */
    @Volatile
    private var handling = false

    override fun providePresenter() = ScanPresenter(this)

    override fun provideViewRes() = R.layout.activity_scan

    override fun useEventBus() = false

    override fun initView() {
        previewView = findViewById(R.id.preview_view)
        cameraController = CameraController(this, previewView)
        GestureController(previewView, cameraController)
        val ivTorch = findViewById<ImageView>(R.id.iv_torch)
        cameraController.observeTorchState { on -> ivTorch.isSelected = on }
        ivTorch.click { cameraController.enableTorch(!ivTorch.isSelected) }
        findViewById<View>(R.id.iv_back).click { finish() }
        findViewById<TextView>(R.id.tv_album).click {
            startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), REQ_PICK_IMAGE)
        }
    }

    override fun loadData() {
        // When permission is missing, binding waits for onRequestPermissionsResult; a denial
        // leaves the preview unbound and shows nothing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            bindCamera()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQ_CAMERA)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // firstOrNull treats an empty grant array (an interrupted request) as not granted.
        if (requestCode == REQ_CAMERA && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            bindCamera()
        }
    }

    private fun bindCamera() {
        val providerFuture = ProcessCameraProvider.getInstance(this)
        providerFuture.addListener({
            // The listener runs on the main thread once the provider is ready; a page already
            // finishing is not bound.
            if (isFinishing) return@addListener
            val preview = Preview.Builder().build()
            preview.setSurfaceProvider(previewView.surfaceProvider)
            val analysis = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
            analysis.setAnalyzer(analyzerExecutor) { image -> analyze(image) }
            val provider = providerFuture.get()
            // Clearing earlier bindings first means a repeated bindCamera call does not add a
            // second set of use cases.
            provider.unbindAll()
            cameraController.attachCamera(
                provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
            )
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * 相机帧识别，在分析线程执行
     */
    private fun analyze(image: ImageProxy) {
        // A skipped frame must still be closed, or CameraX delivers no further frames to the
        // analyzer.
        if (handling) {
            image.close()
            return
        }
        // Only the success callback acts, posting the first result's text to the UI thread; the
        // last callback closes the frame.
        scanProcessor.process(image, {}, {}, { results ->
            results.firstOrNull()?.let { result -> runOnUiThread { onCodeFound(result.text) } }
        }, {}, { image.close() })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled picker or a reply without a URI is ignored.
        if (requestCode == REQ_PICK_IMAGE && resultCode == Activity.RESULT_OK && uri != null) {
            decodePicked(uri)
        }
    }

    /**
     * 识别相册中选择的二维码图片
     */
    private fun decodePicked(uri: Uri) {
        // Null when the stream cannot be opened or the data is not a decodable image; decoding
        // runs on the main thread.
        val bitmap = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        if (bitmap == null) {
            toastShort(R.string.start_scan_not_found)
            return
        }
        // An empty result list and a decode failure both end in the same not-found toast.
        barcodeDecoder.decode(bitmap, { results ->
            results.firstOrNull()?.let { onCodeFound(it.text) } ?: toastShort(R.string.start_scan_not_found)
        }, {
            toastShort(R.string.start_scan_not_found)
        })
    }

    private fun onCodeFound(text: String) {
        // Checked and set on the UI thread, so of several queued frame results only the first
        // reaches the presenter.
        if (handling || isFinishing) return
        // Set before the presenter call, so frames analyzed meanwhile are closed unread until
        // onScanSuccess resets it.
        handling = true
        presenter?.handleResultUrl(text)
    }

    /**
     * For a safe code the page closes with handling left true; for an unsafe one, handling is
     * cleared so scanning resumes on the next frame.
     */
    override fun onScanSuccess(isSafe: Boolean) {
        if (isSafe) {
            finish()
        } else {
            toastShort(R.string.start_scan_unsafe)
            handling = false
        }
    }

    override fun onDestroy() {
        // The camera is detached and the executor stopped before the base teardown; shutdown lets
        // an already queued frame finish but accepts no new ones.
        cameraController.detachCamera()
        analyzerExecutor.shutdown()
        super.onDestroy()
    }
}
