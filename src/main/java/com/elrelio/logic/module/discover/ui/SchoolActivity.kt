/*
 * Shows a school list with a banner and quick-filter header, a major tab strip, a section slider
 * beside the list and a promotional popup shown at most once per server day. loadData asks
 * SchoolPresenter for each data set, and the presenter answers through the provide* and show*
 * callbacks, which fill the adapters and views. Filter changes made in SchoolFilterDialog,
 * SchoolQuickFilterPopup or a chip tap all end in presenter.loadSchool, which feeds provideSchool
 * again. While a dialog or popup covers the page, onDialogDispatchTouch registers views with the
 * DialogDispatchViewTouch delegate so their taps and scrolls can still be replayed.
 */
package com.elrelio.logic.module.discover.ui

import android.annotation.SuppressLint
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.appScreenHeight
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.startActivity
import com.elneren.common.ext.visible
import com.elneren.common.util.SPUtils
import com.elneren.common.util.click
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.titlebar.SimpleTitleBar
import com.elrelio.logic.R
import com.elrelio.logic.module.discover.adapter.SchoolAdapter
import com.elrelio.logic.module.discover.adapter.SchoolFilterAdapter
import com.elrelio.logic.module.discover.adapter.SchoolListItemDecoration
import com.elrelio.logic.module.discover.constracts.SchoolFilterEntity
import com.elrelio.logic.module.discover.constracts.changeCheck
import com.elrelio.logic.module.discover.constracts.SchoolPresenter
import com.elrelio.logic.module.discover.constracts.SchoolView
import com.elrelio.logic.module.discover.dialog.SchoolFilterDialog
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.dialog.SubscribeDialog
import com.elrelio.logic.sys.eventreport.EventTrack
import com.elrelio.logic.sys.eventreport.umeng.MBA_Click
import com.elrelio.logic.sys.eventreport.umeng.MBA_Display
import com.elrelio.logic.sys.eventreport.umeng.reportAdClick
import com.elrelio.logic.sys.eventreport.viewName
import com.elrelio.logic.sys.ext.viewName
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.logic.sys.utils.createSpKey
import com.elrelio.logic.sys.utils.isSameDay
import com.elrelio.logic.sys.utils.serverTime
import com.elrelio.logic.sys.widget.DragImageView
import com.elrelio.logic.sys.widget.MBABanner
import com.elrelio.logic.sys.widget.MBABannerLoader1
import com.elrelio.logic.sys.widget.SlidBarView
import com.elrelio.service_lib.api.bean.Ad
import com.elrelio.service_lib.api.bean.CourseBanner
import com.elrelio.service_lib.api.bean.SchoolInfoBean
import com.elrelio.service_lib.api.bean.SliderBean
import com.shizhefei.view.indicator.Indicator
import com.shizhefei.view.indicator.ScrollIndicatorView
import com.shizhefei.view.indicator.slidebar.DrawableBar
import com.youth.banner.BannerConfig
import org.simple.eventbus.Subscriber
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.ktx.doOnDismiss
import per.goweii.anylayer.ktx.doOnShow

/**
 * @Description : 院校库
 */
@ViewSourceAnnotation(name = "院校库页")
class SchoolActivity : BaseMvpActivity<SchoolPresenter>(), SchoolView ,
    OnDispatchTouchView by DialogDispatchViewTouch() {

    /**
     * Built once on first use with a fixed title; the router url and view name are set again on
     * every showReminderDialog call.
     */
    private val subscribeDialog: SubscribeDialog by lazy(LazyThreadSafetyMode.NONE) {
        SubscribeDialog(this)
            .setTitle(R.string.school_remind_tip_title)
    }

    private val schoolAdapter by lazy(LazyThreadSafetyMode.NONE) { SchoolAdapter() }
    /**
     * Inflated without a parent and added later as the school list header; it holds the banner,
     * the full-filter button and the horizontal quick-filter list that the popup and touch replay
     * look up.
     */
    private val rvHeaderView: View by lazy(LazyThreadSafetyMode.NONE) { View.inflate(this, R.layout.item_school_list_header, null) }
    val quickFilterAdapter: SchoolFilterAdapter by lazy(LazyThreadSafetyMode.NONE) { SchoolFilterAdapter() }
    /**
     * The dialog callback redraws the quick-filter chips and reloads the school list, so a change
     * made in the dialog shows in both places.
     */
    private val filterDialog: SchoolFilterDialog by lazy(LazyThreadSafetyMode.NONE) {
        SchoolFilterDialog(this) {
            quickFilterAdapter.notifyDataSetChanged()
            presenter?.loadSchool()
        }
    }
    /**
     * Held in a field and replaced on each popup image click, so the click time track outlives the
     * dialog lambda that creates it.
     */
    private var schoolDialogClickEvent: EventTrack.TimeEventTrack? =null
    /**
     * When hasUpdate is false, only the chip's showing state is reset and no reload happens; the
     * popup is anchored to rv_filter inside the header view.
     */
    private val quickFilterPopup: SchoolQuickFilterPopup by lazy(LazyThreadSafetyMode.NONE) {
        SchoolQuickFilterPopup(this) { hasUpdate ->
            quickFilterAdapter.onDismiss()
            if (hasUpdate) {
                presenter?.loadSchool()
                quickFilterAdapter.notifyDataSetChanged()
            }
        }.setTargetView( rvHeaderView.findViewById(R.id.rv_filter))
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Adapter positions count header rows, so subtracting headerLayoutCount gives a data
            // index. Example: with one header, position 0 gives -1 and the slider hides; position
            // 4 gives data[3].
            val firstVisiblePosition =
                (schoolAdapter.layoutManager?.findFirstVisibleItemPosition() ?: 0) -
                        schoolAdapter.headerLayoutCount
            findViewById<SlidBarView>(R.id.slider_bar)?.visible(firstVisiblePosition >= 0)
            if (firstVisiblePosition < 0) {
                return
            }

            val data = schoolAdapter.data
            // The slider selection is only synced when both the school list and the slider's own
            // data are non-empty.
            if (data.isNotEmpty() //列表不为空
                && findViewById<SlidBarView>(R.id.slider_bar)?.data.isNullOrEmpty().not() //滑动条数据不为空
            ) {
                // The element is cast to SchoolInfoBean, and the slider entry is chosen by its
                // abbrName, with an empty string when that is null.
                findViewById<SlidBarView>(R.id.slider_bar)?.selectIndex((schoolAdapter.data[firstVisiblePosition] as SchoolInfoBean).abbrName.orEmpty())
            }
        }
    }

    override fun providePresenter(): SchoolPresenter = SchoolPresenter(this)

    @SuppressLint("ClickableViewAccessibility")
    override fun initView() {
        // Posted so the view is laid out first, then placed 60dp above the vertical middle of the
        // screen.
        findViewById<DragImageView>(R.id.drag_image_view).post {
            findViewById<DragImageView>(R.id.drag_image_view).y = appScreenHeight / 2f - 60.dp
        }

        // Same colour fading from full alpha (FF) on the left to fully transparent (00) on the
        // right.
        findViewById<LinearLayout>(R.id.ll_reminder).background = ShapeBuilder().apply {
            gradient(
                GradientDrawable.Orientation.LEFT_RIGHT,
                "#FFD3E2FF", "#00D3E2FF"
            )
        }.build()
        // Picking a slider entry scrolls the list to that section with a -24dp offset; cp_overlay
        // is the text view bound to the slider.
        findViewById<SlidBarView>(R.id.slider_bar)
            ?.bindHideTextView(findViewById(R.id.cp_overlay))
            ?.doOnChangedListener { index, searchListBean ->
                schoolAdapter.scrollToSection(searchListBean, (-24).dp)
            }
        findViewById<SimpleTitleBar>(R.id.simpleTitleBar).rightTextView.checkLoginEV(viewName,null,{
            MBA_Click.reportSchoolFunClick(viewName,"学院收藏")
        }){
            startActivity<SchoolCollectActivity>()
        }
        // Passes the caller name as the activity_name extra, then reports the click.
        findViewById<TextView>(R.id.tv_search).click {
            startActivity<SchoolSearchActivity>("activity_name" to "SchoolActivity")
            MBA_Click.reportSchoolFunClick(viewName,"学院搜索")
        }
        findViewById<LinearLayout>(R.id.ll_reminder).click {
            startActivity<SchoolCollectActivity>()
        }
        // initRV runs before onDialogDispatchTouch, which registers the header's filter views for
        // touch replay.
        initRV()
        onDialogDispatchTouch()
    }

    /**
     * Each call is answered later through this activity's SchoolView callbacks, not by a return
     * value.
     */
    override fun loadData() {
        presenter?.registerSysImMsgCountMonitor()
        presenter?.schoolBanner()
        presenter?.schoolFilterData()
        presenter?.loadSchoolMajors()
        presenter?.schoolDialog()
    }

    @SuppressLint("UseRequireInsteadOfGet")
    override fun provideSchoolDialog(ad: Ad?) {
        // Without an ad, the floating image stays hidden and no popup is shown.
        if (ad == null) {
            findViewById<DragImageView>(R.id.drag_image_view).visibility = View.GONE
            return
        }
        Glide.with(this).load(ad.imgSide).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            .into(findViewById<DragImageView>(R.id.drag_image_view))

        // Despite its name this is a Boolean: true when the stored show time falls on the same day
        // as serverTime(). The default 0L stands for never shown.
        val lastLoadDate = SPUtils.getInstance().getLong(createSpKey("school_dialog"), 0L)
            .isSameDay(serverTime())
        // First time today: the floating image is hidden while the popup is up. On dismiss it is
        // shown again and the current server time is saved, so the popup returns only on a later
        // day.
        if (!lastLoadDate) {
            findViewById<DragImageView>(R.id.drag_image_view).visibility = View.GONE
            AnyLayer.dialog(this)
                .contentView(R.layout.dialog_ai_school_choose)
                .backgroundDimDefault()
                .bindData {
                    it.getView<ImageView>(R.id.iv_choose_ai)?.let { img ->
                        Glide.with(this).load(ad.img).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .into(img)
                    }
                }
                .onClickToDismiss(
                    { _, v ->
                        when (v.id) {
                            // Only the ad image routes; iv_close is in the dismiss list, so it
                            // just closes the popup.
                            R.id.iv_choose_ai -> {
                                checkLoginEV(viewName,null,{
                                    schoolDialogClickEvent=EventTrack.TimeEventTrack()
                                    schoolDialogClickEvent?.reportAdClick("弹窗广告位", viewName, "院校库弹窗", ad.name,
                                        ad.id.toString())
                                    // needRefresh makes onResume ask for schoolDialog again after
                                    // the routed page returns.
                                    presenter?.needRefresh=true
                                    MbaRouter.routerWithUrl(ad.relaUrl)
                                })
                            }
                        }
                    },
                    R.id.iv_choose_ai, com.misalix.router.R.id.iv_close
                )
                .doOnShow {
                    MBA_Display.reportAdDisplay("弹窗广告位", viewName, "院校库弹窗", ad.name, ad.id.toString())
                }
                .doOnDismiss {
                    findViewById<DragImageView>(R.id.drag_image_view).visibility = View.VISIBLE
                    SPUtils.getInstance()
                        .put(createSpKey("school_dialog"), serverTime())
                }
                .show()
        } else {
            findViewById<DragImageView>(R.id.drag_image_view).visibility = View.VISIBLE
        }
        // The floating image opens the same ad url on every tap, behind the login check, whether
        // or not the popup was shown today.
        findViewById<DragImageView>(R.id.drag_image_view).checkLoginEV(viewName,null,block = {
            MbaRouter.routerWithUrl(ad.relaUrl)
        })

    }
    /**
     * The list data is replaced first, so the new decoration is built from the same list the
     * adapter now shows.
     */
    override fun provideSchool(schoolDetailList: List<SchoolInfoBean>, regionList: List<SliderBean>) {
        schoolAdapter.setNewData(schoolDetailList)
        // Only the decoration at index 0 is removed before a new one is added, so exactly one
        // SchoolListItemDecoration stays attached.
        if (findViewById<RecyclerView>(R.id.rv_school).itemDecorationCount != 0) {
            findViewById<RecyclerView>(R.id.rv_school).removeItemDecorationAt(0)
        }
        // With no schools, scroll syncing is detached and the slider keeps its previous data;
        // otherwise the slider is rebound to regionList.
        if (schoolDetailList.isEmpty()) {
            findViewById<RecyclerView>(R.id.rv_school).removeOnScrollListener(scrollListener)
        } else {
            findViewById<RecyclerView>(R.id.rv_school).addOnScrollListener(scrollListener)
            findViewById<SlidBarView>(R.id.slider_bar).bindData(regionList.toMutableList())
        }
        findViewById<RecyclerView>(R.id.rv_school).addItemDecoration(
            SchoolListItemDecoration(this, schoolDetailList)
        )
    }

    override fun provideBanner(bannerList: List<CourseBanner>) {
        // The banner is hidden for an empty list. Click index it matches bannerList because the
        // images come from the same list in the same order.
        rvHeaderView.findViewById<MBABanner>(R.id.banner).visible(bannerList.isNotEmpty())
        rvHeaderView.findViewById<MBABanner>(R.id.banner)
            .setOnBannerListener {
                MbaRouter.routerWithUrl(bannerList[it].relaUrl)
                MBA_Click.reportAdClick("固定运营位", viewName, "banner", bannerList[it].name, bannerList[it].id.toString())

            }
            .setImageLoader(MBABannerLoader1())
            .setIndicatorGravity(BannerConfig.RIGHT)
            .setImages(bannerList.map { it.appImg }).start()
    }

    override fun provideQuickFilter(quickFilter: List<SchoolFilterEntity>) {
        // Chips are replaced wholesale; a chip's showing state is kept only in the adapter.
        quickFilterAdapter.setNewData(quickFilter)
    }

    override fun provideMajors(majors: List<String>) {
        // Each major becomes one tab, and selecting a tab reloads the list for that major.
        initTab(majors)
    }

    override fun showReminderDialog(url: String?) {
        // A null url becomes an empty string before it is passed to the dialog.
        subscribeDialog.setRouterUrl(url.orEmpty()).viewName(viewName()).show()
    }

    override fun showReminder(show: Boolean, schoolRefreshDate: String?) {
        findViewById<LinearLayout>(R.id.ll_reminder).visible(show)
        // The date text is set even when the reminder row is hidden.
        findViewById<TextView>(R.id.tv_update_time).text = schoolRefreshDate
    }

    private fun initRV() {
        // init quick filter
        rvHeaderView.findViewById<ImageView>(R.id.btn_school_filter_all).click {
            filterDialog.show()
        }
        rvHeaderView.findViewById<RecyclerView>(R.id.rv_filter).apply {
            adapter = quickFilterAdapter
            layoutManager = LinearLayoutManager(this@SchoolActivity, RecyclerView.HORIZONTAL, false)
            quickFilterAdapter.setOnItemClickListener { adapter, _, position ->
                quickFilterItemClick(quickFilterAdapter, position)
            }
        }

        // init list
        findViewById<RecyclerView>(R.id.rv_school).layoutManager =
            LinearLayoutManager(this)
        schoolAdapter.apply {
            bindToRecyclerView(findViewById(R.id.rv_school))
            addHeaderView(rvHeaderView)
            // Keeps the header visible when the empty view is shown, so filters stay reachable
            // with no results.
            setHeaderAndEmpty(true)
            setEmptyView(View.inflate(this@SchoolActivity, R.layout.school_empty_view, null))
            // The empty view's params are changed to wrap content with a 50dp top margin, so it
            // sits below the header instead of filling the list.
            emptyView.layoutParams =
                (emptyView.layoutParams as RecyclerView.LayoutParams).apply {
                    height = RecyclerView.LayoutParams.WRAP_CONTENT
                    topMargin = 50.dp
                }
            setOnItemClickListener { adapter, _, position ->
                data[position]?.let {
                    // Opens the school page with its id and the presenter's current major, or an
                    // empty string when there is no presenter or major.
                    startActivity<AcademyActivity>("schoolId" to it.id, "majorType" to (presenter?.major
                        ?: ""))
                }

            }
        }

    }

    private fun initTab(tabList: List<String>) {
        findViewById<ScrollIndicatorView>(R.id.vp_indicator).apply {
            setOnItemSelectListener(object : Indicator.OnItemSelectListener {
                override fun onItemSelect(selectItemView: View?, select: Int, preSelect: Int) {
                    // The tab index maps straight into tabList, so the tabs and the loaded major
                    // stay in the same order.
                    presenter?.loadSchool(tabList[select])
                }
            })
            setAdapter(object : Indicator.IndicatorAdapter() {
                override fun getCount(): Int {
                    return tabList.size
                }

                override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                    // Reuses convertView when given; a new tab is a centred TextView that fills
                    // its parent, with 16dp side margins.
                    val itemView = convertView ?: TextView(this@SchoolActivity).also {
                        it.layoutParams = LinearLayout.LayoutParams(-1, -1).apply {
                            setMargins(16.dp, 0, 16.dp, 0)

                        }
                        it.gravity = Gravity.CENTER
                    }
                    (itemView as TextView).text = tabList[position]
                    return itemView
                }
            })
            setScrollBar(
                DrawableBar(
                    context,
                    R.drawable.shape_class_detail_tab_scroll_bar
                )
            )
            // Lets the indicator split the available width between the tabs.
            setSplitAuto(true)
            // The selected tab uses the primary colour and bold text; the others use the third
            // colour and regular weight, both at textSizeBig.
            setOnTransitionListener(
                MBATabTextTransitionListener()
                    .setColor(
                        context.color(R.color.mba_primary_text_color),
                        context.color(R.color.mba_three_text_color)
                    )
                    .setTextSize(
                        resources.getDimension(R.dimen.textSizeBig),
                        resources.getDimension(R.dimen.textSizeBig)
                    )
                    .setTextBold(true, false)
            )
        }
    }

    private fun quickFilterItemClick(
        adapter: SchoolFilterAdapter,
        position: Int
    ) {
        // Chips with headerFlag open the quick popup for their type and mark that chip as showing.
        // Other chips get changeCheck(false), then a redraw and a reload.
        val item = adapter.data[position]
        if (item.headerFlag) {
            quickFilterPopup.show(item.type)
            quickFilterAdapter.onShowing(position)
        } else {
            item.changeCheck(false)
            quickFilterAdapter.notifyDataSetChanged()
            presenter?.loadSchool()
        }
    }

    private fun checkTapQuickFilterItem(event: MotionEvent) {
        // The raw screen x is used as the x coordinate in rv_filter with y fixed at 0, so only the
        // horizontal tap position picks the chip.
        rvHeaderView.findViewById<RecyclerView>(R.id.rv_filter).findChildViewUnder(event.rawX, 0f)?.let { child ->
            val position = rvHeaderView.findViewById<RecyclerView>(R.id.rv_filter).getChildAdapterPosition(child)
            // Position 0 is never replayed, nor is the chip whose popup is already showing.
            // Example: tapping chip 2 while chip 1 is showing runs the click for chip 2 after
            // 300ms.
            if (position > 0 && position < quickFilterAdapter.itemCount && quickFilterAdapter.lastShowingIndex() != position) {
                child.postDelayed({
                    quickFilterItemClick(quickFilterAdapter, position)
                }, 300)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun onDialogDispatchTouch() {
        // Title-bar buttons, the filter button, search and the tab views replay their clicks
        // through performClick. The quick-filter list goes through checkTapQuickFilterItem so the
        // tapped chip can be found.
        addViewClick(findViewById<SimpleTitleBar>(R.id.simpleTitleBar).leftIconView) {
            findViewById<SimpleTitleBar>(R.id.simpleTitleBar).leftIconView.performClick()
        }.addViewClick(findViewById<SimpleTitleBar>(R.id.simpleTitleBar).rightTextView) {
            findViewById<SimpleTitleBar>(R.id.simpleTitleBar).rightTextView.performClick()
        }.addViewClick(rvHeaderView.findViewById<ImageView>(R.id.btn_school_filter_all)) {
            rvHeaderView.findViewById<ImageView>(R.id.btn_school_filter_all).performClick()
        }.addViewClick(rvHeaderView.findViewById<RecyclerView>(R.id.rv_filter)) {
            checkTapQuickFilterItem(it)
        }.addViewClick(findViewById<TextView>(R.id.tv_search)) {
            findViewById<TextView>(R.id.tv_search).performClick()
        }.addViewGroupClick(findViewById<ScrollIndicatorView>(R.id.vp_indicator).getChildAt(0) as? ViewGroup) {
            it.performClick()
        }
            .addViewScroll(rvHeaderView.findViewById<RecyclerView>(R.id.rv_filter)) {
                rvHeaderView.findViewById<RecyclerView>(R.id.rv_filter).smoothScrollBy(-it, 0)
            }
            .addViewScroll(findViewById<ScrollIndicatorView>(R.id.vp_indicator)) {
                findViewById<ScrollIndicatorView>(R.id.vp_indicator).fling(-it)
            }
    }

    override fun onResume() {
        super.onResume()
        // The message count is refreshed on every resume. schoolDialog is asked for again only
        // after an ad click set needRefresh.
        presenter?.refreshSysImMsgCount()
        if(presenter?.needRefresh==true){
            presenter?.schoolDialog()
        }
    }
    @Subscriber
    fun event(event: BusEvent) {
        when(event.eventId){
            // Reloads the list, the message count and the popup ad together, using the presenter's
            // current filter state.
            BusEvent.EVENT_LOGIN_SUCCESS -> {
                presenter?.loadSchool()
                presenter?.refreshSysImMsgCount()
                presenter?.schoolDialog()
            }
        }
    }
    override fun useEventBus(): Boolean = true

    override fun provideViewRes(): Int = R.layout.activity_school
}
