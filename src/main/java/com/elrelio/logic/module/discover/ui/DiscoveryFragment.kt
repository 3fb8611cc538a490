/*
 * Builds the discovery tab: a pull-to-refresh scroll page with a top image, a target-school card,
 * school tools, a grid of study tools, a banner carousel and a short news list. initView wires
 * clicks and scroll effects, and loadData asks DiscoveryPresenter for each section. The presenter
 * answers through the studyTool and provide* callbacks, which fill each block and show or hide it.
 * Becoming visible, or receiving bus event 1 or 107, refetches the target school. A pull refresh
 * keeps spinning until the presenter calls onCompletedRefresh. Most clicks open an MbaRouter URL
 * or a presenter mini program jump, and many also report a click event.
 */
package com.elrelio.logic.module.discover.ui

import android.animation.ArgbEvaluator
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.ifNullOrEmpty
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.invisible
import com.elneren.common.ext.setPaddingBottom
import com.elneren.common.ext.visible
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elneren.common.util.getColor
import com.elneren.common.util.imageloader.loadImage
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.MainActivity.Companion.MAIN_BOTTOM_NAV_HEIGHT
import com.elrelio.logic.module.discover.adapter.NewsAdapter
import com.elrelio.logic.module.discover.adapter.StudyToolAdapter
import com.elrelio.logic.module.discover.constracts.DiscoveryPresenter
import com.elrelio.logic.module.discover.constracts.DiscoveryView
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.eventreport.getViewName
import com.elrelio.logic.sys.eventreport.umeng.MBA_Click
import com.elrelio.logic.sys.eventreport.umeng.MBA_Display
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.logic.sys.widget.MBABannerLoader1
import com.elrelio.service_lib.api.bean.AppletInfo
import com.elrelio.service_lib.api.bean.CourseBanner
import com.elrelio.service_lib.api.bean.DailyPractice
import com.elrelio.service_lib.api.bean.News
import com.elrelio.service_lib.api.bean.SchoolAimVo5510
import com.elrelio.service_lib.api.bean.StudyToolTitle
import com.elrelio.service_lib.api.bean.TrainingX
import kotlinx.android.synthetic.main.fragment_discovery.*
import kotlinx.android.synthetic.main.fragment_discovery.view.*
import org.simple.eventbus.Subscriber

/**
 * 发现
 */
@ViewSourceAnnotation("发现页")
class DiscoveryFragment : BaseMvpFragment<DiscoveryPresenter>(), DiscoveryView {

    //背景估值器
    private val argbEvaluator by lazy(LazyThreadSafetyMode.NONE) { ArgbEvaluator() }

    /**
     * The presenter gets this fragment as its view, so every result it loads comes back through
     * the DiscoveryView callbacks below.
     */
    override fun providePresenter() = DiscoveryPresenter(this)

    /**
     * Created lazily without locking, so it must only be touched on the main thread. Its builder
     * calls requireContext, so the first access has to happen once the fragment is attached;
     * initView is where that first access happens.
     */
    private val studyToolsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        StudyToolAdapter().apply {

            // Only the more link inside a title row is handled. Its row must be a StudyToolTitle,
            // whose type picks the list DiscoveryMoreActivity shows.
            setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.tv_more -> {
                        (getItem(position) as? StudyToolTitle)?.let { title ->
                            DiscoveryMoreActivity.Companion.start(requireContext(), title.type)
                        }
                    }
                }
            }

            // Rows are dispatched by view type. Each branch casts the row to the bean that type is
            // expected to hold; if the cast fails, the safe cast turns the click into a no-op
            // instead of a crash.
            setOnItemClickListener { _, _, position ->
                when (getItemViewType(position)) {
                    7 -> {
                        (getItem(position) as? AppletInfo)?.let {
                            MbaRouter.routerWithUrl(it.url)
                        }
                    }
                    // The steps run inside the checkLoginEV block. The stored refresh timestamp
                    // for this practice is updated first, then the row is rebound, an event is
                    // posted on the bus, and the practice route opens with its template name as
                    // the title.
                    9 -> {
                        context.checkLoginEV(this.getViewName()) {
                            (getItem(position) as? DailyPractice)?.let {
                                UserController.updateKeepLearnRefreshTs(
                                    it.dailyPracticeId,
                                    it.refreshTimeStamp
                                )
                                // Rebinds only this row, so it is redrawn after the timestamp
                                // stored above changes.
                                notifyItemChanged(position)
                                postEvent(BusEvent(BusEvent.EVENT_REFRESH_NEW_FLAG, null))
                                MbaRouter.routerWithUrl(it.route, "title" to it.templateTypeName)
                            }
                        }
                    }
                    8 -> {
                        context.checkLoginEV(this.getViewName()) {
                            (getItem(position) as? TrainingX)?.let {
                                MbaRouter.routerWithUrl(it.routeUrl)
                            }
                        }
                    }
                }
            }

            // The footer is the bottom nav height plus 40dp tall, so the last grid rows can scroll
            // clear of the bottom navigation.
            val footerView = View(requireContext())
            footerView.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                MAIN_BOTTOM_NAV_HEIGHT + 40.dp
            )
            addFooterView(footerView)
        }
    }


    /**
     * Touches synthetic view references throughout, so it must run after the layout is inflated.
     */
    override fun initView() {
        //下拉动画位置初始化
        val bannerDistance = 116.dp
        // The start and end offsets mix a dp value with raw pixels. At density 3, bannerDistance
        // is 348, so the spinner travels from 248 to 398 px; the true argument lets it scale while
        // moving.
        refreshLayout.setProgressViewOffset(
            true,
            bannerDistance - 100,
            bannerDistance + 50
        )
        refreshLayout.setColorSchemeColors(
            color(requireActivity(), R.color.mba_theme_disabled_color),
            color(requireActivity(), R.color.mba_theme_press_color),
            color(requireActivity(), R.color.mba_theme_normal_color),
        )
        // A pull asks the presenter to reload; the spinner stops only when onCompletedRefresh is
        // called.
        refreshLayout.setOnRefreshListener {
            presenter?.requestRefresh()
        }
        tv_search_school.click {
            requireActivity().internalStartActivity(SchoolSearchActivity::class.java)
            MBA_Click.reportSchoolFunClick(getViewName(), "学院搜索")
        }
        ad_school_img.click {
            activity?.internalStartActivity(SchoolActivity::class.java)
            MBA_Click.reportSchoolFunClick(getViewName(), "院校库")
        }

        rv_discovery_tools.layoutManager = GridLayoutManager(requireContext(), 2)
        rv_discovery_tools.adapter = studyToolsAdapter

        // Pads the grid by the bottom nav height whenever insets are applied, then returns the
        // insets unchanged so other views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(rv_discovery_tools) { view, insets ->
            view.setPaddingBottom(MAIN_BOTTOM_NAV_HEIGHT)
            insets
        }
        // Blends the title bar from the transparent color to white as the page scrolls past the
        // top image.
        scroll_view.setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            val fraction = Math.min(1f, scrollY / iv_top.measuredHeight.toFloat())
            ll_title_bar.setBackgroundColor(
                argbEvaluator.evaluate(
                    fraction,
                    getColor(R.color.colorTransBackground),
                    getColor(R.color.colorWhite)
                ) as Int
            )
        })

        // Both the click report and the SET mini program jump are handed to checkLoginEV, which
        // decides when each of them runs.
        ad_target_school.checkLoginEV(
            getViewName(), null, {
                MBA_Click.reportSchoolFunClick(getViewName(), "设置目标院校")
            },
            {
                presenter?.jumpMiniProgram(ACTION_MINI_PROGRAM_TYPE_SET)
            }
        )

        btn_target_school_switch.click {
            presenter?.jumpMiniProgram(ACTION_MINI_PROGRAM_TYPE_SWITCH)
            MBA_Click.reportSchoolFunClick(getViewName(), "设置目标院校")
        }

        cl_target_school_info.click {
            presenter?.jumpMiniProgram(ACTION_MINI_PROGRAM_TYPE_DETAILS)
        }


        layout_matching_rate.click {
            presenter?.jumpMiniProgram(ACTION_MINI_PROGRAM_TYPE_MATCHING_DEGREE)
        }
    }

    /**
     * Starts the three independent loads; each answer arrives later through its own callback, in
     * no fixed order.
     */
    override fun loadData() {
        presenter?.studyTools()
        presenter?.fetchTargetSchoolInfo()

        presenter?.newsNet()
    }


    /**
     * Runs on every display, not only the first: it reports a page view each time and refreshes
     * the target-school card so changes made elsewhere show up.
     */
    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)

        MBA_Display.reportMainPageDisplay(getViewName())

        presenter?.refreshTargetSchoolInfo()
    }


    /**
     * Replaces the whole grid content with the new list.
     */
    override fun studyTool(studyToolIndex: List<MultiItemEntity>) {
        studyToolsAdapter.setNewData(studyToolIndex)
    }

    /**
     * The info card and switch button show only when a target exists, and the set-target ad shows
     * only when none does. vo is read in both cases; without a target only its imgNoSchool is
     * used.
     */
    override fun provideTargetSchoolInfo(hasTargetSchool: Boolean, vo: SchoolAimVo5510) {
        visible(cl_target_school_info, hasTargetSchool)
        visible(btn_target_school_switch,hasTargetSchool)
        visible(ad_target_school, hasTargetSchool.not())

        if (hasTargetSchool) {
            tv_school_title.text = vo.schoolName
            // The tuition row's visibility follows whether totalTuition is empty, while its text
            // is always set from the gray label plus the black value.
            visible(tv_tuition_fee, vo.totalTuition.isNotEmpty())
            tv_tuition_fee.text = SpanUtils().append("学费 ").setForegroundColor(color(requireContext(),R.color.colorTextGray))
                .append(vo.totalTuition).setForegroundColor(color(requireContext(),R.color.colorTextBlack)).create()

            visible(tv_attend_class, !vo.studyAddress.isNullOrEmpty())
            tv_attend_class.text = SpanUtils().append("上课 ").setForegroundColor(color(requireContext(),R.color.colorTextGray))
                .append(vo.studyAddress).setForegroundColor(color(requireContext(),R.color.colorTextBlack)).create()

            tv_label_major.text = vo.masterTypeName

            tv_label_type.text = vo.masterClassifyName

            // A negative matchingRate turns the block into an evaluate prompt; see
            // backgroundMatchingDegree.
            backgroundMatchingDegree(layout_matching_rate, vo.matchingRate)

            showRecruitmentInfo(layout_recruit_info, vo)

            showScoreLine(layout_score_line, vo)
        }

        if (hasTargetSchool.not()) {
            ad_target_school.loadCover(vo.imgNoSchool)
        }
    }

    /**
     * Shows the section and wires up to three fixed cards: first, second, third. The branch is
     * chosen by list size; with more than three items only the first three are bound, and the more
     * link appears for the rest.
     */
    override fun provideSchoolTool(list: List<AppletInfo>) {
        visible(title_school_tool)
        visible(tv_school_tool_more, list.size > 3)

        visible(layout_school_tool)
        // The more link opens DiscoveryMoreActivity with type 10. It is re-registered on every
        // call.
        tv_school_tool_more.click {
            DiscoveryMoreActivity.Companion.start(this, 10)
        }
        when (list.size) {
            // An empty list binds no card, but the section and its title were already made visible
            // above.
            0 -> {

            }
            // Cards are reached through layout_school_tool's view extensions. With one item, only
            // the first card is bound and the other two are hidden.
            1 -> {
                list[0].let { appletInfo ->
                    layout_school_tool.apply {
                        iv_first_bg.loadImage(appletInfo.backImg5510)
                        tv_first_title.text = appletInfo.name
                        tv_first_sub_title.text = appletInfo.content
                        tv_first_use_count.text =
                            String.format(getString(R.string.com_use_cnt_temp),
                                appletInfo.useCountName)

                        rl_first.click {
                            MbaRouter.routerWithUrl(appletInfo.url)
                            MBA_Click.reportCardClick(
                                this@DiscoveryFragment.getViewName(),
                                "学习工具",
                                appletInfo.name ?: "",
                                "院校工具"
                            )
                        }
                    }
                    invisible(rl_second)
                    invisible(rl_third)
                }
            }
            // With two items, the first two cards are bound and the third is hidden. Each click
            // routes to that item's own url and reports its name, or an empty string when the name
            // is null.
            2 -> {
                list[0].let { appletInfo ->
                    layout_school_tool.apply {
                        iv_first_bg.loadImage(appletInfo.backImg5510)
                        tv_first_title.text = appletInfo.name
                        tv_first_sub_title.text = appletInfo.content
                        tv_first_use_count.text =
                            String.format(getString(R.string.com_use_cnt_temp),
                                appletInfo.useCountName)

                        rl_first.click {
                            MbaRouter.routerWithUrl(appletInfo.url)
                            MBA_Click.reportCardClick(
                                this@DiscoveryFragment.getViewName(),
                                "学习工具",
                                appletInfo.name ?: "",
                                "院校工具"
                            )
                        }
                    }
                }
                list[1].let { appletInfo ->
                    iv_second_bg.loadImage(appletInfo.backImg5510)
                    tv_second_title.text = appletInfo.name
                    tv_second_count.text =
                        String.format(getString(R.string.com_use_cnt_temp),
                            appletInfo.useCountName)

                    rl_second.click {
                        MbaRouter.routerWithUrl(appletInfo.url)
                        MBA_Click.reportCardClick(
                            getViewName(),
                            "学习工具",
                            appletInfo.name ?: "",
                            "院校工具"
                        )
                    }
                }
                invisible(rl_third)

            }
            else -> {
                // With three or more items, all three cards are bound from indexes 0 to 2. For
                // five items, items 3 and 4 are reached only through the more link.
                list[0].let { appletInfo ->
                    layout_school_tool.apply {
                        iv_first_bg.loadImage(appletInfo.backImg5510)
                        tv_first_title.text = appletInfo.name
                        tv_first_sub_title.text = appletInfo.content
                        tv_first_use_count.text =
                            String.format(getString(R.string.com_use_cnt_temp),
                                appletInfo.useCountName)

                        rl_first.click {
                            MbaRouter.routerWithUrl(appletInfo.url)
                            MBA_Click.reportCardClick(
                                this@DiscoveryFragment.getViewName(),
                                "学习工具",
                                appletInfo.name ?: "",
                                "院校工具"
                            )
                        }
                    }
                }

                list[1].let { appletInfo ->
                    iv_second_bg.loadImage(appletInfo.backImg5510)
                    tv_second_title.text = appletInfo.name
                    tv_second_count.text =
                        String.format(getString(R.string.com_use_cnt_temp),
                            appletInfo.useCountName)

                    rl_second.click {
                        MbaRouter.routerWithUrl(appletInfo.url)
                        MBA_Click.reportCardClick(
                            getViewName(),
                            "学习工具",
                            appletInfo.name ?: "",
                            "院校工具"
                        )
                    }
                }


                list[2].let { appletInfo ->
                    iv_third_bg.loadImage(appletInfo.backImg5510)
                    iv_third_title.text = appletInfo.name
                    tv_third_count.text =
                        String.format(getString(R.string.com_use_cnt_temp),
                            appletInfo.useCountName)

                    rl_third.click {
                        MbaRouter.routerWithUrl(appletInfo.url)
                        MBA_Click.reportCardClick(
                            getViewName(),
                            "学习工具",
                            appletInfo.name ?: "",
                            "院校工具"
                        )
                    }
                }
            }
        }


    }

    /**
     * Loads the top image that also acts as the school library entry.
     */
    override fun provideTopBanner(imageUrl: String) {
        ad_school_img.loadCover(imageUrl)
    }

    /**
     * A null or empty list hides the whole banner block without touching the banner widget.
     */
    override fun provideBanner(bannerList: List<CourseBanner>?) {
        val isEmpty = bannerList.isNullOrEmpty()
        if (isEmpty.not()) {
            // Non-null is guaranteed by the isNullOrEmpty check above.
            val banners = bannerList!!
            // The position from the click listener indexes banners directly. This works because
            // the images passed to setImages are mapped from the same list in the same order.
            banner.setOnBannerListener { position ->
                MbaRouter.routerWithUrl(banners[position].relaUrl)
                MBA_Click.reportAdClick(
                    "固定运营位",
                    getViewName(),
                    "banner",
                    banners[position].name,
                    banners[position].id.toString(),
                )
            }
                .setImageLoader(MBABannerLoader1())
                .setIndicatorGravity(7)
                .apply {
                    setImages(banners.map {
                        it.appImg5490
                    })
                    start()
                }
        }

        // Runs for both branches, so the block is shown exactly when there is at least one banner.
        visible(layout_banner, isEmpty.not())
    }

    /**
     * Ends the spinner started by a pull on refreshLayout.
     */
    override fun onCompletedRefresh() {
        refreshLayout.isRefreshing = false
    }

    /**
     * The three labels and values are set only when enrollShow is true; otherwise the whole layout
     * is hidden and keeps its old text. Each value falls back to "-" through ifNullOrEmpty.
     */
    private fun showRecruitmentInfo(layout: LinearLayout, data: SchoolAimVo5510) {
        if (data.enrollShow) {
            tv_people_count_label.text = data.enrollTitle
            tv_acceptance_rate_label.text = data.matriculateTitle
            tv_scroe_lable.text = data.scoreTitle

            ctv_people_count.setText(data.enrollment ifNullOrEmpty { "-" })
            ctv_acceptance_rate.setText(data.enrollPercent ifNullOrEmpty { "-" })
            ctv_lowest_score.setText(data.toenrollMinScore ifNullOrEmpty { "-" })
        }

        visible(layout, data.enrollShow)
    }

    /**
     * Same pattern as showRecruitmentInfo, gated on scoreShow. Each of the three scores falls back
     * to "-" through ifNullOrEmpty.
     */
    private fun showScoreLine(layout: LinearLayout, data: SchoolAimVo5510) {
        if (data.scoreShow) {
            ctv_total_score.setText(data.totalScore ifNullOrEmpty { "-" })
            ctv_synthesis.setText(data.synthesisScore ifNullOrEmpty { "-" })
            ctv_english.setText(data.englishScore ifNullOrEmpty { "-" })
        }
        visible(layout, data.scoreShow)
    }


    /**
     * There are three cases. A negative degree shows the evaluate prompt with an icon below it on
     * the blue block. From 50 up, the blue block shows the number and percent, then the label on a
     * new line. Below 50, the red block does the same with 10 spaces before the label. For
     * example, 72 gives blue with "72%" in a large bold face; 30 gives red.
     */
    private fun backgroundMatchingDegree(layout: LinearLayout, degree: Int) {
        val tv = layout.findViewById<TextView>(R.id.tv_label_matching_degree)
        if (degree < 0) {
            layout.setBackgroundResource(R.drawable.blue_color_block)
            tv.text = "一键评估背景匹配度"
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_you_koamtpi)
        } else if (degree >= 50) {
            layout.setBackgroundResource(R.drawable.blue_color_block)
            SpanUtils.with(tv)
                .append("$degree")
                .setTypeface(layout.getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                .setFontSize(24, true)
                .append("%").setFontSize(14, true)
                .appendLine()
                .append("背景匹配度").setFontSize(12, true)
                .create()

        } else {
            layout.setBackgroundResource(R.drawable.red_color_block)
            SpanUtils.with(tv)
                .append("$degree")
                .setTypeface(layout.getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                .setFontSize(24, true)
                .append("%").setFontSize(14, true)
                .appendLine()
                .appendSpace(10)
                .append("背景匹配度").setFontSize(12, true)
                .create()
        }
    }

    /**
     * Delivered by the event bus because useEventBus returns true. Only ids 1 and 107 are acted
     * on, and both refetch the target school; every other id is ignored.
     */
    @Subscriber
    private fun handleEvent(event: BusEvent) {
        when (event.eventId) {
            BusEvent.EVENT_SCHOOL_SELECTED, BusEvent.EVENT_LOGIN_SUCCESS -> {
                presenter?.fetchTargetSchoolInfo()
            }

        }

    }

    /**
     * The flag is true when the list has items, despite its name. It gates both the content and
     * the visibility of the two news blocks.
     */
    override fun provideNews(data: List<News>) {
        val isEmpty = data.isNotEmpty()

        if (isEmpty) {

            tv_more_consult.click {
                requireContext().internalStartActivity(InformationActivity::class.java)
            }



            rv_consult.layoutManager = LinearLayoutManager(requireActivity(), 1, false)
            // Shows at most three items; five news items give subList(0, 3). Click positions index
            // the full data list, which matches because the sublist starts at index 0.
            rv_consult.adapter = NewsAdapter(data.subList(0, minOf(data.size, 3))).apply {
                setOnItemClickListener { _, _, position ->
                    MbaRouter.routerWithUrl(data[position].wechatUrl)
                }
            }
        }

        visible(title_layout_news, isEmpty)
        visible(layout_consult, isEmpty)
    }

    override fun provideViewRes() = R.layout.fragment_discovery

    /**
     * Turning this on is what registers handleEvent with the bus.
     */
    override fun useEventBus() = true

    companion object {

        fun newInstance(): DiscoveryFragment {
            return DiscoveryFragment()
        }

        /**
         * These codes are passed to presenter.jumpMiniProgram. SET is sent from the ad, SWITCH
         * from the switch button, DETAILS from the info card and MATCHING_DEGREE from the matching
         * rate block.
         */
        const val ACTION_MINI_PROGRAM_TYPE_SWITCH = 1 // 切换目标院校
        const val ACTION_MINI_PROGRAM_TYPE_SET = 2 // 设置目标院校
        const val ACTION_MINI_PROGRAM_TYPE_MATCHING_DEGREE = 3 // 匹配度评估
        const val ACTION_MINI_PROGRAM_TYPE_DETAILS = 4 // 院校详情

    }
}
