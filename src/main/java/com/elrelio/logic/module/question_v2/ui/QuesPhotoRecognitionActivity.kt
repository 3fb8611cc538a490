/*
 * Runs a screen where the user builds a numbered set of question photos and then uploads them.
 * Photos come from the live camera in a capture fragment or from the gallery, and the presenter
 * stores them. Camera shots go through a crop dialog before the cropped file is added to the
 * ImageSelectorBoxLayout strip. The presenter calls back through the QuesPhotoRecognitionView
 * methods to add files, open the crop dialog and enable or disable the controls. After a
 * successful upload, fromType decides where the uploaded paths go, and the activity then finishes.
 */
package com.elrelio.logic.module.question_v2.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.hjq.permissions.permission.base.IPermission
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.click
import com.elneren.common.util.logD
import com.elneren.common.util.permissions.PermissionInterceptor
import com.elneren.common.util.permissions.showDefaultPermissionSettingDialog
import com.elrelio.common.res.constant.SubjectivityPhotoPath
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.constracts.QuesPhotoRecognitionPresenter
import com.elrelio.logic.module.question_v2.constracts.QuesPhotoRecognitionView
import com.elrelio.logic.module.question_v2.dialog.QuesPhotoCropDialog
import com.elrelio.logic.photosearch.PhotoSearchCaptureFragment
import com.elrelio.logic.photosearch.ScreenOrientationListener
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.utils.GlideEngine
import com.elrelio.logic.sys.utils.ImageCompressEngine
import com.elrelio.logic.sys.utils.formatPath
import com.elrelio.logic.sys.utils.ofMbaPicSelectorStyle
import com.elrelio.logic.sys.widget.ImageSelectorBoxLayout
import com.misalix.router.getToMbaUri
import com.misalix.router.toSafeInt
import com.misalix.router.toSafeLong
import org.simple.eventbus.EventBus
import per.goweii.anylayer.ktx.doOnDismiss
import per.goweii.anylayer.ktx.doOnShow
import java.io.File

class QuesPhotoRecognitionActivity : BaseMvpActivity<QuesPhotoRecognitionPresenter>(), QuesPhotoRecognitionView {

    /**
     * Read only when a crop is confirmed, to pass the current device rotation to the presenter.
     */
    private var orientationListener: ScreenOrientationListener? = null
    /**
     * Holds the crop dialog while it is open; the dismiss handler sets it back to null.
     */
    private var photoCropDialog: QuesPhotoCropDialog? = null

    /**
     * 0 ＝ 主观排版
     * 1 ＝ OCR识别
     * 2 ＝ 文字批改
     */
    private var fromType: Int = 0

    override fun providePresenter(): QuesPhotoRecognitionPresenter {
        return QuesPhotoRecognitionPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_ques_photo_recognition
    }

    /**
     * Returning false only means this activity does not subscribe to events; uploadSuccess still
     * posts through EventBus.getDefault().
     */
    override fun useEventBus(): Boolean {
        return false
    }

    /**
     * Reads a parameter from the router uri when present, otherwise from the intent extras.
     */
    private inline fun <reified T> getIntentParam(key: String, default: T): T? {
        // When a router uri is present, only its query parameters are read and intent extras are
        // ignored completely.
        val toMbaUri = intent.getToMbaUri()
        return if (toMbaUri == null) {
            // In the extras branch a primitive default is passed as the extra's fallback, and 0,
            // false or 0L is used if default has another type. For example,
            // getIntentParam("quesId", 0) with no such extra returns 0. Unsupported types give
            // null.
            when (T::class) {
                String::class -> intent?.getStringExtra(key) ?: default
                Boolean::class -> intent?.getBooleanExtra(key, (default as? Boolean) ?: false)
                Int::class -> intent?.getIntExtra(key, (default as? Int) ?: 0)
                Long::class -> intent?.getLongExtra(key, (default as? Long) ?: 0L)
                else -> null
            } as? T
        } else {
            // A missing query parameter gives null, and the trailing ?: returns default instead.
            // For Boolean, default must be a non-null Boolean, or the cast throws.
            when (T::class) {
                String::class -> toMbaUri.getQueryParameter(key)
                Boolean::class -> toMbaUri.getBooleanQueryParameter(key, default as Boolean)
                Int::class -> toMbaUri.getQueryParameter(key)?.toSafeInt()
                Long::class -> toMbaUri.getQueryParameter(key)?.toSafeLong()
                else -> null
            } as? T ?: default
        }
    }

    override fun initView() {
        // fromType must be set before anything else, because the button label, the AI entry's
        // visibility and uploadSuccess all depend on it. A null result falls back to 0.
        fromType = getIntentParam(TYPE, 0) ?: 0
        // The label depends only on whether the screen is in check mode; OCR mode and mode 0 share
        // the other label.
        findViewById<TextView>(R.id.btn_update_image).text = if (fromType == QuesPhotoRecognitionActivity.ACT_TYPE_CHECK) "上传图片" else "去批改"

        // The AI shortcut is visible only in OCR mode.
        findViewById<TextView>(R.id.tv_ai_simple).visibility =
            if (fromType == QuesPhotoRecognitionActivity.ACT_TYPE_OCR) View.VISIBLE else View.GONE
        // The fragment is created here so that onStart, which runs after initView, has a fragment
        // to start.
        initCaptureFragment()
        initScreenOrientation()

        findViewById<ImageView>(R.id.iv_close).click {
            finish()
        }

        findViewById<ImageView>(R.id.iv_album).click {
            selectPictureWithPermission()
        }

        findViewById<ImageView>(R.id.iv_capture).click {
            // The presenter chooses the target file and the success handler, and the lambda hands
            // both to the fragment. If the fragment is null, nothing is captured.
            presenter?.onTakePicture { file, success ->
                photoCaptureFragment?.capture(file, success)
            }
        }

        findViewById<TextView>(R.id.btn_update_image).click {
            // In this class the loading dialog is hidden only in uploadSuccess.
            showLoadingDialog()
            presenter?.uploadPhoto(this)
        }
        findViewById<TextView>(R.id.tv_ai_simple).click {
            presenter?.toAISimple()
        }
        // Each item's key is shown as its position label. onUpdateIndex renumbers the remaining
        // items after a change. Deletes are forwarded by index so the presenter's list stays in
        // step with the strip, and tapping an item reopens the crop for that index.
        findViewById<ImageSelectorBoxLayout>(R.id.selector_photo).setItemInterface(object : ImageSelectorBoxLayout.ImageItemInterface {
            override fun onBindItemView(path: Any, viewHolder: ImageSelectorBoxLayout.ViewHolder) {
                viewHolder.setImageView(R.id.iv_photo_preview, path)
                        .setTextView(R.id.tv_photo_position, viewHolder.key.toString())
                        .addDeleteViewClick(R.id.iv_photo_del)
            }

            override fun onUpdateIndex(index: Int, viewHolder: ImageSelectorBoxLayout.ViewHolder) {
                viewHolder.setTextView(R.id.tv_photo_position, index.toString())
            }

            override fun onDeleteItem(index: Int) {
                presenter?.deletePhoto(index)
            }

            override fun onPreView(index: Int) {
                presenter?.onReStartCrop(index)
            }
        })
    }

    override fun loadData() {
        // Both ids are read as Int with a default of 0. The presenter reports any files it already
        // has through onLoadLocalFile.
        val subjectId = getIntentParam("subjectId", 0)
        val quesId = getIntentParam("quesId", 0)
        presenter?.checkQuesPhotoFiles(subjectId, quesId)
    }

    override fun onStart() {
        super.onStart()
        // Permission is requested on every start. A grant starts the camera, and any denial shows
        // the settings dialog again.
        requestPermission(
            arrayOf(PermissionLists.getCameraPermission()),
            getString(R.string.permissions_camera_title),
            getString(R.string.permissions_camera_content),
            granted = {
                startCamera()
            }
        )
    }

    override fun onStop() {
        super.onStop()
        // Pairs with onStart, so the camera is released whenever the screen is not visible.
        stopCamera()
    }

    private fun startCamera() {
        // The permission is checked again here because the crop dialog's dismiss handler calls
        // startCamera without going through requestPermission. Without the permission the camera
        // stays off.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        photoCaptureFragment?.startCamera()
    }

    private fun stopCamera() {
        photoCaptureFragment?.stopCamera()
    }

    /**
     * Requests the given permissions; on denial the settings dialog with [title] and [content] is shown.
     */
    private fun requestPermission(
        permissions: Array<IPermission>,
        title: String,
        content: String,
        granted: () -> Unit
    ) {
        val activity: Activity = this
        // Used for every denial, whether or not the user chose not to be asked again.
        val err = {
            showDefaultPermissionSettingDialog(activity, title, content, *permissions)
        }
        val xxPermissions = XXPermissions.with(activity)
        // All permissions are added to one request, so granted runs only when every one of them is
        // granted.
        for (permission in permissions) {
            xxPermissions.permission(permission)
        }
        xxPermissions.interceptor(PermissionInterceptor(activity, title, content))
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<IPermission>, allGranted: Boolean) {
                    // On a partial grant the callback is not run, and the denied part is only
                    // logged.
                    if (allGranted) {
                        granted()
                    } else {
                        logD("================部分权限被拒绝, $permissions")
                    }
                }

                override fun onDenied(permissions: MutableList<IPermission>, doNotAskAgain: Boolean) {
                    // doNotAskAgain changes only the log line; err runs in both cases.
                    if (doNotAskAgain) {
                        logD("================权限被永久拒绝, $permissions")
                    }
                    err()
                }
            })
    }

    /**
     * Null until initView calls initCaptureFragment. The capture, start and stop paths all use
     * safe calls, so none of them fail while it is null.
     */
    var photoCaptureFragment: PhotoSearchCaptureFragment? = null

    private fun initScreenOrientation() {
        // The listener is passed an empty change callback. Its current orientation is read only in
        // the crop callback.
        orientationListener = ScreenOrientationListener(this, this).apply {
            addOnOrientationChangeListener(object : ScreenOrientationListener.OnOrientationChangeListener {
                override fun onOrientationChanged(orientation: ScreenOrientationListener.Orientation) {
                }
            })
        }
    }

    private fun initCaptureFragment() {
        photoCaptureFragment = PhotoSearchCaptureFragment().apply {
            // The hint is set once the camera is set up, when the fragment's hint view can be
            // looked up.
            onCameraSetup {
                hintTextView?.text = "请将手机放平拍摄对齐参考线"
            }
        }
        // The tag and container are fixed, so replace puts this instance in place of any capture
        // fragment already in fl_fragment.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_fragment, photoCaptureFragment!!, "photoCaptureFragment")
            .commit()
    }

    /**
     * 从相册选择图片
     */
    private fun selectPictureWithPermission() {
        requestPermission(
            arrayOf(PermissionLists.getReadMediaImagesPermission()),
            getString(R.string.permissions_album_title),
            getString(R.string.permissions_album_content),
            granted = {
                val canSelectCount = presenter?.fetchCanSelectCount() ?: 0
                PictureSelector.create(this)
                    .openGallery(
                        SelectMimeType.ofImage()
                    )
                    .setImageEngine(GlideEngine)
                    .isPageStrategy(true)
                    .setSelectorUIStyle(ofMbaPicSelectorStyle())
                    .isCameraAroundState(false)
                    .isMaxSelectEnabledMask(true)
                    .setMinSelectNum(0)
                    .setMaxSelectNum(canSelectCount)
                    .setImageSpanCount(4)
                    .isEmptyResultReturn(false)
                    .isCameraRotateImage(true)
                    .setSelectionMode(if (canSelectCount == 1) SelectModeConfig.SINGLE else SelectModeConfig.MULTIPLE)
                    .isPreviewImage(false)
                    .setCompressEngine(ImageCompressEngine)
                    .isGif(false)
                    .isWebp(false)
                    .isBmp(false)
                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: ArrayList<LocalMedia>?) {
                            // A null result is treated as empty, and an empty selection sends
                            // nothing. Each path is normalised with formatPath before the
                            // presenter saves it.
                            val select = result ?: arrayListOf()
                            if (select.isNotEmpty()) {
                                presenter?.saveGalleryToBitmap(select.map { it.formatPath() })
                            }
                        }

                        override fun onCancel() {
                        }
                    })
            }
        )
    }

    private fun fetchPhotoCropDialog(): QuesPhotoCropDialog {
        // A new dialog is built for each crop. The confirm callback sends the bitmap, the current
        // rotation (0 without a listener) and the position to the presenter. The camera is stopped
        // while the dialog shows and restarted, behind startCamera's permission guard, when it
        // closes.
        return QuesPhotoCropDialog(this).apply {
            onCropCallBack = { bitmap, position ->
                val rotation = orientationListener?.getCurrOrientation()?.rotation ?: 0
                presenter?.saveCroppedBitmap(bitmap, rotation, position)
            }
            doOnShow {
                stopCamera()
            }
            doOnDismiss {
                startCamera()
                photoCropDialog = null
            }
        }
    }

    override fun saveCroppedBitmapSuccess(index: Int, file: File) {
        // Inserts the cropped file at the index the presenter reported, so numbering follows the
        // presenter's order.
        findViewById<ImageSelectorBoxLayout>(R.id.selector_photo).addImagePath(index, file)
    }

    override fun saveBitmapFail() {
    }

    override fun saveGalleryBitmapSuccess(startIndex: Int, file: List<File>) {
        // Gallery files are placed starting at startIndex, in the order the presenter returned
        // them.
        findViewById<ImageSelectorBoxLayout>(R.id.selector_photo).addImagePaths(file, startIndex)
    }

    override fun onLoadLocalFile(file: List<String>) {
        // Files the presenter already had are added with no index argument.
        findViewById<ImageSelectorBoxLayout>(R.id.selector_photo).addImagePaths(file)
    }

    override fun deleteCropped() {
    }

    /**
     * index and count may be null and are passed to the dialog unchanged.
     */
    override fun onCropThePicture(filePath: String, index: Int?, count: Int?) {
        photoCropDialog = fetchPhotoCropDialog().apply {
            setBitmap(filePath).setIndex(index, count).show()
        }
    }

    override fun changePageState(enabledPhoto: Boolean, canUpdatePhoto: Boolean) {
        // One flag enables both photo sources, while the upload button has its own flag.
        findViewById<ImageView>(R.id.iv_album).isEnabled = enabledPhoto
        findViewById<ImageView>(R.id.iv_capture).isEnabled = enabledPhoto
        findViewById<TextView>(R.id.btn_update_image).isEnabled = canUpdatePhoto
    }

    /**
     * The OCR and check screens receive only the second element of each pair. Mode 0 posts the
     * whole mapping together with both ids. The screen finishes in every case.
     */
    override fun uploadSuccess(subjectId: Int, quesId: Int, pathMapping: List<Pair<String, String>>) {
        hideLoadingDialog()
        when (fromType) {
            ACT_TYPE_OCR -> {
                AIOCRActivity.start(
                    this,
                    ArrayList<String>().apply { addAll(pathMapping.map { it.second }) }
                )
            }

            ACT_TYPE_CHECK -> {
                AIWriteCheckPhotoActivity.start(
                    this, ArrayList<String>().apply { addAll(pathMapping.map { it.second }) }
                )
            }

            else -> {
                EventBus.getDefault().post(
                    SubjectivityPhotoPath(subjectId, quesId, pathMapping)
                )
            }
        }
        finish()
    }

    companion object {
        /**
         * The same key is written by start and read in initView.
         */
        private const val TYPE = "type"
        private const val ACT_TYPE_OCR = 1
        private const val ACT_TYPE_CHECK = 2

        /**
         * The ids go under the keys that loadData reads back. The type defaults to 0, so the
         * uploaded paths are posted as an event rather than opening another screen.
         */
        fun start(context: Context, subject: Int = 0, quesId: Int = 0, type: Int = 0) {
            internalStartActivity(
                context, QuesPhotoRecognitionActivity::class.java,
                "subjectId" to subject, "quesId" to quesId, TYPE to type
            )
        }
    }

}
