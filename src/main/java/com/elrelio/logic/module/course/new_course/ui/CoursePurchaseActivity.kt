/*
 * Renders a course purchase page and routes user actions to CoursePurchasePresenter, which calls
 * back into the view methods here to fill the screen. parseParam reads the share id, share type
 * and course id into the presenter before loadData asks for the course details. The presenter then
 * calls provideCourseDetails, setCourseTab, provideCoursePayStatus, courseEstimate and the dialog
 * setup methods. It also keeps the current CourseDetail and CourseEstimateBean, which this
 * activity reads back through getCourseDetail and courseEstimateBean while it renders. Event bus
 * messages start a refetch, a new price estimate or the try-see survey, and CourseChapterFragment
 * tabs ask this activity whether the course is free or bought.
 */
package com.elrelio.logic.module.course.new_course.ui

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.Rect
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.elneren.common.ext.color
import com.elneren.common.ext.getAppScreenHeight
import com.elneren.common.ext.getAppScreenWidth
import com.elneren.common.ext.getDp
import com.elneren.common.ext.gone
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.invisible
import com.elneren.common.ext.isTrue
import com.elneren.common.ext.isVisible
import com.elneren.common.ext.visible
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.ImageLoader
import com.elneren.common.util.toast
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.course.adapter.CourseDetailTabAdapter
import com.elrelio.logic.module.course.adapter.CourseGroupSkuAdapter
import com.elrelio.logic.module.course.adapter.CourseIntroTeacherAdapter
import com.elrelio.logic.module.course.new_course.PurchaseInfoProvider
import com.elrelio.logic.module.course.new_course.contracts.CoursePurchasePresenter
import com.elrelio.logic.module.course.new_course.contracts.CoursePurchaseView
import com.elrelio.logic.module.course.new_course.contracts.TrySeeSurveyPresenter
import com.elrelio.logic.module.course.ui.CourseAuthDialog
import com.elrelio.logic.module.course.ui.CourseCommentFragment
import com.elrelio.logic.module.course.ui.ServiceAssuranceDialog
import com.elrelio.logic.module.mine.adapter.CourseFavorableAdapter
import com.elrelio.logic.sys.AppBarLayoutStateChangeListener
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.dialog.BottomListDialogLayer
import com.elrelio.logic.sys.dialog.courseFavorableDialog
import com.elrelio.logic.sys.dialog.LedDialog
import com.elrelio.logic.sys.dialog.SubscribeDialog
import com.elrelio.logic.sys.dialog.TrySeeSurveyDialog
import com.elrelio.logic.sys.ext.setOriginalPrice
import com.elrelio.logic.sys.ext.viewName
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.logic.sys.widget.DragViewLayout
import com.elrelio.logic.sys.widget.RelevanceCourseView
import com.elrelio.logic.sys.widget.ShareSheet
import com.elrelio.logic.sys.widget.ShareType
import com.elrelio.service_lib.api.bean.Coupon
import com.elrelio.service_lib.api.bean.CourseDetail
import com.elrelio.service_lib.api.bean.CourseEstimateBean
import com.elrelio.service_lib.api.bean.CoursePackage
import com.elrelio.service_lib.api.bean.CourseTabBean
import com.elrelio.service_lib.api.bean.Sku
import com.elrelio.service_lib.api.bean.SpuImgList
import com.elrelio.service_lib.api.bean.TrySeeSurveyQues
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.slidebar.DrawableBar
import com.youth.banner.loader.ImageLoaderInterface
import com.misalix.router.toMbaUri
import kotlinx.android.synthetic.main.activity_course_purchase.*
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode
import per.goweii.anylayer.dialog.DialogLayer
import kotlin.math.abs

/**
 * Serves two roles: it is the view half of CoursePurchasePresenter, and it is the
 * PurchaseInfoProvider given to every CourseChapterFragment built in setCourseTab. In both roles
 * it answers only from presenter state.
 */
@ViewSourceAnnotation(name = "新课程介绍")
class CoursePurchaseActivity : BaseMvpActivity<CoursePurchasePresenter>(), CoursePurchaseView,
    PurchaseInfoProvider {

    /**
     * Built on first use, on the main thread only, so the lock-free lazy mode is enough. The one
     * instance is shared by updateSubscribe and needSubscribeService, and each of them sets
     * showType (2 or 1) before it shows the dialog.
     */
    private val subscribeDialog by lazy(LazyThreadSafetyMode.NONE) { SubscribeDialog(this) }
    /**
     * The qualified this is needed because a plain this inside apply is the dialog. The callback
     * is TrySeeSurveyResultHandler. The dialog is refilled by provideTrySeeSurvey each time.
     */
    private val trySeeSurveyDialog by lazy(LazyThreadSafetyMode.NONE) {
        TrySeeSurveyDialog(this).apply {
            addCallBack(TrySeeSurveyResultHandler(this@CoursePurchaseActivity, this))
        }
    }
    /**
     * Created on the first setCourseTab call and kept after that, so later tab rebuilds only swap
     * its adapter.
     */
    private var indicatorViewPager: IndicatorViewPager? = null
    /**
     * Replaced on every tab rebuild. It is read when the app bar collapses and in onPause to find
     * out whether the intro content was scrolled to the bottom.
     */
    private var introFragment: CoursePurchaseIntroFragment? = null
    /**
     * Holds the adapter from the last tab build, so the next build can clear it before it makes a
     * new one.
     */
    private var courseTabAdapter: CourseDetailTabAdapter? = null
    /**
     * Set in providePresenter, around the same presenter instance, so the survey flow shares that
     * presenter's state.
     */
    var trySeeSurveyPresenter: TrySeeSurveyPresenter<CoursePurchaseView>? = null
    /**
     * Rebuilt on every courseEstimate call. takeSuccess updates rows in whichever adapter is
     * current at that moment.
     */
    private var courseFavorableAdapter: CourseFavorableAdapter? = null
    /**
     * Stays null until the first courseEstimate, so tapping tv_preferential_price before then does
     * nothing.
     */
    var courseFavorableDialog: DialogLayer? = null

    /**
     * Uses the default synchronized lazy mode. The dialog highlights tv_course_buy_now through the
     * iv_apply mapping, with a Rect whose sides are all -10.
     */
    val applyGuideDialog by lazy {
        LedDialog(this, R.layout.layout_course_apply_guide_dialog)
            .apply {
                addMapping(
                    tv_course_buy_now,
                    R.id.iv_apply,
                    Rect(-10, -10, -10, -10),
                    100f
                )
                // Tapping iv_apply closes the guide and starts the same onBuy flow as the main buy
                // button.
                onClickToDismiss(
                    { _, _ ->
                        dismiss()
                        presenter?.onBuy()
                    }, R.id.iv_apply
                )
                // btn_skip only closes the guide.
                onClickToDismiss(
                    { _, _ -> dismiss() }, R.id.btn_skip
                )
            }
    }

    /**
     * The TrySeeSurveyPresenter is built around the new presenter inside also, so it exists as
     * soon as the main presenter does.
     */
    override fun providePresenter(): CoursePurchasePresenter =
        CoursePurchasePresenter(this).also {
            trySeeSurveyPresenter = TrySeeSurveyPresenter(it)
        }

    override fun provideViewRes(): Int = R.layout.activity_course_purchase
    override fun useEventBus(): Boolean = true
    override fun initView() {
        // Posting waits until the view has been laid out before setting its drawable and start
        // position. The start Y is half the screen height minus 60dp; for example, a 1920px screen
        // at density 3 gives 960 - 180 = 780.
        findViewById<DragViewLayout>(R.id.dragviewlayout).post {
            findViewById<DragViewLayout>(R.id.dragviewlayout).run {
                setDragRes(R.drawable.iv_artificial_consult)
                setInitY(getAppScreenHeight() / 2f - getDp(60))
            }
        }

        // Tapping the draggable button starts the presenter's consult flow.
        findViewById<DragViewLayout>(R.id.dragviewlayout).dragViewCallback {
            presenter?.onConsultCourse()
        }

        // title_1 and the fading title_2 each carry their own share and back icons, so both get
        // the same handlers.
        click(
            listOf(
                title_1.findViewById<ImageView>(R.id.iv_share),
                title_2.findViewById<ImageView>(R.id.iv_share)
            )
        ) {
            presenter?.onShareCourse()
        }
        click(
            listOf(
                title_1.findViewById<ImageView>(R.id.iv_back),
                title_2.findViewById<ImageView>(R.id.iv_back)
            )
        ) {
            finish()
        }

        // checkLoginEV wraps the action in a login check tagged with the given label, so the
        // presenter is called only through that wrapper.
        tv_course_buy_now_huabei.checkLoginEV("虚拟商品介绍页") {
            presenter?.onHuaBeiPay()
        }

        tv_course_buy_now.checkLoginEV("虚拟商品介绍页") {
            presenter?.onBuy()
        }

        // Shows or hides ll_subscribe_info and swaps the arrow icon to match the new state.
        btn_subscribe_expansion.click {
            if (ll_subscribe_info.isVisible()) {
                ll_subscribe_info.gone()
                btn_subscribe_expansion.setImageResource(R.drawable.iv_subscribe_expansion)
            } else {
                ll_subscribe_info.visible()
                btn_subscribe_expansion.setImageResource(R.drawable.iv_subscribe_collapse)
            }
        }

        btn_subscribe.checkLoginEV("预约直播") {
            presenter?.subscribeLive()
        }

        // When the app bar fully collapses, the intro fragment re-checks its scroll-bottom state.
        // While it scrolls, title_2's alpha is |offset| / (container height - title height). For
        // example, with a 600px container, a 150px title and an offset of -225, the alpha is 0.5.
        app_bar.addOnOffsetChangedListener(
            AppBarLayoutStateChangeListener(
                onStateChange = { _, state ->
                    if (state == AppBarLayoutStateChangeListener.AppBarLayoutState.COLLAPSED) {
                        introFragment?.changeScrollBottomState()
                    }
                },
                onOffsetChange = { _, verticalOffset ->
                    title_2.setAlpha(abs(verticalOffset).toFloat() / (rl_top_container.measuredHeight - title_2.measuredHeight))
                })
        )

        // Opens the coupon dialog built by the last courseEstimate.
        tv_preferential_price.click {
            courseFavorableDialog?.show()
        }
        // Opens the course directory with the presenter's course id, or "" when there is no
        // presenter.
        tv_go_study.click {
            internalStartActivity(
                this@CoursePurchaseActivity,
                CourseDirectoryActivity::class.java,
                arrayOf<Pair<String, Any?>>("course_id" to (presenter?.courseId ?: ""))
            )
        }
    }

    /**
     * Share fields come from the router URI's query parameters when toMbaUri yields one, and from
     * intent extras otherwise; a missing value becomes "". course_id is always read from the
     * extras. This must run before loadData so that the fetch uses these ids.
     */
    override fun parseParam() {
        super.parseParam()
        val intent = this.intent
        val data = intent.toMbaUri

        val shareId = if (data == null) {
            intent?.getStringExtra("shareId") ?: ""
        } else {
            data.getQueryParameter("shareId") ?: ""
        }
        presenter?.shareId = shareId
        val shareType = if (data == null) {
            intent?.getStringExtra("shareType") ?: ""
        } else {
            data.getQueryParameter("shareType") ?: ""
        }
        presenter?.shareType = shareType

        val courseId = intent.getStringExtra("course_id") ?: ""
        presenter?.courseId = courseId
    }

    /**
     * Only starts the fetch; the results arrive later through the view callbacks.
     */
    override fun loadData() {
        presenter?.fetchCourseDetails()
    }

    /**
     * Mirrors parseParam for a reused activity, but sends the course id through
     * presenter.onNewIntent rather than setCourseId. A null intent leaves everything unchanged.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) return
        val data = intent.toMbaUri

        val shareId = if (data == null) {
            intent.getStringExtra("shareId") ?: ""
        } else {
            data.getQueryParameter("shareId") ?: ""
        }
        presenter?.shareId = shareId
        val shareType = if (data == null) {
            intent.getStringExtra("shareType") ?: ""
        } else {
            data.getQueryParameter("shareType") ?: ""
        }
        presenter?.shareType = shareType

        val courseId = intent.getStringExtra("course_id") ?: ""
        presenter?.onNewIntent(courseId)
    }

    /**
     * Runs on the main thread, as the annotation's mode asks, so the presenter calls below can
     * touch views. Event ids other than these three are ignored.
     */
    @Subscriber(mode = ThreadMode.MAIN)
    private fun handleEvent(event: BusEvent) {
        when (event.eventId) {
            // Refetches with the flag set to true, unlike the plain fetch in loadData.
            BusEvent.EVENT_LOGIN_SUCCESS -> { //刷新
                presenter?.fetchCourseDetails(true)
            }
            // Recomputes only the price estimate, which reaches the screen again through
            // courseEstimate.
            127 -> {
                presenter?.courseEstimate()
            }
            123 -> { //拉取试看调研问卷
                trySeeSurveyPresenter?.fetchTrySeeSurvey()
            }
        }
    }

    /**
     * The steps are independent renderers that all read the same CourseDetail. Tabs are not built
     * here; they wait for setCourseTab.
     */
    override fun provideCourseDetails(item: CourseDetail) {
        //课程信息
        setCourseInfo(item)
        //关联课程
        setRelateCourse(item)
        //直播预约
        setLiveReminder(item)
        setReduceTimeActivity(item)
    }

    /**
     * 限时减钱
     */
    private fun setReduceTimeActivity(item: CourseDetail) {
        // A non-null reducetimeActive swaps the normal price block for the timed one, and its
        // absence swaps it back, so only one block is ever visible.
        val reduceTimeActive = item.sku?.reducetimeActive
        if (reduceTimeActive != null) {
            layout_reduce_time.visible()
            layout_price.gone()
            // Builds the sale price from two spans: a 14sp "¥" followed by the 24sp bold price
            // name.
            tv_sale_price.text =
                SpanUtils().append("¥").setFontSize(14, true).append(reduceTimeActive.salePriceName)
                    .setFontSize(24, true).setBold().create()
            tv_original_price.setOriginalPrice(
                reduceTimeActive.originalPrice,
                reduceTimeActive.originalPriceName
            )
            // The text is the reduce_time string followed by "¥" and priceReduceName.
            tv_reduce_time.text =
                getString(R.string.reduce_time) + "¥" + reduceTimeActive.priceReduceName
            cdv_end_time.setEndTime(reduceTimeActive.endTime)
            // When the countdown ends, the timed block is hidden and the details are fetched
            // again. That fetch comes back through provideCourseDetails, which re-runs this method
            // with the updated sku.
            cdv_end_time.onTimeFinish = {
                layout_reduce_time.gone()
                //重新加载商品详情，刷新售卖状态
                presenter?.fetchCourseDetails()
            }
        } else {
            layout_price.visible()
            layout_reduce_time.gone()
        }
    }

    /**
     * 设置直播预约
     */
    private fun setLiveReminder(item: CourseDetail) {
        // The block appears only for live courses or live-plus-recorded courses and stays gone for
        // all others.
        if (item.isLiveAndVodCourse || item.isLiveCourse) {
            layout_subscribe.visible()
            // subscribeRemind must equal exactly 1 to get the already-subscribed style; any other
            // value gets the blue subscribe style. updateSubscribe uses the same two styles.
            if (item.subscribeRemind == 1)//已预约
            {
                btn_subscribe.text = getString(R.string.course_subscribe_already)
                btn_subscribe.setBackgroundResource(R.drawable.shape_white_round_corner_btn_bg)
                btn_subscribe.setTextColor(
                    color(
                        this,
                        R.color.mba_primary_text_color
                    )
                )
            } else {
                btn_subscribe.text = getString(R.string.course_subscribe_live)
                btn_subscribe.setBackgroundResource(R.drawable.shape_blue_round_corner_btn_bg)
                btn_subscribe.setTextColor(color(this, R.color.colorWhite))
            }
            // A positive live left time shows the start time. Otherwise tv_live_time is made
            // invisible, not gone, so the row keeps its layout space.
            if (item.liveLeftTime > 0) { //直播未结束也没开始
                tv_start_time.text = getString(R.string.course_live_start_time)
                tv_live_time.visible()
                tv_live_time.text = item.liveStartTime
            } else {
                tv_live_time.invisible()
                tv_start_time.text = getString(R.string.course_subscribe_default)
            }
        } else {
            layout_subscribe.gone()
        }
    }

    override fun setCourseTab(courseTabBean: List<CourseTabBean>) {

        // Does nothing until the presenter holds a CourseDetail, so this callback depends on the
        // details having been loaded first.
        val courseDetail: CourseDetail? = presenter?.courseDetail
        courseDetail?.let {
            val tabNames = java.util.ArrayList<CourseDetailTabAdapter.Tab>()
            tabNames.add(CourseDetailTabAdapter.Tab(getString(R.string.class_detail_tab_intro)))
            val fragments = java.util.ArrayList<Fragment>()

            // The fallback adds the text content to the detail's own list as a single entry. The
            // list is changed in place, so later calls see it as non-empty and do not add it
            // again.
            if (it.spuImgList.isNullOrEmpty() && it.content.isNotEmpty())
                it.spuImgList.add(SpuImgList(it.content, ""))

            introFragment = CoursePurchaseIntroFragment.newInstance(it.spuImgList)

            fragments.add(introFragment!!)
            // Tabs follow the order of courseTabBean after the fixed intro tab. An id of 2 becomes
            // a comment tab and every other id becomes a chapter tab. For example, ids [1, 2] give
            // three tabs: intro, chapters, comments.
            courseTabBean.forEach { data ->
                if (data.id != 2) {
                    tabNames.add(
                        CourseDetailTabAdapter.Tab(
                            data.dictName ?: "",
                            if (courseDetail.trySee.isTrue()) R.drawable.ic_try_see_symbol else 0
                        )
                    )
                    // Every chapter tab is built with the same course id and a 0 argument, and
                    // each asks this activity whether the course is free or bought.
                    val courseChapterFragment: Fragment =
                        CourseChapterFragment.newInstance(courseDetail.id.toString(), 0)
                    (courseChapterFragment as CourseChapterFragment).purchaseInfoProvider = this
                    fragments.add(courseChapterFragment)
                } else {
                    tabNames.add(CourseDetailTabAdapter.Tab(buildCommentTab(courseDetail, this)))
                    fragments.add(CourseCommentFragment.newInstance(courseDetail.id.toString()))
                }
            }

            // With only the intro tab, the indicator strip is hidden.
            vp_indicator.visibility = if (tabNames.size > 1) View.VISIBLE else View.GONE
            vp_indicator.scrollBar = DrawableBar(
                this,
                R.drawable.shape_class_detail_tab_scroll_bar
            )
            vp_indicator.setOnTransitionListener(
                MBATabTextTransitionListener(
                    color(this, R.color.mba_prompt_text_color),
                    color(this, R.color.mba_primary_text_color),
                    resources.getDimension(R.dimen.textSizeBig),
                    resources.getDimension(R.dimen.textSizeTitle),
                    0.5f, 0.7f, true, true, R.id.tv_tab_content
                )
            )
            if (indicatorViewPager == null) {
                indicatorViewPager = IndicatorViewPager(vp_indicator, viewPager)
            }
            // On a rebuild, the fragment manager's fragment list and the old adapter are cleared
            // before the new adapter is set, so fragments from the earlier tab set are not shown
            // in the new pages.
            if (courseTabAdapter != null) {
                supportFragmentManager.fragments.clear()
                courseTabAdapter!!.clear()
                courseTabAdapter = null
            }
            indicatorViewPager?.let {
                courseTabAdapter = CourseDetailTabAdapter(
                    this@CoursePurchaseActivity,
                    fragments,
                    tabNames,
                    supportFragmentManager
                )
                it.adapter = courseTabAdapter
            }
            indicatorViewPager?.setClickIndicatorAnim(false)
            // The offscreen limit equals the page count, so every tab page stays alive instead of
            // being recreated as the user swipes.
            indicatorViewPager?.setPageOffscreenLimit(fragments.size)
            indicatorViewPager?.setCurrentItem(0, false)
        }
    }

    /**
     * Builds the comment tab label: the tab name, a space, then a smaller count centred
     * vertically. A count of 0 or less shows nothing after the name, 57 shows "(57)", and any
     * value of 1000 or more shows "(999+)". A count of 999 still shows "(999)".
     */
    private fun buildCommentTab(
        it: CourseDetail,
        activity: CoursePurchaseActivity
    ): SpannableStringBuilder {
        var commentCnt = ""
        if (it.commentCnt <= 0) {
            commentCnt = ""
        } else if (it.commentCnt >= 1000) {
            commentCnt = "(999+)"
        } else {
            commentCnt = "(" + it.commentCnt + ")"
        }
        return SpanUtils()
            .append(activity.getString(R.string.class_detail_tab_comment))
            .setFontSize(activity.resources.getDimension(R.dimen.textSize15).toInt())
            .append(" ").append(commentCnt)
            .setFontSize(activity.resources.getDimension(R.dimen.textSizeTiny).toInt())
            .setVerticalAlign(SpanUtils.ALIGN_CENTER)
            .create()
    }

    /**
     * Passes the sku's related list, which may be null, together with the current course id.
     * Tapping a related course routes to its relaRoute and closes this page in the router's
     * callback.
     */
    private fun setRelateCourse(item: CourseDetail) {
        (findViewById<View>(R.id.relevanceCourseView) as RelevanceCourseView).apply {
            setRelaSkuList(item.sku?.relaSkuList, presenter?.courseId ?: "")
            setCourseClickListener {
                MbaRouter.routerWithUrl(it.relaRoute) {
                    finish()
                }
            }
        }
    }

    /**
     * Joins the course labels with " | " and adds no separator after the last one; for example,
     * ["A", "B"] becomes "A | B". The view is hidden when the list is empty.
     */
    private fun buildCourseTag(
        activity: CoursePurchaseActivity,
        it: CourseDetail
    ) {
        activity.tv_class_play_type.run {
            visible(it.courseLabelList.isNotEmpty())
            text = SpanUtils().apply {
                it.courseLabelList.forEachIndexed { index, s ->
                    append(s)
                    if (index < it.courseLabelList.size - 1) {
                        append(" | ")
                    }
                }
            }.create()
        }
    }

    private fun buildGuarantee(
        item: CourseDetail,
        activity: CoursePurchaseActivity
    ) {
        // Both a null list and an empty list hide the row. Otherwise the tag names are joined with
        // joinToString's default ", " separator, and tapping the row opens a dialog over the same
        // list.
        item.sku?.serviceSecurityList?.let { list ->
            if (list.isEmpty()) {
                activity.ll_service_guarantee.gone()
            } else {
                activity.ll_service_guarantee.visible()
                activity.tv_service_guarantee.text = list.joinToString {
                    it.title
                }
                activity.ll_service_guarantee.setOnClickListener {
                    ServiceAssuranceDialog(activity, list).show()
                }
            }
        } ?: activity.ll_service_guarantee.gone()
    }

    private fun buildTeachers(
        item: CourseDetail,
        activity: CoursePurchaseActivity
    ) {
        // The teacher row is hidden when there are no teachers. Otherwise the teachers are shown
        // in a horizontal list whose items open TeacherIntroduceActivity with the tapped teacher's
        // id.
        if (item.teacherList.isEmpty()) {
            activity.ll_teacher.gone()
        } else {
            activity.ll_teacher.visible()
            activity.rv_teachers.layoutManager =
                LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            val teacherAdapter = CourseIntroTeacherAdapter(item.teacherList)
            activity.rv_teachers.adapter = teacherAdapter
            teacherAdapter.setOnItemClickListener { adapter, view, position ->
                val item = teacherAdapter.getItem(position)
                item?.let {
                    TeacherIntroduceActivity.start(activity, it.id)
                }
            }
        }
    }

    private fun buildExpiration(
        item: CourseDetail,
        activity: CoursePurchaseActivity
    ) {
        // The two checks cover an empty name and a non-empty name. When sku or validTimeName is
        // null, neither branch runs and the row keeps its current visibility.
        if (item.sku?.validTimeName?.isEmpty() == true) {//有效期为空 不显示
            activity.rl_course_expiration.gone()
        }
        if (item.sku?.validTimeName?.isEmpty() == false) {
            activity.tv_expiration.text = item.sku?.validTimeName
            activity.rl_course_expiration.visible()
        }
    }

    /**
     * Fills the header: the share icons on both title bars follow canShare, and the title goes
     * into both title_2 and the body. The buy button area and tv_go_study swap on isBuy. It
     * returns the same item it was given.
     */
    private fun setCourseInfo(item: CourseDetail): CourseDetail {
        title_1.findViewById<ImageView>(R.id.iv_share).visible(item.canShare())
        title_2.findViewById<ImageView>(R.id.iv_share).visible(item.canShare())
        title_2.findViewById<TextView>(R.id.tv_title).text = item.sku?.skuName ?: ""
        tv_course_title.text = item.sku?.skuName ?: ""
        tv_course_sub_title.text = item.sku?.skuNameInfo ?: ""
        // A blank sub-title is removed from the layout instead of being shown empty.
        tv_course_sub_title.visibility =
            if (item.sku?.skuNameInfo.isNullOrBlank()) View.GONE else View.VISIBLE
        line_bottom.visible(item.teacherList.isNotEmpty())
        setCourseCoverBanner(item)
        ll_course_not_buy_btn.visible(!item.isBuy)
        tv_go_study.visible(item.isBuy)
        buildCourseTag(this, item)
        buildTeachers(item, this)
        buildGuarantee(item, this)
        buildExpiration(item, this)
        return item
    }

    private fun setCourseCoverBanner(item: CourseDetail) {
        // With no cover list, imgV440 alone is used as a one-image banner.
        val list = if (item.imgCoverList.isEmpty()) arrayListOf(item.imgV440) else item.imgCoverList
        if (list.isNotEmpty()) {
            // The first image is loaded once only to size the banner: its height is scaled to the
            // screen width. For example, a 750x420 image on a 1080px screen gives a banner 604px
            // high (604.8 truncated).
            ImageLoader.drawable(this, list.first()) {
                val width = it.intrinsicWidth
                val height = it.intrinsicHeight
                val bannerHeight = (height.toFloat() / width.toFloat()) * getAppScreenWidth()
                course_cover_banner.layoutParams = RelativeLayout.LayoutParams(
                    getAppScreenWidth(),
                    bannerHeight.toInt()
                )
            }
            // The banner's loader turns each path into a string and loads it through the same
            // ImageLoader, which sets the drawable asynchronously.
            course_cover_banner.setImageLoader(object : ImageLoaderInterface<ImageView> {
                override fun displayImage(context: Context, path: Any?, imageView: ImageView) {
                    ImageLoader.drawable(context, path.toString()) {
                        imageView.setImageDrawable(it)
                    }
                }

                override fun createImageView(context: Context): ImageView = ImageView(context)
            })
                .setImages(list).start()
        }
    }

    /**
     * The installment button is hidden first and shown again only in the enabled branch. Every
     * state below therefore starts from a single visible buy button.
     */
    override fun provideCoursePayStatus(sku: Sku, canHuaBeiPay: Boolean) {
        tv_course_buy_now_huabei.gone()
        tv_course_buy_now.visible()
        // A limited sku that does not have sale status 2 shows sold-and-stock counts (saleNum,
        // stock). Any other sku shows only saleNum. A sale price of 0 or less picks the free
        // variant of either template.
        var remind =
            if (sku.limitSku && sku.saleStatus != 2) {
                String.format(
                    if (sku.salePrice <= 0) getString(R.string.com_free_live_limit_temp) else getString(
                        R.string.com_package_course_limit
                    ), sku.saleNum, sku.stock
                )
            } else {
                if (sku.salePrice <= 0) String.format(
                    getString(R.string.com_free_live_sold_temp),
                    sku.saleNum
                ) else String.format(getString(R.string.com_live_sold_temp), sku.saleNum)
            }
        val buyNow: String
        // Only an explicit false counts here; a null singleSaleFlag falls through to the
        // sale-status checks. A product that cannot be sold singly gets a disabled gray button
        // with no remind line.
        if (sku.singleSaleFlag?.equals(true) == false) {
            tv_course_buy_now_huabei.gone()
            buyNow = getString(R.string.course_not_single_sale)
            remind = ""
            tv_course_buy_now.setEnabled(false)
            tv_course_buy_now.setBackgroundResource(R.drawable.shape_gray_round_corner_btn_bg)
        } else when (sku.saleStatus) {
            // Statuses 2 and 3 keep the remind line under their disabled text. Status 3 also puts
            // saleStartTime into its text.
            2 -> {
                buyNow = getString(R.string.course_sold_out)
                tv_course_buy_now.setEnabled(false)
                tv_course_buy_now.setBackgroundResource(R.drawable.shape_gray_round_corner_btn_bg)
            }
            3 -> {
                buyNow = String.format(getString(R.string.course_sale_time_temp), sku.saleStartTime)
                tv_course_buy_now.setEnabled(false)
                tv_course_buy_now.setBackgroundResource(R.drawable.shape_gray_round_corner_btn_bg)
            }
            // Statuses 4 and 5 disable the button and clear the remind line, the same as a product
            // that cannot be sold singly.
            4 -> {
                buyNow = getString(R.string.course_sale_time_over)
                tv_course_buy_now.setEnabled(false)
                remind = ""
                tv_course_buy_now.setBackgroundResource(R.drawable.shape_gray_round_corner_btn_bg)
            }
            5 -> {
                buyNow = getString(R.string.course_offline)
                tv_course_buy_now.setEnabled(false)
                remind = ""
                tv_course_buy_now.setBackgroundResource(R.drawable.shape_gray_round_corner_btn_bg)
            }
            else -> {
                tv_course_buy_now.setEnabled(true)
                // canHuaBeiPay alone decides whether the second button is shown. Its text uses
                // hbfqNum "1" first, then a positive hbfqFreeNumMax for a two-line label with a
                // smaller 10sp line, and a default string otherwise.
                if (canHuaBeiPay) {
                    tv_course_buy_now_huabei.visible()
                    tv_course_buy_now.setBackgroundResource(R.drawable.shape_price_btn_bg)
                    tv_course_buy_now_huabei.text = when {
                        sku.hbfqNum == "1" -> getString(R.string.com_huabei_pay)
                        sku.hbfqFreeNumMax > 0 -> SpanUtils().append(getString(R.string.com_huabei_mx))
                            .append("\n")
                            .append(String.format(getString(R.string.com_huabei_max),sku.hbfqFreeNumMax.toString()))
                            .setForegroundColor(color(this,R.color.colorWhite75))
                            .setFontSize(10,true)
                            .create()
                        else -> getString(R.string.com_huabei_fq)
                    }
                } else {
                    tv_course_buy_now_huabei.gone()
                    tv_course_buy_now.setBackgroundResource(R.drawable.shape_price_btn_bg)
                }
                // The label depends on presenter.courseEstimateBean, so it is only as current as
                // the last estimate. An untaken first coupon gives the coupon label. A taken
                // coupon, or no coupon at all, gives the plain buy label.
                buyNow = if (sku.isFree) {
                    getString(R.string.course_free_to_learn)
                } else {
                    presenter?.courseEstimateBean?.couponList?.firstOrNull()
                        ?.let { if (!it.takeStatus) getString(R.string.com_coupon_purchase) else getString(R.string.com_buy_now) }
                        ?: getString(R.string.com_buy_now)
                }
            }
        }
        // Writes the label straight into tv_course_buy_now. When a remind exists, it goes on a
        // second line at 10sp.
        SpanUtils.with(tv_course_buy_now).append(buyNow)
            .apply {
                if (remind.isNotBlank()) {
                    append("\n")
                    append(remind)
                    setFontSize(10, true)
                }
            }
            .create()
    }

    /**
     * A null estimate becomes an empty coupon list, and the coupon dialog is rebuilt every time.
     * The price text uses the sku held by the presenter, so nothing is drawn until the course
     * details have loaded.
     */
    override fun courseEstimate(courseEstimateBean: CourseEstimateBean?) {
        val couponList: List<Coupon> = courseEstimateBean?.couponList?.filterNotNull() ?: listOf()
        setupCouponDialog(courseEstimateBean, couponList)
        val sku: Sku? = presenter?.courseDetail?.sku
        sku?.let {
            tv_course_price.text = if (it.salePrice <= 0) {
                SpanUtils().append(getString(R.string.com_free))
                    .setFontSize(resources.getDimension(R.dimen.textSizeUsn).toInt())
                    .setBold()
                    .create()
            } else {
                SpanUtils().append(getString(R.string.com_price))
                    .setFontSize(resources.getDimension(R.dimen.mba_primary_text_size).toInt())
                    .append(it.salePriceName).setBold()
                    .setFontSize(resources.getDimension(R.dimen.textSizeUsn).toInt())
                    .create()
            }
            // The discounted price replaces the old price only when deductAllAmount is positive
            // and the sku has not already been bought.
            val deductAllAmount = courseEstimateBean?.deductAllAmount ?: 0
            if (deductAllAmount > 0 && !it.hasBuy) {
                tv_preferential_price.visible()
                tv_class_old_price.gone()
                tv_preferential_price.text = String.format(getString(R.string.com_preferential_price),
                    courseEstimateBean?.actualAmountName)
            } else {
                tv_preferential_price.gone()
                tv_class_old_price.visible()
                if (it.originalPrice != 0 && it.originalPriceName.isNotEmpty()) {
                    tv_class_old_price.setVisibility(View.VISIBLE)
                    tv_class_old_price.text =
                        String.format(getString(R.string.com_old_price_temp), it.originalPriceName)
                    // Assigning flags replaces all paint flags, which also drops anti-aliasing, so
                    // the next line turns it back on.
                    val paint = tv_class_old_price.paint
                    paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                    paint.isAntiAlias = true
                } else {
                    tv_class_old_price.setVisibility(View.GONE)
                }
            }
        }
    }

    /**
     * Offers two rows: row 0 buys the single sku and row 1 opens the package. The dialog closes
     * before either action runs.
     */
    override fun setupCoursePackageDialog(sku: Sku, coursePackage: CoursePackage) {
        val dataList = java.util.ArrayList<String>()
        dataList.add(String.format(getString(R.string.course_buy_single), sku.salePriceName))
        dataList.add(
            String.format(
                getString(R.string.course_buy_group),
                coursePackage.salePriceName
            )
        )
        val adapter = CourseGroupSkuAdapter(dataList)
        val groupDialog = BottomListDialogLayer(this)
            .setAdapter(adapter)
            .setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
            .visibleTitle(false)
            .build()
        adapter.setOnItemClickListener { adapter, view, position ->
            groupDialog.dismiss()
            if (position == 0) {
                // The single purchase goes through the presenter's limit-buy check rather than
                // straight to payment.
                presenter?.checkLimitBuy(sku)
            } else if (position == 1) {
                MbaRouter.routerWithUrl(coursePackage.shareUrl)
            }
        }
        groupDialog.show()
    }

    /**
     * With no limitBuyUrl, the button shows com_ok and only closes the dialog. With a URL, it
     * shows course_to_buy and routes to that URL after closing.
     */
    override fun setupAuthDialog(sku: Sku) {
        val authDialog = CourseAuthDialog(this)
        authDialog.tips = sku.limitBuyDoc
        authDialog.btnString =
            if (sku.limitBuyUrl
                    .isEmpty()
            ) getString(R.string.com_ok) else getString(R.string.course_to_buy)
        authDialog.callback = {
            authDialog.dismiss()
            if (sku.limitBuyUrl.isNotEmpty()) {
                MbaRouter.routerWithUrl(sku.limitBuyUrl)
            }
        }
        authDialog.show()
    }

    /**
     * Closes the page after the success toast.
     */
    override fun processPaySuccess() {
        toast(R.string.course_pay_success_enrol_success)
        finish()
    }

    /**
     * Shares as a URL built from the detail's shareUrl, title and imgV440, tagged with this
     * screen's viewName.
     */
    override fun showShareDialog(detail: CourseDetail) {
        val dialog = ShareSheet(this@CoursePurchaseActivity)
        dialog
            .provideShareTitle(getString(R.string.com_share_course_title))
            .provideShareUrl(detail.shareUrl)
            .provideShareContent(detail.title)
            .provideShareImgUrl(detail.imgV440)
            .provideSharePageName(viewName())
            .setShareType(ShareType.URL)
            .showActionBrowser()
            .showEWx()
            .show()
    }

    private fun setupCouponDialog(courseEstimateBean: CourseEstimateBean?, couponList: List<Coupon>) {
        // Each estimate creates a new adapter, so coupon positions refer to the current
        // couponList.
        courseFavorableAdapter = CourseFavorableAdapter(couponList.toMutableList())
        courseFavorableAdapter?.apply {
            // Taps on a row's child view are checked for login first, and the first lambda given
            // to checkLoginEV closes the coupon dialog. An already-taken coupon does nothing.
            // Otherwise the presenter claims it, keeping the position so that takeSuccess can
            // update that row.
            setOnItemChildClickListener { adapter, view, position ->
                this@CoursePurchaseActivity.checkLoginEV("优惠券",
                    CouponDialogDismissAction(this@CoursePurchaseActivity),
                    CouponTakeAction(this, position, this@CoursePurchaseActivity))
            }
        }
        courseFavorableDialog = courseFavorableDialog(this, courseEstimateBean, courseFavorableAdapter!!)
    }

    /**
     * Marks the row at the given position as taken and redraws only that row. The position must
     * still match the adapter's index when the result arrives.
     */
    override fun takeSuccess(position: Int) {
        courseFavorableAdapter?.run {
            data.get(position)?.apply { takeStatus = true }
            notifyItemChanged(position)
        }
    }

    /**
     * The button styles match those in setLiveReminder. Only a successful subscribe also opens the
     * shared dialog with type 2.
     */
    override fun updateSubscribe(subscribeResult: Boolean) {
        if (subscribeResult) {

            btn_subscribe.text = getString(R.string.course_subscribe_already)
            btn_subscribe.setBackgroundResource(R.drawable.shape_white_round_corner_btn_bg)
            btn_subscribe.setTextColor(color(this@CoursePurchaseActivity, R.color.mba_primary_text_color))
            subscribeDialog.let {
                it.showType(2)
                it.show()
            }
        } else {
            btn_subscribe.text = getString(R.string.course_subscribe_live)
            btn_subscribe.setBackgroundResource(R.drawable.shape_blue_round_corner_btn_bg)
            btn_subscribe.setTextColor(color(this@CoursePurchaseActivity, R.color.colorWhite))
        }
    }

    /**
     * Reuses the shared dialog with type 1, passing the router URL and this screen's viewName.
     */
    override fun needSubscribeService(url: String) {
        subscribeDialog.showType(1).setRouterUrl(url)
            .viewName(viewName())
            .show()
    }

    /**
     * Event 115 is always posted. Routing to relaUrl, and closing this page in the router
     * callback, happen only when isAutoBuy is true.
     */
    override fun alreadyBuyCourse(relaUrl: String, isAutoBuy: Boolean) {
        postEvent(BusEvent(115))

        if (isAutoBuy) {
            MbaRouter.routerWithUrl(relaUrl) {
                finish()
            }
        }
    }

    /**
     * The shared survey dialog is refilled and shown each time the presenter delivers questions.
     */
    override fun provideTrySeeSurvey(list: List<TrySeeSurveyQues>, feedbackText: String) {
        trySeeSurveyDialog.setData(list, feedbackText)
            .show()
    }

    /**
     * Reports whether the intro content was scrolled to the bottom before the base class's pause
     * runs. It reports false when no intro tab was built.
     */
    override fun onPause() {
        presenter?.setFullBrowsing(introFragment?.isScrollBottom ?: false)
        super.onPause()
    }

    /**
     * Answers chapter fragments from presenter state, and reports false when there is no
     * presenter.
     */
    override fun isFreeCourse(): Boolean {
        return presenter?.isCourseFree() ?: false
    }

    /**
     * Reports false until the presenter holds a CourseDetail.
     */
    override fun isBuy(): Boolean {
        return presenter?.courseDetail?.isBuy ?: false
    }
}
