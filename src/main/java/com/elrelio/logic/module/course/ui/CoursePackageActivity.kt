/*
 * Shows a course package detail screen. loadData copies the package id, commodity id, share values
 * and first-buy flag into the presenter, then asks it for details, and the presenter answers
 * through the CoursePackageView callbacks. providePackageDetails fills the header, price, teacher
 * and service sections. setCourseTab builds the tab pager of fragments, and courseEstimate sets
 * the price text, coupon dialog and buy button. Most callbacks read the presenter's
 * packageDetails, so they do nothing until details have loaded. Event-bus events, comment
 * callbacks and payment success feed back into the presenter or restart this screen, and an
 * optional intro video player follows orientation changes and back presses.
 */
package com.elrelio.logic.module.course.ui

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Paint
import android.graphics.Rect
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.isTrue
import com.elneren.common.ext.isLandscape
import com.elneren.common.ext.getScreenRotation
import com.elneren.common.ext.getAppScreenHeight
import com.elneren.common.ext.getAppScreenWidth
import com.elneren.common.util.KeyboardUtils
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.ImageLoader
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.course.adapter.CourseIntroTeacherAdapter
import com.elrelio.logic.module.course.adapter.CoursePackageTabAdapter
import com.elrelio.logic.module.course.constracts.CoursePackagePresenter
import com.elrelio.logic.module.course.constracts.CoursePackageView
import com.elrelio.logic.module.course.new_course.contracts.TrySeeSurveyPresenter
import com.elrelio.logic.module.course.new_course.ui.TeacherIntroduceActivity
import com.elrelio.logic.module.course.new_course.ui.RelateCourseAction
import com.elrelio.logic.module.course.new_course.ui.CourseCoverBannerLoader
import com.elrelio.logic.module.mine.adapter.CourseFavorableAdapter
import com.elrelio.logic.module.player.MBATXVodPlayer
import com.elrelio.logic.module.player.core.DefaultVodPlayerCallback
import com.elrelio.logic.sys.AppBarLayoutStateChangeListener
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.dialog.AddTeacherQRCodeDialog
import com.elrelio.logic.sys.dialog.LedDialog
import com.elrelio.logic.sys.dialog.TrySeeSurveyDialog
import com.elrelio.logic.sys.dialog.courseFavorableDialog as createCourseFavorableDialog
import com.elrelio.logic.sys.ext.viewName
import com.elrelio.logic.sys.ext.disableScroll
import com.elrelio.logic.sys.ext.enableScroll
import com.elrelio.logic.sys.ext.setOriginalPrice
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.logic.sys.widget.ShareSheet
import com.elrelio.logic.sys.widget.ShareType
import com.elrelio.service_lib.api.bean.Coupon
import com.elrelio.service_lib.api.bean.CourseConsult
import com.elrelio.service_lib.api.bean.CourseEstimateBean
import com.elrelio.service_lib.api.bean.CourseTabBean
import com.elrelio.service_lib.api.bean.MBAVideoInfo
import com.elrelio.service_lib.api.bean.PackageCourseDetail
import com.elrelio.service_lib.api.bean.ServiceSecurity
import com.elrelio.service_lib.api.bean.SpuImgList
import com.elrelio.service_lib.api.bean.TrySeeSurveyQues
import com.shizhefei.view.indicator.Indicator
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.slidebar.DrawableBar
import com.misalix.router.getToMbaUri

import kotlinx.android.synthetic.main.activity_course_package.*

import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

import per.goweii.anylayer.dialog.DialogLayer
import per.goweii.anylayer.ktx.doOnShow

import kotlin.math.abs

/**
 * Also implements the comment fragment's listener, so CoursePackageCommentFragment reports
 * onCommentSuccess and onCommentLeftCntGet here, and both of them rearrange the bottom bar.
 */
@ViewSourceAnnotation("打包课界面")
class CoursePackageActivity : BaseMvpActivity<CoursePackagePresenter>(), CoursePackageView,
    CoursePackageCommentFragment.CourseCommentEventListener {

    /**
     * Created only by loadTopicVideo when the detail has an intro video and null otherwise, which
     * is why onDestroy and onBackPressed reach it through safe calls.
     */
    private var player: MBATXVodPlayer? = null

    /**
     * Lazy, so one dialog is built on the first consult reply and then reused; each
     * provideConsultInfo call sets all its texts again before showing it.
     */
    private val qrcodeDialog by lazy {
        AddTeacherQRCodeDialog(this)
    }

    /**
     * Built once; its callback is SurveyDialogResultHandler, while fetching the survey goes
     * through trySeeSurveyPresenter.
     */
    private val trySeeSurveyDialog by lazy {
        TrySeeSurveyDialog(this).apply {
            addCallBack(SurveyDialogResultHandler(this@CoursePackageActivity, this))
        }
    }

    /**
     * The buy button is looked up on first access, so this must not be touched before the layout
     * is set. Tapping iv_apply dismisses the overlay and starts the normal purchase through
     * presenter.toBuy; btn_skip only dismisses. Internal visibility lets other classes in the
     * module show it.
     */
    internal val applyGuideDialog by lazy {
        val view = findViewById<TextView>(R.id.tv_course_buy_now)

        LedDialog(
            this,
            R.layout.layout_course_apply_guide_dialog
        ).apply {
            // Passes the buy button, the overlay's iv_apply id, a rect of -10 on every side and
            // 100f to addMapping.
            addMapping(
                view, R.id.iv_apply,
                Rect(-10, -10, -10, -10),
                100f
            )
            onClickToDismiss({ _, _ ->
                this.dismiss()
                presenter?.toBuy()
            }, R.id.iv_apply)
            onClickToDismiss({ _, _ ->
                this.dismiss()
            }, R.id.btn_skip)
        }
    }

    /**
     * Both are replaced by setupCouponDialog on every courseEstimate call; tapping the discount
     * text shows the current dialog and does nothing before the first estimate arrives.
     */
    var courseFavorableAdapter: CourseFavorableAdapter? = null
    var courseFavorableDialog: DialogLayer? = null

    /**
     * Built from the same presenter instance that providePresenter returns; the bus event with id
     * 123 uses it to fetch the try-see survey.
     */
    var trySeeSurveyPresenter: TrySeeSurveyPresenter<CoursePackageView>? = null

    override fun providePresenter(): CoursePackagePresenter {
        // also assigns trySeeSurveyPresenter before the presenter is returned, so both objects
        // share one presenter.
        return CoursePackagePresenter(this).also {
            trySeeSurveyPresenter = TrySeeSurveyPresenter(it)
        }
    }

    override fun provideViewRes() = R.layout.activity_course_package

    override fun initView() {
        // The floating consult button starts halfway down the screen; a tap asks the presenter for
        // consult info, which comes back through provideConsultInfo.
        dragviewlayout.setDragRes(R.drawable.iv_artificial_consult)
        dragviewlayout.setInitY(getAppScreenHeight() / 2f)
        dragviewlayout.dragViewCallback {
            presenter?.onConsultCourse()
        }
        KeyboardUtils.fixAndroidBug5497(this)
        // Share icons start hidden; setTitleBar shows them only when sku.shareEnable is true once
        // details arrive.
        title_1.findViewById<ImageView>(R.id.iv_share).visibility = View.GONE
        title_2.findViewById<ImageView>(R.id.iv_share).visibility = View.GONE
        // Both title bars carry back and share icons, and the list click helper gives every view
        // in the list the same handler.
        listOf(
            title_1.findViewById<ImageView>(R.id.iv_back),
            title_2.findViewById<ImageView>(R.id.iv_back)
        ).click { finish() }
        listOf(
            title_1.findViewById<ImageView>(R.id.iv_share),
            title_2.findViewById<ImageView>(R.id.iv_share)
        ).click {
            showShareDialog()
        }
        tv_preferential_price.click { courseFavorableDialog?.show() }
        tv_course_comment_publish.click {
            coursePackageCommentFragment?.commentCourse(et_course_comment.text.toString())
        }
        // The block records the button's current text as the purchase source before starting the
        // huabei purchase in the presenter.
        tv_course_buy_now_huabei.checkLoginEV("虚拟商品介绍页") {
            presenter?.fromBtn = tv_course_buy_now_huabei.text.toString()
            presenter?.toHuaBeiBuy()
        }
        // The first lambda acts only on COLLAPSED, telling the intro fragment to update the
        // scroll-bottom state that onPause later reads; the second lambda fades title_2 with the
        // scroll offset.
        ly_bar.addOnOffsetChangedListener(
            AppBarLayoutStateChangeListener(
                { _, state ->
                    when (state) {
                        AppBarLayoutStateChangeListener.AppBarLayoutState.COLLAPSED -> {
                            coursePackageIntroFragment?.changeScrollBottomState()
                        }
                        else -> {
                        }
                    }
                }
            ) { _, verticalOffset ->
                val lerpTitleAlpha = abs(verticalOffset).toFloat() / (ly_top_container.measuredHeight - title_2.measuredHeight)
                // Alpha is the absolute offset divided by the collapsible range, which is the
                // container height minus title_2's height. With a 600 px container, a 100 px title
                // and an offset of -250, alpha is 250/500 = 0.5, reaching 1 at full collapse.
                title_2.alpha = lerpTitleAlpha
            })

        // These sections stay hidden until providePackageDetails reveals them, so no empty layout
        // shows while loading.
        ll_class_intro.gone()
        vp_indicator.gone()
        ly_bottom.gone()
    }

    /**
     * Set by setCourseTab only for tab ids present in the tab list; they are not reset on a
     * rebuild, so a fragment from an earlier build stays referenced if its tab is absent now.
     */
    private var classScheduleFragment: ClassScheduleFragment? = null
    private var coursePackageIntroFragment: CoursePackageIntroFragment? = null
    private var coursePackageChildrenFragment: CoursePackageChildrenFragment? = null
    private var coursePackageAdditionFragment: CoursePackageAdditionFragment? = null
    private var coursePackageCommentFragment: CoursePackageCommentFragment? = null
    private var indicatorViewPager: IndicatorViewPager? = null
    private var tabAdapter: CoursePackageTabAdapter? = null

    // A router uri takes precedence over the intent extras; missing values become "" / false
    override fun loadData() {
        presenter?.packageId = (
                intent.getToMbaUri()?.let { it.getQueryParameter("packageId") ?: "" } ?: intent?.getStringExtra("packageId") ?: ""
                )
        presenter?.commodityId = (
                intent.getToMbaUri()?.let { it.getQueryParameter("commodityId") ?: "" } ?: intent?.getStringExtra("commodityId") ?: ""
                )
        presenter?.showPayDialog = (
                intent.getToMbaUri()?.getBooleanQueryParameter("isFirstBuy", false) ?: intent?.getBooleanExtra("isFirstBuy", false) ?: false)
        presenter?.shareId = intent.getToMbaUri()?.let { it.getQueryParameter("shareId") ?: "" } ?: intent?.getStringExtra("shareId") ?: ""
        presenter?.shareType = intent.getToMbaUri()?.let { it.getQueryParameter("shareType") ?: "" } ?: intent?.getStringExtra("shareType") ?: ""

        // Runs after all five presenter fields above are filled, because the details request
        // depends on them.
        presenter?.getPackageDetails()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent leaves the current state untouched.
        intent ?: return

        // Only the share values are stored directly; the ids and the first-buy flag go to
        // presenter.onNewIntent, using the same uri-over-extras order as loadData.
        presenter?.shareId = intent.getToMbaUri()?.let { it.getQueryParameter("shareId") ?: "" } ?: intent.getStringExtra("shareId") ?: ""
        presenter?.shareType = intent.getToMbaUri()?.let { it.getQueryParameter("shareType") ?: "" } ?: intent.getStringExtra("shareType") ?: ""
        presenter?.onNewIntent(
            intent.getToMbaUri()?.let { it.getQueryParameter("packageId") ?: "" } ?: intent.getStringExtra("packageId") ?: "",
            intent.getToMbaUri()?.let { it.getQueryParameter("commodityId") ?: "" } ?: intent.getStringExtra("commodityId") ?: "",
            intent.getToMbaUri()?.getBooleanQueryParameter("isFirstBuy", false) ?: intent.getBooleanExtra("isFirstBuy", false)
        )
    }

    override fun onPause() {
        // Stored before super.onPause; false when no intro fragment exists yet or it was not
        // scrolled to the bottom.
        presenter?.isFullBrowsing = coursePackageIntroFragment?.isScrollBottom ?: false
        super.onPause()
    }

    override fun onDestroy() {
        // Releases the player before the activity is torn down; without a video this is skipped.
        player?.destroy()
        super.onDestroy()
    }

    override fun useEventBus() = true

    /**
     * Routes by event id: 107 reloads details, 129 posts event 98 and then runs the presenter's
     * payment success handling, 123 fetches the try-see survey and 127 recalculates the estimate.
     * Any other id is ignored.
     */
    @Subscriber(mode = ThreadMode.POST)
    private fun handelEvent(event: BusEvent) {
        when (event.eventId) {
            BusEvent.EVENT_LOGIN_SUCCESS -> presenter?.getPackageDetails()
            129 -> {
                postEvent(BusEvent(98))
                presenter?.processPaySuccess()
            }
            123 -> {
                trySeeSurveyPresenter?.fetchTrySeeSurvey()
            }
            127 -> {
                presenter?.courseEstimate()
            }
        }
    }

    override fun providePackageDetails(detail: PackageCourseDetail) {
        // Reveals the sections hidden in initView, then each setter fills its own part; tabs and
        // prices arrive through separate callbacks.
        ll_class_intro.visible()
        vp_indicator.visible()
        ly_bottom.visible()

        setTitleBar(detail)
        setIntroVideo(detail)
        setIntroTitle(detail)
        setClassType(detail)
        setRelateCourse(detail)
        setTeachers(detail)
        setupFlexBox(detail)
        setReduceTimeActivity(detail)
        setExpiration(detail)
    }

    override fun setCourseTab(courseTabBean: List<CourseTabBean>) {
        // Does nothing until presenter.packageDetails is set. The intro tab always comes first,
        // and the others follow the order of courseTabBean: ids 4, 7, 5 and 6 add the children,
        // schedule, addition and comment tabs, and other ids are skipped. For example, ids [6, 4]
        // give intro, comment, children.
        presenter?.packageDetails?.let { detail ->
            val fragments = arrayListOf<Fragment>()
            val tabs = arrayListOf<CoursePackageTabAdapter.Tab>()
            tabs.add(CoursePackageTabAdapter.Tab(getString(R.string.class_detail_tab_intro), 0, 20.dp))
            // With no spu images but non-empty content, the content is wrapped as a single
            // SpuImgList entry. This changes packageDetails' own list, so later rebuilds find it
            // non-empty.
            if (detail.spuImgList.isEmpty() && detail.content.isNotEmpty()) {
                detail.spuImgList.add(SpuImgList(detail.content, ""))
            }
            coursePackageIntroFragment = CoursePackageIntroFragment.newInstance(detail.spuImgList)
            fragments.add(coursePackageIntroFragment!!)
            courseTabBean.forEach {
                when (it.id) {
                    4 -> {
                        // The children tab carries the try-see icon only when detail.trySee is
                        // true.
                        tabs.add(CoursePackageTabAdapter.Tab(getString(R.string.class_package_detail_tab_children),
                            if (detail.trySee.isTrue()) R.drawable.ic_try_see_symbol else 0, 10.dp))
                        coursePackageChildrenFragment = CoursePackageChildrenFragment.newInstance(presenter?.packageId!!,
                            presenter?.packageDetails?.title ?: "", detail.sku.hasBuy)
                        fragments.add(coursePackageChildrenFragment!!)
                    }
                    7 -> {
                        // The schedule tab takes its label from the tab bean's dictName, with ""
                        // when it is null.
                        tabs.add(CoursePackageTabAdapter.Tab(it.dictName ?: "", 0, 20.dp))
                        classScheduleFragment = ClassScheduleFragment.newInstance(presenter?.packageId!!,
                            presenter?.packageDetails?.title ?: "")
                        fragments.add(classScheduleFragment!!)
                    }
                    5 -> {
                        // The addition tab's last argument is 0 dp when trySee is true and 20 dp
                        // otherwise.
                        tabs.add(CoursePackageTabAdapter.Tab(
                            getString(R.string.class_package_detail_tab_addition), 0, if (detail.trySee.isTrue()) 0.dp else 20.dp)
                        )
                        coursePackageAdditionFragment = CoursePackageAdditionFragment.newInstance(presenter?.packageId!!)
                        fragments.add(coursePackageAdditionFragment!!)
                    }
                    6 -> {
                        tabs.add(CoursePackageTabAdapter.Tab(buildCommentTab(detail, this), 0, 20.dp))
                        coursePackageCommentFragment = CoursePackageCommentFragment.newInstance(presenter?.packageId!!, detail.role)
                        // Registers this activity so comment results come back to onCommentSuccess
                        // and onCommentLeftCntGet.
                        coursePackageCommentFragment!!.courseCommentEventListener = this
                        fragments.add(coursePackageCommentFragment!!)
                    }
                }
            }
            // The indicator is shown only when there is more than the intro tab.
            vp_indicator.visibility = if (tabs.size > 1) View.VISIBLE else View.GONE
            vp_indicator.setSplitMethod(1)
            vp_indicator.setScrollBar(DrawableBar(this, R.drawable.shape_class_detail_tab_scroll_bar))
            vp_indicator.setOnTransitionListener(MBATabTextTransitionListener(
                color(R.color.mba_prompt_text_color),
                color(R.color.mba_primary_text_color),
                resources.getDimension(R.dimen.textSizeBig), resources.getDimension(R.dimen.textSizeTitle),
                0.5f, 0.7f, normalIsBold = true, selectIsBold = true, textId = R.id.tv_tab_content
            ))
            // The pager wrapper is created once and kept across rebuilds; its listener
            // re-evaluates the comment input on every page change.
            if (indicatorViewPager == null) {
                indicatorViewPager = IndicatorViewPager(vp_indicator as Indicator?, viewPager)
                indicatorViewPager?.setOnIndicatorPageChangeListener { _, _ ->
                    val adapter = indicatorViewPager?.adapter
                    if (adapter is CoursePackageTabAdapter) {
                        switchCommentInputVisibility()
                    }
                }
            }
            if (tabAdapter != null) {
                // On a rebuild, the old adapter is cleared and the fragment manager's list emptied
                // before the new adapter is set, so the earlier tab fragments are dropped.
                supportFragmentManager.fragments.clear()
                tabAdapter?.clear()
                tabAdapter = null
            }

            indicatorViewPager?.adapter = CoursePackageTabAdapter(this, fragments, tabs, supportFragmentManager)
                .also { tabAdapter = it }
            indicatorViewPager?.setClickIndicatorAnim(false)
            // An offscreen limit equal to the fragment count keeps every tab page alive once
            // created.
            indicatorViewPager?.setPageOffscreenLimit(fragments.size)
            indicatorViewPager?.setCurrentItem(0, false)
        }
    }

    /**
     * Count suffix: 0 or less gives nothing, 1 to 999 gives "(n)" and 1000 or more gives "(999+)",
     * so 42 gives "(42)" and 1500 gives "(999+)". The label uses textSize15 and the suffix
     * textSizeTiny, centred vertically; the activity argument is always this.
     */
    private fun buildCommentTab(detail: PackageCourseDetail, activity: CoursePackageActivity): SpannableStringBuilder {
        val haveStudied = when {
            detail.commentCnt <= 0 -> ""
            else -> when {
                detail.commentCnt >= 1000 -> "(999+)"
                else -> "(${detail.commentCnt})"
            }
        }
        return SpanUtils()
            .append(activity.getString(R.string.class_detail_tab_comment))
            .setFontSize(activity.resources.getDimension(R.dimen.textSize15).toInt())
            .append(" ").append(haveStudied).setFontSize(activity.resources.getDimension(R.dimen.textSizeTiny).toInt())
            .setVerticalAlign(SpanUtils.ALIGN_CENTER).create()
    }

    override fun courseEstimate(courseEstimateBean: CourseEstimateBean?) {
        // The buy button and coupon dialog are set first, then the price text, which is built only
        // when details and sku are present.
        setBuyBtnState(courseEstimateBean)
        val couponList = courseEstimateBean?.couponList.orEmpty().filterNotNull()
        setupCouponDialog(courseEstimateBean, couponList)
        presenter?.packageDetails?.let {
            it.sku?.let { sku ->
                tv_course_price.text =
                    when {
                        // A sale price of 0 or less shows the free label; otherwise the price
                        // prefix is followed by the bold salePriceName.
                        sku.salePrice <= 0 -> {
                            SpanUtils()
                                .append(getString(R.string.com_free))
                                .setFontSize(resources.getDimension(R.dimen.textSizeUsn).toInt())
                                .setBold()
                                .create()
                        }
                        else -> {
                            SpanUtils()
                                .append(getString(R.string.com_price))
                                .setFontSize(resources.getDimension(R.dimen.mba_primary_text_size).toInt())
                                .append(sku.salePriceName)
                                .setBold()
                                .setFontSize(resources.getDimension(R.dimen.textSizeUsn).toInt())
                                .create()
                        }
                    }
                // The discount text replaces the old price only when deductAllAmount is above 0
                // and the sku is not bought. Otherwise the old price is struck through when
                // originalPrice is non-zero and its name is non-empty; for example, deduct 0 with
                // a named original price shows the struck-through old price.
                val deductAmount = courseEstimateBean?.deductAllAmount ?: 0
                if (deductAmount > 0 && !sku.hasBuy) {
                    tv_preferential_price.visible()
                    tv_class_old_price.gone()
                    tv_preferential_price.text =
                        String.format(getString(R.string.com_preferential_price), courseEstimateBean?.actualAmountName)
                } else {
                    tv_preferential_price.gone()
                    if (sku.originalPrice != 0 && sku.originalPriceName.isNotEmpty()) {
                        tv_class_old_price.visibility = View.VISIBLE
                        tv_class_old_price.text =
                            String.format(getString(R.string.com_old_price_temp), sku.originalPriceName)
                        tv_class_old_price.paint.apply {
                            // Assigning flags clears every other paint flag, so anti-aliasing is
                            // switched back on in the next line.
                            flags = Paint.STRIKE_THRU_TEXT_FLAG
                            isAntiAlias = true
                        }
                    } else {
                        tv_class_old_price.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * When the sku has a timed reduction, the timed layout replaces the normal price layout. When
     * the countdown ends, the layout is hidden and details are reloaded, which calls this again
     * with fresh data.
     */
    private fun setReduceTimeActivity(item: PackageCourseDetail) {
        val reduceTimeActive = item.sku.reducetimeActive
        if (reduceTimeActive != null) {
            layout_reduce_time.visible()
            layout_price.gone()
            tv_sale_price.text = SpanUtils().append("¥").setFontSize(14, true)
                .append(reduceTimeActive.salePriceName).setFontSize(24, true).setBold().create()
            tv_original_price.setOriginalPrice(reduceTimeActive.originalPrice, reduceTimeActive.originalPriceName)
            // The reduction line is the reduce_time string, then "¥", then priceReduceName.
            tv_reduce_time.text = getString(R.string.reduce_time) + "¥" + reduceTimeActive.priceReduceName
            cdv_end_time.apply {
                setEndTime(reduceTimeActive.endTime)
                onTimeFinish = {
                    layout_reduce_time.gone()
                    presenter?.getPackageDetails()
                }
            }
        } else {
            layout_price.visible()
            layout_reduce_time.gone()
        }
    }

    /**
     * The expiration row shows only when validTimeName is non-empty, and then holds that text.
     */
    private fun setExpiration(detail: PackageCourseDetail) {
        val empty = detail.sku.validTimeName.isEmpty()
        if (empty) {
            rl_course_expiration.gone()
        }
        if (!empty) {
            tv_expiration.text = detail.sku.validTimeName
            rl_course_expiration.visible()
        }
    }

    override fun onCommentSuccess() {
        // Hides the keyboard, clears the input and lowers the remaining comment count by one (null
        // counts as 0). It then re-checks the bar, so once the count reaches 0 the buy bar comes
        // back.
        KeyboardUtils.hideSoftInput(this)
        et_course_comment.setText("")
        presenter?.commentLeftCnt = (presenter?.commentLeftCnt ?: 0) - 1
        switchCommentInputVisibility()
    }

    /**
     * The fragment's remaining count is stored on the presenter, and the bar is updated.
     */
    override fun onCommentLeftCntGet(leftCnt: Int) {
        presenter?.commentLeftCnt = leftCnt
        switchCommentInputVisibility()
    }

    // On the comment tab, buyers with comments left see the comment input instead of the buy bar
    private fun switchCommentInputVisibility() {
        // The index defaults to 0 without a pager. The tab counts as the comment tab only if its
        // fragment equals coursePackageCommentFragment. For example, on the comment tab with
        // hasBuy true and 2 comments left, the input shows and the buy bar hides; with 0 left, the
        // buy bar shows.
        val i = indicatorViewPager?.currentItem ?: 0
        val isCommentTab = tabAdapter?.fragments?.get(i) == coursePackageCommentFragment
        ly_class_detail_comment_input.visibility = when {
            isCommentTab && presenter?.packageDetails?.sku?.hasBuy == true && (presenter?.commentLeftCnt ?: 0) > 0 -> View.VISIBLE
            else -> View.GONE
        }
        ly_class_detail_buy.visibility =
                when {
                    ly_class_detail_comment_input.visibility == View.VISIBLE -> View.GONE
                    else -> View.VISIBLE
                }
    }

    /**
     * Each call builds a fresh adapter and dialog over the given coupons. A child click passes
     * checkLoginEV one block that dismisses the dialog and one that asks the presenter to take the
     * coupon at that position.
     */
    private fun setupCouponDialog(courseEstimateBean: CourseEstimateBean?, couponList: List<Coupon>) {
        courseFavorableAdapter = CourseFavorableAdapter(couponList.toMutableList()).also {
            courseFavorableDialog = createCourseFavorableDialog(courseEstimateBean, it)
            it.setOnItemChildClickListener { _, _, position ->
                this@CoursePackageActivity.checkLoginEV("优惠券", DismissCouponDialogAction(this@CoursePackageActivity), TakeCouponAction(this@CoursePackageActivity, position))
            }
        }
    }

    override fun takeSuccess(postion: Int) {
        // Marks the coupon at the position given to TakeCouponAction as taken and redraws only
        // that row.
        courseFavorableAdapter?.data!![postion].takeStatus = true
        courseFavorableAdapter?.notifyItemChanged(postion)
    }

    override fun processPaySuccess() {
        // Finishes this screen and opens a new instance with the force-refresh flag, the current
        // ids and isFirstBuy true. Without a router uri, the new loadData reads those ids and the
        // flag from these extras.
        finish()
        val intent = Intent(this, CoursePackageActivity::class.java)
        intent.putExtra(PARAM_FORCE_REFRESH, true)
        intent.putExtra(PARAM_PACKAGE_ID, presenter?.packageId)
        intent.putExtra(PARAM_COMMODITY_ID, presenter?.commodityId)
        intent.putExtra("isFirstBuy", true)
        startActivity(intent)
    }

    /**
     * The buy button gets a main line from studentTipHuabeiPayTemp and an optional small second
     * line from studentTip. The huabei button is hidden first and shown again only in the
     * purchasable branch.
     */
    private fun setBuyBtnState(courseEstimateBean: CourseEstimateBean?) {
        presenter?.packageDetails?.let {
            tv_course_buy_now_huabei.gone()
            tv_course_buy_now.visible()
            // Default second line: a limited sku whose saleStatus is not 2 shows saleNum and stock
            // with the free or paid limit string; otherwise only saleNum is shown with the free or
            // paid string.
            var studentTip = when {
                it.sku.limitSku && it.sku.saleStatus != 2 -> {
                    if (it.sku.salePrice <= 0) String.format(
                        getString(R.string.com_free_package_course_limit),
                        it.sku.saleNum,
                        it.sku.stock
                    ) else String.format(
                        getString(R.string.com_package_course_limit),
                        it.sku.saleNum,
                        it.sku.stock
                    )
                }
                it.sku.salePrice <= 0 -> String.format(getString(R.string.com_free_package_course), it.sku.saleNum)
                else -> String.format(getString(R.string.com_package_course), it.sku.saleNum)
            }
            var studentTipHuabeiPayTemp: String? = null
            when {
                // Once bought, the second line is cleared and the button stays enabled and blue,
                // using BuyTextClickAction. The main line is gxtClass's classTimeName when its
                // isClass is false, otherwise bfjClass's, otherwise the go-study text.
                it.sku.hasBuy -> {
                    studentTip = ""
                    tv_course_buy_now.setBackgroundResource(R.drawable.shape_blue_round_corner_btn_bg)
                    tv_course_buy_now.isEnabled = true
                    tv_course_buy_now.checkLoginEV("虚拟商品介绍页", block = BuyTextClickAction(it))
                    studentTipHuabeiPayTemp = when {
                        it.gxtClass?.isClass == false -> it.gxtClass?.classTimeName
                        it.bfjClass?.isClass == false -> it.bfjClass?.classTimeName
                        else -> getString(R.string.course_package_go_study)
                    }
                }
                else -> {
                    // saleStatus 2, 3, 4 and 5 each disable the button, turn it gray and set their
                    // own main line; 3 includes saleStartTime, and 4 and 5 also clear the second
                    // line. Any other status is purchasable.
                    when (it.sku.saleStatus) {
                        2 -> {
                            tv_course_buy_now.isEnabled = false
                            tv_course_buy_now.setBackgroundResource(R.drawable.shape_gray_round_corner_btn_bg)
                            studentTipHuabeiPayTemp = getString(R.string.course_sold_out)
                        }
                        3 -> {
                            tv_course_buy_now.isEnabled = false
                            tv_course_buy_now.setBackgroundResource(R.drawable.shape_gray_round_corner_btn_bg)
                            studentTipHuabeiPayTemp = String.format(
                                getString(R.string.course_sale_time_temp),
                                it.sku.saleStartTime
                            )
                        }
                        4 -> {
                            studentTip = ""
                            tv_course_buy_now.isEnabled = false
                            tv_course_buy_now.setBackgroundResource(R.drawable.shape_gray_round_corner_btn_bg)
                            studentTipHuabeiPayTemp = getString(R.string.course_sale_time_over)
                        }
                        5 -> {
                            studentTip = ""
                            tv_course_buy_now.isEnabled = false
                            tv_course_buy_now.setBackgroundResource(R.drawable.shape_gray_round_corner_btn_bg)
                            studentTipHuabeiPayTemp = getString(R.string.course_offline)
                        }
                        else -> {
                            tv_course_buy_now.isEnabled = true
                            // The purchasable button records its text as the source before
                            // starting the purchase.
                            tv_course_buy_now.checkLoginEV("课程报名") {
                                presenter?.fromBtn = tv_course_buy_now.text.toString()
                                presenter?.toBuy()
                            }
                            // The huabei button shows only when canhubeiPay is true. hbfqNum "1"
                            // gives the plain label; otherwise a positive hbfqFreeNumMax gives a
                            // two-line label containing that number, and anything else gives the
                            // fq label.
                            if (it.canhubeiPay()) {
                                tv_course_buy_now_huabei.visible()
                                tv_course_buy_now.setBackgroundResource(R.drawable.shape_price_btn_bg)
                                tv_course_buy_now_huabei.text = when (it.sku.hbfqNum) {
                                    "1" -> {
                                        getString(R.string.com_huabei_pay)
                                    }
                                    else -> {
                                        if (it.sku.hbfqFreeNumMax > 0) {
                                            SpanUtils()
                                                .append(getString(R.string.com_huabei_mx))
                                                .append("\n")
                                                .append(String.format(getString(R.string.com_huabei_max), it.sku.hbfqFreeNumMax.toString()))
                                                .setForegroundColor(color(R.color.colorWhite75))
                                                .setFontSize(10, true)
                                                .create()
                                        } else {
                                            getString(R.string.com_huabei_fq)
                                        }
                                    }
                                }
                            } else {
                                tv_course_buy_now_huabei.gone()
                                tv_course_buy_now.setBackgroundResource(R.drawable.shape_price_btn_bg)
                            }
                            // Main line: free-to-learn when salePrice is 0 or less; otherwise
                            // coupon-purchase when the first coupon exists and is not yet taken,
                            // else buy-now. Only the first coupon is checked.
                            if (it.sku.salePrice <= 0) {
                                studentTipHuabeiPayTemp = getString(R.string.course_free_to_learn)
                            } else {
                                val coupon = courseEstimateBean?.couponList?.firstOrNull()
                                studentTipHuabeiPayTemp = when {
                                    coupon != null && !coupon.takeStatus -> getString(R.string.com_coupon_purchase)
                                    else -> getString(R.string.com_buy_now)
                                }
                            }
                        }
                    }
                }
            }

            // A null main line becomes "", and the second line is added at size 10 only when it is
            // not blank.
            SpanUtils.with(tv_course_buy_now).append(studentTipHuabeiPayTemp ?: "").also { spanUtils ->
                if (studentTip.isNotBlank()) spanUtils.append("\n").append(studentTip).setFontSize(10, true)
            }.create()
        }
    }

    /**
     * The service row shows only for a non-empty list; its text joins each label with " · ", so
     * three items read "A · B · C". A tap opens the full list in ServiceAssuranceDialog.
     */
    private fun setupFlexBox(detail: PackageCourseDetail) {
        val serviceSecurityList = detail.sku.serviceSecurityList
        ll_service_guarantee.visible(serviceSecurityList.isNotEmpty())
        if (serviceSecurityList.isNotEmpty()) {
            ll_service_guarantee.setOnClickListener {
                setupServiceDialog(serviceSecurityList)
            }
            tv_service_guarantee.text = serviceSecurityList.joinToString(" · ") {
                it.title
            }
        }
    }

    private fun setupServiceDialog(list: List<ServiceSecurity>) {
        ServiceAssuranceDialog(this, list).show()
    }

    /**
     * The teacher row and its divider hide when the list is null or empty. Otherwise a horizontal
     * list is shown, and a tap opens TeacherIntroduceActivity with that teacher's id.
     */
    private fun setTeachers(detail: PackageCourseDetail) {
        detail.teacherList.let { list ->
            ll_teacher.gone(list == null || list.isEmpty())
            line_bottom.gone(list == null || list.isEmpty())
            if (list != null && list.isNotEmpty()) {
                rv_teachers.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                val courseIntroTeacherAdapter = CourseIntroTeacherAdapter(list)
                courseIntroTeacherAdapter.setOnItemClickListener { _, _, position ->
                    courseIntroTeacherAdapter.getItem(position)?.let {
                        TeacherIntroduceActivity.start(this, it.id)
                    }
                }
                rv_teachers.adapter = courseIntroTeacherAdapter
            }
        }
    }

    private fun setRelateCourse(detail: PackageCourseDetail) {
        // The current package id is passed with the related skus, with "" when there is no
        // presenter; a click routes to the item's relaRoute with RelateCourseAction.
        relevanceCourseView.setRelaSkuList(detail.sku.relaSkuList, presenter?.packageId ?: "")
        relevanceCourseView.setCourseClickListener { item ->
            MbaRouter.routerWithUrl(item.relaRoute, onArrival = RelateCourseAction(item, this))
        }
    }

    private fun setClassType(detail: PackageCourseDetail) {
        // Labels are joined with " | " and no trailing separator, so ["A", "B", "C"] reads "A | B
        // | C"; the view hides when there are no labels.
        tv_class_play_type.visible(detail.courseLabelList.isNotEmpty())
        tv_class_play_type.text = SpanUtils().apply {
            detail.courseLabelList.forEachIndexed { i, s ->
                append(s)
                if (i < detail.courseLabelList.size - 1) {
                    append(" | ")
                }
            }
        }.create()
    }

    private fun setIntroTitle(detail: PackageCourseDetail) {
        tv_course_title.text = detail.title
        // The subtitle view hides when the subtitle is empty.
        tv_course_sub_title.visible(detail.subtitle.isNotEmpty())
        tv_course_sub_title.text = detail.subtitle
    }

    private fun setTitleBar(detail: PackageCourseDetail) {
        title_2.findViewById<TextView>(R.id.tv_title).text = detail.title
        // Both share icons follow sku.shareEnable, shown when true and gone when false.
        title_1.findViewById<ImageView>(R.id.iv_share).visibility =
            if (detail.sku.shareEnable) View.VISIBLE else View.GONE
        title_2.findViewById<ImageView>(R.id.iv_share).visibility =
            if (!detail.sku.shareEnable) View.GONE else View.VISIBLE
    }

    override fun provideConsultInfo(consult: CourseConsult, entranceId: String) {
        // Fills the reused QR dialog from the consult data; once it shows, the presenter's
        // show-pay-dialog flag is turned off.
        qrcodeDialog
            .setQrcode(consult.imgUrl)
            .setTitleDoc(consult.titleDoc)
            .setSuccessDoc(consult.successDoc)
            .setConsultDoc(consult.consultDoc)
            .setBtnDoc(consult.btnDoc)
            .setAddWechatCallback(OpenConsultRouterAction(consult, entranceId))
            .doOnShow {
                presenter?.showPayDialog = false
            }
            .show()
    }

    private fun setIntroVideo(detail: PackageCourseDetail) {
        // Without a video, the image banner uses imgCoverList, or imgV440 alone when that list is
        // empty. With a video, the cover is introImage, else the first cover, else imgV440.
        when {
            detail.introVideo.isNullOrEmpty() -> {
                loadTopicImg(detail.imgCoverList.ifEmpty { arrayListOf(detail.imgV440) })
            }
            else -> {
                val introImage = if (!detail.introImage.isNullOrEmpty()) detail.introImage
                else detail.imgCoverList.firstOrNull() ?: detail.imgV440
                loadTopicVideo(introImage ?: "", detail.introVideo ?: "")
            }
        }
    }

    private fun loadTopicImg(imgCoverList: List<String>) {
        // The banner height follows the first image's aspect ratio: height / width × screen width.
        // A 750×400 image on a 1080 px screen gives 1080 × 400 / 750 = 576 px. An empty list
        // changes nothing.
        if (imgCoverList.isNotEmpty()) {
            v_top_stub.gone()
            course_cover_banner.visible()
            ImageLoader.drawable(this, imgCoverList.first()) {
                val imgWidth = it.intrinsicWidth
                val imgHeight = it.intrinsicHeight
                val ratio = imgHeight.toFloat() / imgWidth
                val imgRatioHeight = (getAppScreenWidth() * ratio).toInt()
                course_cover_banner.layoutParams =
                    ConstraintLayout.LayoutParams(getAppScreenWidth(), imgRatioHeight)
            }
            course_cover_banner
                .setImageLoader(CourseCoverBannerLoader())
                .setImages(imgCoverList)
                .start()
        }
    }

    private fun loadTopicVideo(introImgUrl: String, videoUrl: String) {
        // Shows the stub and hides the banner, then replaces any earlier player in the top
        // container with a new one on every call.
        v_top_stub.visible()
        course_cover_banner.gone()

        player?.let {
            ly_top_container.removeView(it)
            it.destroy()
        }
        player = MBATXVodPlayer(this)
        ly_top_container.addView(player)
        val mbaVideoInfo = MBAVideoInfo(uri = videoUrl)
        player?.apply {
            this.playerType = 3
            // Binds the player to this activity's lifecycle.
            this.addLifecycle(lifecycle)
            this.loadCover(introImgUrl)
            this.setDataSource(mbaVideoInfo)
            this.setCallBack(object : DefaultVodPlayerCallback() {
                // Landscape playback hides title_1 and the bottom bar and makes both back icons
                // unclickable; portrait restores all three.
                override fun onPlayerLandscape() {
                    title_1.gone()
                    title_1.findViewById<ImageView>(R.id.iv_back).isClickable = false
                    title_2.findViewById<ImageView>(R.id.iv_back).isClickable = false
                    ly_bottom.gone()
                }

                override fun onPlayerPortrait() {
                    title_1.visible()
                    title_1.findViewById<ImageView>(R.id.iv_back).isClickable = true
                    title_2.findViewById<ImageView>(R.id.iv_back).isClickable = true
                    ly_bottom.visible()
                }

                override fun onPlayBegin() {
                }

                override fun onPlayPause() {
                }
            })
        }
    }

    override fun provideTrySeeSurvey(list: List<TrySeeSurveyQues>, feedbackText: String) {
        // Reuses the lazily built dialog; its answer returns through SurveyDialogResultHandler.
        trySeeSurveyDialog
            .setData(list, feedbackText)
            .show()
    }

    private fun showShareDialog() {
        // Returns without showing anything when sellingCoursePackge is null or shareUrl is null or
        // empty.
        presenter?.packageDetails?.let { detail ->
            val shareBean = detail.sellingCoursePackge ?: return
            val shareUrl = detail.shareUrl
            if (shareUrl.isNullOrEmpty()) {
                return
            }
            // The page name fills the has-buy or not-buy template with this screen's viewName.
            val pageName = if (detail.sku.hasBuy) {
                String.format(getString(R.string.com_has_buy_temp), viewName())
            } else {
                String.format(getString(R.string.com_not_buy_temp), viewName())
            }
            ShareSheet(this)
                .provideShareUrl(shareUrl)
                .provideShareTitle(shareBean.title)
                .provideSharePageName(pageName)
                .provideShareContent(shareBean.subtitle)
                .provideShareImgUrl(shareBean.img)
                .setShareType(ShareType.URL)
                .showActionBrowser()
                .showEWx()
                .show()

        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Landscape hides the status bar view and stops ly_bar from scrolling; portrait restores
        // both.
        val landscape = newConfig.isLandscape()
        if (landscape) {
            status_bar_view.gone()
            forbidPlayerDrag()
        }
        if (!landscape) {
            status_bar_view.visible()
            resetPlayerDrag()
        }
        // Any non-zero screen rotation also dismisses the coupon dialog.
        if (getScreenRotation() != 0) {
            courseFavorableDialog?.dismiss()
        }
    }

    private fun forbidPlayerDrag() {
        ly_bar.disableScroll()
    }

    private fun resetPlayerDrag() {
        ly_bar.enableScroll()
    }

    override fun onBackPressed() {
        // While a player is in landscape, the back press goes to the player instead of closing the
        // screen.
        if (player != null && player?.isLandscape() == true) {
            player?.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Extra keys used by processPaySuccess; the package and commodity keys are the names loadData
     * reads.
     */
    companion object {
        private const val PARAM_PACKAGE_ID = "packageId"
        private const val PARAM_COMMODITY_ID = "commodityId"
        private const val PARAM_FORCE_REFRESH = "force_refresh"
    }

}
