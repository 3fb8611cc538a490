/*
 * Lets the user check and edit the text from an AI search result, split into a title and a body,
 * then submit it for AI correction. start() passes the result bean and image list as extras, and
 * initView() reads the bean. loadData() asks the presenter for the remaining correction count and
 * the paper detail. The presenter answers through paperDetail(), which fills the fields and
 * records their original text, and provideAISurplusCount(), which sets up the submit button.
 * Submitting ends in submitSuccess(), and back presses compare the fields with the recorded text.
 */
package com.elrelio.logic.module.question_v2.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.ActivityUtils
import com.elneren.common.util.KeyboardUtils
import com.elneren.common.util.click
import com.elrelio.common.ui.dialog.MessageDialog2
import com.elrelio.common.ui.titlebar.CommonTitleBar
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.constracts.AIWriteCheckPresenter
import com.elrelio.logic.module.question_v2.constracts.AIWriteCheckView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.AISearchQuesResultBean
import com.elrelio.service_lib.api.bean.PaperDetail

class AIWriteCheckActivity : BaseMvpActivity<AIWriteCheckPresenter>(), AIWriteCheckView {

    companion object {
        //搜索结果数据
        private const val EXTRA_AI_SEARCH_RESULT = "extra_ai_search_result"
        //图片列表
        private const val EXTRA_IMAGE_LIST = "image_list"

        /**
         * The image list is not read in initView(); it is only fetched from the intent when the
         * user submits.
         */
        fun start(
            context: Context,
            aiSearchQuesResultBean: AISearchQuesResultBean,
            imageList: List<String>,
        ) {
            internalStartActivity(
                context,
                AIWriteCheckActivity::class.java,
                EXTRA_AI_SEARCH_RESULT to aiSearchQuesResultBean,
                EXTRA_IMAGE_LIST to imageList,
            )
        }
    }

    var aiSearchResult: AISearchQuesResultBean? = null
    override fun useEventBus(): Boolean = false

    override fun providePresenter(): AIWriteCheckPresenter = AIWriteCheckPresenter(this)

    override fun provideViewRes(): Int {
        return R.layout.activity_ai_write_check
    }

    override fun initView() {
        KeyboardUtils.fixAndroidBug5497(this)
        // If the extra is missing, this stays null, and later calls fall back to quesId 0 and
        // empty text.
        aiSearchResult = intent.getParcelableExtra(EXTRA_AI_SEARCH_RESULT)

        findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Counts the whole content field on every edit, so 150 characters shows as
                // "字数:150/2000". The label only displays the count against 2000; it does not cut
                // the text.
                val char = findViewById<EditText>(R.id.et_content).text?.length ?: 0
                findViewById<TextView>(R.id.tv_char_count).text = "字数:$char/2000"
            }

        })
        findViewById<CommonTitleBar>(R.id.title_bar).backView.click {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.iv_view_ques).click {
            // quesId can be null here and is passed on as it is.
            val quesId = aiSearchResult?.quesId
            internalStartActivity(
                this,
                SingleQuesAnalyzeActivity::class.java,
                "quesId" to quesId,
                "isDisplayTopic" to true,
            )
        }
    }


    override fun loadData() {
        getPresenter()?.requestAICorrectionCount()
        // Uses 0 as the question id when there is no search result.
        getPresenter()?.fetchPaperDetail(aiSearchResult?.quesId ?: 0)

    }

    override fun paperDetail(paperDetail: PaperDetail) {
        // For subject 3 the title field and divider are hidden, and the whole search text goes
        // into the content field.
        if (paperDetail.subject == 3) {
            findViewById<EditText>(R.id.et_title).visibility = View.GONE
            findViewById<View>(R.id.view_line).visibility = View.GONE
            findViewById<EditText>(R.id.et_content).setText(aiSearchResult?.searchContent)
        } else {
            // Splits at the first newline only, so "A\nB\nC" gives title "A" and content "B\nC".
            // Text with no newline gives that text as the title and an empty content.
            val split = aiSearchResult?.searchContent?.split(Regex("\n"), limit = 2)
            val title = split?.firstOrNull() ?: ""
            val content = split?.getOrNull(1) ?: ""
            findViewById<EditText>(R.id.et_title).setText(title)
            findViewById<EditText>(R.id.et_content).setText(content)
        }
        // The snapshot is taken after prefilling, so leaving the prefilled text unchanged does not
        // count as an edit in onBackPressed().
        originalTitle = findViewById<EditText>(R.id.et_title).text.toString()
        originalContent = findViewById<EditText>(R.id.et_content).text.toString()
        findViewById<EditText>(R.id.et_content).hint = aiSearchResult?.subjectiveTipMsg
    }

    /**
     * The count uses codes: -1 and -2 are special labels, and 0 means none left, which also shows
     * the popup. A positive count shows 5 as "余5次", 50 as "50次" and 150 as "99+次". Each call
     * rebinds the click listener, so the latest count and routeUrl win.
     */
    override fun provideAISurplusCount(count: Int, routeUrl: String) {
        findViewById<ImageView>(R.id.iv_dsb_popup).visibility =
            if (count == 0) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_submit).run {
            when (count) {
                -1 -> {
                    text = "AI批改交卷（课程专享免费批改）"
                }

                -2 -> {
                    text = "AI批改交卷"
                }

                0 -> {
                    text = "暂无AI批改次数，获取次数"
                }

                else -> {
                    text = when {
                        count <= 10 -> "AI批改交卷（余${count}次）"
                        count in 11..99 -> "AI批改交卷（${count}次）"
                        else -> "AI批改交卷（99+次）"
                    }
                }
            }
        }
        findViewById<TextView>(R.id.tv_submit).click {
            // With no count left, the flag is set before routing so that onResume() asks for the
            // count again when the user comes back.
            if (count == 0) {
                getPresenter()?.needRefreshAiCount = true
                MbaRouter.routerWithUrl(routeUrl)
                return@click
            }
            // The image list may be null if the extra was not supplied.
            getPresenter()?.submitPaper(
                aiSearchResult?.quesId ?: 0,
                findViewById<EditText>(R.id.et_title).text.toString(),
                findViewById<EditText>(R.id.et_content).text.toString(),
                intent.getStringArrayListExtra(EXTRA_IMAGE_LIST)
            )
        }
    }

    override fun submitSuccess(paperDetail: PaperDetail) {
        MbaRouter.routerWithUrl(paperDetail.routerPath)
        finish()
    }

    /**
     * Closes any AIOCRActivity and this screen, then opens QuesPhotoRecognitionActivity with type
     * 1.
     */
    private fun finishPage(activity: AIWriteCheckActivity) {
        ActivityUtils.finishActivity(AIOCRActivity::class.java)
        activity.finish()
        QuesPhotoRecognitionActivity.start(activity, type = 1)
    }

    private var originalTitle = ""
    private var originalContent = ""
    /**
     * Leaves at once if both fields still match their snapshots. Otherwise a dialog asks first,
     * and only confirming leaves the page.
     */
    override fun onBackPressed() {
        if (findViewById<EditText>(R.id.et_title).text.toString() == originalTitle && findViewById<EditText>(
                R.id.et_content
            ).text.toString() == originalContent
        ) {
            finishPage(this)
        } else {
            MessageDialog2(this)
                .setMsg("返回将丢失已编辑的内容")
                .doOnCancel {
                    dismiss()
                }
                .doOnConform {
                    dismiss()
                    finishPage(this@AIWriteCheckActivity)
                }
                .show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the count only after the user was sent away to get more corrections.
        if (getPresenter()?.needRefreshAiCount == true) {
            getPresenter()?.requestAICorrectionCount()
        }
    }
}
