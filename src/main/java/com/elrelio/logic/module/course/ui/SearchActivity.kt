/*
 * Runs the search screen. A keyword comes from typing, a history tag, the "keyword" route
 * parameter or photo OCR, goes to SearchPresenter, and the presenter's callbacks draw one of three
 * states. History state comes from showHistory; result state comes from showResult, fed by
 * provideSearchResult into a ConcatAdapter of five section adapters; the empty state is
 * provideRecommend with its own recommendation list. isSearchResultPage records whether back
 * should return to history rather than close the screen. The presenter's searchType picks the
 * hint, icon, camera button and filter bar: type 0 shows the type filter bar and type 2 allows
 * photo search. initRV builds the adapters inside initView, and presenter callbacks reach them
 * through nullable references, so any callback before that does nothing.
 */
package com.elrelio.logic.module.course.ui

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import com.elneren.common.Utils
import com.elneren.common.channel.ChannelUtils
import com.elneren.common.ext.color
import com.elneren.common.ext.gone
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.setPaddingBottom
import com.elneren.common.ext.setPaddingTop
import com.elneren.common.ext.visible
import com.elneren.common.ext.dp2px as dpToPx
import com.elneren.common.util.KeyboardUtils
import com.elneren.common.util.dp2px
import com.elneren.common.util.toastShort
import com.elneren.common.util.ViewClickUtils
import com.elneren.common.util.click
import com.elneren.common.util.clickItem
import com.elneren.common.util.clickItemChild
import com.elneren.common.util.imageloader.ImageLoader
import com.elrelio.common.ui.ClearAbleEditText
import com.elrelio.common.ui.dialog.ImagePreviewDialog
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.SearchBaseActivity
import com.elrelio.logic.module.course.adapter.CourseSearchAdapter
import com.elrelio.logic.module.course.adapter.QuesSearchAdapter
import com.elrelio.logic.module.course.adapter.SchoolSearchAdapter
import com.elrelio.logic.module.course.adapter.SpecialSearchAdapter
import com.elrelio.logic.module.course.adapter.UtilsSearchAdapter
import com.elrelio.logic.module.course.constracts.SearchPresenter
import com.elrelio.logic.module.course.constracts.SearchView
import com.elrelio.logic.module.question.adapter.SearchHistoryAdapter
import com.elrelio.logic.module.question.ui.PhotoSearchCaptureActivity
import com.elrelio.logic.module.question.ui.ServiceQrCodeActivity
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.widget.FilterBean
import com.elrelio.service_lib.api.bean.SearchCourse
import com.elrelio.service_lib.api.bean.SearchResult
import com.yydcdut.markdown.MarkdownProcessor
import com.yydcdut.markdown.syntax.text.TextFactory
import kotlinx.android.synthetic.main.activity_search.*

@ViewSourceAnnotation(name = "搜索结果页")
class SearchActivity : SearchBaseActivity<SearchPresenter>(), SearchView {

    // Section adapters for the result list. initRV creates all five and chains them under the
    // ConcatAdapter, with specialSearchAdapter first. They are null until then, so every use goes
    // through ?.
    private var courseSearchAdapter: CourseSearchAdapter? = null
    internal var quesSearchAdapter: QuesSearchAdapter? = null
    private var schoolSearchAdapter: SchoolSearchAdapter? = null
    private var utilsSearchAdapter: UtilsSearchAdapter? = null
    private var specialSearchAdapter: SpecialSearchAdapter? = null
    // Separate course adapter for the empty-result recommendation list (rv_search_recommend). It
    // is never part of the ConcatAdapter, and neither back nor the clear button empties it.
    private var recommendAdapter: CourseSearchAdapter? = null
    // Rebuilt on every provideSearchHistory call. showHistory reads its history to decide whether
    // the history block shows, so the block stays hidden while this is null.
    private var searchHistoryAdapter: SearchHistoryAdapter? = null

    override fun providePresenter(): SearchPresenter = SearchPresenter(this)

    override fun provideViewRes(): Int = R.layout.activity_search

    override fun useEventBus(): Boolean = false

    // True while results or the empty page are on screen. showResult and provideRecommend set it
    // and showHistory clears it; onBackPressed uses it to go back to history instead of finishing.
    private var isSearchResultPage = false
    override fun initView() {
        // Passes the screen's source name to the presenter before any search can run.
        presenter?.fromSourceName = fromSourceName()
        initQuesSearchTips()
        initSearchIcon()
        initRV()
        // inputType 1 is plain text. imeOptions 3 equals EditorInfo.IME_ACTION_SEARCH, so the
        // keyboard offers the search action that the listener below checks for.
        et_keyword.editText.inputType = 1
        et_keyword.editText.imeOptions = 3
        et_keyword.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))
        et_keyword.editText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                doSearch()
            }
            // Returning false marks the action as not consumed, even after a search has started.
            return@setOnEditorActionListener false
        }
        et_keyword.setTextChangeCallback(object : ClearAbleEditText.TextChangeCallback {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Only in question search (type 2) does the camera button follow the text: it shows
            // while the field is empty and hides once anything is typed.
            override fun afterTextChanged(s: Editable?) {
                if (presenter?.searchType == 2) {
                    searchCameraVisible(s.isNullOrEmpty())
                }
            }

        })

        // Clearing the field resets to history. All five result sections are emptied, then the
        // type-specific parts come back (filter bar for type 0, camera for type 2), and the ask
        // popup is hidden.
        et_keyword.ivClear.click {
            et_keyword.clear()
            courseSearchAdapter?.setNewData(null)
            quesSearchAdapter?.setNewData(null)
            schoolSearchAdapter?.setNewData(null)
            utilsSearchAdapter?.setNewData(null)
            specialSearchAdapter?.setNewData(null)
            showHistory()
            when (presenter?.searchType) {
                0 -> {
                    toggleFilter(true)
                }
                2 -> {
                    searchCameraVisible(true)
                }
            }
            provideAskPopup(false)
        }
        tv_ques_search_cancel.click { onBackPressed() }
        // Hides the keyboard before the presenter's clear-history prompt appears.
        iv_search_history_del.click {
            KeyboardUtils.hideSoftInput(this)
            presenter?.setupClearAlert()
        }
        // The back arrow leaves a type-specific search. It returns the presenter to type 0, slides
        // the arrow out and the filter bar back in, hides the camera, and restores the general
        // icon, hint and empty field.
        iv_back.click {
            presenter?.searchType = 0
            toggleBack(false)
            showHistory()
            toggleFilter(true)
            iv_ques_search_camera.gone()
            ic_search_icon.setImageResource(R.drawable.ic_search)
            et_keyword.editText.setHint(R.string.all_search_hint)
            et_keyword.clear()
            provideAskPopup(false)
        }

        // onActivityResult handles a RESULT_OK reply under REQ_CODE_PHOTO_SEARCH.
        iv_ques_search_camera.click {
            PhotoSearchCaptureActivity.start(this)
            KeyboardUtils.hideSoftInput(this)
        }
        // The result-header thumbnail and the empty-page thumbnail both open the same OCR image
        // preview.
        iv_search_pic.click {
            previewOcrImage()
        }
        iv_empty_search_pic.click {
            previewOcrImage()
        }

        // The tips block shows only when the loaded config has a non-empty searchDoc. A null
        // config counts as empty.
        ly_ques_search_tips.visible(
            !SessionController.loadConfig()?.searchDoc.isNullOrEmpty()
        )

        // Subject filter, hidden when ProjectController.isGK. The first entry has a null id, which
        // clears subjectId.
        tv_ques_filter_subject.apply {
            visibility = if (ProjectController.isGK())
                View.GONE else View.VISIBLE

            setDefaultText("学科")
                .setFilterData(
                    mutableListOf(
                        FilterBean("全部", null),
                        FilterBean("逻辑", 1),
                        FilterBean("数学", 2),
                        FilterBean("英语", 3),
                        FilterBean("写作", 4)
                    )
                )
                .doOnSelect { position, filterBean ->
                    presenter?.apply {
                        // Picking a filter re-runs the presenter's current keyword with the same
                        // OCR and history flags, so only the filter changes from the last search.
                        subjectId = filterBean.id
                        search(keyword, isOcrSearch, isHistory)
                    }
                }
        }

        // Question-type filter, built the same way. Its id goes to quesStoreFilter, and the first
        // entry sets it to null.
        tv_ques_filter_type.apply {
            visibility = if (ProjectController.isGK())
                View.GONE else View.VISIBLE

            setDefaultText("试题类型")
                .setFilterData(
                    mutableListOf(
                        FilterBean("全部", null),
                        FilterBean("真题", 1),
                        FilterBean("模拟题", 2)
                    )
                )
                .doOnSelect { position, filterBean ->
                    presenter?.apply {
                        quesStoreFilter = filterBean.id
                        search(keyword, isOcrSearch, isHistory)
                    }
                }
        }


        // Registers the result list and the floating ask icon with the base class.
        setListViewOrFloatView(rv_search_result, icon_ask_float)

    }


    // Camera visibility for question search. When ChannelUtils reports that channel, the button is
    // always hidden, whatever show says.
    private fun searchCameraVisible(show: Boolean) {
        if (ChannelUtils.isHuawei()) {
            iv_ques_search_camera.gone()
        } else {
            iv_ques_search_camera.visible(show)
        }
    }

    // Both branches open the service QR page; only OCR searches add the from_source extra.
    override fun jumpAskPage() {
        if (presenter?.isOcrSearch == true) internalStartActivity(
            this,
            ServiceQrCodeActivity::class.java,
            "from_source" to "拍照搜题"
        )
        else internalStartActivity(this, ServiceQrCodeActivity::class.java)
    }


    // On a result or empty page, back returns to history with the same reset as the clear button:
    // sections emptied, field cleared, type-specific parts restored. Only from the history state
    // does it close the screen.
    override fun onBackPressed() {
        if (isSearchResultPage) {
            provideAskPopup(false)
            courseSearchAdapter?.setNewData(null)
            quesSearchAdapter?.setNewData(null)
            schoolSearchAdapter?.setNewData(null)
            utilsSearchAdapter?.setNewData(null)
            specialSearchAdapter?.setNewData(null)
            et_keyword.clear()
            showHistory()
            when (presenter?.searchType) {
                0 -> {
                    toggleFilter(true)
                }
                2 -> {
                    searchCameraVisible(true)
                }
            }
        } else super.onBackPressed()
    }

    // Parses the config's searchDoc as Markdown into the tips text. Nothing is set when the config
    // or doc is null.
    private fun initQuesSearchTips() {
        SessionController.loadConfig()?.searchDoc?.also {
            MarkdownProcessor(Utils.app).apply {
                factory(TextFactory.create())
            }.run {
                tv_ques_search_tips.text = parse(it)
            }
        }
    }

    // Each of the four type-filter icons gets a remote image paired with the bundled drawable of
    // the same type.
    private fun initSearchIcon() {
        ImageLoader.image(
            iv_search_filter_0,
            "https://files.example/image/globalsearch/android/ic_search_type_course_1126.png",
            0,
            R.drawable.ic_search_type_course,
            false
        )
        ImageLoader.image(
            iv_search_filter_1,
            "https://files.example/image/globalsearch/android/ic_search_type_ques_1126.png",
            0,
            R.drawable.ic_search_type_ques,
            false
        )
        ImageLoader.image(
            iv_search_filter_2,
            "https://files.example/image/globalsearch/android/ic_search_type_school_1126.png",
            0,
            R.drawable.ic_search_type_school,
            false
        )
        ImageLoader.image(
            iv_search_filter_3,
            "https://files.example/image/globalsearch/android/ic_search_type_tools_1126.png",
            0,
            R.drawable.ic_search_type_tools,
            false
        )
    }

    // The clicked view's tag must be an integer string, such as "3", which becomes the presenter's
    // searchType. A non-numeric or missing tag throws.
    fun onFilterClick(view: View) {
        presenter?.searchType = view.tag.toString().toInt()
        toggleBack(true)
        toggleFilter(false)
        ly_ques_search_tips.visible(
            !SessionController.loadConfig()?.searchDoc.isNullOrEmpty()
        )
        // First sets the camera by type alone. For type 2 the branch below narrows it to whether
        // the field is empty.
        searchCameraVisible(presenter?.searchType == 2)
        when (presenter?.searchType) {
            1 -> {
                ic_search_icon.setImageResource(R.drawable.ic_search_course)
                et_keyword.editText.setHint(R.string.home_search_hint)
            }
            2 -> {
                ic_search_icon.setImageResource(R.drawable.ic_search_ques)
                et_keyword.editText.setHint(R.string.ques_search_hint)
                searchCameraVisible(et_keyword.editText.text.isEmpty())
            }
            3 -> {
                ic_search_icon.setImageResource(R.drawable.ic_search_school)
                et_keyword.editText.setHint(R.string.school_search_hint)
            }
            4 -> {
                ic_search_icon.setImageResource(R.drawable.ic_search_utils)
                et_keyword.editText.setHint(R.string.utils_search_hint)
            }
        }
    }

    // Loads history, then applies the route parameters. A non-empty "filter" sets the type and
    // must be numeric. A non-empty "keyword" is filled in and searched at once; an empty one
    // focuses the field and opens the keyboard.
    override fun loadData() {
        presenter?.loadSearchHistory()
        routerParam("filter").takeIf { it.isNotEmpty() }?.run {
            presenter?.searchType = toInt()
        }
        routerParam("keyword").apply {
            if (isEmpty()) {
                et_keyword.editText.run {
                    // Posting delays focus and the keyboard until the view is attached; asking for
                    // the soft input on a view that is not yet attached can have no effect.
                    post {
                        requestFocus()
                        KeyboardUtils.showSoftInput(et_keyword.editText)
                    }
                }
            } else {
                et_keyword.editText.setText(this)
                doSearch()
            }
        }
    }

    /**
     * 展示搜索历史
     */
    private fun showHistory() {
        // The history block shows only if the adapter exists and holds entries. Results, the empty
        // page and the count bar are hidden.
        isSearchResultPage = false
        ly_search_empty.gone()
        ly_search_result.gone()
        ly_search_history.visible(!(searchHistoryAdapter?.history.isNullOrEmpty()))
        ly_ques_search_tips.visible(
            !SessionController.loadConfig()?.searchDoc.isNullOrEmpty()
        )
        ly_search_count.gone()
    }

    // The count bar and the floating ask icon appear only for question searches (isSearchQues).
    private fun showResult() {
        isSearchResultPage = true
        ly_search_empty.gone()
        toggleFilter(false)
        ly_search_history.gone()
        ly_ques_search_tips.gone()
        ly_search_result.visible()
        ly_search_count.apply {
            visibility = if (presenter?.isSearchQues == true)
                View.VISIBLE else View.GONE
        }
        icon_ask_float.visible(presenter?.isSearchQues == true)
    }

    // Turns characters 8 to 11 of the layout's tip text into a link to the service QR page,
    // coloured in the theme and underlined. Flag 33 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE. The text
    // must be at least 12 characters long, or setSpan throws.
    private fun setAskTip() {
        val builder = SpannableStringBuilder(tv_text_search_ask_tip.text)
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (ViewClickUtils.isValid(widget)) {
                    internalStartActivity(this@SearchActivity, ServiceQrCodeActivity::class.java)
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = color(this@SearchActivity, R.color.mba_theme_normal_color)
                ds.isUnderlineText = true
            }

        }, 8, 12, 33)
        tv_text_search_ask_tip.text = builder
        // LinkMovementMethod routes taps to the ClickableSpan; without it the span only changes
        // how the text is drawn.
        tv_text_search_ask_tip.movementMethod = LinkMovementMethod.getInstance()
    }


    // Empty-result state. It hides results, history and tips, fills the recommendation list, and
    // then sets which tips show and their padding from the kind of search.
    override fun provideRecommend(courseList: List<SearchCourse>) {
        isSearchResultPage = true
        toggleFilter(false)
        ly_search_history.gone()
        ly_search_result.gone()
        ly_ques_search_tips.gone()
        ly_search_empty.visible()
        recommendAdapter?.setNewData(courseList)
        setAskTip()

        ///1、如果是全部搜索获取不到，显示空内容提示和询问提示
        ///2、如果是试题搜索获取不到，只显示询问提示
        ///3、如果是试题搜索获取不到且是ocr试题搜索，那么询问提示在框以下
        if (presenter?.isSearchAll == true) {
            // Search-all case: both tips show, each 80dp from the top, with 20dp below the ask
            // tip.
            tv_text_search_empty_tip.visible()
            tv_text_search_ask_tip.visible()
            tv_text_search_empty_tip.setPaddingTop(dpToPx(80).toInt())
            tv_text_search_ask_tip.setPaddingTop(dpToPx(80).toInt())
            tv_text_search_ask_tip.setPaddingBottom(dpToPx(20).toInt())
        } else if (presenter?.isSearchQues == true) {
            tv_text_search_empty_tip.gone()
            tv_text_search_ask_tip.visible()
            // OCR question search uses 60dp top and 20dp bottom for the ask tip; a typed question
            // search uses 80dp and 80dp.
            if (presenter?.isOcrSearch == true) {
                tv_text_search_ask_tip.setPaddingTop(dpToPx(60).toInt())
                tv_text_search_ask_tip.setPaddingBottom(dpToPx(20).toInt())
            } else {
                tv_text_search_ask_tip.setPaddingTop(dpToPx(80).toInt())
                tv_text_search_ask_tip.setPaddingBottom(dpToPx(80).toInt())
            }
        } else {
            // Any other type shows only the empty tip, with 80dp above and below.
            tv_text_search_empty_tip.visible()
            tv_text_search_empty_tip.setPaddingTop(dpToPx(80).toInt())
            tv_text_search_empty_tip.setPaddingBottom(dpToPx(80).toInt())
            tv_text_search_ask_tip.gone()
        }

        // Shows the OCR thumbnail only for OCR question searches. A missing path loads an empty
        // string.
        if (presenter?.isSearchQues == true && presenter?.isOcrSearch == true) {
            ly_empty_search_pic.visible()
            ImageLoader.image(
                iv_empty_search_pic,
                presenter?.ocrSearchImagePath ?: "",
                0,
                0,
                false
            )
        } else {
            ly_empty_search_pic.gone()
        }

    }

    // The tag click indexes the captured history list by position, fills the field and reruns the
    // search with isHistory true.
    override fun provideSearchHistory(history: List<String>) {
        searchHistoryAdapter = SearchHistoryAdapter(history.toMutableList())
        fl_search_history.adapter = searchHistoryAdapter
        fl_search_history.setOnTagClickListener { view, position, parent ->
            et_keyword.setText(history[position])
            doSearch(true)
            return@setOnTagClickListener true
        }
        showHistory()
    }

    // Refreshes the tags after a removal; showHistory then hides the block if the adapter's
    // history is now empty.
    override fun removeHistorySuccess() {
        searchHistoryAdapter?.notifyDataChanged()
        showHistory()
    }


    // Fills every section from one response. Each of the first four gets isSearchAll plus that
    // section's type, name and total. The last argument is the trimmed field text, except for
    // questions, which get the response's keywordList.
    override fun provideSearchResult(data: SearchResult) {
        showResult()
        courseSearchAdapter?.setNewData(
            data.courseList(),
            presenter?.isSearchAll ?: false,
            data.courseData.searchType,
            data.courseData.searchTypeName,
            data.courseData.total,
            et_keyword.getText().toString().trim()
        )
        quesSearchAdapter?.setNewData(
            data.quesList(),
            presenter?.isSearchAll ?: false,
            data.quesData.searchType,
            data.quesData.searchTypeName,
            data.quesData.total,
            data.quesData.keywordList
        )
        schoolSearchAdapter?.setNewData(
            data.schoolList(),
            presenter?.isSearchAll ?: false,
            data.schoolData.searchType,
            data.schoolData.searchTypeName,
            data.schoolData.total,
            et_keyword.getText().toString().trim()
        )
        utilsSearchAdapter?.setNewData(
            data.toolsList(),
            presenter?.isSearchAll ?: false,
            data.toolsData.searchType,
            data.toolsData.searchTypeName,
            data.toolsData.total,
            et_keyword.getText().toString().trim()
        )

        // The topic section takes only its list.
        specialSearchAdapter?.setNewData(data.topicList)

        //当搜索结果展示出来时
        fl_search_pic.visible(presenter?.isOcrSearch == true)
        // Count text appears only for type 2; a total of 35 gives 共35条.
        if (presenter?.searchType == 2) {
            tv_search_count.text = "共${data.quesData.total}条"
        }

    }

    //region 初始化搜索结果列表
    private fun initRV() {
        rv_search_result.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_search_recommend.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        specialSearchAdapter = SpecialSearchAdapter(null)
        courseSearchAdapter = CourseSearchAdapter(null)
        quesSearchAdapter = QuesSearchAdapter(null)
        schoolSearchAdapter = SchoolSearchAdapter(null)
        utilsSearchAdapter = UtilsSearchAdapter(null)
        recommendAdapter = CourseSearchAdapter(null)
        // The order of this concatenation is the order of sections on screen: topics, courses,
        // questions, schools, tools. Every adapter starts with null data.
        val concatAdapter = ConcatAdapter(
            specialSearchAdapter!!,
            courseSearchAdapter!!,
            quesSearchAdapter!!,
            schoolSearchAdapter!!,
            utilsSearchAdapter!!
        )

        /**
         * 课程列表点击
         */
        courseSearchAdapter?.clickItem(
            CourseSearchItemClick(courseSearchAdapter as CourseSearchAdapter, this)
        )

        // Any child click in a course row opens SearchMoreActivity for the course section's type.
        // The question, school and tool handlers only react to ly_search_item_more.
        courseSearchAdapter?.clickItemChild { item, v, position ->
            internalStartActivity(
                this,
                SearchMoreActivity::class.java,
                "keyword" to presenter?.keyword,
                "type" to (courseSearchAdapter as CourseSearchAdapter).searchType
            )
        }

        quesSearchAdapter?.clickItemChild { item, v, position ->
            if (v.id == R.id.ly_search_item_more) {
                internalStartActivity(
                    this,
                    SearchMoreActivity::class.java,
                    "keyword" to presenter?.keyword,
                    "type" to (quesSearchAdapter as QuesSearchAdapter).searchType
                )
            }
        }

        // Question rows get an item handler plus a separate child callback, both built from the
        // same adapter.
        quesSearchAdapter?.clickItem(
            QuesSearchItemClick(quesSearchAdapter as  QuesSearchAdapter ,this)
        )
        quesSearchAdapter?.onChildClickCallback =
            QuesSearchChildClick(quesSearchAdapter as QuesSearchAdapter, this)

        schoolSearchAdapter?.clickItem(
            SchoolSearchItemClick(schoolSearchAdapter as SchoolSearchAdapter)
        )

        schoolSearchAdapter?.clickItemChild { item, v, position ->
            if (v.id == R.id.ly_search_item_more) {
                internalStartActivity(
                    this,
                    SearchMoreActivity::class.java,
                    "keyword" to presenter?.keyword,
                    "type" to (schoolSearchAdapter as SchoolSearchAdapter).searchType
                )
            }
        }

        utilsSearchAdapter?.clickItem(
            UtilsSearchItemClick(utilsSearchAdapter as UtilsSearchAdapter,this)
        )

        utilsSearchAdapter?.clickItemChild { item, v, position ->
            if (v.id == R.id.ly_search_item_more) {
                internalStartActivity(
                    this,
                    SearchMoreActivity::class.java,
                    "keyword" to presenter?.keyword,
                    "type" to (utilsSearchAdapter as UtilsSearchAdapter).searchType
                )
            }
        }

        specialSearchAdapter?.clickItem(
            SpecialSearchItemClick(specialSearchAdapter!!)
        )

        // Recommendation taps use their own handler, separate from the course section's.
        recommendAdapter?.clickItem(
            CourseSimpleItemClick(recommendAdapter!!)
        )

        rv_search_result.adapter = concatAdapter
        rv_search_recommend.adapter = recommendAdapter
    }
    //endregion


    private fun doSearch(history: Boolean = false) {
        // Blank or whitespace-only input shows a toast and puts focus back on the field instead of
        // searching.
        if (et_keyword.getText().toString().trim().isEmpty()) {
            getString(R.string.ques_search_alert).toastShort()
            et_keyword.editText.requestFocusFromTouch()
            et_keyword.editText.requestFocus()
        } else {
            et_keyword.editText.clearFocus()
            KeyboardUtils.hideSoftInput(this)
            // The untrimmed text is searched and added to history, then the tag view refreshes to
            // show the new entry.
            presenter?.search(et_keyword.getText(), historySearch = history)
            presenter?.addSearchHistory(et_keyword.getText())
            searchHistoryAdapter?.notifyDataChanged()
        }
    }

    // Slides the back arrow and the search box over 200 ms by animating left margins. Showing
    // moves the arrow from its current margin to 6dp and the box to 0. Hiding moves the arrow to
    // -50dp, off the left edge, and the box to 15dp. Each frame writes the margin and requests
    // layout, because a changed LayoutParams takes effect only on the next layout.
    private fun toggleBack(show: Boolean) {
        val startAnim
                = ValueAnimator.ofInt(
            (iv_back.layoutParams as LinearLayout.LayoutParams).leftMargin, if (show) 6f.dp2px() else -(50f.dp2px())
        )

        startAnim.duration = 200L
        startAnim.addUpdateListener {
            val lp = iv_back.layoutParams as LinearLayout.LayoutParams
            lp.leftMargin = it.animatedValue as Int
            iv_back.requestLayout()
        }

        val startAnim1
                = ValueAnimator.ofInt(
            (ll_search.layoutParams as LinearLayout.LayoutParams).leftMargin, if (show) 0 else 15f.dp2px()
        )

        startAnim1.duration = 200L
        startAnim1.addUpdateListener {
            val lp = ll_search.layoutParams as LinearLayout.LayoutParams
            lp.leftMargin = it.animatedValue as Int
            ll_search.requestLayout()
        }

        startAnim.start()
        startAnim1.start()
    }

    // Slides the filter bar over 200 ms by its top margin: to 25dp when shown, or to minus its own
    // measured height when hidden so that it leaves view. Before the first layout its height is 0,
    // so hiding at that point ends at margin 0.
    private fun toggleFilter(show: Boolean) {
        val startAnim
                = ValueAnimator.ofInt(
            (ly_search_filter.layoutParams as LinearLayout.LayoutParams).topMargin,
            if (show) 25f.dp2px() else -ly_search_filter.height
        )

        startAnim.duration = 200L
        startAnim.addUpdateListener {
            val lp = ly_search_filter.layoutParams as LinearLayout.LayoutParams
            lp.topMargin = it.animatedValue as Int
            ly_search_filter.requestLayout()
        }

        startAnim.start()
    }

    // OCR reply path. It clears the field and the question section, shows the photo thumbnail, and
    // stores the path in the presenter for preview and the empty page. It then searches the
    // recognised text with the OCR flag. Missing extras become empty strings.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_CODE_PHOTO_SEARCH && resultCode == Activity.RESULT_OK) {
            val imgPath = data?.getStringExtra("image_path") ?: ""
            val ress = data?.getStringExtra("ocr_result") ?: ""
            et_keyword.editText.clearFocus()
            et_keyword.clear()
            ly_search_count.gone()
            fl_search_pic.visible()
            quesSearchAdapter?.setNewData(null)
            ImageLoader.image(iv_search_pic, imgPath, 0, 0, false)
            presenter?.ocrSearchImagePath = imgPath
            presenter?.search(ress, true)
        } else {
            // For any other reply, such as a cancel, the keyboard is forced visible again if the
            // field still has focus.
            if (et_keyword.editText.isFocused) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            }
        }
    }

    // Drops focus and the keyboard, then opens the stored OCR image with cache use turned off. If
    // no path was stored, the preview gets an empty URL.
    private fun previewOcrImage() {
        et_keyword.editText.clearFocus()
        KeyboardUtils.hideSoftInput(this)
        ImagePreviewDialog(this).setUseCache(false).setImageUrl(
            presenter?.ocrSearchImagePath ?: ""
        ).show()
    }


    companion object {
        /**
         * Request code that onActivityResult matches for the photo-search reply.
         */
        const val REQ_CODE_PHOTO_SEARCH = 1001
    }
}
