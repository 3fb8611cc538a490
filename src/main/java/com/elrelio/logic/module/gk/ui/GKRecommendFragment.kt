/*
 * Shows the home recommendation screen: a pager of course-card pages under a label tab strip, plus
 * a sidebar ad and a dismissible bottom ad that can open a free-trial dialog. The presenter pushes
 * data in through the view callbacks, and ad clicks and dialog actions go back to it. Every course
 * page reports its scrolling to one shared scroll manager. That manager in turn tells this
 * fragment to slide the bottom ad in or out. The lazy helpers read synthetic layout views, so they
 * must not be first used before the view exists.
 */
package com.elrelio.logic.module.gk.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.google.android.material.animation.AnimationUtils
import com.elneren.common.ext.color
import com.elneren.common.ext.dpFloat
import com.elneren.common.ext.gone
import com.elneren.common.ext.invisible
import com.elneren.common.ext.isVisible
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.loadImageRoundedCorners
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.ExperienceCourseDialog
import com.elrelio.logic.module.common.ui.SidebarADView
import com.elrelio.logic.module.course.adapter.CourseTypeAdapter
import com.elrelio.logic.module.course.ui.CourseCardFragment
import com.elrelio.logic.module.course.utils.CourseHomeScrollManager
import com.elrelio.logic.module.gk.constracts.GKRecommendPresenter
import com.elrelio.logic.module.gk.constracts.GKRecommendView
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.eventreport.EventTrack
import com.elrelio.logic.sys.eventreport.getViewName
import com.elrelio.logic.sys.eventreport.umeng.MBA_Display
import com.elrelio.logic.sys.eventreport.umeng.reportAdClick
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.widget.MBAScrollIndicatorView
import com.elrelio.logic.sys.widget.MBAViewPager
import com.elrelio.service_lib.api.bean.Ad
import com.elrelio.service_lib.api.bean.CourseLabel
import com.elrelio.service_lib.api.bean.FreeTrialBean
import com.shizhefei.view.indicator.IndicatorViewPager
import kotlinx.android.synthetic.main.fragment_recommend_gk.*

@ViewSourceAnnotation(name = "首页")
class GKRecommendFragment : BaseMvpFragment<GKRecommendPresenter>(), GKRecommendView {
    companion object {
        fun newInstance(): GKRecommendFragment {
            return GKRecommendFragment()
        }
    }

    private var bottomAdClickEvent: EventTrack.TimeEventTrack? = null

    override fun providePresenter(): GKRecommendPresenter = GKRecommendPresenter(this)
    private val labelTabAdapter by lazy {
        CourseTypeAdapter(requireActivity(), mutableListOf())
    }
    /**
     * 首页滚动管理
     */
    private val homeScrollManager by lazy {
        // A visible signal slides the bottom ad back to offset 0. A hidden signal passes null,
        // which animNewbieNotice turns into the ad's own height, pushing it fully out.
        CourseHomeScrollManager(rl_title_bar, viewPager, false).also {
            it.onHomeBottomNotice = { isVisible -> animNewbieNotice(if (isVisible) 0f else null) }
        }
    }

    private val experienceCourseDialog by lazy {
        ExperienceCourseDialog(requireActivity())
    }
    private val courseCardFragments = mutableListOf<CourseCardFragment>()
    private val fragmentAdapter by lazy {
        object : FragmentStatePagerAdapter(childFragmentManager) {
            override fun getCount(): Int {
                return courseCardFragments.size
            }

            /**
             * Returning POSITION_NONE makes every page count as removed on notifyDataSetChanged,
             * so the pager rebuilds its pages from the new list instead of keeping stale
             * fragments.
             */
            override fun getItemPosition(`object`: Any): Int {
                return POSITION_NONE
            }

            override fun getItem(position: Int): Fragment {
                return courseCardFragments[position]
            }
        }
    }

    override fun provideViewRes(): Int {
        return R.layout.fragment_recommend_gk
    }

    override fun initView() {
        initViewPage()
        // Hides the ad at once and lets the presenter handle the dismissal.
        iv_bottom_ad_close.click {
            gone(ll_bottom_ad)
            presenter?.closeBottomAd()
        }
    }

    // Requests both ads; the results arrive later through showSidebarAd and showBottomAD.
    override fun loadData() {
        presenter?.fetchRightSideAD()
        presenter?.fetchBottomAD()
    }

    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)
        MBA_Display.reportMainPageDisplay(getViewName(this))
    }

    override fun useEventBus(): Boolean {
        return true
    }

    private fun initViewPage() {
        // Binds the tab strip to the pager so tab taps and page swipes keep each other in step.
        val indicatorViewPager = IndicatorViewPager(vp_indicator, viewPager)

        vp_indicator.setSplitAuto(false)
        val context = vp_indicator.context
        val indicatorColor = context.color(R.color.colorWhite)
        val textColorSelect = context.color(R.color.colorWhite)
        // Unselected tabs use textSizeBig and the selected tab textSize20. Both colours are white,
        // so size and the listener's percentages mark the selection.
        val textSize = resources.getDimension(R.dimen.textSizeBig)
        val textSizeColor = resources.getDimension(R.dimen.textSize20)
        vp_indicator.setOnTransitionListener(
            MBATabTextTransitionListener(
                normalColor = indicatorColor,
                selectColor = textColorSelect,
                normalSize = textSize,
                selectSize = textSizeColor,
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

    override fun provideLabel(labels: MutableList<CourseLabel>) {
        // Builds one page per label from its index, id and name. All pages share the same scroll
        // manager for top and bottom scroll events.
        val pageData = labels.mapIndexed { index, courseLabel ->
            CourseCardFragment.newInstance(index, courseLabel.id.toString(), courseLabel.name).apply {
                onHomeTopScrollListener = homeScrollManager
                onHomeBottomScrollListener = homeScrollManager
            }
        }
        // An empty label list keeps the current pages, while the tab adapter below still receives
        // the empty list.
        if (pageData.isNotEmpty()) {
            courseCardFragments.clear()
            courseCardFragments.addAll(pageData)
            fragmentAdapter.notifyDataSetChanged()
        }
        labelTabAdapter.setNewData(labels)
        // Keeps every page alive off screen; for 4 labels the limit is 3.
        viewPager.offscreenPageLimit = labels.size - 1

        homeScrollManager.onCoursePageSelected(0)
        // A single label needs no tab strip. It is made invisible rather than gone, so it keeps
        // its space in the layout.
        if (labels.size == 1) {
            invisible(vp_indicator)
        }
    }

    override fun onDestroyView() {
        // Stops the sidebar ad's timer before the view is torn down.
        sidebarADView.cancelTimer()
        super.onDestroyView()
    }

    private val sidebarADView by lazy { SidebarADView(requireActivity()) }
    override fun showSidebarAd(ad: Ad) {
        // Adds the view only once, since a view that already has a parent cannot be added again.
        // The callback given to showAd removes it from the container.
        if (layout_right_ad.indexOfChild(sidebarADView) == -1) {
            (sidebarADView.parent as? ViewGroup)?.removeView(sidebarADView)
            layout_right_ad.addView(sidebarADView)
        }
        sidebarADView.showAd(ad, "") {
            layout_right_ad.removeView(sidebarADView)
        }
    }

    override fun showBottomAD(ad: Ad?) {
        // A null ad hides the container and skips the setup below.
        ll_bottom_ad?.visibility = if (ad != null) View.VISIBLE else View.GONE
        ad?.let {
            // Creates a fresh track object for each display, and the later click report receives
            // it.
            bottomAdClickEvent = EventTrack.TimeEventTrack()
            MBA_Display.reportAdDisplay("弹窗广告位", activity?.let { activity -> getViewName(activity) }
                ?: "", "首页底部弹窗", it.name, it.id.toString())

            iv_bottom_ad?.loadImageRoundedCorners(it.floatImg, 12f.dpFloat, 12f.dpFloat)
            ll_bottom_ad?.click { _ ->
                bottomAdClickEvent?.let { bottomAdClickEvent ->
                    reportAdClick(bottomAdClickEvent, "弹窗广告位", activity?.let { activity -> getViewName(activity) }
                        ?: "", "首页底部弹窗", it.name, it.id.toString())
                }
                // A blank route path, or the trial-course path, starts the free-trial flow through
                // the presenter. Any other path is routed as a URL.
                MbaRouter.decodeRouter(it.relaUrl).path.let { path ->
                    if (path.isBlank() || path == "/mba/receive_trial_course") {
                        presenter?.freeTrial()
                    } else
                        MbaRouter.routerWithUrl(it.relaUrl)
                }
            }
        }
    }

    override fun showFreeTrialDialog(freeTrialBean: FreeTrialBean?, refresh: Boolean) {
        freeTrialBean ?: return
        // With refresh, the open dialog only updates its data. Otherwise the dialog is filled,
        // given the take-course action and shown.
        if (refresh) {
            experienceCourseDialog.refreshData(freeTrialBean)
        } else
            experienceCourseDialog.setData(freeTrialBean)
                .takeCourse {
                    presenter?.takeFreeTrial(freeTrialBean.courseList)
                }.show()
    }

    override fun takeSuccessCourse() {
        // The success state is applied only while the dialog is on screen.
        if (experienceCourseDialog.isShown()) {
            experienceCourseDialog.takeSuccess()
        }
    }

    override fun refreshFreeTrialDialog() {
        // Reloads the trial data only while the dialog is open, passing true for refresh.
        if (experienceCourseDialog.isShown()) {
            presenter?.freeTrial(true)
        }
    }

    private var currentAnimator: ViewPropertyAnimator? = null

    // Slides the bottom ad to distance, or by its own height when distance is null, over 225 ms.
    // It does nothing while the ad is not visible. A running animation is cancelled first, so the
    // new one starts from the current offset.
    fun animNewbieNotice(distance: Float? = null) {
        if (ll_bottom_ad.isVisible) {
            currentAnimator?.let {
                it.cancel()
                ll_bottom_ad?.clearAnimation()
            }
            currentAnimator = ll_bottom_ad.animate()
                .translationY(distance ?: ll_bottom_ad.height.toFloat())
                .setInterpolator(AnimationUtils.LINEAR_OUT_SLOW_IN_INTERPOLATOR)
                .setDuration(225)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        currentAnimator = null
                    }
                })
        }
    }

    // Delegates to the scroll manager, whose scroll state decides the status bar colour.
    fun isDarkStatusBar() = homeScrollManager.isDefaultStatusColor()
}
