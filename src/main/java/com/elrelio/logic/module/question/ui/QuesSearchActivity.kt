/*
 * Runs a question search screen that switches between a history view (tips plus past keywords) and
 * a result list, with a presenter doing the searching and history storage. Input comes from the
 * keyboard's search action, a tapped history tag, or a "keyword" query parameter on the launch
 * URI, and every path goes through doSearch. The presenter answers through provideSearchHistory,
 * provideSearchResult and removeHistorySuccess, and each of these picks which view is shown. The
 * subject and question-type filters store their choice on the presenter and rerun the last search.
 * Tapping a result routes to the analysis page with the ids of the whole result list.
 */
package com.elrelio.logic.module.question.ui

import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.core.view.isGone
import androidx.recyclerview.widget.LinearLayoutManager

import com.elneren.common.Utils
import com.elneren.common.ext.color
import com.elneren.common.ext.gone
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.visible
import com.elneren.common.util.KeyboardUtils
import com.elneren.common.util.ViewClickUtils
import com.elneren.common.util.click
import com.elneren.common.util.toastShort
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.common.ui.dialog.MessageDialog
import com.elrelio.common.ui.dialog.MsgDialogAction
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.SearchBaseActivity
import com.elrelio.logic.module.course.adapter.QuesSearchAdapter
import com.elrelio.logic.module.question.adapter.SearchHistoryAdapter
import com.elrelio.logic.module.question.constracts.QuesSearchPresenter
import com.elrelio.logic.module.question.constracts.QuesSearchView
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.model.QuestionBackRouter
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.getQueryParameterString
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.widget.FilterBean
import com.elrelio.service_lib.api.bean.SearchQuesBean
import com.yydcdut.markdown.MarkdownProcessor
import com.yydcdut.markdown.syntax.text.TextFactory
import kotlinx.android.synthetic.main.activity_ques_search.*

@ViewSourceAnnotation(name = "搜索结果页")
class QuesSearchActivity : SearchBaseActivity<QuesSearchPresenter>(), QuesSearchView {

    // Created once in initRV with no data; searches and the clear button replace its contents, and
    // both click handlers read its current data.
    private var quesSearchAdapter: QuesSearchAdapter? = null
    // Null until the presenter first delivers history, and rebuilt on every later delivery, so the
    // calls on it are all null-safe.
    private var searchHistoryAdapter: SearchHistoryAdapter? = null

    override fun providePresenter(): QuesSearchPresenter {
        return QuesSearchPresenter(this)
    }

    override fun initView() {
        icon_ask_float.isGone = ProjectController.isGK()
        initRV()
        initQuesSearchTips()
        // A single-line text class is what lets the IME show the search action set on the next
        // line.
        et_keyword.editText.inputType = InputType.TYPE_CLASS_TEXT
        et_keyword.editText.imeOptions = EditorInfo.IME_ACTION_SEARCH
        // Keywords are capped at 20 characters as they are typed.
        et_keyword.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))
        // Returning false leaves the IME's default handling in place; the keyboard is hidden
        // inside doSearch instead.
        et_keyword.editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                doSearch()
            }
            false
        }
        et_keyword.editText.hint = if (ProjectController.isGK()) "请输入关键字搜题" else getString(R.string.ques_search_hint)
        // Clearing the box also empties the result list and switches back to the history view, so
        // stale results never stay under an empty query.
        et_keyword.ivClear.setOnClickListener {
            et_keyword.setText("")
            quesSearchAdapter?.setNewData(null)
            showHistory()
        }
        tv_ques_search_cancel.click {
            finish()
        }
        iv_search_history_del.click {
            //删除历史记录
            var dialog: MessageDialog? = null
            // The dialog variable is declared before it is assigned so the action callbacks can
            // dismiss the dialog they belong to.
            dialog = MessageDialog(this)
                .setMsg(getString(R.string.com_search_history_remove_alert))
                .addAction(object : MsgDialogAction {
                    override fun conformAction() {
                        dialog?.dismiss()
                        presenter?.clearHistory()
                    }

                    override fun cancelAction() {
                        dialog?.dismiss()
                    }
                })
                .build()
            dialog?.show()
        }
        if (!ProjectController.isGK()) {
            // The list and float icon are handed to the base class only outside GK mode, where the
            // ask button is used.
            super.setListViewOrFloatView(rv_search_result, icon_ask_float)
        }
        tv_ques_filter_subject.isGone = ProjectController.isGK()
        tv_ques_filter_subject.setDefaultText("学科")
            .setFilterData(mutableListOf(
                FilterBean("全部", null),
                FilterBean("逻辑", 1),
                FilterBean("数学", 2),
                FilterBean("英语", 3),
                FilterBean("写作", 4)
            ))
            .doOnSelect { _, filter ->
                presenter?.let {
                    // A null id, from the "全部" entry, removes the subject filter; the search then
                    // reruns with the presenter's stored keyword and history flag instead of the
                    // text now in the box.
                    it.subjectId = filter.id
                    it.searchQues(it.keyWord, it.isUseHistory)
                }
            }
        tv_ques_filter_type.isGone = ProjectController.isGK()
        tv_ques_filter_type.setDefaultText("试题类型")
            .setFilterData(mutableListOf(
                FilterBean("全部", null),
                FilterBean("真题", 1),
                FilterBean("模拟题", 2)
            ))
            .doOnSelect { _, filter ->
                presenter?.let {
                    // The selected id, null for "全部", goes to the presenter's store filter before
                    // the same keyword is searched again.
                    it.quesStoreFilter = filter.id
                    it.searchQues(it.keyWord, it.isUseHistory)
                }
            }
    }

    override fun loadData() {
        presenter?.loadSearchHistory()
        // A non-empty keyword from the launch URI is searched at once; otherwise the user is
        // prompted to type.
        val keyword: String? = MbaRouter.getUri(intent)?.getQueryParameterString("keyword")
        if (keyword.isNullOrEmpty()) {
            // Posting delays focus and the soft keyboard until the view is attached, since showing
            // input earlier can be ignored.
            et_keyword.editText.post {
                et_keyword.editText.requestFocus()
                KeyboardUtils.showSoftInput(et_keyword.editText)
            }
        } else {
            et_keyword.editText.setText(keyword)
            doSearch()
        }

    }

    override fun provideViewRes(): Int {
        return R.layout.activity_ques_search
    }

    override fun useEventBus(): Boolean {
        return false
    }

    private fun initQuesSearchTips() {
        if (ProjectController.isGK()) return
        val tips = SessionController.loadConfig()?.searchDoc
        // Null and empty tip text both hide the tips block.
        if (tips == null || tips.isEmpty()) {
            ly_ques_search_tips.gone()
        } else {
            // The configured tip text is read as markdown and shown as styled text.
            val processor = MarkdownProcessor(Utils.getApp())
            processor.factory(TextFactory.create())
            tv_ques_search_tips.setText(processor.parse(tips))
            ly_ques_search_tips.visible()
        }
    }

    /**
     * 显示搜索历史页面
     */
    private fun showHistory() {
        // 关闭搜索结果页面
        presenter?.isHistoryViewState = true
        // Hides the ask popup while the history view is up; the flag is handled by the base class.
        provideAskPopup(false)
        ly_ques_search_result.gone()

        // 打开搜索提示语&历史记录页面
        ly_ques_search_tips.isGone = SessionController.loadConfig()?.searchDoc.isNullOrEmpty() || ProjectController.isGK()
        // The history block is only ever made visible here when the adapter has entries; with no
        // history it is hidden.
        if (searchHistoryAdapter?.history.isNullOrEmpty().not()) {
            ly_ques_search_history.visibility = View.VISIBLE
        } else {
            ly_ques_search_history.visibility = View.GONE
        }
    }

    /**
     * 显示搜索结果页
     */
    private fun showResult() {
        // 关闭搜索历史页面
        presenter?.isHistoryViewState = false
        ly_ques_search_tips.gone()
        ly_ques_search_history.visibility = View.GONE
        // 打开搜索结果页面
        ly_ques_search_result.visibility = View.VISIBLE
    }

    private fun doSearch(isUseHistory: Boolean = false) {
        // With an empty box no request is sent: a toast is shown and focus returns to the field.
        if (et_keyword.getText().isEmpty()) {
            toastShort(getString(R.string.ques_search_alert))
            et_keyword.editText.requestFocusFromTouch()
            et_keyword.editText.requestFocus()
        } else {
            et_keyword.editText.clearFocus()
            KeyboardUtils.hideSoftInput(this)
            // The keyword is searched first, then stored in history, and the tags are refreshed so
            // the new entry can show next time history is opened.
            presenter?.searchQues(et_keyword.getText(), isUseHistory)
            // 添加到历史记录
            presenter?.addSearchHistory(et_keyword.getText())
            searchHistoryAdapter?.notifyDataChanged()
        }
    }

    override fun provideSearchResult(data: SearchQuesBean) {
        showResult()
        // The divider and the float ask button show only when the list has questions.
        v_divider.visibility = if (data.quesList.isNullOrEmpty()) View.GONE else View.VISIBLE
        tv_search_count.text = "共${data.quesList?.size ?: 0}条"
        quesSearchAdapter?.setNewData(data.quesList, keywords = data.keywordList)
        showAskFloatButton(!data.quesList.isNullOrEmpty())
    }

    override fun provideSearchHistory(history: MutableList<String>) {
        // A new adapter is built from each delivered list, and the tag listener reads from that
        // same list by position.
        searchHistoryAdapter = SearchHistoryAdapter(history)
        fl_search_history.adapter = searchHistoryAdapter!!
        fl_search_history.setOnTagClickListener { _, position, _ ->
            et_keyword.editText.setText(history[position])
            // Passing true marks the search as started from history.
            doSearch(true)
            true
        }
        showHistory()
    }

    override fun removeHistorySuccess() {
        // Called after the presenter clears history; refreshing the tags and calling showHistory
        // updates the history view.
        searchHistoryAdapter?.notifyDataChanged()
        showHistory()
    }

    private fun initRV() {
        rv_search_result.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        quesSearchAdapter = QuesSearchAdapter(null)
        rv_search_result.adapter = quesSearchAdapter
        quesSearchAdapter?.setOnItemClickListener { _, _, position ->
            val quesList = quesSearchAdapter?.data ?: return@setOnItemClickListener
            // The full result list is sent as quesIds so the analysis page can page through every
            // result, starting at the tapped question.
            val question = quesList[position] ?: return@setOnItemClickListener
            // 打开解析
            QuestionBackRouter.AnalyzeBuild(QuesStoreType.STORE_TYPE_SEARCH)
                .withParams("quesIds", presenter?.parseQuesIds(quesList) ?: 0)
                .withParams("quesId", question.quesId)
                .withParams("subjectId", question.subject)
                .navigation()
        }
        quesSearchAdapter?.onChildClickCallback = object :QuesSearchAdapter.OnChildClickCallback{
            override fun onClick(position: Int) {
                val quesList = quesSearchAdapter?.data ?: return
                // getOrNull makes an out-of-range position a silent no-op.
                val question = quesList.getOrNull(position) ?: return
                // 打开解析
                QuestionBackRouter.AnalyzeBuild(QuesStoreType.STORE_TYPE_SEARCH)
                    .withParams("quesIds", presenter?.parseQuesIds(quesList) ?: "")
                    .withParams("quesId", question.quesId)
                    .withParams("subjectId", question.subject)
                    .navigation()
            }

        }
        quesSearchAdapter?.emptyView = ComEmptyView.EmptyViewBuilder(this)
            .setCenterInParentOffset()
            .setIcon(R.drawable.empty_seach_ques)
            .build().apply {
                // The builder takes only a string id, so the styled message is set on the built view.
                setMsg {
                setTextColor(color(R.color.mba_primary_text_color))
                // GK mode shows plain text; otherwise part of the message becomes a link.
                if (ProjectController.isGK()) {
                    text = getString(R.string.com_gk_search_no_ask)
                } else {
                    val span = SpannableStringBuilder(getString(R.string.com_search_no_ask))
                    span.setSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            // Taps that ViewClickUtils.isValid rejects are dropped before the
                            // activity opens.
                            if (!ViewClickUtils.isValid(widget)) {
                                return
                            }
                            internalStartActivity(ServiceQrCodeActivity::class.java)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.color = color(R.color.mba_theme_normal_color)
                            ds.isUnderlineText = true
                        }

                    }, 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    text = span
                    // Without LinkMovementMethod the TextView does not send taps to the
                    // ClickableSpan.
                    movementMethod = LinkMovementMethod.getInstance()
                }
            }
            }
    }
}
