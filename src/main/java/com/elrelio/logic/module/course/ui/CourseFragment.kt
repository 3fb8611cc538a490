/*
 * Builds the home course screen: a title bar, a tab strip bound to a ViewPager of
 * CourseCardFragment pages, a sliding bottom ad and a right sidebar ad. loadData asks
 * CoursePresenter for the project list and the sidebar ad, and the presenter answers through the
 * TeachView callbacks further down. One CourseHomeScrollManager is shared by every page: pages
 * feed it their scroll events, it calls back into animNewbieNotice to move the bottom ad, and
 * setStatusBarColor reads its state. Choosing another project can finish the host activity and
 * open a different main activity.
 */
package com.elrelio.logic.module.course.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.google.android.material.animation.AnimationUtils
import com.elneren.common.ext.color
import com.elneren.common.ext.getDpFloat
import com.elneren.common.ext.gone
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.isVisible
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.loadImageRoundedCorners
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.MainActivity
import com.elrelio.logic.module.common.ui.SidebarADView
import com.elrelio.logic.module.course.adapter.CourseTypeAdapter
import com.elrelio.logic.module.course.constracts.CoursePresenter
import com.elrelio.logic.module.course.constracts.TeachView
import com.elrelio.logic.module.course.ui.mission_center.MissionCenterActivity
import com.elrelio.logic.module.course.utils.CourseHomeScrollManager
import com.elrelio.logic.module.gk.ui.GKMainActivity
import com.elrelio.logic.module.globalmba.ui.GlobalMbaActivity
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.dialog.ProjectPopup
import com.elrelio.logic.sys.eventreport.EventTrack
import com.elrelio.logic.sys.eventreport.getViewName
import com.elrelio.logic.sys.eventreport.umeng.MBA_Click
import com.elrelio.logic.sys.eventreport.umeng.MBA_Display
import com.elrelio.logic.sys.eventreport.umeng.reportAdClick
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.Ad
import com.elrelio.service_lib.api.bean.CourseLabel
import com.elrelio.service_lib.api.bean.Project
import com.shizhefei.view.indicator.IndicatorViewPager
import kotlin.LazyThreadSafetyMode
import kotlinx.android.synthetic.main.fragment_course.*
import per.goweii.statusbarcompat.StatusBarCompat

/**
 * 课程
 */
@ViewSourceAnnotation("首页")
class CourseFragment : BaseMvpFragment<CoursePresenter>(), TeachView {

    /**
     * Built lazily on first access from rl_title_bar and viewPager, so it must not be touched
     * before the view exists. Its callback passes true to animate the ad to translation 0, its
     * resting place, and false to slide it down by its own height.
     */
    private val homeScrollManager: CourseHomeScrollManager by lazy(LazyThreadSafetyMode.NONE) {
        CourseHomeScrollManager(rl_title_bar, viewPager)
            .apply { onHomeBottomNotice = { hide -> animNewbieNotice(if (hide) 0f else null) } }
    }

    /**
     * One popup, anchored on the title bar's project view, is reused for every display. The chosen
     * item goes to presenter.switchProjectItem.
     */
    private val projectPopup by lazy(LazyThreadSafetyMode.NONE) {
        ProjectPopup(title_bar.getProjectView()) { data ->
            presenter?.switchProjectItem(data)
        }
    }

    /** 右侧广告 */
    private val sidebarADView by lazy(LazyThreadSafetyMode.NONE) { SidebarADView(requireActivity()) }

    companion object {
        fun newInstance(): CourseFragment {
            return CourseFragment()
        }
    }

    override fun providePresenter(): CoursePresenter {
        return CoursePresenter(this)
    }

    override fun provideViewRes() = R.layout.fragment_course

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * While this is null the tab strip and pager have not been wired. provideCourseLabel uses that
     * to choose between first-time setup and a data refresh.
     */
    private var indicatorViewPager: IndicatorViewPager? = null
    private var adapter: CourseLabelAdapter? = null

    override fun initView() {
        // Returning true consumes every touch on the title bar, so it does not fall through to
        // views beneath it.
        rl_title_bar.setOnTouchListener { v, _ ->
            v.performClick();
            true
        }
        title_bar.rightSearchView().click {
            activity?.internalStartActivity(SearchActivity::class.java)
            MBA_Click.reportOtherFunClick(getViewName(this),"首页搜索")
        }

        title_bar.rightSignInView().click {
            activity?.internalStartActivity(MissionCenterActivity::class.java)
            MBA_Click.reportOtherFunClick(getViewName(this),"大师币签到")
        }

        // Closing the ad hides it here and also tells MainActivity's presenter.
        iv_bottom_ad_close?.click {
            ll_bottom_ad?.gone()
            (activity as? MainActivity)?.presenter?.closeBottomAd()
        }

        title_bar.onClickProject {
            presenter?.processProject()
        }
        // The inset values are ignored. The bottom margin is always set to MAIN_BOTTOM_NAV_HEIGHT
        // so the ad sits above the bottom navigation. The cast requires ll_bottom_ad's parent to
        // be a RelativeLayout.
        ViewCompat.setOnApplyWindowInsetsListener(ll_bottom_ad) { v, insets ->
            val params = v.layoutParams as RelativeLayout.LayoutParams
            params.bottomMargin = MainActivity.MAIN_BOTTOM_NAV_HEIGHT
            v.layoutParams = params
            insets
        }
    }

    override fun loadData() {
        presenter?.fetchProjectList()
        presenter?.fetchRightSideAD()
    }

    /**
     * The exam countdown is fetched only on the first visibility, while the page display is
     * reported every time.
     */
    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)
        if (isFirstVisible) {
            presenter?.examLeftTime()
        }
        MBA_Display.reportMainPageDisplay(getViewName(this))
    }

    override fun onVisibleState(isFirstVisible: Boolean, isResumeFromBackground: Boolean) {
        super.onVisibleState(isFirstVisible, isResumeFromBackground)
        //从后台返回不必再走该方法了
        if (!isResumeFromBackground) {
            (activity as? MainActivity)?.showDialogs()
        }
    }

    /**
     * The null check covers the case where the view is gone. It also keeps homeScrollManager from
     * being lazily created without its views. Icons are switched only when their current darkness
     * differs from the target.
     */
    fun setStatusBarColor() {
        if (viewPager == null) {
            return
        }
        if (homeScrollManager.isDefaultStatusColor()) {
            //黑色
            if (!StatusBarCompat.isIconDark(this@CourseFragment)) {
                StatusBarCompat.setIconDark(this@CourseFragment)
            }
        } else {
            if (StatusBarCompat.isIconDark(this@CourseFragment)) {
                StatusBarCompat.setIconLight(this@CourseFragment)
            }
        }
    }

    //tab 滑动 title
    private var tabAdapter: CourseTypeAdapter? = null
    /**
     * This same list instance is handed to CourseLabelAdapter. Later refreshes refill it in place
     * and then pass it again through setNewData.
     */
    private var fragments = arrayListOf<Fragment>()

    override fun provideCourseLabel(data: List<CourseLabel>) {
        // Pages are rebuilt on every delivery. Each one gets its index, the label id as a string
        // and the label name, and reports both top and bottom scrolling to the shared scroll
        // manager.
        fragments.clear()

        data.forEachIndexed { index, courseLabel ->
            CourseCardFragment.newInstance(index, courseLabel.id.toString(), courseLabel.name).apply {
                onHomeTopScrollListener = homeScrollManager
                onHomeBottomScrollListener = homeScrollManager
            }.also { fragments.add(it) }
        }

        if (indicatorViewPager == null) {
            vp_indicator.apply {
                // Selected and normal colours are both white, so the transition only changes text
                // size and scale.
                val selectIndexColor = context.color(R.color.colorWhite)
                val normalIndexColor = context.color(R.color.colorWhite)

                val selectTextSize = resources.getDimension(R.dimen.textSizeBig)
                val normalTextSize = resources.getDimension(R.dimen.textSize20)

                //起始缩放
                val minScale = 0.5f
                //结束缩放
                val maxScale = 0.7f

                // The listener scales tab text between 0.5 and 0.7 and uses the textSizeBig and
                // textSize20 dimensions for the selected and normal states.
                setOnTransitionListener(
                    MBATabTextTransitionListener(
                        selectIndexColor, normalIndexColor,
                        selectTextSize, normalTextSize, minScale, maxScale,
                        false, true
                    )
                )
            }

            vp_indicator.setOnIndicatorItemClickListener { tabView, position ->
                presenter?.courseLabels?.getOrNull(position)?.let {
                    return@setOnIndicatorItemClickListener false
                }
                false
            }
            vp_indicator.setSplitAuto(false)
            // Links the indicator to the pager with the click animation turned off, so tapping a
            // tab does not animate the indicator.
            indicatorViewPager = IndicatorViewPager(vp_indicator, viewPager)
                .apply { setClickIndicatorAnim(false) }

            tabAdapter = CourseTypeAdapter(requireActivity(), data).apply {
                vp_indicator.setAdapter(this)
            }
            adapter = CourseLabelAdapter(fragments, childFragmentManager).apply {
                viewPager.adapter = this
            }
            // Initialises the scroll manager's state for page 0, the page shown first.
            homeScrollManager.onCoursePageSelected(0)
        } else {
            // Later deliveries keep both adapters and swap in the new labels and the already
            // rebuilt fragment list.
            tabAdapter?.setNewData(data)
            adapter?.setNewData(fragments)
        }
        // A limit of size - 1 keeps every page alive. For example, 5 labels give a limit of 4, so
        // all five pages stay created.
        indicatorViewPager?.setPageOffscreenLimit(data.size - 1)
    }

    override fun provideCourseLabelError() {
    }

    override fun provideExamLeftTime(days: Int) {
        title_bar.setExamDays(days)
    }

    override fun showProject(show: Boolean, title: String) {
        title_bar.visibleProject(show)
        title_bar.setProjectType(title)
    }

    override fun showProjectPopup(list: List<Project>) {
        // setNewData returns the popup itself, which is then shown with the new project list.
        projectPopup.setNewData(list).show()
    }

    override fun onDestroyView() {
        // The sidebar's timer is cancelled before the view is torn down.
        sidebarADView.cancelTimer()
        super.onDestroyView()
    }

    /**
     * Holds the running slide so that a new slide cancels it first. It is reset to null when an
     * animation ends.
     */
    private var currentAnimator: ViewPropertyAnimator? = null
    /**
     * A new tracker is made each time the bottom ad is shown, and reportAdClick is called on it
     * when the ad is clicked.
     */
    private var bottomAdClickEvent: EventTrack.TimeEventTrack? = null


    /**
     * 底部广告位移动画，distance 为空时按自身高度移出
     */
    fun animNewbieNotice(distance: Float? = null) {
        // Only a visible ad is animated; a hidden or missing ad returns at once.
        if (ll_bottom_ad?.isVisible() != true) {
            return
        }
        if (currentAnimator != null) {
            currentAnimator?.cancel()
            ll_bottom_ad?.clearAnimation()
        }
        // translationY is absolute. A null distance with a height of 180px moves the ad 180px
        // down, fully out of its slot, and 0f brings it back, each over 225 ms.
        currentAnimator = ll_bottom_ad?.run {
            animate()
                .translationY(distance ?: height.toFloat())
                .setInterpolator(AnimationUtils.LINEAR_OUT_SLOW_IN_INTERPOLATOR)
                .setDuration(225)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        currentAnimator = null
                    }
                })
        }
    }

    /**
     * 显示底部弹框
     */
    fun checkBottomAdNotice(homeFloatAdBean: Ad? = null) {
        // A null ad hides the bar and stops before any tracking or image loading.
        ll_bottom_ad?.visibility = if (homeFloatAdBean == null) View.GONE else View.VISIBLE
        if (homeFloatAdBean == null) {
            return
        }
        bottomAdClickEvent = EventTrack.TimeEventTrack()
        val viewName = activity?.run { getViewName(this) } ?: ""
        MBA_Display.reportAdDisplay(
            "弹窗广告位",
            viewName,
            "首页底部弹窗",
            homeFloatAdBean.name,
            homeFloatAdBean.id.toString(),
        )
        iv_bottom_ad?.loadImageRoundedCorners(
            homeFloatAdBean.floatImg,
            getDpFloat(12f),
            getDpFloat(12f)
        )
        // Each call installs a new click handler that captures the current ad, replacing the
        // previous one.
        ll_bottom_ad?.click {
            bottomAdClickEvent?.apply {
                val viewName = activity?.run { getViewName(this) } ?: ""
                reportAdClick(
                    "弹窗广告位",
                    viewName,
                    "首页底部弹窗",
                    homeFloatAdBean.name,
                    homeFloatAdBean.id.toString(),
                )
            }

            // A blank path or the trial-course path starts MainActivity's free-trial flow. Any
            // other path is routed through the full URL.
            val path = MbaRouter.decodeRouter(homeFloatAdBean.relaUrl).path
            if (path.isBlank() || path == "/mba/receive_trial_course") {
                (activity as? MainActivity)?.presenter?.freeTrial()
            } else {
                MbaRouter.routerWithUrl(homeFloatAdBean.relaUrl)
            }
        }
    }

    override fun showSidebarAd(ad: Ad?) {
        // indexOfChild == -1 means the sidebar is not attached, so it is added only once. The
        // callback passed to showAd detaches it again.
        if (ad != null && layout_right_ad.indexOfChild(sidebarADView) == -1) {
            (sidebarADView.parent as? ViewGroup)?.removeView(sidebarADView)
            layout_right_ad.addView(sidebarADView)
        }
        ad?.let {
            sidebarADView.showAd(ad, getViewName(this)) {
                layout_right_ad.removeView(sidebarADView)
            }
        } ?: kotlin.run {
            // A null ad detaches the sidebar only if it is currently attached.
            if (layout_right_ad.indexOfChild(sidebarADView) != -1) {
                layout_right_ad.removeView(sidebarADView)
            }
        }
    }

    override fun provideCurProjectItem(project: Project) {
        title_bar.setProjectType(project.titleSimple)
        // For global MBA or GK projects, the matching main activity is opened with no transition
        // and the host is finished. Any other project stays here: the presenter toggles it,
        // MainActivity reloads, and the sidebar ad is fetched again.
        when {
            ProjectController.isGlobalMba() -> {
                activity?.run {
                    internalStartActivity(GlobalMbaActivity::class.java)
                    overridePendingTransition(0, 0)
                    finish()
                }
            }
            ProjectController.isGK() -> {
                activity?.run {
                    internalStartActivity(GKMainActivity::class.java)
                    overridePendingTransition(0, 0)
                    finish()
                }
            }
            else -> {
                presenter?.toggleProject()
                (activity as? MainActivity)?.loadData()
                //需要重新拉取右侧广告
                presenter?.fetchRightSideAD()
            }
        }
    }

    /**
     * Presenter loading states map straight to the base fragment's loading dialog.
     */
    override fun onShowLoading() {
        showLoadingDialog()
    }

    override fun onHideLoading() {
        hideLoadingDialog()
    }
}
