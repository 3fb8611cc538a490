/*
 * Shows one label tab of the course home list as a RecyclerView, reading its index, label id and
 * name from the fragment arguments and passing the label id to the presenter. Data comes back from
 * CourseCardPresenter through the CourseCardView callbacks, and each callback passes its list to
 * the one CourseLabelCardAdapter. The tab at index 0 behaves differently: it reacts to bus events,
 * configuration changes and live subscriptions. Every other tab loads on its first visibility and
 * gets top padding instead. Scroll events go to the top and bottom listeners that the host sets,
 * and reaching the bottom asks the presenter for more.
 */
package com.elrelio.logic.module.course.ui

import android.content.res.Configuration
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.ext.color
import com.elneren.common.ext.getDp
import com.elneren.common.ext.setPaddingTop
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.course.adapter.CourseLabelCardAdapter
import com.elrelio.logic.module.course.constracts.CourseCardPresenter
import com.elrelio.logic.module.course.constracts.CourseCardView
import com.elrelio.logic.module.course.utils.LiveSubscribeTool
import com.elrelio.logic.module.course.utils.OnHomeBottomScrollListener
import com.elrelio.logic.module.course.utils.OnHomeTopScrollListener
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.eventreport.getViewName
import com.elrelio.logic.sys.eventreport.umeng.MBA_Display
import com.elrelio.logic.sys.ext.homeDefaultTopHeight
import com.elrelio.logic.sys.utils.RecyclerViewScrollListener
import com.elrelio.service_lib.api.bean.Card
import com.elrelio.service_lib.api.bean.CourseChildLabel
import com.elrelio.service_lib.api.bean.HomeTopWrap
import kotlinx.android.synthetic.main.fragment_course_card.*
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode
import kotlin.LazyThreadSafetyMode

class CourseCardFragment : BaseMvpFragment<CourseCardPresenter>(), CourseCardView {
    /**
     * Set by bus event 107 and cleared on the next onVisible, so this tab refreshes once when it
     * is next shown rather than at once.
     */
    private var ifNeedRefresh = false
    /**
     * Tab position taken from the arguments; it stays -1 when absent, so such a fragment takes the
     * non-zero-index path in every check.
     */
    private var index: Int = -1
    private var labelName: String? = null

    private var homePageReported = false

    companion object {
        private const val ARG_LABEL_ID = "label_id"
        private const val ARG_LABEL_NAME = "label_name"
        private const val ARG_INDEX = "index"
        /**
         * The values are stored in arguments, which survive fragment recreation, and initView
         * reads them back under the same keys.
         */
        fun newInstance(index: Int, labelId: String, labelName: String): CourseCardFragment {
            val fragment = CourseCardFragment()
            val args = Bundle()
            args.putInt(ARG_INDEX, index)
            args.putString(ARG_LABEL_ID, labelId)
            args.putString(ARG_LABEL_NAME, labelName)
            fragment.arguments = args
            return fragment
        }
    }

    override fun providePresenter(): CourseCardPresenter {
        return CourseCardPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.fragment_course_card
    }

    override fun initView() {
        // Must run before initRV, because the adapter is built from the label id and name read
        // here.
        arguments?.let {
            index = it.getInt(ARG_INDEX, -1)
            labelName = it.getString(ARG_LABEL_NAME, null)
            presenter?.labelId = it.getString(ARG_LABEL_ID, null)
        }
        initRV()

        val height = homeDefaultTopHeight()
        // The spinner offsets follow the top area height: for a height of 300 the spinner moves
        // from 200 to 350.
        refreshLayout.setProgressViewOffset(true, height - 100, height + 50)
        refreshLayout.setColorSchemeColors(
            requireActivity().color(R.color.mba_theme_disabled_color),
            requireActivity().color(R.color.mba_theme_press_color),
            requireActivity().color(R.color.mba_theme_normal_color)
        )
        refreshLayout.setOnRefreshListener { refreshData() }

        // Only tabs other than index 0 get top padding equal to the home top height.
        if (index != 0) {
            rv_course_child.setPaddingTop(homeDefaultTopHeight())
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (index == 0) {
            presenter?.refreshTableChangeData()
        }
    }

    private fun refreshData() {
        presenter?.refresh(index == 0)
    }

    /**
     * The flag tells the presenter whether this is the first tab; the other tabs start their fetch
     * in onVisible instead.
     */
    override fun loadData() {
        stateLayout?.showNone()
        presenter?.registerDataResult(index == 0)
    }

    override fun onVisible(isFirstVisible: Boolean) {
        // Display is reported on every visibility. The loading dialog shown for a first visit is
        // hidden in provideChildLabelFinish.
        super.onVisible(isFirstVisible)
        MBA_Display.reportTabNavigationDisplay(labelName, parentFragment?.getViewName())
        if (isFirstVisible && index != 0) {
            showLoadingDialog()
            presenter?.refresh(false)
        }
        if (ifNeedRefresh) {
            ifNeedRefresh = false
            refreshData()
        }
    }

    override fun onDestroyView() {
        courseLabelCardAdapter?.destroy()
        super.onDestroyView()
    }

    /**
     * The event bus delivers on the main thread because useEventBus returns true. Most cases act
     * only in the tab at index 0, and the casts on event.obg assume the poster sent an Int or a
     * Card.
     */
    @Subscriber(mode = ThreadMode.MAIN)
    private fun handleEvent(event: BusEvent) {
        when (event.eventId) {
            BusEvent.EVENT_REFRESH_HOME -> {
                if (index == 0) {
                    presenter?.refreshHomeLive()
                }
            }
            98 -> {
                if (index == 0) {
                    presenter?.refreshHomeLive()
                    presenter?.refresh(false)
                }
            }
            BusEvent.EVENT_REFRESH_LIVE_SUBSCRIBE -> {
                if (index == 0) {
                    presenter?.refreshHomeLive()
                }
            }
            BusEvent.EVENT_LOGIN_SUCCESS -> ifNeedRefresh = true
            BusEvent.EVENT_LIVE_CARD_SUBSCRIBE_CLICK -> if (index == 0) {
                liveSubscribeTool.onSubscribe(event.obg as Int)
            }
            136 -> if (index == 0) {
                presenter?.joinCourse(event.obg as Card)
            }
            137 -> if (index == 0) {
                presenter?.joinPlan(event.obg as Card)
            }
            68 -> {
                if (index == 0) {
                    view?.postDelayed({
                        presenter?.refreshNewerZones()
                    }, 1000)
                    presenter?.refresh(false)
                }
            }
            BusEvent.EVENT_PLAN_JOIN_SUCCESS -> {
                if (index == 0) {
                    presenter?.refreshNewerZones()
                    presenter?.refresh(false)
                }
            }
        }
    }

    /**
     * Created in initRV and destroyed in onDestroyView. All data callbacks reach it through safe
     * calls, so calls made while it is null do nothing.
     */
    private var courseLabelCardAdapter: CourseLabelCardAdapter? = null
    var onHomeTopScrollListener: OnHomeTopScrollListener? = null
    var onHomeBottomScrollListener: OnHomeBottomScrollListener? = null
    /**
     * Built on first use, which happens only from event 135, and tied to this fragment's
     * lifecycle; a successful subscription reloads the live cards.
     */
    private val liveSubscribeTool by lazy(LazyThreadSafetyMode.NONE) {
        LiveSubscribeTool(requireContext()).apply {
            addLifecycle(lifecycle)
            onSubscribeSuccess = {
                presenter?.refreshHomeLive()
            }
        }
    }

    private fun initRV() {
        courseLabelCardAdapter =
            CourseLabelCardAdapter(presenter?.labelId?.toIntOrNull() ?: 0, labelName ?: "", "首页", true)
        rv_course_child?.adapter = courseLabelCardAdapter
        rv_course_child?.addOnScrollListener(recyclerScrollListener)
    }

    override fun provideChildLabel(data: List<CourseChildLabel>) {
        stateLayout?.showContent()
        courseLabelCardAdapter?.provideChildLabelForHomePage(data)
    }

    override fun provideChildLabelError() {
    }

    /**
     * Stops both loading indicators: the pull-to-refresh spinner and the dialog started in
     * onVisible.
     */
    override fun provideChildLabelFinish() {
        stateLayout?.showContent()
        if (index == 0 && !homePageReported) {
            homePageReported = true
        }
        refreshLayout.isRefreshing = false
        hideLoadingDialog()
    }

    override fun provideLive(data: List<Card>) {
        stateLayout?.showContent()
        courseLabelCardAdapter?.provideLive(data, true)
    }

    override fun provideNewerZoneCards(data: List<CourseChildLabel>) {
        // Content is only shown once there are newer zone cards
        if (data.isNotEmpty()) stateLayout?.showContent()
        courseLabelCardAdapter?.provideNewerZone(data)
    }

    /**
     * Expects data.topBanner to be non-null. The top image height is the banner's default height
     * minus 32 dp, so a default height of 200 with 32 dp equal to 96 px gives 104.
     */
    override fun provideHomeTopWrap(data: HomeTopWrap, useTranslation: Boolean) {
        stateLayout?.showContent()
        courseLabelCardAdapter?.provideHomeTopWrap(data)
        onHomeTopScrollListener?.setTopImage(
            useTranslation,
            data.topBanner!!.defaultHeight + (-32).getDp())
        // Without translation, the top listener is also reset to its default colour.
        if (!useTranslation) {
            onHomeTopScrollListener?.recoverDefaultColor()
        }
        // Scrolls back to the first item only while the list is not already at the top.
        if (rv_course_child.canScrollVertically(-1)) {
            rv_course_child.smoothScrollToPosition(0)
        }
    }

    /*** Paging at the bottom and forwarding of scroll state to the home listeners */
    private val recyclerScrollListener: RecyclerViewScrollListener = object : RecyclerViewScrollListener() {

        override fun onScrollToBottom() {
            super.onScrollToBottom()
            // No paging request is made when labelName is null.
            labelName?.let {
                presenter?.onScrollToBottom(it)
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // The bottom listener gets true only once scrolling reaches IDLE, and false while
            // dragging or settling.
            onHomeBottomScrollListener?.onBottomNotice(newState == RecyclerView.SCROLL_STATE_IDLE)
        }

        override fun onScrollHomeTopImage(dy: Int, isTopScroll: Boolean) {
            onHomeTopScrollListener?.onTopImageScroll(dy, isTopScroll)
        }
    }
    override fun useEventBus(): Boolean {
        return true
    }

    override fun monitorAppLifecycle(): Boolean {
        return true
    }

}
