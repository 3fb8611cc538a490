/*
 * Home screen for the global MBA project: a title bar with a project selector, a tab indicator
 * bound to a pager of course-card pages, and an optional sidebar ad. loadData asks the presenter
 * for the project list and sidebar ad, and the results come back through the GlobalMbaHomeView
 * callbacks below. Several lazy fields read synthetic view references, so they must first be
 * touched after the layout is inflated. Picking a project restarts the matching activity without
 * animation and finishes the current one.
 */
package com.elrelio.logic.module.globalmba.ui

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.elneren.common.ext.color
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.invisible
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.MainActivity
import com.elrelio.logic.module.common.ui.SidebarADView
import com.elrelio.logic.module.course.adapter.CourseTypeAdapter
import com.elrelio.logic.module.course.ui.CourseCardFragment
import com.elrelio.logic.module.course.utils.CourseHomeScrollManager
import com.elrelio.logic.module.gk.ui.GKMainActivity
import com.elrelio.logic.module.globalmba.constracts.GlobalMbaHomePresenter
import com.elrelio.logic.module.globalmba.constracts.GlobalMbaHomeView
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.dialog.ProjectPopup
import com.elrelio.logic.sys.eventreport.getViewName
import com.elrelio.logic.sys.eventreport.umeng.MBA_Display
import com.elrelio.service_lib.api.bean.Ad
import com.elrelio.service_lib.api.bean.CourseLabel
import com.elrelio.service_lib.api.bean.Project
import com.shizhefei.view.indicator.IndicatorViewPager
import kotlinx.android.synthetic.main.fragment_home_global_mba.*
import kotlin.LazyThreadSafetyMode

@ViewSourceAnnotation("首页")
class GlobalMbaHomeFragment : BaseMvpFragment<GlobalMbaHomePresenter>(), GlobalMbaHomeView {

    override fun providePresenter(): GlobalMbaHomePresenter {
        return GlobalMbaHomePresenter(this)
    }

    /**
     * Starts with an empty list and gets its tabs from setNewData in provideLabel.
     * LazyThreadSafetyMode.NONE adds no locking, so every access must come from the same thread.
     */
    private val labelTabAdapter: CourseTypeAdapter by lazy(LazyThreadSafetyMode.NONE) {
        CourseTypeAdapter(
            requireActivity(),
            mutableListOf()
        )
    }

    /**
     * Reads rl_title_bar and viewPager when first accessed, so it must not be touched before the
     * view exists. One instance is shared as the scroll listener of every course page.
     */
    private val homeScrollManager by lazy(LazyThreadSafetyMode.NONE) {
        CourseHomeScrollManager(
            rl_title_bar,
            viewPager
        )
    }

    /**
     * Pages come from courseCardFragments by index, so the adapter always reflects whatever that
     * list currently holds.
     */
    private val fragmentAdapter by lazy(LazyThreadSafetyMode.NONE) {
        object : FragmentStatePagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return courseCardFragments[position]
            }

            override fun getCount(): Int {
                return courseCardFragments.size
            }

            /**
             * POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so a replaced
             * label list shows the new fragments instead of cached ones at the same index.
             */
            override fun getItemPosition(`object`: Any): Int {
                return PagerAdapter.POSITION_NONE
            }
        }
    }

    /**
     * Anchored to the title bar's project view; the item the user picks goes to
     * presenter.switchProjectItem.
     */
    private val projectPopup by lazy(LazyThreadSafetyMode.NONE) {
        ProjectPopup(title_bar.getProjectView()) {
            presenter?.switchProjectItem(it)
        }
    }

    private val sidebarADView by lazy(LazyThreadSafetyMode.NONE) {
        SidebarADView(requireActivity())
    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun provideViewRes() = R.layout.fragment_home_global_mba


    override fun initView() {

        title_bar.displayGlobalMab()

        title_bar.onClickProject {
            presenter?.processProject()
        }

        initViewPage()
    }

    override fun loadData() {

        // 获取项目列表
        presenter?.fetchProjectList()
        presenter?.fetchRightSideAD()

    }

    // 课程标签
    internal val courseCardFragments = mutableListOf<CourseCardFragment>()

    /**
     * Builds one CourseCardFragment per label from its index, id as a string and name, all wired
     * to the shared scroll manager.
     */
    override fun provideLabel(labels: List<CourseLabel>) {

        val courseFragments = ArrayList<CourseCardFragment>(labels.size)
        labels.forEachIndexed { index, label ->

            val courseFragment =
                CourseCardFragment.newInstance(index, label.id.toString(), label.name)

            courseFragment.onHomeTopScrollListener = homeScrollManager

            courseFragments.add(courseFragment)
        }

        // The pages are swapped only for a non-empty result, so an empty label list leaves the old
        // pages in place while the tab adapter below still receives the empty list.
        if (courseFragments.isNotEmpty()) {
            courseCardFragments.clear()
            courseCardFragments.addAll(courseFragments)

            fragmentAdapter.notifyDataSetChanged()
        }

        labelTabAdapter.setNewData(labels)

        // Keeps every page alive: with 5 labels the limit is 4, so all five fragments stay in
        // memory. With one label this is 0, which ViewPager raises to its default of 1.
        viewPager.offscreenPageLimit = labels.size - 1

        // Resets the scroll manager to the first page after the pages change.
        homeScrollManager.onCoursePageSelected(0)

        if (labels.size == 1) {
            vp_indicator.invisible()
        }
    }

    override fun provideLabelError() {
    }

    /**
     * post defers the dialog request until the project view has been laid out, so it is passed as
     * an anchor with a size; the request runs only while ProjectController.isChange is false and
     * the host is a GlobalMbaActivity.
     */
    override fun provideProject(show: Boolean, title: String) {
        title_bar.visibleProject(show)
        title_bar.setProjectType(title)

        title_bar.getProjectView().post {
            // 弹窗
            if (!ProjectController.isChange()) {

                (activity as? GlobalMbaActivity)?.presenter?.requestDialogApi(
                    title_bar.getProjectView()
                )
            }
        }
    }

    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)

        // Reports a display event on every visibility, not just the first.
        MBA_Display.reportMainPageDisplay(this.getViewName())
    }

    override fun provideProjectPopup(list: List<Project>) {

        projectPopup.setNewData(list)
            .show()
    }

    /**
     * Flags are checked in order, global MBA first, then GK, otherwise the main MBA screen.
     * overridePendingTransition(0, 0) hides the switch animation and finish removes this screen so
     * back does not return to it; if the fragment has no activity, nothing happens.
     */
    override fun provideCurProjectItem(curProject: Project) {

        if (ProjectController.isGlobalMba()) {

            // 全球MBA
            activity?.apply {
                internalStartActivity(this, GlobalMbaActivity::class.java, emptyArray())
                overridePendingTransition(0, 0)
                finish()
            }

        } else if (ProjectController.isGK()) {

            // 国考
            activity?.apply {
                internalStartActivity(
                    this,
                    GKMainActivity::class.java,
                    emptyArray()
                )
                overridePendingTransition(0, 0)
                finish()
            }
        } else {

            activity?.apply {
                // MBA
                internalStartActivity(
                    this,
                    MainActivity::class.java,
                    emptyArray()
                )

                this.overridePendingTransition(0, 0)

                this.finish()
            }
        }
    }

    override fun showSidebarAd(ad: Ad) {

        // The ad view is added only once; the close callback removes it, so the next ad adds it
        // back.
        if (layout_right_ad.indexOfChild(sidebarADView) == -1) {
            (sidebarADView.parent as? ViewGroup)?.removeView(sidebarADView)
            layout_right_ad.addView(sidebarADView)
        }

        sidebarADView.showAd(ad, "") {

            layout_right_ad.removeView(sidebarADView)
        }
    }

    override fun onShowLoading() {
        showLoadingDialog()
    }

    override fun onHideLoading() {

        hideLoadingDialog()
    }

    /**
     * Links the indicator to the pager; both tab states use white text and differ only in size and
     * scale, and click animation is turned off.
     */
    private fun initViewPage() {

        vp_indicator.setSplitAuto(false)

        val indicatorViewPager = IndicatorViewPager(vp_indicator, viewPager)

        vp_indicator.setOnTransitionListener(
            MBATabTextTransitionListener(
                vp_indicator.context.color(R.color.colorWhite),
                vp_indicator.context.color(R.color.colorWhite),
                resources.getDimension(R.dimen.textSizeBig),
                resources.getDimension(R.dimen.textSize20),
                scalePivotX = 0.5f,
                scalePivotY = 0.7f,
                normalIsBold = false,
                selectIsBold = true
            )
        )

        indicatorViewPager.setClickIndicatorAnim(false)

        viewPager.adapter = fragmentAdapter
        vp_indicator.setAdapter(labelTabAdapter)
    }

    /**
     * Touching homeScrollManager here creates it if needed, so this must only be called once the
     * view exists.
     */
    fun isDarkStatusBar(): Boolean {

        return homeScrollManager.isDefaultStatusColor()
    }

    companion object {
        fun newInstance(): GlobalMbaHomeFragment {

            return GlobalMbaHomeFragment()
        }
    }

}
