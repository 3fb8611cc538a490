/*
 * Lets the user crop a captured photo before a photo search and sends the result on for OCR. start
 * packs the source and destination paths, orientation and subject id into the intent, and
 * parseParam reads them back before initView decodes the source file into crop_view. Submitting
 * crops the image and hands it with the destination path and subject id to
 * PhotoSearchCropPresenter, which reports back through ocrSuccess. That opens
 * OCRSearchResultActivity and closes both this screen and PhotoSearchCaptureActivity.
 */
package com.elrelio.logic.module.question.ui

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.ActivityUtils
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.question.constracts.PhotoSearchCropPresenter
import com.elrelio.logic.module.question.constracts.PhotoSearchCropView
import com.elrelio.logic.module.question_v2.ui.OCRSearchResultActivity
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.ext.lightStatusBar
import kotlinx.android.synthetic.main.activity_photo_search_crop.*

class PhotoSearchCropActivity : BaseMvpActivity<PhotoSearchCropPresenter>(), PhotoSearchCropView {

    companion object {

        private const val PARAMS_IMAGE_PATH_SRC = "image_path_src"
        private const val PARAMS_IMAGE_PATH_DEST = "image_path_dest"
        private const val PARAMS_IMAGE_ORIENTATION = "image_orientation"
        private const val PARAM_SEARCH_SUBJECT_ID = "subject_id"

        fun start(activity: Activity, srcPath: String, destPath: String, orientation: Int, subjectId: Int) {
            val intent = Intent(activity, PhotoSearchCropActivity::class.java)
            intent.putExtra(PARAMS_IMAGE_PATH_SRC, srcPath)
            intent.putExtra(PARAMS_IMAGE_PATH_DEST, destPath)
            intent.putExtra(PARAMS_IMAGE_ORIENTATION, orientation)
            intent.putExtra(PARAM_SEARCH_SUBJECT_ID, subjectId)
            activity.startActivity(intent)
        }

    }

    private var srcImagePath: String? = null
    private var destImagePath: String = ""
    private var orientation: Int = 0
    // The initial 3 is replaced in parseParam, which falls back to 0 when the intent carries no
    // subject id.
    private var subjectId: Int = 3
    override fun providePresenter(): PhotoSearchCropPresenter {
        return PhotoSearchCropPresenter(this)
    }

    override fun parseParam() {
        super.parseParam()
        srcImagePath = intent.getStringExtra(PARAMS_IMAGE_PATH_SRC)
        // A missing destination becomes an empty string, so the presenter always receives a
        // non-null path.
        destImagePath = intent.getStringExtra(PARAMS_IMAGE_PATH_DEST) ?: ""
        orientation = intent.getIntExtra(PARAMS_IMAGE_ORIENTATION, 0)
        subjectId = intent.getIntExtra(PARAM_SEARCH_SUBJECT_ID, 0)
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_photo_search_crop
    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun initView() {
        lightStatusBar(this)
        crop_view.setShowCropOverlay(true)
        iv_finish.click {
            finish()
        }
        iv_close.setOnClickListener {
            finish()
        }
        iv_submit.setOnClickListener {
            crop()
        }
        iv_rotate.setOnClickListener {
            // Each tap passes -90, so four taps bring the image back to where it started.
            crop_view.rotateImage(-90)
        }
        // decodeFile without options decodes the photo at full resolution.
        val srcBitmap = BitmapFactory.decodeFile(srcImagePath)
        crop_view.setImageBitmap(srcBitmap)
    }

    private fun crop() {
        // If no cropped image is returned, nothing is submitted and the screen stays open.
        crop_view?.getCroppedImage()?.let { croppedBitmap ->
            presenter?.saveCroppedBitmap(croppedBitmap, destImagePath, subjectId)
        }
    }

    override fun ocrSuccess(ocrResult: String, path: String) {
        // The OCR text, the saved image path and the subject id are passed under these keys.
        internalStartActivity(
                this, OCRSearchResultActivity::class.java,
                arrayOf("keyword" to ocrResult, "pic_path" to path, "subject_id" to subjectId)
        )
        // Finishing the capture screen and this one leaves neither of them in the back stack
        // behind the results.
        ActivityUtils.finishActivity(PhotoSearchCaptureActivity::class.java)
        finish()
    }


    // Nothing is loaded here because the image comes from the intent path in initView.
    override fun loadData() {

    }
}
