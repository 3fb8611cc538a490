/*
 * Links a cloze question's text view with a ViewPager2 of answer pages inside a FlexLinearLayout.
 * Dragging the flex edge resizes the text view. Changing the page highlights the matching blank
 * and scrolls it into view. Tapping a blank moves the pager to that page, and checking an option
 * records it before paging on. attach() registers the callbacks once the pager and its fragments
 * exist, and detach() removes them. isUserAnswerClick is shared state that stops page changes
 * caused by a tap from also auto-scrolling the text.
 */
package com.elrelio.logic.module.question.v2.cloze

import androidx.core.view.forEach
import androidx.viewpager2.widget.ViewPager2
import com.elneren.common.ext.dp
import com.elneren.common.ext.indexToHuman
import com.elrelio.logic.module.question.ui.paper.QuesChildPaper
import com.elrelio.logic.module.question.v2.FlexLinearLayout
import com.elrelio.logic.module.question.v2.FlexLinkScrollViewImpl
import com.elrelio.logic.module.question.v2.OnAnswerOptionListener
import com.elrelio.logic.module.question.v2.ViewPagerFragmentStateAdapter
import com.elrelio.logic.module.question.v2.topic.ClozeQuesText
import com.elrelio.logic.module.question.v2.topic.OnClozeAnswerClick
import com.elrelio.logic.module.question.v2.topic.QuesTopicView

class ClozeItemStemMediator(
    private val topicView: QuesTopicView,
    private val flexLinearLayout: FlexLinearLayout,
    private val onConfigureItemStem: ((String, Int) -> Unit)? = null,
    private val postEvent: (() -> Unit)? = null,
) : ViewPager2.OnPageChangeCallback(), FlexLinearLayout.OnDragEdgeCallBack,
    OnClozeAnswerClick, OnAnswerOptionListener {

    /**
     * Exposed so other code can use the scroll link that is fed the flex layout's heights here.
     */
    val flexLinkScrollImpl = FlexLinkScrollViewImpl()
    private lateinit var topicTextView: ClozeQuesText
    /**
     * Set by a tap on a blank and cleared once the tap's jump returns or the pager goes idle, so
     * only the page selection that the tap causes skips auto-scrolling.
     */
    private var isUserAnswerClick = false

    init {
        flexLinearLayout.onDragEdgeCallBack = this
        // This cast throws if the core view is not a ClozeQuesText, so this mediator only fits
        // cloze topic views.
        topicTextView = topicView.fetchCoreView() as ClozeQuesText
        topicTextView.onClozeAnswerClick = this

    }

    /**
     * The drag edge's top becomes the text view height, and the span between top and bottom goes
     * to the scroll link.
     */
    override fun onDragFling(top: Int, bottom: Int, scrollY: Int) {
        topicView.updateHeight(top)
        flexLinkScrollImpl.onUpdateScroll((bottom - top))
    }

    fun attach() {
        // Posted so the height is applied after the topic view has been laid out.
        topicView.post {
            topicView.updateHeight(flexLinearLayout.currentTop())
        }
        viewPage()?.run {
            val viewPage = this
            viewPage.registerOnPageChangeCallback(this@ClozeItemStemMediator)
            (viewPage.adapter as? ViewPagerFragmentStateAdapter<*, *>)?.run {
                // Only fragments the adapter holds at this moment get the listener, so fragments
                // created later are not wired.
                getFragments().forEach { fragment ->
                    if (fragment is QuesChildPaper) {
                        fragment.onAnswerOptionListener = this@ClozeItemStemMediator
                    }
                }
            }
        }
        flexLinearLayout.dragView()?.let {
            flexLinkScrollImpl.setChildHeight(it)
        }
    }

    fun detach() {
        viewPage()?.run {
            this.unregisterOnPageChangeCallback(this@ClozeItemStemMediator)
            (this.adapter as? ViewPagerFragmentStateAdapter<*, *>)?.run {
                getFragments().forEach { fragment ->
                    if (fragment is QuesChildPaper) {
                        fragment.onAnswerOptionListener = null
                    }
                }
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)
        if (isUserAnswerClick && state == ViewPager2.SCROLL_STATE_IDLE) {
            isUserAnswerClick = false
        }
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    /**
     * The blank is highlighted even for tap-driven changes; only the scrolling below is skipped.
     */
    override fun onPageSelected(position: Int) {
        topicTextView.setSelectedAnswerByIndex(position)
        if (isUserAnswerClick) {
            return
        }
        topicView.post {
            val currentAnswerRect = topicTextView.fetchCurrentAnswerRect(position) ?: return@post
            val lineHeight = topicTextView.lineHeight
            // Scrolls up when the blank starts above the visible top. It scrolls down when the
            // blank's bottom is past the visible height, less a line height and 60.dp. For
            // example, with a bottom of 900, a flex height of 500 and a line height of 40, the
            // target is 440 plus 60.dp.
            if (currentAnswerRect.top < topicView.scrollY) {
                topicView.scrollTo(0, currentAnswerRect.top)
            } else if (currentAnswerRect.bottom > topicView.scrollY + topicView.flexHeight() - lineHeight - 60.dp) {
                val scrollY = currentAnswerRect.bottom - topicView.flexHeight() + lineHeight + 60.dp
                topicView.smoothScrollTo(0, scrollY)
            }
        }
        // This runs on every selection, tap-driven or not.
        flexLinkScrollImpl.onUpdateScroll(flexLinearLayout.currentHeight())
    }

    override fun onAnswerClick(answer: String, index: Int) {
        isUserAnswerClick = true
        // The jump is not animated, and onPageSelected then fires with isUserAnswerClick already
        // set.
        viewPage()?.setCurrentItem(index, false)
        isUserAnswerClick = false
        onConfigureItemStem?.invoke(answer, index)
    }

    // First ViewPager2 among the direct children of the flex layout
    private fun viewPage(): ViewPager2? {
        flexLinearLayout.forEach {
            if (it is ViewPager2) {
                return it
            }
        }
        return null
    }

    override fun onOptionChecked(string: String) {
        viewPage()?.run {
            val currentItem = currentItem
            // If the pager has no adapter, nothing is recorded.
            val size = viewPage()?.adapter?.itemCount ?: return
            topicTextView.setSelectedAnswerByIndex(currentItem, string)
            // Once indexToHuman(currentItem) reaches the item count, postEvent fires instead of
            // paging.
            if (indexToHuman(currentItem) >= size) {
                postEvent?.invoke()
            } else {
                // The delay lets the check show before the pager smoothly moves to the page
                // indexToHuman gives.
                topicView.postDelayed({
                    viewPage()?.run {
                        val nextItem = indexToHuman(currentItem)
                        this.setCurrentItem(nextItem, true)
                    }
                }, 300L)
            }
        }
    }


}
