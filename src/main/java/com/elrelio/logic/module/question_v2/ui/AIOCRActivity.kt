/*
 * Shows an OCR loading screen for captured photos, asks the presenter to turn them into text, then
 * either hands the text to AI analysis or, in writing mode, searches for the matching question and
 * shows it. initView reads the image paths and starts the animations, and loadData sends the paths
 * to the presenter. The presenter answers through ocrSuccess or ocrFailed, and then
 * searchQuesResult or searchQuesResultFailure, which switch between the loading, failure and
 * success panels. The writing flag is read from the router URI query first and from the intent
 * extra second; it also decides where leaving the page goes.
 */
package com.elrelio.logic.module.question_v2.ui

import android.content.Context
import android.graphics.Matrix
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.bridato.flexiblerichtextview.FlexibleRichTextView
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.loadImageRoundedCorners
import com.elrelio.common.ui.titlebar.CommonTitleBar
import com.elrelio.logic.R
import com.elrelio.logic.module.ai.session.navigation.SessionNavigator
import com.elrelio.logic.module.question_v2.constracts.AIQAOCRPresenter
import com.elrelio.logic.module.question_v2.constracts.AIQAOCRView
import com.elrelio.logic.module.question_v2.dialog.showAIOCRFailureDialog
import com.elrelio.logic.module.question_v2.utils.deleteSubjectivePhoto
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.service_lib.api.bean.AISearchQuesResultBean
import com.misalix.router.toMbaUri
import org.libpag.PAGFile
import org.libpag.PAGImageView

/**
 * OCR识别页
 */
class AIOCRActivity : BaseMvpActivity<AIQAOCRPresenter>(), AIQAOCRView {
    companion object {
        private const val IMAGE_PATH = "image_path"
        private const val WRITING_AI = "writing_ai"

        /**
         * The single-path start never sets WRITING_AI, so ocrSuccess takes the AI analysis route
         * and leaving only finishes.
         */
        fun start(context: Context, imagePath: String) {
            context.internalStartActivity(
                AIOCRActivity::class.java,
                arrayOf(IMAGE_PATH to listOf(imagePath))
            )
        }

        /**
         * The list start sets WRITING_AI to true, which turns on the question search and the
         * return to the photo page.
         */
        fun start(context: Context, imagePath: List<String>) {
            context.internalStartActivity(
                AIOCRActivity::class.java,
                arrayOf(IMAGE_PATH to imagePath, WRITING_AI to true)
            )
        }
    }

    /**
     * Filled in initView from the extra and empty if the extra is absent; the preview then loads
     * null and loadData sends an empty string.
     */
    private var imageList: List<String> = emptyList()

    override fun providePresenter(): AIQAOCRPresenter = AIQAOCRPresenter(this)

    override fun initView() {
        imageList = intent.getStringArrayListExtra(IMAGE_PATH) ?: emptyList()
        findViewById<PAGImageView>(R.id.tv_loading).apply {
            composition = PAGFile.Load(assets, "pag/ic_ai_ocr_text_loading.pag")
            scaleMode = 0
            // post delays the 0.8 scale from the top-left corner until the queued message runs,
            // after the composition and scale mode are set.
            post {
                setMatrix(Matrix().apply {
                    val s = 0.8f
                    setScale(s, s, 0f, 0f)
                })
            }
            // A repeat count of -1 keeps both loading animations looping until their panel is
            // hidden.
            setRepeatCount(-1)
            play()
        }
        findViewById<PAGImageView>(R.id.iv_photo_loading).apply {
            composition = PAGFile.Load(assets, "pag/ic_ai_ocr_photo_loading.pag")
            scaleMode = 1
            setRepeatCount(-1)
            play()
        }
        findViewById<ImageView>(R.id.iv_preview).loadImageRoundedCorners(
            imageList.firstOrNull(),
            10.dp
        )

        findViewById<CommonTitleBar>(R.id.title_bar).backView.click {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.iv_retry).click {
            onBackPressed()
        }

        // Both upload actions clear the captured photo, then return with isUpdateOriginQues set,
        // which opens the photo page in mode 2.
        findViewById<ImageView>(R.id.iv_upload_photo).click {
            // 清空拍摄的主观题图片
            deleteSubjectivePhoto(0, 0)

            goBackTakePhotoPage(true)
        }

        findViewById<TextView>(R.id.tv_upload_origin_ques).click {
            // 清空拍摄的主观题图片
            deleteSubjectivePhoto(0, 0)

            goBackTakePhotoPage(true)
        }

        // Does nothing until searchQuesResult has run and the presenter holds a result bean.
        findViewById<ImageView>(R.id.iv_to_ai_pg).click {
            presenter?.aiSearchQuesResultBean?.let {
                AIWriteCheckActivity.start(this, it, imageList)
            }
        }
    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun loadData() {
        // All paths go in one call; for example, ["a.jpg", "b.jpg"] becomes "a.jpg;b.jpg".
        presenter?.ocrConvertText(imageList.joinToString(";"))
    }

    override fun ocrSuccess(ocrResult: String, photoUrl: String) {
        // When the intent parses to a router URI, its query parameter decides; the extra is read
        // only when toMbaUri returns null.
        if (intent.toMbaUri()?.getBooleanQueryParameter(WRITING_AI, false) ?: intent.getBooleanExtra(
                WRITING_AI,
                false
            )
        ) {
            presenter?.searchQuesByAnswer(ocrResult)
        } else {
            // 将OCR识别的结果及对应图片跳转ai解析
            SessionNavigator.routerOCR(photoUrl, ocrResult)
            // Finishing here means back from the analysis page skips this screen.
            finish()
        }
    }

    override fun searchQuesResult(data: AISearchQuesResultBean) {
        // Exactly one of the three panels is visible after each result callback, and the success
        // state also clears the title.
        findViewById<LinearLayout>(R.id.view_loading).visibility = View.GONE
        findViewById<LinearLayout>(R.id.view_failure).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.view_write_success).visibility = View.VISIBLE
        findViewById<CommonTitleBar>(R.id.title_bar).setTitle("")

        // Styles after an append apply only to that part; for the name "90%" the text is "题目匹配度 "
        // followed by "90%" in bold 28sp theme color.
        findViewById<TextView>(R.id.tv_stem_similarity).text =
            SpanUtils().append("题目匹配度 ")
                .append(data.stemSimilarityName.orEmpty())
                .setTypeface(this.getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                .setFontSize(28, true)
                .setForegroundColor(this.color(R.color.mba_theme_normal_color))
                .create()

        findViewById<FlexibleRichTextView>(R.id.tv_ques_content).setText(data.content)
    }

    override fun ocrFailed() {
        // Closing the dialog goes through onBackPressed, so writing mode still returns to the
        // photo page.
        this.showAIOCRFailureDialog {
            onBackPressed()
        }
    }

    override fun searchQuesResultFailure() {
        findViewById<LinearLayout>(R.id.view_loading).visibility = View.GONE
        findViewById<LinearLayout>(R.id.view_failure).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.view_write_success).visibility = View.GONE
        findViewById<CommonTitleBar>(R.id.title_bar).setTitle("识别失败")
    }

    /**
     * System back uses the same path as the buttons, so it always finishes and, in writing mode,
     * reopens the photo page.
     */
    override fun onBackPressed() {
        goBackTakePhotoPage()
    }

    override fun provideViewRes(): Int = R.layout.activity_ai_qa_ocr

    /**
     * With isUpdateOriginQues false the photo page opens in mode 1, with true in mode 2; outside
     * writing mode it only finishes.
     */
    private fun goBackTakePhotoPage(isUpdateOriginQues: Boolean = false) {
        // 写作模式下返回拍照页
        if (intent.toMbaUri()?.getBooleanQueryParameter(WRITING_AI, false) ?: intent.getBooleanExtra(
                WRITING_AI,
                false
            ) == true
        ) {
            QuesPhotoRecognitionActivity.start(this, 0, 0, if (isUpdateOriginQues) 2 else 1)
        }
        finish()
    }
}
