/*
 * Base fragment for an OCR search result question that keeps a tab strip and a scrolling detail
 * page in step. The presenter is given the question index and type from the fragment arguments in
 * loadData. It then calls back into provideQuesTopicData, provideCollect and
 * provideIndicatorTextData to fill the view. A tab click scrolls the page to the matching section,
 * and a user scroll selects the tab whose section contains scrollY, using section rectangles that
 * subclasses supply. The isEnableScrollChange flag stops the scroll listener from reselecting tabs
 * while a tab click is scrolling the page.
 */
package com.elrelio.logic.module.question.v2.search

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.forEach
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.elneren.common.ext.color
import com.elneren.common.ext.dimen
import com.elneren.common.ext.dp
import com.elneren.common.util.logD
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.question.v2.FlexLinkScrollViewImpl
import com.elrelio.logic.module.question.v2.topic.QuesTopicView
import com.elrelio.logic.module.question_v2.model.isClozeQuesType
import com.elrelio.logic.module.question_v2.model.isMultiQuesType
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.SimpleTabAdapter
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.utils.checkLoginEV
import com.shizhefei.view.indicator.ScrollIndicatorView
import com.shizhefei.view.indicator.slidebar.DrawableBar
import org.simple.eventbus.Subscriber

abstract class OCRSearchResult
    : BaseMvpFragment<OCRResultQuesPresenter>(),
    OCRResultQuesView,
    FlexLinkScrollViewImpl.OnScrollFlingListener {
    companion object {
        const val QUESTION_INDEX = "ques_index"
        const val QUESTION_TYPE = "ques_type"

        /**
         * Creates the fragment through its no-argument constructor by reflection, so every class
         * passed here needs one. The index and quesType are stored in the arguments that loadData
         * and handleEvent read back.
         */
        fun <T : Fragment> newInstance(
            clazz: Class<T>,
            index: Int,
            quesType: Int
        ): T {
            val fragment = clazz.newInstance()
            val args = Bundle()
            args.putInt(QUESTION_INDEX, index)
            args.putInt(QUESTION_TYPE, quesType)
            fragment.arguments = args
            return fragment
        }
    }

    abstract val indicatorVp: ScrollIndicatorView
    abstract val scrollLayout: NestedScrollView
    abstract val layoutCollect: LinearLayout
    abstract val quesTopicView: QuesTopicView

    // Chooses the tab layout: multi types have four sections (topic, question number, answer,
    // analysis) and other types have three (topic, answer, analysis). loadData overwrites the
    // initial value.
    var quesType = 2
    // Cleared while findScrollTopByIndex scrolls the page itself, so the scroll listener does not
    // pick a tab of its own during that scroll.
    private var isEnableScrollChange = true

    override fun onScrollFling(h: Int) {
        // The scroll area gets whatever height is left below the tab strip. The cast requires the
        // scroll view's parent to be a LinearLayout.
        val height = h - indicatorVp.measuredHeight
        (scrollLayout.layoutParams as LinearLayout.LayoutParams).height = height
        // Reassigning the same params object makes the view lay itself out again with the new
        // height.
        scrollLayout.layoutParams = scrollLayout.layoutParams
    }

    override fun providePresenter() = OCRResultQuesPresenter(this)

    override fun initView() {
        initTabView()
    }

    // The two branches below are exclusive and differ only in rendering mode: cloze content gets a
    // text core, and every other type is shown as pure text. The tag and content are applied the
    // same way in both.
    override fun provideQuesTopicData(
        content: String,
        quesType: Int,
        subject: String,
        canSplit: Boolean
    ) {
        // 完型题 -> normal
        if (quesType.isClozeQuesType()) {
            quesTopicView.run {
                attachTextCore(QuesTopicView.TEXT_CORE_TYPE_CLOZE)
                setQuesTopicTag(quesType, canSplit)
                setContent(content, true)
            }
        }

        // 除完型外的其他题目类型 -> pureText
        if (quesType.isClozeQuesType().not()) {
            quesTopicView.run {
                setPureText(true)
                setQuesTopicTag(quesType, canSplit)
                setContent(content, true)
            }
        }
    }

    // Restyles every icon and label child of the collect layout to match isCollect, then attaches
    // the collect action for this id through checkLoginEV.
    override fun provideCollect(id: Int, isCollect: Boolean) {
        layoutCollect.forEach {
            if (it is ImageView) {
                it.setImageResource(
                    if (isCollect)
                        R.drawable.ic_collect_school
                    else
                        R.drawable.ic_exam_collect_noraml
                )
            }
            if (it is TextView) {
                it.text =
                    it.context.getString(if (isCollect) R.string.ques_yet_collect else R.string.ques_collect)
            }
        }
        layoutCollect.checkLoginEV {
            presenter?.collectQues(id)
        }
    }

    override fun loadData() {
        // getInt yields 0 for a missing key and the elvis covers null arguments, so quesType
        // becomes 0 rather than its initial 2 when nothing was passed. Without arguments the index
        // handed to the presenter is null.
        quesType = arguments?.getInt(QUESTION_TYPE) ?: 0
        presenter?.fetchQuesDetail(arguments?.getInt(QUESTION_INDEX))
    }

    // Returns true so event-bus delivery to handleEvent is enabled.
    override fun useEventBus(): Boolean {
        return true
    }

    // Resolves each string resource id to its text in list order, so tab positions follow the
    // order of the presenter's list.
    override fun provideIndicatorTextData(
        textIdList: List<Int>
    ) {
        indicatorVp.setAdapter(
            SimpleTabAdapter(
                indicatorVp.context,
                textIdList.map { getString(it) },
                16.dp
            )
        )
    }

    private fun initTabView() {
        val context = indicatorVp.context

        // indicatorVp
        indicatorVp.setScrollBar(
            DrawableBar(context, R.drawable.shape_class_detail_tab_scroll_bar)
        )
        indicatorVp.setOnTransitionListener(
            MBATabTextTransitionListener()
                .setColor(
                    context.color(R.color.mba_primary_text_color),
                    context.color(R.color.mba_prompt_text_color)
                )
                .setTextSize(
                    context.dimen(R.dimen.sp_17),
                    context.dimen(R.dimen.sp_16)
                )
        )
        indicatorVp.setSplitAuto(false)
        // A tab click animates the indicator and, because it counts as a user click, also scrolls
        // the page to that tab's section.
        indicatorVp.setOnIndicatorItemClickListener { _, position ->
            changeCurrentItem(position, true, true)
            true
        }

        // scrollLayout
        scrollLayout.setOnScrollChangeListener { nestedScrollView: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
            if (isEnableScrollChange) {
                // The bottom is reached when scrollY equals the content height minus the viewport
                // height, which is the largest possible offset. The range checks use this to force
                // the last tab.
                val isScrollBottom = scrollY == nestedScrollView.getChildAt(0).measuredHeight - nestedScrollView.measuredHeight
                onScrollChangeByScrollY(scrollY, isScrollBottom)
            }
        }
    }

    private fun changeCurrentItem(position: Int, anim: Boolean, userClick: Boolean) {
        // The indicator only moves when the position differs, so repeated scroll events inside one
        // section leave it alone.
        if (position != indicatorVp.currentItem) {
            logD("changeCurrentItem $position ${indicatorVp.currentItem} ${topicRect()} ${quesNumRect()} ${answerRect()} ${analyzeRect()}")
            indicatorVp.setCurrentItem(position, anim)
        }
        if (userClick) {
            findScrollTopByIndex(position)
        }
    }

    // Starts a range chain. When result is a real index it runs function and returns false; when
    // result is -1 it returns true, meaning nothing has matched yet.
    private fun ifRange(result: Int, function: (Int) -> Unit): Boolean {
        if (result != -1) {
            function(result)
            return false
        }
        return true
    }

    // Only runs when the previous range check did not match (receiver is true)
    private fun Boolean.elseRange(result: Int, function: (Int) -> Unit): Boolean {
        // Returning true again on no match lets the next elseRange try. Once any step has matched,
        // every later step skips its function.
        if (this.and(result != -1)) {
            function(result)
            return false
        }
        return this
    }

    // Tab 0 applies while scrollY is still above the topic's bottom edge.
    private fun OCRSearchResult.isTopicRange(scrollY: Int): Int {
        return if (scrollY < topicRect().bottom) {
            0
        } else {
            -1
        }
    }

    // The question number tab (1) exists only for multi types. It applies between the topic bottom
    // and the answer top, and never when the page is scrolled to the bottom.
    private fun OCRSearchResult.isQuesNumRange(scrollY: Int, isScrollBottom: Boolean): Int {
        return if (scrollY > topicRect().bottom && scrollY < answerRect().top && isScrollBottom.not() && quesType.isMultiQuesType()) {
            1
        } else {
            -1
        }
    }

    // Non-multi types have no question-number tab, so the answer is tab 1, between the topic
    // bottom and the analysis top; multi types make it tab 2, starting at the answer top. Example,
    // non-multi with topic bottom 300 and analysis top 900: scrollY 500 gives 1, but exactly 300
    // matches no check and leaves the tab unchanged.
    private fun OCRSearchResult.isAnswerRange(scrollY: Int, isScrollBottom: Boolean): Int {
        return if (quesType.isMultiQuesType()) {
            if (scrollY > answerRect().top && scrollY < analyzeRect().top && isScrollBottom.not()) {
                2
            } else {
                -1
            }
        } else {
            if (scrollY > topicRect().bottom && scrollY < analyzeRect().top && isScrollBottom.not()) {
                1
            } else {
                -1
            }
        }
    }

    // Analysis is the last tab (3 for multi types, 2 otherwise). It is chosen once scrollY reaches
    // the analysis top or the page is at the bottom, so a short final section can still be
    // selected.
    private fun OCRSearchResult.isAnalyzeRange(scrollY: Int, isScrollBottom: Boolean): Int {
        return when {
            scrollY < analyzeRect().top && isScrollBottom.not() -> {
                -1
            }
            quesType.isMultiQuesType() -> {
                3
            }
            else -> {
                2
            }
        }
    }

    // All four range values are computed before the chain runs, but only the first index that is
    // not -1 moves the indicator. So when both match at the bottom, the topic tab wins over
    // analysis.
    private fun onScrollChangeByScrollY(scrollY: Int, isScrollBottom: Boolean) {
        ifRange(isTopicRange(scrollY)) {
            changeCurrentItem(it, anim = false, userClick = false)
        }.elseRange(isQuesNumRange(scrollY, isScrollBottom)) {
            changeCurrentItem(it, false, false)
        }.elseRange(isAnswerRange(scrollY, isScrollBottom)) {
            changeCurrentItem(it, false, false)
        }.elseRange(isAnalyzeRange(scrollY, isScrollBottom)) {
            changeCurrentItem(it, false, false)
        }
    }

    // Maps a tab position to a section top using the same numbering as the range checks; positions
    // outside 0..3 scroll nothing. The flag is off around scrollTo because NestedScrollView
    // reports the scroll to its listener during the call, which would otherwise pick a tab again.
    private fun findScrollTopByIndex(position: Int) {
        isEnableScrollChange = false
        when (position) {
            0 -> scrollLayout.scrollTo(0, topicRect().top)
            1 -> {
                if (quesType.isMultiQuesType()) {
                    scrollLayout.scrollTo(0, quesNumRect().top)
                }
                if (quesType.isMultiQuesType().not()) {
                    scrollLayout.scrollTo(0, answerRect().top)
                }
            }
            2 -> {
                if (quesType.isMultiQuesType()) {
                    scrollLayout.scrollTo(0, answerRect().top)
                }
                if (quesType.isMultiQuesType().not()) {
                    scrollLayout.scrollTo(0, analyzeRect().top)
                }
            }
            3 -> scrollLayout.scrollTo(0, analyzeRect().top)
        }
        isEnableScrollChange = true
    }

    // Section edges are compared with scrollY directly. quesNumRect, answerRect and analyzeRect
    // return an empty Rect unless a subclass overrides them.
    open fun topicRect(): Rect = quesTopicView.viewRect()

    open fun quesNumRect(): Rect = Rect()

    open fun answerRect(): Rect = Rect()

    open fun analyzeRect(): Rect = Rect()

    // Gives the view's position in its parent's coordinates, not on screen.
    open fun View.viewRect(): Rect {
        return Rect(left, top, right, bottom)
    }

    @Subscriber
    private fun handleEvent(event: BusEvent) {
        // For either listed event id, asks the presenter again through quesVideoHaveBuy, using the
        // question index from the arguments.
        when (event.eventId) {
            15,
            68 -> {
                presenter?.quesVideoHaveBuy(
                    arguments?.getInt(
                        QUESTION_INDEX
                    )
                )
            }
        }
    }
}
