/*
 * Shows the photos passed in through the intent, lets the user pick a subject, and then uploads
 * the photos for AI checking through the presenter. initView builds one rounded card per photo
 * path, and tapping a card opens a full-list preview. The subject popup stores the chosen option's
 * text and tag on the subject label and enables the upload button. The upload then reads that tag
 * as the subject id. A successful upload shows a dialog that the user cannot cancel, and back
 * navigation goes to the photo-recognition screen.
 */
package com.elrelio.logic.module.question_v2.ui

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.elneren.common.ext.getDp
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.loadImage
import com.elrelio.common.ui.dialog.ImagePreviewDialog
import com.elrelio.common.ui.titlebar.CommonTitleBar
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.MainActivity
import com.elrelio.logic.module.question_v2.constracts.AIWriteCheckPhotoPresenter
import com.elrelio.logic.module.question_v2.constracts.AIWriteCheckPhotoView
import com.elrelio.logic.sys.base.BaseMvpActivity

import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.ktx.doBeforeDismiss
import per.goweii.anylayer.ktx.doOnShow
import per.goweii.anylayer.popup.PopupLayer

class AIWriteCheckPhotoActivity : BaseMvpActivity<AIWriteCheckPhotoPresenter>(),
    AIWriteCheckPhotoView {
    /**
     * Paths received through the intent, kept so that the preview dialog and the upload both use
     * the same full list in its original order.
     */
    private var imageList = listOf<String>()

    companion object {
        private const val IMAGE_LIST = "image_list"

        // Passes the paths as an extra under IMAGE_LIST. initView reads them back as a string
        // array list, so if the extra is absent the screen shows no images.
        fun start(context: Context, imagePath: List<String>) {
            internalStartActivity(
                context,
                AIWriteCheckPhotoActivity::class.java,
                IMAGE_LIST to imagePath
            )
        }
    }


    override fun providePresenter(): AIWriteCheckPhotoPresenter {
        return AIWriteCheckPhotoPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_ai_write_check_photo
    }

    override fun loadData() {

    }

    override fun initView() {
        findViewById<CommonTitleBar>(R.id.title_bar).backView.click {
            onBackPressed()
        }

        imageList = intent.getStringArrayListExtra(IMAGE_LIST) ?: emptyList()
        imageList.forEachIndexed { index, image ->
            val imageView = ImageView(this)
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            imageView.adjustViewBounds = true
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            imageView.layoutParams = layoutParams

            val cardView = CardView(this)
            cardView.radius = getDp(16).toFloat()
            cardView.elevation = 0f
            val cardViewLp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            cardViewLp.topMargin = getDp(16)
            cardView.layoutParams = cardViewLp

            cardView.addView(imageView)
            findViewById<LinearLayout>(R.id.ll_images).addView(cardView)

            imageView.loadImage(image)
            imageView.click {
                // The preview gets the whole list and starts at the tapped image's index, so
                // tapping the third card opens it at index 2.
                ImagePreviewDialog(this).setImageUrl(imageList).title("图片预览").defaultIndex(index)
                    .show()
            }
        }

        findViewById<TextView>(R.id.tv_upload_photo).click {
            // The subject id is read from the tag of tv_select_subject, which the subject popup
            // copies from the chosen option. toInt needs that tag to be an integer string.
            presenter?.uploadQues(
                imageList,
                findViewById<TextView>(R.id.tv_select_subject).tag.toString().toInt()
            )
        }

        findViewById<LinearLayout>(R.id.ll_filter).click {
            // The popup is anchored to fl_filter_parent, shifted 19dp and left-aligned. Tapping
            // either option copies its text and tag onto the subject label, enables upload and
            // closes the popup.
            val popupLayer = AnyLayer.popup(findViewById<FrameLayout>(R.id.fl_filter_parent)).offsetXdp(19f)
                .horizontal(PopupLayer.Align.Horizontal.ALIGN_LEFT).outsideTouchedToDismiss(true)
                .contentView(
                    LayoutInflater.from(this)
                        .inflate(R.layout.popup_ai_check_write_subject, null)
                ).onClickToDismiss({ _, view ->
                    if (view is TextView) {
                        findViewById<TextView>(R.id.tv_select_subject).apply {
                            text = view.text
                            tag = view.tag
                        }
                        findViewById<TextView>(R.id.tv_upload_photo).isEnabled = true
                    }
                }, R.id.tv_comprehensive, R.id.tv_english)
            // The filter arrow rotates to 180 degrees when the popup shows and back to 0 before it
            // closes, taking 200 ms each way.
            popupLayer.doOnShow {
                findViewById<ImageView>(R.id.iv_filter).animate().rotation(180f).setDuration(200)
                    .start()
            }.doBeforeDismiss {
                findViewById<ImageView>(R.id.iv_filter).animate().rotation(0f).setDuration(200)
                    .start()
            }.show()
        }
    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun uploadQuesSuccess() {
        // Neither the back key nor an outside touch closes this dialog, so its button, which opens
        // MainActivity, is the only way out.
        AnyLayer.dialog(this).contentView(R.layout.dialog_ai_ocr_write_upload_success)
            .backgroundDimDefault().cancelableOnTouchOutside(false).cancelableOnClickKeyBack(false)
            .onClickToDismiss({ _, _ ->
                internalStartActivity(this, MainActivity::class.java)
            }, R.id.dialog_cancel_button).show()
    }

    override fun onBackPressed() {
        // After the default back handling, this opens the photo-recognition screen on tab index 2.
        // The title bar's back view takes the same path.
        super.onBackPressed()
        QuesPhotoRecognitionActivity.start(this, type = 2)
    }
}
