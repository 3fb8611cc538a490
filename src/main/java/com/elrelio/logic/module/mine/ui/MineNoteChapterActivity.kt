/*
 * Shows a course's notes in a pager. parseParam reads the course id, name, route url and dxFlag
 * from the launching intent, and initTab depends on courseId and dxFlag already being set. When
 * dxFlag is true, only the user's own note page is shown and the tab indicator is hidden.
 * Otherwise a second page of course-related notes is added under a two-tab indicator. Tapping the
 * course name hands the stored route url to the router.
 */
package com.elrelio.logic.module.mine.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.elneren.common.ext.color
import com.elneren.common.ext.getSpFloat
import com.elneren.common.ext.gone
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.ui.MbaNoteFragment
import com.elrelio.logic.module.course.new_course.ui.MineNoteFragment
import com.elrelio.logic.module.mine.constracts.MineNoteChapterPresenter
import com.elrelio.logic.module.mine.constracts.MineNoteChapterView
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.widget.adapter.SingleTextAdapter
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.slidebar.DrawableBar
import com.misalix.router.getToMbaUri
import kotlinx.android.synthetic.main.activity_mine_note_chapter.*

/**
 * desc   : 章节笔记页
 */
class MineNoteChapterActivity : BaseMvpActivity<MineNoteChapterPresenter>(), MineNoteChapterView {

    // When true, the screen shows one page with no tabs. It comes from the route uri's query
    // parameter when a uri is present, otherwise from the intent extra.
    private var dxFlag: Boolean = false
    // Each of these holds an empty string when its extra is absent, so the fields are never null.
    private var courseId = ""
    private var courseName = ""
    private var routeUrl = ""

    override fun providePresenter(): MineNoteChapterPresenter = MineNoteChapterPresenter(this)

    override fun parseParam() {
        super.parseParam()
        // the route uri takes precedence over the intent extra
        dxFlag = intent.getToMbaUri()?.getBooleanQueryParameter(DX_FLAG, false)
            ?: intent.getBooleanExtra(DX_FLAG, false)
        courseId = intent.getStringExtra(PARAM_COURSE_ID) ?: ""
        courseName = intent.getStringExtra(PARAM_COURSE_NAME) ?: ""
        routeUrl = intent.getStringExtra(PARAM_ROUTE_URL) ?: ""
    }

    override fun initView() {
        tv_course_name.text = courseName
        // With no route extra, the router receives an empty string.
        tv_course_name.click {
            MbaRouter.routerWithUrl(routeUrl)
        }
    }

    override fun loadData() {
        initTab()
    }

    override fun provideViewRes(): Int = R.layout.activity_mine_note_chapter

    override fun useEventBus() = false

    private fun initTab() {
        val fragments = ArrayList<Fragment>()
        // The user's own notes are always the first page in both layouts, with dxFlag passed
        // through.
        fragments.add(MineNoteFragment.newInstance(courseId, dxFlag = dxFlag))
        // In this branch a plain FragmentPagerAdapter serves the one-element list.
        if (dxFlag) {
            vp_indicator.gone()
            viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {

                override fun getItem(position: Int): Fragment = fragments[position]

                override fun getCount(): Int = fragments.size
            }
        } else {
            // Titles are added in the same order as the fragments, so the two lists must stay the
            // same length, two entries each.
            val indicatorTitles = ArrayList<String>()
            indicatorTitles.add(getString(R.string.course_mine_note))
            indicatorTitles.add(getString(R.string.marked_it_course_related_note))
            fragments.add(MbaNoteFragment.newInstance(courseId, isDetail = false))
            vp_indicator.setSplitAuto(false)
            vp_indicator.setScrollBar(DrawableBar(this, R.drawable.shape_class_detail_tab_scroll_bar))
            // Selected and unselected tabs differ only in colour, because both sizes are 13sp and
            // bold is off.
            vp_indicator.setOnTransitionListener(
                MBATabTextTransitionListener(
                    color(R.color.mba_three_text_color),
                    color(R.color.mba_primary_text_color),
                    getSpFloat(13),
                    getSpFloat(13),
                    selectIsBold = false
                )
            )
            val indicatorViewPager = IndicatorViewPager(vp_indicator, viewPager).apply {
                adapter = SingleTextAdapter(this@MineNoteChapterActivity, fragments, indicatorTitles, supportFragmentManager)
                // The offscreen limit equals the page count, two here, so neither fragment is torn
                // down when tabs switch.
                setPageOffscreenLimit(fragments.size)
                setOnIndicatorPageChangeListener { _, _ -> }
            }
        }
    }

    companion object {
        /**
         * These keys are shared by the intent extras and, for DX_FLAG, the route uri query
         * parameter.
         */
        const val DX_FLAG = "dxFlag"
        const val PARAM_COURSE_ID = "courseId"
        const val PARAM_COURSE_NAME = "courseName"
        const val PARAM_ROUTE_URL = "routeUrl"
    }
}
