/*
 * Runs a camera screen for photo search: a PhotoSearchCaptureFragment shows the preview, and the
 * activity adds the close, torch, album, shutter and subject controls around it. A photo from the
 * shutter or the album goes through the presenter in steps, each started from the success callback
 * of the one before: copy into the cache, prepare a crop source with a rotation, create a
 * cropped-output file. The last step opens one of two crop screens, chosen by the fromAiQA flag.
 * The camera is started in onStart once camera permission is granted and stopped in onStop, so it
 * restarts each time the screen comes back. A ScreenOrientationListener tracks the device
 * orientation, which sets the rotation given to crops and the rotation of the on-screen controls.
 */
package com.elrelio.logic.module.question.ui

import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.hjq.permissions.permission.base.IPermission
import com.elneren.common.ext.dp
import com.elneren.common.ext.drawable
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.click
import com.elneren.common.util.logD
import com.elneren.common.util.toastShort
import com.elneren.common.util.permissions.PermissionInterceptor
import com.elrelio.common.ui.OCRSubjectSwitch
import com.elrelio.logic.R
import com.elrelio.logic.module.question.constracts.PhotoSearchCapturePresenter
import com.elrelio.logic.module.question.constracts.PhotoSearchCaptureView
import com.elrelio.logic.photosearch.PhotoSearchCaptureFragment
import com.elrelio.logic.photosearch.ScreenOrientationListener
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.ext.lightStatusBar
import com.elrelio.logic.sys.router.MbaRouter
import com.misalix.router.getToMbaUri
import java.io.File

class PhotoSearchCaptureActivity : BaseMvpActivity<PhotoSearchCapturePresenter>(), PhotoSearchCaptureView {
    companion object {
        private const val REQ_CODE_SELECT_PHOTO = 1001
        private const val PARAMS_FOR_RESULT = "for_result"
        private const val FROM_AI_QA = "fromAiQA"
        const val PARAMS_OCR_RESULT = "ocr_result"
        const val PARAMS_IMAGE_PATH = "image_path"

        /**
         * Puts fromAiQA into the launch intent as an extra; initView reads it back only when the
         * intent carries no router URI.
         */
        fun start(context: Context, fromAiQA: Boolean = false) {
            context.internalStartActivity(
                PhotoSearchCaptureActivity::class.java,
                arrayOf(Pair(FROM_AI_QA, fromAiQA))
            )
        }
    }

    /**
     * Views turned to follow the device orientation in rotationViews(); null entries are skipped
     * there.
     */
    private val rotationViews = arrayListOf<View?>()

    private var photoSearchCaptureFragment: PhotoSearchCaptureFragment? = null
    private var imagePickerLauncher: ActivityResultLauncher<Intent>? = null
    private var ocrImageFilePath: String? = null
    private var screenOrientationListener: ScreenOrientationListener? = null
    private var forResult = false
    /**
     * Router URL opened after the page is closed with back; null or empty means no routing.
     */
    private var finishPage:String? = null

    /**
     * Subject chosen on the subject switch and passed on to the crop screen; it stays 0 when the
     * switch is hidden.
     */
    private var searchSubject:Int = 0
    private var fromAIQA:Boolean = false


    override fun provideViewRes(): Int = R.layout.activity_photo_search_capture

    override fun useEventBus(): Boolean = false

    override fun providePresenter(): PhotoSearchCapturePresenter = PhotoSearchCapturePresenter(this)

    override fun initView() {
        lightStatusBar()

        // Registered in initView, which runs during setup before the activity is started, as
        // registerForActivityResult requires. A result with no data URI, such as a cancelled
        // picker, is ignored.
        imagePickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.data != null && result.data?.data != null) {
                val uri = result.data?.data!!
                presenter?.copyAlbumToCache(uri)

            }
        }

        val uri = intent.getToMbaUri()
        // A router URI, when present, takes precedence, and the flag is then read from its query
        // string instead of the extras.
        fromAIQA = if (uri == null) intent.getBooleanExtra(FROM_AI_QA, false) else uri.getBooleanQueryParameter(FROM_AI_QA, false)

        //GK项目或来自AIQA时隐藏科目切换
        findViewById<OCRSubjectSwitch>(R.id.subject_switch).visibility = if (ProjectController.isGK() || fromAIQA) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_tip).visibility = if (ProjectController.isGK() || fromAIQA) View.GONE else View.VISIBLE

        photoSearchCaptureFragment = PhotoSearchCaptureFragment()

        // Runs once the camera is set up: hides the reference view, resizes and restyles the hint
        // to fill the width at 180dp tall, and mirrors the torch state into the torch button's
        // selected flag.
        photoSearchCaptureFragment?.onCameraSetup {
            photoSearchCaptureFragment?.referenceView?.visibility = View.GONE
            photoSearchCaptureFragment?.hintTextView?.let { hintTextView ->
                hintTextView.text = "平行纸面\n题目放在框内识别更准确"
                hintTextView.background = drawable(R.drawable.shape_r20_w1_white)
                val params = hintTextView.layoutParams as FrameLayout.LayoutParams
                params.width = FrameLayout.LayoutParams.MATCH_PARENT
                params.height = 180.dp
                params.marginStart = 16.dp
                params.marginEnd = 16.dp
                hintTextView.textSize = 20f
                hintTextView.layoutParams = params
            }
            photoSearchCaptureFragment?.observeTorchState {
                findViewById<ImageView>(R.id.iv_torch).isSelected = it
            }
        }

        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fl_fragment, photoSearchCaptureFragment!!, "photoSearchCaptureFragment").commit()
        forResult = intent.getBooleanExtra(PARAMS_FOR_RESULT, false)
        val finishUri = intent.getToMbaUri()
        // Same precedence as fromAIQA: the router URI's query parameter wins over the intent
        // extra.
        finishPage = if (finishUri == null) intent.getStringExtra("finish_page") else finishUri.getQueryParameter("finish_page")

        click(findViewById<ImageView>(R.id.iv_close)) {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.iv_torch).setOnClickListener {
            // Asks for the opposite of the button's selected flag. The icon below is picked from
            // the requested state, and the flag itself is set by the torch-state observer.
            val enableTorch = !findViewById<ImageView>(R.id.iv_torch).isSelected
            photoSearchCaptureFragment?.enableTorch(enableTorch)

            val torchView = findViewById<ImageView>(R.id.iv_torch)

            if (enableTorch){
                torchView.setImageResource(R.drawable.ic_torch_on)
            }else{
                torchView.setImageResource(R.drawable.ic_torch_off)
            }

        }

        findViewById<ImageView>(R.id.iv_album).setOnClickListener {
            // Needs image-read permission before opening the gallery. If only some permissions are
            // granted, the denial is logged and the picker is not opened.
            XXPermissions.with(this)
                .permission(PermissionLists.getReadMediaImagesPermission())
                .interceptor(PermissionInterceptor(this, getString(R.string.permissions_album_title), getString(R.string.permissions_album_content)))
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<IPermission>, allGranted: Boolean) {
                        if (allGranted) {
                            //到相册
                            imagePickerLauncher?.launch(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
                        } else {
                            logD("================部分权限被拒绝, $permissions")
                        }
                    }

                    // Every denial shows the toast. A permanent denial is also logged.
                    override fun onDenied(permissions: MutableList<IPermission>, doNotAskAgain: Boolean) {
                        if (doNotAskAgain) {
                            logD("================权限被永久拒绝, $permissions")
                        }
                        toastShort(R.string.com_permission_alert)
                    }
                })
        }

        findViewById<ImageView>(R.id.iv_capture).setOnClickListener {
            capturePicture()
        }

        findViewById<OCRSubjectSwitch>(R.id.subject_switch).run {
            switchCallback = {
                searchSubject = it
            }
        }

        rotationViews.addAll(listOf(findViewById<ImageView>(R.id.iv_close), findViewById<ImageView>(R.id.iv_torch), findViewById<ImageView>(R.id.iv_album), findViewById<ImageView>(R.id.iv_capture)))

        // Kept in a field because its currOrientation supplies the rotation for album images and
        // crop screens.
        ScreenOrientationListener(this, this).apply {
            addOnOrientationChangeListener(object : ScreenOrientationListener.OnOrientationChangeListener {
                override fun onOrientationChanged(orientation: ScreenOrientationListener.Orientation) {
                    rotationViews(orientation)
                }
            })
            screenOrientationListener = this
        }

    }

    /**
     * Turns each view to the target angle by the shortest way. Example: current 350, target 0
     * gives a difference of -350, outside the range; the target is below the current angle, so 360
     * is added, giving 360 and a 10-degree turn instead of -350.
     */
    private fun rotationViews(orientation: ScreenOrientationListener.Orientation) {
        for (view in rotationViews) {
            if (view != null) {
                // Cancelling first means the rotation read below is where the view sits now, and
                // the new animation does not compete with an older one.
                view.animate().cancel()
                val currentRotation = view.rotation
                // 取与当前角度相差不超过180度的等效角度, 避免反向转大圈
                var reachRotation = orientation.rotation.toFloat()
                while (reachRotation - currentRotation !in -180f..180f) {
                    if (reachRotation > currentRotation) {
                        reachRotation -= 360f
                    } else {
                        reachRotation += 360f
                    }
                }
                view.animate().rotation(reachRotation)
            }
        }
    }

    /**
     * Asking on every start restarts the camera after stops such as the crop screen or
     * backgrounding. It pairs with stopCamera in onStop.
     */
    override fun onStart() {
        super.onStart()
        startCaptureWithPermission()
    }

    private fun startCaptureWithPermission() {
        XXPermissions.with(this)
            .permission(PermissionLists.getCameraPermission())
            .interceptor(PermissionInterceptor(this, getString(R.string.permissions_album_title), getString(R.string.permissions_album_content)))
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<IPermission>, allGranted: Boolean) {
                    if (allGranted) {
                        photoSearchCaptureFragment?.startCamera()
                    } else {
                        logD("================部分权限被拒绝, $permissions")
                    }
                }

                override fun onDenied(permissions: MutableList<IPermission>, doNotAskAgain: Boolean) {
                    if (doNotAskAgain) {
                        logD("================权限被永久拒绝, $permissions")
                    }
                    toastShort(R.string.com_permission_alert)
                }
            })
    }

    override fun onStop() {
        super.onStop()
        photoSearchCaptureFragment?.stopCamera()
        // Shows the torch button as off after the camera stops, so it does not stay lit while the
        // camera is stopped.
        resetTorchUI()
    }

    override fun loadData() {

    }


    private fun resetTorchUI() {
        findViewById<ImageView>(R.id.iv_torch).isSelected = false
        findViewById<ImageView>(R.id.iv_torch).setImageResource(R.drawable.ic_torch_off)
    }

    private fun capturePicture() {
        // If the presenter returns no file, or there is no presenter, nothing is captured.
        // Otherwise a successful capture is then copied into the cache.
        presenter?.createCaptureFile()?.let { captureFile ->
            photoSearchCaptureFragment?.capture(captureFile, {
                presenter?.copyCaptureToCache(captureFile)
            })
        }
    }



    override fun copyCaptureToCacheSuccess(file: File) {
        // Camera shots, like album images in copyAlbumToCacheSuccess, are turned by the current
        // device orientation, so the crop screen gets them upright.
        presenter?.prepareCropSrcFile(file, screenOrientationListener?.getCurrOrientation()?.rotation ?: 0)
    }

    override fun copyCaptureToCacheFail() {
        toastShort(R.string.picture_shoot_fail)
    }


    override fun copyAlbumToCacheSuccess(file: File) {
        // Falls back to 0 when there is no listener or no current orientation.
        val rotation = screenOrientationListener?.getCurrOrientation()?.rotation ?: 0
        presenter?.prepareCropSrcFile(file, rotation)
    }

    override fun copyAlbumToCacheFail() {
        logD("===============================fail")
        toastShort(R.string.picture_gain_fail)
    }


    override fun prepareCropSrcFileSuccess(file: File) {
        // The cropped file is the destination the crop screen writes to, and its path is kept in
        // ocrImageFilePath. No crop screen opens if the presenter returns no file.
        presenter?.createCroppedFile()?.let { croppedFile ->
            ocrImageFilePath = croppedFile.absolutePath
            // The rotation is read again here, so the crop screen gets the orientation at the
            // moment it opens.
            val rotation = screenOrientationListener?.getCurrOrientation()?.rotation ?: 0
            if (fromAIQA){
                AIQAPhotoSearchCropActivity.start(this, file.absolutePath, croppedFile.absolutePath, rotation, searchSubject)
            }else{
                PhotoSearchCropActivity.start(this, file.absolutePath, croppedFile.absolutePath, rotation, searchSubject)
            }
        }
    }

    override fun prepareCropSrcFileFail() {
        toastShort(R.string.picture_gain_fail)
    }


    /**
     * super.onBackPressed runs first, so the page is already closing when the router opens
     * finishPage.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if(!(finishPage.isNullOrEmpty()))
            MbaRouter.routerWithUrl(finishPage)
    }

}
