/*
 * Shows one material-reading question. The shared passage sits in tv_ques_content, above a
 * ViewPager2 that holds one QuesChildPaper page per child question. childIndex picks the child
 * page to show. It comes from the arguments, can be replaced by loadData or bus events, and is
 * applied once the pages exist. provideQuesDetail draws the passage first and then builds the
 * pages a single time. linkScroll passes the draggable passage/page split height to every page,
 * and passage text marks are saved to the exam activity's presenter as SelectIndex JSON.
 */
package com.elrelio.logic.module.question.ui.paper

import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.bridato.flexiblerichtextview.marktext.SelectIndex
import com.google.gson.Gson
import com.elneren.common.ext.indexToHuman
import com.elneren.common.ext.isTrue
import com.elneren.common.ext.lineUpEnd
import com.elneren.common.util.getListType
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.question.constracts.BackExamEvent
import com.elrelio.logic.module.question.constracts.ExamState
import com.elrelio.logic.module.question.ui.QuesExamActivity
import com.elrelio.logic.module.question.v2.FlexLinearLayout
import com.elrelio.logic.module.question.v2.FlexLinkScrollViewImpl
import com.elrelio.logic.module.question.v2.OnAnswerOptionListener
import com.elrelio.logic.module.question.v2.ViewPagerFragmentStateAdapter
import com.elrelio.logic.module.question.v2.postUpdateHeight
import com.elrelio.logic.module.question.v2.topic.OnMarkerChangeCallBack
import com.elrelio.logic.module.question.v2.topic.QuesTopicView
import com.elrelio.service_lib.api.bean.Option
import com.elrelio.service_lib.api.bean.QuesChild
import com.elrelio.service_lib.api.bean.QuesVideo
import kotlinx.android.synthetic.main.fragment_read_ques_paper.*
import kotlinx.coroutines.launch

/**
 * Des：材料题选项paper
 */
class ReadQuesPaper : BasePager(), OnAnswerOptionListener {


    companion object {
        private const val CHILD_INDEX_PARAM = "child_index"
        /**
         * Puts childIndex in the same arguments bundle that the base newInstance fills with index
         * and paperId.
         */
        fun newInstance(index: Int, childIndex: Int, paperId: Int): ReadQuesPaper {
            return newInstance(ReadQuesPaper::class.java, index, paperId) {
                it.putInt(CHILD_INDEX_PARAM, childIndex)
            }
        }
    }

    /**
     * Child page to show. It is only applied to vp_content once the pages are built or when an
     * event moves the pager.
     */
    private var childIndex = 0

    /**
     * Lazy, so childFragmentManager and lifecycle are first read in initView, after the fragment
     * is attached, not during construction.
     */
    private val viewPagerAdapter: ViewPagerFragmentStateAdapter<QuesChild, QuesChildPaper> by lazy {
        ViewPagerFragmentStateAdapter<QuesChild, QuesChildPaper>(childFragmentManager, lifecycle)
    }

    override fun provideViewRes(): Int {
        return R.layout.fragment_read_ques_paper
    }

    /**
     * Every child page is registered here as a fling listener in processChildQues, and each
     * receives the height updates below.
     */
    private val linkScroll = FlexLinkScrollViewImpl()

    override fun initView() {
        super.initView()
        arguments?.let {
            childIndex = it.getInt(CHILD_INDEX_PARAM)
        }
        vp_content.adapter = viewPagerAdapter
        vp_content.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Sends the current split height again on every page change, so the newly selected
                // page gets the same height.
                linkScroll.onUpdateScroll(layout_content.currentHeight())
            }
        })
        layout_content.onDragEdgeCallBack = object : FlexLinearLayout.OnDragEdgeCallBack {
            override fun onDragFling(top: Int, bottom: Int, scrollY: Int) {
                // Example: top 400 and bottom 1600 give the passage 400 and pass 1200 to the child
                // pages.
                tv_ques_content.updateHeight(top)
                linkScroll.onUpdateScroll(bottom - top)
            }
        }
        tv_ques_content.setTextSelectionActionCallBack(onTextSelectionActionCallBack)
        linkScroll.setChildHeight(view_touch)
    }

    /**
     * Runs before super.loadData. A matching question id replaces the argument value; a null id
     * keeps it.
     */
    override fun loadData() {
        if (activity is QuesExamActivity) {
            val questionId = (activity as QuesExamActivity).getPresenter()?.paramHolder?.quesId
            if (questionId != null) {
                // last matching child position, 0 when none matches
                var index = 0
                // Example: answers [A, B, C] with activity id B give childIndex 1. When nothing
                // matches, childIndex becomes 0.
                getPresenter()?.ques?.answerList?.forEachIndexed { i, answer ->
                    if (questionId == answer.quesId) {
                        index = i
                    }
                }
                this.childIndex = index
            }
        }
        super.loadData()
    }

    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)
        // The reading guide for text marks is requested only on the first visibility.
        if (isFirstVisible) {
            if (activity is QuesExamActivity) {
                (activity as QuesExamActivity).getPresenter()?.showTextMarkForReadGuide()
            }
        }
    }

    override fun provideBusEvent(event: BusEvent) {
        when (event.eventId) {
            // Moves without animation, and only when the event's question belongs to this paper's
            // answer list.
            BusEvent.EVENT_RETURN_EXAM_FROM_ANSWER_SHEET -> {
                val backEvent = event.obg as BackExamEvent
                val inList = getPresenter()?.ques?.answerList?.any {
                    backEvent.quesId == it.quesId
                } ?: false
                if (inList) {
                    this.childIndex = (event.obg as BackExamEvent).childIndex
                    vp_content.setCurrentItem(childIndex, false)
                }
            }
            BusEvent.EVENT_RETURN_EXAM_FROM_REPORT -> {
                // Moves with the default smooth scroll. There is no membership check here, and
                // childIndex is left unchanged.
                vp_content.setCurrentItem((event.obg as BackExamEvent).childIndex)
            }

            BusEvent.EVENT_LOAD_CHILD_PAPER_INDEX -> {
                val backEvent = event.obg as BackExamEvent
                // Keeps the last matching position. When the detail is not loaded yet, the pager
                // is left alone, and processChildQues applies childIndex later.
                getPresenter()?.ques?.answerList?.withIndex()?.forEach {
                    if (backEvent.quesId == it.value.quesId) {
                        this.childIndex = it.index
                    }
                }
                if (getPresenter()?.quesDetail != null) {
                    vp_content.setCurrentItem(childIndex, false)
                }
            }
        }
    }

    override fun provideQuesDetail() {
        // The passage is drawn before the child pages are built or refreshed.
        processQuesContent()
        processChildQues()
    }

    override fun provideQuesVideo(quesVideo: QuesVideo?) {
        // Only pages already built receive the video.
        viewPagerAdapter.getFragments().forEach {
            it.provideQuesVideo(quesVideo)
        }
    }

    private fun processQuesContent() {
        this.getPresenter()?.quesDetail?.let { ques ->
            tv_ques_content.run {
                setQuesTopicTag(ques.quesType, getPresenter()?.quesDetail?.canSplit().isTrue())
                // Passes the saved marks from fetchListSelectIndex so earlier highlights are drawn
                // again.
                setContent(ques.content.lineUpEnd(), ExamState.EXAM_STATE == 1, fetchListSelectIndex())
                // Text selection, and so marking, is enabled only when the subject is "3".
                setIsTextSelectable(ques.subject == "3")
            }
            // Applies the layout's current top as the passage height after layout.
            tv_ques_content.postUpdateHeight(layout_content.currentTop())
        }
    }

    override fun onReadQuesMarker(text: String, isCancel: Boolean, start: Int, end: Int) {
        // The callback receives the whole updated mark list. The list is stored as JSON under the
        // question detail id, which falls back to 0, from a coroutine tied to this fragment's
        // lifecycle.
        this.tv_ques_content.onSelectedChangeRange(start, end, isCancel, object : OnMarkerChangeCallBack {
            override fun callBack(selectIndex: List<SelectIndex>) {
                (activity as? QuesExamActivity)?.let {
                    lifecycleScope.launch {
                        val id = getPresenter()?.quesDetail?.id ?: 0
                        val selectedIndexJson = Gson().toJson(selectIndex)
                        it.getPresenter()?.setQuesMark(id, selectedIndexJson)
                    }
                }
            }
        })
    }

    private fun processChildQues() {
        this.getPresenter()?.quesDetail?.let { ques ->
            if (viewPagerAdapter.getFragments().isEmpty()) {
                val list = ArrayList<QuesChildPaper>().apply {
                    ques.childList.forEachIndexed { index, quesChild ->
                        QuesChildPaper.newInstance(getPresenter()?.ques, ques, index).apply {
                            // Each page both receives split-height updates and reports option
                            // choices back to onOptionChecked.
                            linkScroll.addScrollFlingListener(this)
                            this.onAnswerOptionListener = this@ReadQuesPaper
                        }.also {
                            add(it)
                        }
                    }
                }
                // Keeps every child page created off screen, not just the neighbours.
                vp_content.offscreenPageLimit = list.size.coerceAtLeast(1)
                viewPagerAdapter.setNewData(list)
                // Posted so the jump runs after the adapter's new pages are laid out. The safe
                // call skips it if the view is gone.
                vp_content.post {
                    vp_content?.setCurrentItem(childIndex, false)
                }
            } else {
                viewPagerAdapter.notifyDataSetChanged()
            }
        }
    }


    override fun provideSwitchToResolve() {

    }

    /**
     * Returns whatever the getQuesMark callback assigned before the return. An empty stored string
     * leaves the result null.
     */
    private fun fetchListSelectIndex(): MutableList<SelectIndex>? {
        var selectNoteList: MutableList<SelectIndex>? = null
        (activity as? QuesExamActivity)?.let { examActivity ->
            val id = getPresenter()?.quesDetail?.id ?: 0
            examActivity.getPresenter()?.getQuesMark(id) {
                if (it.isNotEmpty()) {
                    selectNoteList = Gson().fromJson(it, getListType(SelectIndex::class.java))
                }
            }
        }
        return selectNoteList
    }

    override fun buildOptions(optionsData: List<Option>, rightSign: String?, userCheck: String?, excludeSigns: List<String>) {

    }

    override fun getCurrQuesId(): Int {
        // Returns 0 when the view is gone, when there is no answer list, or when the current page
        // has no matching answer.
        val pager = vp_content ?: return 0
        val answerList = getPresenter()?.ques?.answerList ?: return 0
        return if (pager.currentItem >= answerList.size) 0 else answerList[pager.currentItem].quesId
    }

    override fun onOptionChecked(string: String) {
        // Compares the indexToHuman value of the current page with the page count. When it reaches
        // the count, event 26 is posted; otherwise, after 500 ms, the pager moves to that value
        // with animation.
        val dataIsEnd = indexToHuman(vp_content.currentItem) >= viewPagerAdapter.itemCount
        if (dataIsEnd) {
            postEvent(BusEvent(BusEvent.EVENT_SWITCH_QUES_NEXT, null))
        } else {
            vp_content.postDelayed({
                vp_content?.setCurrentItem(indexToHuman(vp_content.currentItem), true)
            }, 500)
        }
    }

    override fun onBackClick() {

    }

    override fun onInvisible() {
        // Tells every built child page that it is hidden.
        super.onInvisible()
        viewPagerAdapter.getFragments().forEach {
            it.onInVisibleV2()
        }
    }

}
