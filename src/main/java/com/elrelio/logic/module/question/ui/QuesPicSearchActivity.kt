/*
 * Shows question results for a photo search. It reads a keyword and picture path from a router URI
 * or intent extras, displays the picture and asks the presenter to search by keyword. Results come
 * back through provideSearchResult, which fills the list, count and divider and toggles the
 * floating ask button. Tapping a result opens question analysis over all listed question IDs,
 * starting at the tapped one. An empty result shows a message linking to the service QR-code
 * screen, and the history callbacks do nothing here.
 */
package com.elrelio.logic.module.question.ui

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.ext.color
import com.elneren.common.ext.gone
import com.elneren.common.util.click
import com.elneren.common.util.ViewClickUtils
import com.elneren.common.util.imageloader.ImageLoader
import com.elneren.common.ext.internalStartActivity
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.common.ui.dialog.ImagePreviewDialog
import com.elrelio.common.ui.titlebar.TitleBackListener
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.SearchBaseActivity
import com.elrelio.logic.module.course.adapter.QuesSearchAdapter
import com.elrelio.logic.module.question.constracts.QuesSearchPresenter
import com.elrelio.logic.module.question.constracts.QuesSearchView
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.model.QuestionBackRouter
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.getQueryParameterString
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.SearchQuesBean
import kotlinx.android.synthetic.main.activity_ques_pic_search.*

@ViewSourceAnnotation(
    name = "拍照搜题"
)
class QuesPicSearchActivity : SearchBaseActivity<QuesSearchPresenter>(), QuesSearchView {

    // These intent extra keys are read only when there is no router URI; the URI path reads
    // "keyword" and "pic_url" instead.
    companion object {
        const val PARAM_KEY_WORD = "keyword"
        const val PARAM_PIC_PATH = "pic_path"
    }

    // Created in initRV, which runs first in initView, so the listeners and result callbacks that
    // follow find it set.
    private var quesSearchAdapter: QuesSearchAdapter? = null

    override fun providePresenter(): QuesSearchPresenter {
        return QuesSearchPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_ques_pic_search
    }

    override fun useEventBus(): Boolean {
        return false
    }

    // Both default to empty, so a missing parameter leads to a search with an empty keyword and an
    // empty image path.
    private var keyword: String = ""
    private var picPath: String = ""

    override fun initView() {
        initRV()

        title_bar.setTitleBackListener(object : TitleBackListener {
            override fun onBack() {
                finish()
            }

        })

        // Opens a new capture and closes this screen, so going back from the capture does not
        // return to the old result.
        tv_search_again.click {
            PhotoSearchCaptureActivity.start(this)
            finish()
        }
        iv_search_pic.click {
            preview(picPath)
        }

        // A router URI takes priority; the extras are read only when getUri returns null, because
        // also passes a non-null uri through and skips the let branch.
        MbaRouter.getUri(intent)?.also { uri ->
            keyword = uri.getQueryParameterString(PARAM_KEY_WORD)
            picPath = uri.getQueryParameterString("pic_url")
        } ?: let {
            keyword = intent.getStringExtra(PARAM_KEY_WORD) ?: ""
            picPath = intent.getStringExtra(PARAM_PIC_PATH) ?: ""
        }

        ImageLoader.image(iv_search_pic, picPath)

        super.setListViewOrFloatView(rv_search_result, icon_ask_float)
    }

    override fun loadData() {
        // Hides the history view before searching; only the keyword is sent, not the picture.
        presenter?.isHistoryViewState = false
        presenter?.searchQues(keyword)
    }

    override fun provideSearchHistory(history: MutableList<String>) {
    }

    override fun provideSearchResult(data: SearchQuesBean) {
        // A null or empty list hides the divider and the ask button and puts 0 in the count; three
        // results, for example, give a count of 3 and show both.
        v_divider.gone(data.quesList.isNullOrEmpty())
        quesSearchAdapter?.setNewData(data.quesList)
        tv_search_count.text =
            String.format(resources.getString(R.string.ques_search_count_temp), data.quesList?.size ?: 0)
        showAskFloatButton(!(data.quesList.isNullOrEmpty()))
    }

    override fun removeHistorySuccess() {
    }

    private fun initRV() {
        rv_search_result.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        quesSearchAdapter = QuesSearchAdapter(null)
        rv_search_result.adapter = quesSearchAdapter

        // The row tap and the child-view callback build the same route: quesIds holds every loaded
        // question as parsed by the presenter, and quesId marks the one to open, falling back to
        // 0.
        quesSearchAdapter?.setOnItemClickListener { _, _, position ->
            QuestionBackRouter
                .AnalyzeBuild(QuesStoreType.STORE_TYPE_SEARCH)
                .withParams("quesIds", presenter?.parseQuesIds(quesSearchAdapter?.data!!) ?: "")
                .withParams("quesId", quesSearchAdapter?.getItem(position)?.quesId ?: 0)
                .navigation()
        }
        quesSearchAdapter?.onChildClickCallback = object : QuesSearchAdapter.OnChildClickCallback {
            override fun onClick(position: Int) {
                QuestionBackRouter
                    .AnalyzeBuild(QuesStoreType.STORE_TYPE_SEARCH)
                    .withParams("quesIds", presenter?.parseQuesIds(quesSearchAdapter?.data!!) ?: "")
                    .withParams("quesId", quesSearchAdapter?.getItem(position)?.quesId ?: 0)
                    .navigation()
            }
        }

        // In the empty state, the message is styled as an underlined link over characters 8 to 12
        // (end exclusive), and tapping it opens the service QR-code screen.
        quesSearchAdapter?.setEmptyView(
            ComEmptyView.EmptyViewBuilder(this).build().apply { setMsg {
                val it = this
                it.setTextColor(color(R.color.mba_primary_text_color))
                val textMsg = SpannableStringBuilder(getString(R.string.com_search_no_ask))
                textMsg.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // Drops the tap when ViewClickUtils.isValid returns false for the widget.
                        if (!ViewClickUtils.isValid(widget)) {
                            return
                        }
                        internalStartActivity(
                            this@QuesPicSearchActivity, ServiceQrCodeActivity::class.java
                        )
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = color(R.color.mba_theme_normal_color)
                        ds.isUnderlineText = true
                    }
                }, 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                it.text = textMsg
                // LinkMovementMethod routes touches on the text to the ClickableSpan; without it
                // the link would not respond.
                it.movementMethod = LinkMovementMethod.getInstance()
            } }
        )
    }


    // Opens the picture in a preview dialog with its cache setting turned off.
    private fun preview(imgUrl: String) {
        ImagePreviewDialog(this)
            .setUseCache(false)
            .setImageUrl(imgUrl).show()
    }
}
