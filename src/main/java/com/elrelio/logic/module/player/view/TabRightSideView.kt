/*
 * Builds a player side panel with up to two tabbed pages, a highlight page and a handouts page,
 * chosen by flags on the course view model, plus a close button and a font-size control. The init
 * block inflates the layout first, then fills the tab lists, then wires the indicator to the
 * pager. The tabText and fragments lists run in parallel: the adapter takes its count from tabText
 * and its pages from fragments, so both must keep the same length and order. Font size moves both
 * ways: a user change goes to the view model, and the view model's handoutsFontSize flow pushes
 * each value back into the control.
 */
package com.elrelio.logic.module.player.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager

import com.elneren.common.ext.color
import com.elneren.common.ext.getFit
import com.elneren.common.ext.getFitFloat
import com.elneren.common.util.click
import com.elrelio.common.ui.NoScrollViewPager
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.CoursePlayerViewModel
import com.elrelio.logic.module.course.new_course.HandoutFontSizeView
import com.elrelio.logic.module.course.new_course.ui.CourseHandoutsFragment
import com.elrelio.logic.module.course.new_course.ui.SectionHighlightFragment
import com.elrelio.logic.module.player.utils.OnAfterClassCallback
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.widget.MBAScrollIndicatorView
import com.shizhefei.view.indicator.Indicator
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.slidebar.DrawableBar
import com.shizhefei.view.indicator.slidebar.ScrollBar

import kotlinx.coroutines.flow.collect

class TabRightSideView(
    private val context: Context,
    private val fragmentManager: FragmentManager,
    private val lifecycleOwner: LifecycleOwner,
    private val viewModel: CoursePlayerViewModel,
    private val onAfterClassCallback: OnAfterClassCallback
) : PlayerRightSideView(context) {
    
    /**
     * This stays null until initIndicatorAndViewPager runs in init, which is why setCurrentPage
     * uses a safe call.
     */
    private var indicatorViewPager: IndicatorViewPager? = null

    /**
     * Tab titles by page index. This list sets the page count, so it must match fragments entry
     * for entry.
     */
    private val tabText = arrayListOf<String>()

    private val fragments = arrayListOf<Fragment>()

    private val viewPageAdapter = object : IndicatorViewPager.IndicatorFragmentPagerAdapter(fragmentManager) {
        override fun getCount(): Int {
            return tabText.size
        }

        // The first tab gets dp_18 margins on both sides, and every later tab gets dp_4, which
        // sets the spacing of the tab strip.
        override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup?): View {
            var view: TextView? = if (convertView is TextView) {
                convertView
            } else {
                null
            }
            
            // A reused tab view keeps its text and margins; only a new one is set up
            if (view == null) {
                view = TextView(context)
                view.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                view.updateLayoutParams<LinearLayout.LayoutParams> {
                    if (position == 0) {
                        setMargins(R.dimen.dp_18.getFit(), 0, R.dimen.dp_18.getFit(), 0)
                    } else {
                        setMargins(R.dimen.dp_4.getFit(), 0, R.dimen.dp_4.getFit(), 0)
                    }
                }
                view.text = tabText[position]
            }
            
            return view
        }

        override fun getFragmentForPage(position: Int): Fragment {
            return fragments[position]
        }
    }

    init {
        // The layout must be inflated before any findViewById call below, including the ones
        // inside initIndicatorAndViewPager.
        FrameLayout.inflate(context, R.layout.layout_tab_right_side_view, this)

        initIndicatorAndViewPager()

        findViewById<ImageView>(R.id.iv_close).click {
            viewModel.onHideRightSide()
        }
        
        findViewById<HandoutFontSizeView>(R.id.view_font_size).onFontSizeCallBack = {
            viewModel.onChangeFontSize(it)
        }

        // launchWhenStarted pauses collection while the owner is below STARTED. The control is
        // looked up again on each emitted value.
        lifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.handoutsFontSize.collect {
                findViewById<HandoutFontSizeView>(R.id.view_font_size).onChangeFontSize(it)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    /**
     * The page changes without animation. Indexes follow the order set in
     * initIndicatorAndViewPager: with both tabs, 0 is the highlight page and 1 is the handouts
     * page; with one tab, 0 is the only page.
     */
    fun setCurrentPage(tabIndex: Int) {
        indicatorViewPager?.setCurrentItem(tabIndex, false)
    }

    private fun initIndicatorAndViewPager() {
        // The two flags choose among three layouts: both pages, handouts only or highlight only.
        // If neither flag is set, both lists stay empty and the pager has no pages.
        if (viewModel.courseShowHighlight && viewModel.courseShowHandout) {
            tabText.addAll(arrayListOf("看点", "讲义"))
            val sectionHighlightFragment = SectionHighlightFragment.newLandInstance()
            // Only the highlight fragment receives the after-class callback, in both branches that
            // create it.
            sectionHighlightFragment.onAfterClassCallback = onAfterClassCallback
            fragments.addAll(arrayListOf(sectionHighlightFragment, CourseHandoutsFragment.newLandInstance()))
        } else if (viewModel.courseShowHandout) {
            tabText.add("讲义")
            fragments.add(CourseHandoutsFragment.newLandInstance())
        } else if (viewModel.courseShowHighlight) {
            tabText.add("看点")
            val sectionHighlightFragment = SectionHighlightFragment.newLandInstance()
            sectionHighlightFragment.onAfterClassCallback = onAfterClassCallback
            fragments.add(sectionHighlightFragment)
        }


        findViewById<MBAScrollIndicatorView>(R.id.vp_indicator).apply {
            setSplitAuto(false)
            setScrollBar(
                DrawableBar(
                    context,
                    R.drawable.shape_class_detail_tab_scroll_bar
                ).setGravity(ScrollBar.Gravity.BOTTOM_FLOAT)
            )

            // Tab text moves between the primary and default colors and between the 22 and 18 sp
            // fitted sizes as the selection changes.
            val tabListener = MBATabTextTransitionListener()
                .setColor(
                    context.color(R.color.mba_primary_text_color),
                    context.color(R.color.tab_default_color)
                )
                .setTextSize(R.dimen.sp_22.getFitFloat(), R.dimen.sp_18.getFitFloat())
            setOnTransitionListener(tabListener)
        }

        // The adapter is attached only after both lists are filled, so getCount already reports
        // the final number of tabs.
        indicatorViewPager = IndicatorViewPager(
            findViewById<MBAScrollIndicatorView>(R.id.vp_indicator) as Indicator,
            findViewById<NoScrollViewPager>(R.id.vp_no_viewpager) as ViewPager
        ).apply {
            adapter = viewPageAdapter
        }
    }
}
