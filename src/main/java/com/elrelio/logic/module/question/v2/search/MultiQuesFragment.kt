/*
 * Shows a multi-part OCR search result, with one ClozeAnalyzeFragment page in a ViewPager2 for
 * each child question. The shared topic, scroll, indicator and collect views are looked up in this
 * layout for the OCRSearchResult base. initView must attach the adapter before provideChildData
 * fills it. Video data and pause events are then passed on to every page fragment the adapter
 * holds.
 */
package com.elrelio.logic.module.question.v2.search

import android.graphics.Rect
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.viewpager2.widget.ViewPager2
import com.elrelio.logic.R
import com.elrelio.logic.module.question.v2.ViewPagerFragmentStateAdapter
import com.elrelio.logic.module.question.v2.cloze.ClozeAnalyzeFragment
import com.elrelio.logic.module.question.v2.topic.QuesTopicView
import com.elrelio.service_lib.api.bean.QuesChild
import com.elrelio.service_lib.api.bean.QuesVideo
import com.shizhefei.view.indicator.ScrollIndicatorView

class MultiQuesFragment : OCRSearchResult() {
    /**
     * Lazy, so childFragmentManager and lifecycle are read on first use rather than when the
     * fragment is constructed.
     */
    private val viewPagerAdapter by lazy { ViewPagerFragmentStateAdapter<QuesChild, ClozeAnalyzeFragment>(childFragmentManager, lifecycle) }

    override fun provideViewRes(): Int {
        return R.layout.fragment_ocr_search_multi_ques
    }

    override fun initView() {
        super.initView()
        requireView().findViewById<ViewPager2>(R.id.vp_small_question).adapter = viewPagerAdapter
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun provideChildData(childList: MutableList<QuesChild>) {
        // ViewPager2 keeps pages within five of the current one alive instead of recreating them,
        // so more child fragments exist to receive video and pause calls.
        requireView().findViewById<ViewPager2>(R.id.vp_small_question).offscreenPageLimit = 5
        // The block writes each child's parentId under the key "parentId" for that child's page.
        viewPagerAdapter.setNewData(childList, ClozeAnalyzeFragment::class.java) {
            putInt("parentId", it.parentId)
        }
    }

    override fun provideQuesVideo(analysisVideo: QuesVideo?) {
        viewPagerAdapter.getFragments().forEach {
            it.provideQuesVideo(analysisVideo)
        }
    }

    override fun quesNumRect(): Rect {
        val viewPager2 = requireView().findViewById<ViewPager2>(R.id.vp_small_question)
        return viewPager2.viewRect()
    }

    override fun answerRect(): Rect {
        val viewPager = requireView().findViewById<ViewPager2>(R.id.vp_small_question)
        val fragment = viewPagerAdapter.getFragmentByIndex(viewPager.currentItem)
        val rect = fragment.fetchAnswerRect()
        // The child's offset is shifted by the pager's top, and the height is the pager's height.
        // For example, a pager top of 300 and height of 800 with a child top of 120 gives top 420
        // and bottom 1220.
        val top = quesNumRect().top + rect.top
        val bottom = top + quesNumRect().height()
        // The left edge is always 0, and the right edge comes from the child's rect.
        return Rect(0, top, rect.right, bottom)
    }

    /**
     * Same arithmetic as answerRect, but using the child's analyze rect.
     */
    override fun analyzeRect(): Rect {
        val viewPager = requireView().findViewById<ViewPager2>(R.id.vp_small_question)
        val fragment = viewPagerAdapter.getFragmentByIndex(viewPager.currentItem)
        val rect = fragment.fetchAnalyzeRect()
        val top = quesNumRect().top + rect.top
        val bottom = top + quesNumRect().height()
        return Rect(0, top, rect.right, bottom)
    }

    override fun onPause() {
        super.onPause()
        viewPagerAdapter.getFragments().forEach {
            // Every held page is told it is no longer visible, not just the current one.
            it.onInVisibleV2()
        }
    }

    /**
     * These getters search the view on every access, and requireView throws if the view no longer
     * exists.
     */
    override val quesTopicView: QuesTopicView
        get() = requireView().findViewById(R.id.multi_ques_topic)

    override val scrollLayout: NestedScrollView
        get() = requireView().findViewById(R.id.multi_scroll_layout)

    override val indicatorVp: ScrollIndicatorView
        get() = requireView().findViewById(R.id.multi_vp_indicator)

    override val layoutCollect: LinearLayout
        get() = requireView().findViewById(R.id.layout_collect)

    override fun useEventBus(): Boolean = false
}
