/*
 * Hosts a course's notes screen with two pager tabs, the user's own notes and related notes, both
 * built for the course id taken from the launch intent. parseParam reads the extras, and initView
 * builds the tabs and the title bar. The tab fragments are created lazily, the first time initTab
 * lists them.
 */
package com.elrelio.logic.module.course.new_course.ui

import androidx.viewpager.widget.ViewPager
import androidx.fragment.app.Fragment

import com.elneren.common.util.click
import com.elrelio.common.ui.titlebar.SimpleTitleBar
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.contracts.CourseNotePresenter
import com.elrelio.logic.module.course.new_course.contracts.CourseNoteView
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.widget.adapter.SingleTextAdapter
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.ScrollIndicatorView
import com.shizhefei.view.indicator.slidebar.DrawableBar

import kotlin.LazyThreadSafetyMode

class CourseNoteActivity : BaseMvpActivity<CourseNotePresenter>(), CourseNoteView {
    /**
     * Empty when the intent has no course_id extra; the lazy fragments capture whatever value it
     * holds when they are first accessed.
     */
    private var courseId: String = ""
    private var courseName = ""

    /**
     * NONE skips locking, so these should be read on the main thread only, and they must not be
     * touched before parseParam has set courseId.
     */
    private val mineNoteFragment by lazy(LazyThreadSafetyMode.NONE) {
        MineNoteFragment.newInstance(courseId)
    }

    private val mbaNoteFragment by lazy(LazyThreadSafetyMode.NONE) {
        MbaNoteFragment.newInstance(courseId)
    }

    override fun providePresenter(): CourseNotePresenter {
        return CourseNotePresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_course_note
    }

    override fun parseParam() {
        courseId = intent.getStringExtra("course_id") ?: ""
        courseName = intent.getStringExtra("course_name") ?: ""
    }

    override fun initView() {
        initTab()

        findViewById<SimpleTitleBar>(R.id.title_bar).apply {
            // Tapping anywhere on the title bar closes the screen.
            titleTextView.text = courseName
            click {
                finish()
            }
        }
    }

    override fun loadData() {
    }

    override fun useEventBus(): Boolean {
        return true
    }

    private fun initTab() {
        // Titles and fragments are paired by index: 0 is the user's notes and 1 is the related
        // notes.
        val titles = arrayListOf<CharSequence>(
            getString(R.string.course_mine_note),
            getString(R.string.course_related_note)
        )
        val fragmentList = arrayListOf<Fragment>(mineNoteFragment, mbaNoteFragment)

        findViewById<ScrollIndicatorView>(R.id.vp_indicator).setSplitAuto(false)

        findViewById<ScrollIndicatorView>(R.id.vp_indicator).setScrollBar(DrawableBar(this, R.drawable.shape_class_detail_tab_scroll_bar))

        findViewById<ScrollIndicatorView>(R.id.vp_indicator).setOnTransitionListener(
            MBATabTextTransitionListener(
                resources.getColor(R.color.mba_prompt_text_color),
                resources.getColor(R.color.colorTextPrimary),
                resources.getDimension(R.dimen.textSizeMiddle),
                resources.getDimension(R.dimen.textSizeTitle),
                0.5F,
                0.7F,
                false,
                true
            )
        )

        val indicatorViewPager = IndicatorViewPager(
            findViewById<ScrollIndicatorView>(R.id.vp_indicator),
            findViewById<ViewPager>(R.id.viewPager)
        )
        indicatorViewPager.setAdapter(SingleTextAdapter(this, fragmentList, titles, supportFragmentManager))

        // An offscreen limit equal to the page count keeps both tab pages alive instead of
        // recreating them when the user switches tabs.
        indicatorViewPager.setPageOffscreenLimit(fragmentList.size)
        indicatorViewPager.setOnIndicatorPageChangeListener { _, _ ->
        }
    }
}
