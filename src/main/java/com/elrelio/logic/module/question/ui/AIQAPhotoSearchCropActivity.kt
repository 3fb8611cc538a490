/*
 * Shows a captured photo for cropping before it goes to photo search. At start, the source image
 * is decoded into the CropImageView and also uploaded for OCR positioning. The presenter's result
 * reaches ocrConvertPosition, which may swap in a returned base64 image and sets the crop box to
 * the detected region nearest the image centre. Submit crops the bitmap and hands it to the
 * presenter with the destination path, and toOcrPage then routes onward and closes the capture
 * screens. An empty position list shows a failure dialog that finishes this page.
 */
package com.elrelio.logic.module.question.ui

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.util.Base64
import android.widget.ImageView
import com.elneren.common.util.ActivityUtils
import com.elneren.common.util.click
import com.elrelio.common.ui.crop.CropImageView
import com.elrelio.logic.R
import com.elrelio.logic.module.ai.session.navigation.SessionNavigator
import com.elrelio.logic.module.ai.session.ui.SessionShellActivity
import com.elrelio.logic.module.question.constracts.AIQAPhotoSearchCropPresenter
import com.elrelio.logic.module.question.constracts.AIQAPhotoSearchCropView
import com.elrelio.logic.module.question_v2.dialog.showAIOCRFailureDialog
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.ext.lightStatusBar
import com.elrelio.service_lib.api.bean.OCRConvertPositionBean

/**
 * 图片编辑页
 */
class AIQAPhotoSearchCropActivity : BaseMvpActivity<AIQAPhotoSearchCropPresenter>(),
    AIQAPhotoSearchCropView {

    companion object {
        private const val PARAMS_IMAGE_PATH_SRC = "image_path_src"
        private const val PARAMS_IMAGE_PATH_DEST = "image_path_dest"
        private const val PARAMS_IMAGE_ORIENTATION = "image_orientation"
        private const val PARAM_SEARCH_SUBJECT_ID = "subject_id"

        fun start(activity: Activity, srcPath: String, destPath: String, orientation: Int, subjectId: Int) {
            val intent = Intent(activity, AIQAPhotoSearchCropActivity::class.java)
            intent.putExtra(PARAMS_IMAGE_PATH_SRC, srcPath)
            intent.putExtra(PARAMS_IMAGE_PATH_DEST, destPath)
            intent.putExtra(PARAMS_IMAGE_ORIENTATION, orientation)
            intent.putExtra(PARAM_SEARCH_SUBJECT_ID, subjectId)
            activity.startActivity(intent)
        }
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_photo_search_crop
    }

    private var srcImagePath: String? = null
    private var destImagePath: String = ""

    private var orientation = 0
    /**
     * parseParam overwrites this with the intent extra, falling back to 0 rather than 3 when the
     * extra is absent.
     */
    private var subjectId = 3

    override fun parseParam() {
        super.parseParam()
        srcImagePath = intent.getStringExtra(PARAMS_IMAGE_PATH_SRC)
        // A missing destination extra becomes an empty string, which is passed unchanged to
        // saveBitmapAndUpload.
        destImagePath = intent.getStringExtra(PARAMS_IMAGE_PATH_DEST) ?: ""
        orientation = intent.getIntExtra(PARAMS_IMAGE_ORIENTATION, 0)
        subjectId = intent.getIntExtra(PARAM_SEARCH_SUBJECT_ID, 0)
    }

    override fun providePresenter(): AIQAPhotoSearchCropPresenter {
        return AIQAPhotoSearchCropPresenter(this)
    }

    override fun initView() {
        lightStatusBar(this)
        findViewById<ImageView>(R.id.iv_finish)?.click {
            finish()
        }

        findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.iv_rotate)?.setOnClickListener {
            // Each tap rotates by a further -90 degrees, so four taps return to the start.
            findViewById<CropImageView>(R.id.crop_view)?.rotateImage(-90)
        }

        findViewById<ImageView>(R.id.iv_submit)?.setOnClickListener {
            val croppedBitmap = findViewById<CropImageView>(R.id.crop_view)?.getCroppedImage()

            // When the view yields no cropped bitmap, the tap does nothing.
            if (croppedBitmap != null) {
                presenter?.saveBitmapAndUpload(croppedBitmap, destImagePath)
            }
        }
        if (srcImagePath != null) {
            // The local file is shown at once while the OCR upload runs, and a server image may
            // replace it later.
            findViewById<CropImageView>(R.id.crop_view)?.setImageBitmap(BitmapFactory.decodeFile(srcImagePath))

            // The upload result is passed straight back into the presenter's ocrConvertPosition.
            presenter?.uploadImageOcrConvertPosition(srcImagePath ?: "") {
                presenter?.ocrConvertPosition(it)
            }
        }
    }

    override fun loadData() {
    }


    /**
     * Routes the cropped image path onward, then closes the capture page and this page.
     */
    override fun toOcrPage(path: String) {
        //拿到裁切过的图片，送去搜题
        SessionNavigator.routerOCR(path)
        // Only the most recent SessionShellActivity is finished, and only when more than one
        // exists, so one session shell always stays open.
        if (ActivityUtils.activityCount(SessionShellActivity::class.java) > 1) {
            ActivityUtils.findLastActivity(SessionShellActivity::class.java)?.finish()
        }
        ActivityUtils.finishActivity(PhotoSearchCaptureActivity::class.java)
        finish()
    }

    override fun showCropView() {
        // Turns on the crop overlay when the presenter asks for it.
        findViewById<CropImageView>(R.id.crop_view)?.setShowCropOverlay(true)
    }

    override fun ocrConvertPosition(ocrConvertPositionBean: OCRConvertPositionBean) {
        val ocrPositionList = ocrConvertPositionBean.positionList
        // An empty list means no text region was found, so the crop box is not set and the dialog
        // closes the page.
        if (ocrPositionList.isEmpty()) {
            showFailedDialog()
            return
        }
        ocrConvertPositionBean.imageBase64?.let { imageBase64 ->
            val normalizedBase64 = if (imageBase64.startsWith("data:")) {
                imageBase64.substringAfter(",")
            } else {
                imageBase64
            }
            val decodedBytes = Base64.decode(normalizedBase64, Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
            findViewById<CropImageView>(R.id.crop_view)?.setImageBitmap(bitmap)
        }
        // This runs after the bitmap swap, so the centre and bounds come from whichever image is
        // now shown.
        val initialCropRect = findNearestCenterPositionRect(ocrPositionList) ?: return
        val wholeImageRect = findViewById<CropImageView>(R.id.crop_view)?.wholeImageRect
        if (wholeImageRect != null) {
            // Clamping example: bounds (0,0,1000,800) and box (-10,700,1200,900) become
            // (0,700,1000,800).
            initialCropRect.left = maxOf(wholeImageRect.left, initialCropRect.left)
            initialCropRect.top = maxOf(wholeImageRect.top, initialCropRect.top)
            initialCropRect.right = minOf(wholeImageRect.right, initialCropRect.right)
            initialCropRect.bottom = minOf(wholeImageRect.bottom, initialCropRect.bottom)
        }
        // A box lying wholly outside the image clamps to zero or negative size and leaves the
        // current crop untouched.
        if (initialCropRect.width() > 0 && initialCropRect.height() > 0) {
            findViewById<CropImageView>(R.id.crop_view)?.cropRect = initialCropRect
        }
    }

    override fun showFailedDialog() {
        showAIOCRFailureDialog {
            finish()
        }
    }

    /**
     * Compares squared distances from each box centre to the image centre, so no square root is
     * needed. With centre (500,400), a box centred at (520,400) scores 400 and one at (500,300)
     * scores 10000, so the first wins. Returns null when there is no crop view or no parsable box.
     */
    private fun findNearestCenterPositionRect(result: List<List<List<Int>>>): android.graphics.Rect? {
        val wholeImageRect = findViewById<CropImageView>(R.id.crop_view)?.wholeImageRect ?: return null
        val targetCenterX = wholeImageRect.centerX()
        val targetCenterY = wholeImageRect.centerY()
        return result.mapNotNull { parsePositionRect(it) }
            .minByOrNull { rect ->
                val centerX = rect.centerX()
                val centerY = rect.centerY()
                val deltaX = centerX - targetCenterX
                val deltaY = centerY - targetCenterY
                deltaX * deltaX + deltaY * deltaY
            }
    }

    /**
     * Each point is [x, y] and a missing coordinate counts as 0. The result is the bounding box,
     * so [[10,20],[50,20],[50,60],[10,60]] gives Rect(10,20,50,60).
     */
    private fun parsePositionRect(points: List<List<Int>>): android.graphics.Rect? {
        if (points.isEmpty()) {
            return null
        }
        val xCoordinates = points.map { point -> point.getOrNull(0) ?: 0 }
        val yCoordinates = points.map { point -> point.getOrNull(1) ?: 0 }
        if (xCoordinates.isEmpty() || yCoordinates.isEmpty()) {
            return null
        }
        return android.graphics.Rect(
            xCoordinates.minOrNull() ?: 0,
            yCoordinates.minOrNull() ?: 0,
            xCoordinates.maxOrNull() ?: 0,
            yCoordinates.maxOrNull() ?: 0
        )
    }

    /**
     * This page does not register for EventBus events.
     */
    override fun useEventBus(): Boolean {
        return false
    }
}
