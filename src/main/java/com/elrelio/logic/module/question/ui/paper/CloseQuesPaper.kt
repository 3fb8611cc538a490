/*
 * Shows a cloze question as one page: a stem text with blanks above a ViewPager holding one
 * QuesChildPaper per child question. A ClozeItemStemMediator ties the stem view to the content
 * layout, and every child page is registered with its scroll helper so flings reach it. childIndex
 * comes from the arguments in initView, may be replaced in loadData by matching the parent's
 * quesId, and then decides which blank and which page are selected. Bus events move the pager, and
 * fetchAnswerList turns AnswerSheet records into the text and correctness shown in each blank.
 */
package com.elrelio.logic.module.question.ui.paper

import android.text.TextUtils
import com.elneren.common.ext.isTrue
import com.elneren.common.ext.lineUpEnd
import com.elneren.common.util.logD
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.question.constracts.AnswerSheet
import com.elrelio.logic.module.question.constracts.BackExamEvent
import com.elrelio.logic.module.question.constracts.ExamState
import com.elrelio.logic.module.question.v2.FlexLinkScrollViewImpl
import com.elrelio.logic.module.question.v2.ViewPagerFragmentStateAdapter
import com.elrelio.logic.module.question.v2.cloze.ClozeItemStemMediator
import com.elrelio.logic.module.question.v2.topic.ClozeQuesText
import com.elrelio.service_lib.api.bean.QuesChild
import com.elrelio.service_lib.api.bean.QuesVideo
import kotlinx.android.synthetic.main.layout_exam_paper_cloze_ques.view.*

class CloseQuesPaper : BasePager() {

    companion object {

        /**
         * Key under which newInstance stores the child index; initView reads it back from the
         * arguments.
         */
        const val CHILD_INDEX_PARAM = "child_index"

        /**
         * Hands the class, index and paperId to BasePager's newInstance; the lambda only adds the
         * child index to the bundle.
         */
        fun newInstance(index: Int, childIndex: Int, paperId: Int): CloseQuesPaper {
            return newInstance(CloseQuesPaper::class.java, index, paperId) {
                it.putInt(CHILD_INDEX_PARAM, childIndex)
            }
        }
    }

    private var childIndex: Int = 0

    // The fragments list stays empty until processChildQues fills it, and that emptiness is how
    // processChildQues knows whether pages were already built.
    private val viewPagerAdapter by lazy { ViewPagerFragmentStateAdapter<QuesChild, QuesChildPaper>(childFragmentManager, lifecycle) }

    // Built on first use and reads view!!, so it must not be touched before the view exists. Its
    // callback posts bus event 26 with no payload.
    private val clozeItemStemMediator by lazy {
        ClozeItemStemMediator(
            view!!.tv_ques_content,
            view!!.layout_content
        ) {
            postEvent(BusEvent(BusEvent.EVENT_SWITCH_QUES_NEXT, null))
        }
    }

    // Each read goes through the mediator, so it also creates the mediator if it does not exist
    // yet.
    private val linkScroll: FlexLinkScrollViewImpl
        get() = clozeItemStemMediator.flexLinkScrollImpl

    override fun provideViewRes(): Int {
        return R.layout.layout_exam_paper_cloze_ques
    }

    override fun initView() {
        super.initView()
        arguments?.let {
            childIndex = it.getInt(CHILD_INDEX_PARAM)
        }
        view!!.vp_content.adapter = viewPagerAdapter
        view!!.tv_ques_content.setTextSelectionActionCallBack(onTextSelectionActionCallBack)
    }

    // The last matching answer wins. If quesId is present but matches nothing, childIndex is reset
    // to 0 and the argument value is dropped. Example: answer quesIds [11, 12, 13] and quesId 12
    // give childIndex 1. This runs before super.loadData.
    override fun loadData() {
        parentActivity?.presenter?.paramHolder?.quesId?.let { quesId ->
            var index = 0
            presenter?.ques?.answerList?.forEachIndexed { i, quesAnswer ->
                if (quesId == quesAnswer.quesId) {
                    index = i
                }
            }
            childIndex = index
        }
        super.loadData()
    }

    override fun provideBusEvent(event: BusEvent) {
        when (event.eventId) {
            // Jumps without animation and stores the new childIndex, but only when the payload's
            // quesId belongs to one of this question's answers.
            BusEvent.EVENT_RETURN_EXAM_FROM_ANSWER_SHEET -> {
                val data = event.obg as BackExamEvent

                // 判断当前child是否是当前的子题目
                var caused = false
                presenter?.ques?.answerList?.forEach {
                    if (data.quesId == it.quesId) {
                        caused = true
                    }
                }

                if (caused) {
                    childIndex = (event.obg as BackExamEvent).childIndex
                    view!!.vp_content.setCurrentItem(childIndex, false)
                }
            }
            // No ownership check here, the pager uses its default smooth scroll, and childIndex is
            // not updated.
            BusEvent.EVENT_RETURN_EXAM_FROM_REPORT -> {
                view!!.vp_content.setCurrentItem((event.obg as BackExamEvent).childIndex)
            }
            // If no answer matches, childIndex keeps its previous value. The page and blank change
            // only once quesDetail is loaded, and the blank follows the pager's resulting current
            // item.
            BusEvent.EVENT_LOAD_CHILD_PAPER_INDEX -> {
                val data = event.obg as BackExamEvent
                presenter?.ques?.answerList?.forEachIndexed { index, quesAnswer ->
                    if (data.quesId == quesAnswer.quesId) {
                        childIndex = index
                    }
                }
                presenter?.quesDetail?.let {
                    view!!.vp_content.setCurrentItem(childIndex, false)
                    val clozeOption = view!!.tv_ques_content.fetchCoreView() as ClozeQuesText
                    clozeOption.setSelectedAnswerByIndex(view!!.vp_content.currentItem)
                }
            }
        }
    }

    // Content is set up first and the child pages second.
    override fun provideQuesDetail() {
        processQuesContent()
        processChildQues()
    }

    private fun processQuesContent() {
        presenter?.let { rcPresenter ->
            rcPresenter.quesDetail?.let {
                view!!.tv_ques_content.also { view ->
                    val isDoing = ExamState.EXAM_STATE == 1
                    view.setQuesTopicTag(it.quesType, presenter?.quesDetail?.canSplit().isTrue())
                    view.setIsTextSelectable(true)
                    view.setClozeContent(it.content.lineUpEnd(), childIndex, fetchAnswerList(), isDoing)
                }
            }
        }
    }

    // Returns one pair per answerList entry, matched by index to childList. The pair is ("",
    // false) when there is no recorded answer, no child at that index, or no option with the
    // user's sign. Otherwise it holds the chosen option's content and whether the user's sign
    // equals the child's sign. Example: the user picked B and the child's sign is C, giving
    // (content of B, false).
    private fun fetchAnswerList(): List<Pair<String, Boolean>> {
        val result: MutableList<Pair<String, Boolean>> = mutableListOf()

        presenter?.ques?.answerList?.forEachIndexed { quesChildIndex, quesAnswer ->
            var currentIsTrue = false
            var content = ""
            val answerUserData = AnswerSheet.findAnswer(quesAnswer.quesId)

            if (answerUserData != null) {
                presenter?.quesDetail?.childList?.let {
                    if (quesChildIndex < it.size) {
                        it[quesChildIndex].also { child ->
                            val optionList = child.optionList ?: ArrayList()
                            val sign = answerUserData.userSign
                            // TextUtils.equals also matches when both signs are null.
                            val option = optionList.find { TextUtils.equals(it.sign, sign) }
                            if (option != null) {
                                content = option.content
                                currentIsTrue = answerUserData.userSign == child.sign
                            }
                        }
                    }
                }
            }

            result.add(Pair(content, currentIsTrue))
        }

        return result
    }

    private fun processChildQues() {
        presenter?.let { rcPresenter ->
            rcPresenter.quesDetail?.let {
                // Pages are created only once; later calls just refresh the adapter and keep the
                // existing fragments.
                if (viewPagerAdapter.getFragments().isEmpty()) {
                    val fragmentList = ArrayList<QuesChildPaper>()
                    it.childList.forEachIndexed { index, _ ->
                        val pager = QuesChildPaper.newInstance(presenter?.ques, it, index)
                        linkScroll.addScrollFlingListener(pager)
                        fragmentList.add(pager)
                    }
                    // Keeps up to three pages on each side of the current one alive.
                    view!!.vp_content.offscreenPageLimit = 3
                    viewPagerAdapter.setNewData(fragmentList)
                    clozeItemStemMediator.attach()
                    // Posted so the jump and the scroll sync run after the pager has taken its
                    // data; the scroll update uses layout_content's current height.
                    view!!.vp_content.post {
                        view!!.vp_content?.setCurrentItem(childIndex, false)
                        linkScroll.onUpdateScroll(view!!.layout_content.currentHeight())
                    }
                } else {
                    viewPagerAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    // Returns the quesId of the answer at the pager's current page, or 0 when there is no answer
    // list or the page index is outside it.
    override fun getCurrQuesId(): Int {
        view!!.vp_content?.let { pager ->
            presenter?.ques?.answerList?.let {
                if (pager.currentItem < it.size) {
                    return it[pager.currentItem].quesId
                }
            }
        }
        return 0
    }

    override fun onBackClick() {
        clozeItemStemMediator.detach()
    }

    // Each child page is told it became invisible as well.
    override fun onInvisible() {
        super.onInvisible()
        viewPagerAdapter.getFragments().let {
            for (pager in it) {
                pager.onInVisibleV2()
            }
        }
    }

    // Every child page gets the data, including null.
    override fun provideQuesVideo(data: QuesVideo?) {
        logD("---- provideQuesVideo $data ")
        viewPagerAdapter.getFragments().let {
            for (pager in it) {
                pager.provideQuesVideo(data)
            }
        }
    }

    override fun provideSwitchToResolve() {

    }
}
