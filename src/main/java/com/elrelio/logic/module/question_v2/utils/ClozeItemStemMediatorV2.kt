/*
 * Keeps a cloze question's stem text in step with the ViewPager2 that pages through its blanks.
 * When a page is selected, the matching blank in the stem is updated and scrolled into view.
 * Tapping a blank in the stem moves the pager to that page and forwards the tap through
 * onConfigureItemStem. Dragging the flex layout resizes the stem to follow it. isUserAnswerClick
 * stops a tap-driven page change from also auto-scrolling, and isLastPageVisible with _position
 * controls when onLastScrolled fires on the final question.
 */
package com.elrelio.logic.module.question_v2.utils

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

import androidx.viewpager2.widget.ViewPager2

import com.elneren.common.ext.getDp
import com.elneren.common.util.logD
import com.elrelio.logic.module.question.v2.topic.ClozeQuesText
import com.elrelio.logic.module.question.v2.topic.OnClozeAnswerClick
import com.elrelio.logic.module.question.v2.topic.QuesTopicView
import com.elrelio.logic.module.question_v2.model.MakeQuesMode
import com.elrelio.logic.module.question_v2.model.QuestionModel
import com.elrelio.logic.module.question_v2.view.FlexLinearLayoutV2

class ClozeItemStemMediatorV2(
    private val topicView: QuesTopicView,
    private val flexLinearLayout: FlexLinearLayoutV2,
    private val isEnableLastScroll: Boolean,
    private val makeQuesMode: MakeQuesMode
) : ViewPager2.OnPageChangeCallback(),
    FlexLinearLayoutV2.OnDragEdgeCallBack, OnClozeAnswerClick {

    /**
     * Receives the tapped blank's string and index, after the pager has already jumped to that
     * index.
     */
    private var onConfigureItemStem: ((String, Int) -> Unit)? = null

    /**
     * Pager position recorded when it settles on the final question; onPageSelected compares
     * against it to detect paging backwards.
     */
    private var _position: Int = 0

    private val modelList = arrayListOf<QuestionModel>()

    /**
     * The first settled scroll on the last question only sets this flag, so onLastScrolled needs a
     * second settled scroll event there.
     */
    private var isLastPageVisible: Boolean = false

    /**
     * Set before setCurrentItem in onAnswerClick so that the resulting onPageSelected skips
     * auto-scrolling; the next scroll-state change clears it.
     */
    private var isUserAnswerClick: Boolean = false

    private val topicTextView: ClozeQuesText

    var onLastScrolled: (() -> Unit)? = null

    init {
        flexLinearLayout.onDragEdgeCallBack = this
        topicTextView = topicView.fetchCoreView() as ClozeQuesText
        topicTextView.onClozeAnswerClick = this

        // Posted so the height is read from currentTop only after layout has run.
        topicView.post {
            topicView.updateHeight(flexLinearLayout.currentTop())
        }
    }



    fun setOnConfigureItemStem(onConfigureItemStem: ((String, Int) -> Unit)?) {
        this.onConfigureItemStem = onConfigureItemStem
    }

    fun getOnConfigureItemStem(): ((String, Int) -> Unit)? = onConfigureItemStem

    fun setModelList(_modelList: List<QuestionModel>) {
        modelList.clear()
        modelList.addAll(_modelList)
    }

    /**
     * The stem's height tracks the flex layout's top edge during drags and flings.
     */
    override fun onDragFling(top: Int, bottom: Int, scrollY: Int) {
        topicView.updateHeight(top)
    }


    //ViewPager2ItemListener
    override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)
        //swipe 另做处理
        if (isUserAnswerClick) {
            isUserAnswerClick = false
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        //最后一个展示
        if (positionOffset == 0f
            && positionOffsetPixels == 0
            && isEnableLastScroll
            && isLastPosition(position)
        ) {
            // Fires only on a fully settled frame on the last question, and only when the
            // constructor enabled it.
            _position = position
            if (isLastPageVisible) {
                onLastScrolled?.invoke()
            } else {
                isLastPageVisible = true
            }
        }
    }

    /**
     * With 5 questions, the model with index 4 and totalCount 5 is the last. A position outside
     * modelList gives false.
     */
    private fun isLastPosition(position: Int) =
        position < modelList.size && modelList[position].let { it.index == it.totalCount - 1 }

    //swipe切换内容
    override fun onPageSelected(position: Int) {
        //往回翻页后，再次到达最后一页时可重新触发回调
        if (position < _position) {
            // Clearing the flag means reaching the end again needs a fresh first settle before the
            // callback can fire.
            isLastPageVisible = false
        }

        // In FastQuestion mode the span is refreshed together with the page's resolve flag, which
        // is false for an out-of-range position. Other modes just mark the selected blank.
        if (makeQuesMode == MakeQuesMode.FastQuestion) {
            topicTextView.onSwitchQuesUpdateSpanContent(
                position,
                position < modelList.size
                        && modelList[position].isResolve
            )
        } else {
            topicTextView.setSelectedAnswerByIndex(position)
        }

        if (isUserAnswerClick) {
            return
        }

        // Posted so the blank's rectangle is measured after the span update above has been laid
        // out.
        topicView.post {
            logD("onPageSelected 1")
            val selectedRect = topicTextView.fetchCurrentAnswerRectV2(position) ?: return@post
            val lineHeight = topicTextView.lineHeight
            logD("onPageSelected $position $selectedRect $lineHeight ${topicView.scrollY} ${topicView.flexHeight()}")
            // A blank above the visible area is jumped to directly, so its top aligns with the
            // viewport top.
            if (selectedRect.top < topicView.scrollY) {
                topicView.scrollTo(0, selectedRect.top)
            } else if (
                selectedRect.bottom > topicView.scrollY
                        + topicView.flexHeight()
                        - lineHeight
                        - 60.getDp()
            ) {
                //延迟处理
                topicView.postDelayed(
                    {
                        // Scrolls so that the blank's bottom sits one line plus a 60dp margin
                        // above the viewport bottom. For example, if 60.getDp() is 180, with
                        // flexHeight 600, lineHeight 40, scrollY 0 and bottom 500: the threshold
                        // is 380, so the target is 500-600+40+180=120.
                        topicView.smoothScrollTo(
                            0,
                            selectedRect.bottom
                                    - topicView.flexHeight()
                                    + lineHeight
                                    + 60.getDp()
                        )
                    },
                    100L
                )
            }
        }
    }

    override fun onAnswerClick(string: String, i: Int) {
        isUserAnswerClick = true
        // Jumps without animation, so the page change comes from the tap rather than from a swipe.
        viewPage()?.setCurrentItem(i, false)
        onConfigureItemStem?.invoke(string, i)
    }


    /**
     * Checks direct children first, then one level of nested groups, and returns the first
     * ViewPager2 found, or null.
     */
    private fun viewPage(): ViewPager2? {
        for (i in 0 until flexLinearLayout.childCount) {
            val view = flexLinearLayout.getChildAt(i)
            if (view is ViewPager2) {
                return view
            } else if (view is ViewGroup) {
                for (j in 0 until view.childCount) {
                    val child = view.getChildAt(j)
                    if (child is ViewPager2) {
                        return child
                    }
                }
            }
        }
        return null
    }
}
