/*
 * Runs a course purchase page: the presenter loads the course details and calls back through
 * GlobalCoursePurchaseView to fill the cover, titles, school labels, tabs, price and buy button.
 * parseParam and onNewIntent copy shareId, shareType and course_id into the presenter, and
 * loadData then starts the fetch. Event bus messages trigger a fresh fetch or a new price
 * estimate. The app bar's offset fades in the page title. App bar scrolling is locked while the
 * cover video plays or the screen is landscape, and unlocked on pause or portrait. The tab
 * fragments and the purchase, coupon and limit dialogs all report back to the presenter.
 */
package com.elrelio.logic.module.globalmba.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Paint
import android.util.TypedValue
import android.view.Surface
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.elneren.common.ext.color
import com.elneren.common.ext.drawable
import com.elneren.common.ext.dp
import com.elneren.common.ext.getScreenRotation
import com.elneren.common.ext.gone
import com.elneren.common.ext.isLandscape
import com.elneren.common.ext.isTrue
import com.elneren.common.ext.visible
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.loadGif
import com.elneren.common.util.imageloader.loadImage
import com.elneren.common.util.toast
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.StatusBarView
import com.elrelio.logic.R
import com.elrelio.logic.module.course.adapter.CourseDetailTabAdapter
import com.elrelio.logic.module.course.adapter.CourseGroupSkuAdapter
import com.elrelio.logic.module.course.new_course.PurchaseInfoProvider
import com.elrelio.logic.module.course.new_course.ui.CourseChapterFragment
import com.elrelio.logic.module.course.new_course.ui.CoursePurchaseIntroFragment
import com.elrelio.logic.module.course.ui.CourseAuthDialog
import com.elrelio.logic.module.course.ui.CourseCommentFragment
import com.elrelio.logic.module.globalmba.constracts.GlobalCoursePurchasePresenter
import com.elrelio.logic.module.globalmba.constracts.GlobalCoursePurchaseView
import com.elrelio.logic.module.globalmba.constracts.GlobalMbaTrySeeSurveyPresenter
import com.elrelio.logic.module.mine.adapter.CourseFavorableAdapter
import com.elrelio.logic.module.player.MBATXVodPlayer
import com.elrelio.logic.module.player.core.DefaultVodPlayerCallback
import com.elrelio.logic.sys.AppBarLayoutStateChangeListener
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.dialog.BottomListDialogLayer
import com.elrelio.logic.sys.dialog.courseFavorableDialog
import com.elrelio.logic.sys.ext.disableScroll
import com.elrelio.logic.sys.ext.enableScroll
import com.elrelio.logic.sys.ext.viewName
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.logic.sys.widget.ShareSheet
import com.elrelio.logic.sys.widget.ShareType
import com.elrelio.logic.sys.widget.SingleLineLinearLayout
import com.elrelio.service_lib.api.bean.Coupon
import com.elrelio.service_lib.api.bean.CourseDetail
import com.elrelio.service_lib.api.bean.CourseEstimateBean
import com.elrelio.service_lib.api.bean.CoursePackage
import com.elrelio.service_lib.api.bean.CourseTabBean
import com.elrelio.service_lib.api.bean.MBAVideoInfo
import com.elrelio.service_lib.api.bean.Sku
import com.elrelio.service_lib.api.bean.SpuImgList
import com.shizhefei.view.indicator.FixedIndicatorView
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.slidebar.DrawableBar
import com.misalix.router.toMbaUri
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode
import per.goweii.anylayer.dialog.DialogLayer
import kotlin.math.abs

/**
 * Implements PurchaseInfoProvider so chapter fragments can ask whether the course is free or
 * already bought, and GlobalCoursePurchaseView so the presenter can push loaded data and results
 * back into the page.
 */
@ViewSourceAnnotation(name = "新课程介绍")
class GlobalMbaCoursePurchaseActivity : BaseMvpActivity<GlobalCoursePurchasePresenter>(),
    PurchaseInfoProvider, GlobalCoursePurchaseView {


    /**
     * Assigned only in loadTopicVideo, so it is initialised only for courses that have a cover
     * video and must not be read for image-only courses.
     */
    private lateinit var player: MBATXVodPlayer
    /**
     * Created on the first setCourseTab call and kept for later calls, which replace only its
     * adapter.
     */
    private var indicatorViewPager: IndicatorViewPager? = null
    /**
     * The adapter currently installed. It is kept so that a later setCourseTab can clear it before
     * installing a replacement.
     */
    private var courseTabAdapter: CourseDetailTabAdapter? = null
    /**
     * The intro tab's fragment. It is told when the app bar fully collapses, and onPause reads its
     * scroll-to-bottom state.
     */
    private var introFragment: CoursePurchaseIntroFragment? = null

    /**
     * Wraps the main presenter and is created together with it in providePresenter.
     */
    private var trySeeSurveyPresenter: GlobalMbaTrySeeSurveyPresenter<GlobalCoursePurchaseView>? = null


    /**
     * Creates the main presenter first and then builds the try-see survey presenter from it, so
     * both exist before anything calls through presenter.
     */
    override fun providePresenter(): GlobalCoursePurchasePresenter {

        val presenter = GlobalCoursePurchasePresenter(this)
        trySeeSurveyPresenter = GlobalMbaTrySeeSurveyPresenter(presenter)
        return presenter
    }

    override fun provideViewRes(): Int = R.layout.activity_global_course_purchase

    /**
     * Returning true registers the activity with the event bus, which is how handleEvent receives
     * BusEvents.
     */
    override fun useEventBus(): Boolean = true

    /**
     * Wires the controls that do not depend on course data. Share and back buttons exist in both
     * the player title bar and the page title bar, so each pair gets one shared handler. The
     * offset callback sets the page title alpha to abs(offset) / (top container height − page
     * title height). For example, with a 600 px container, a 100 px title and an offset of −250,
     * the alpha is 0.5. At an offset of −500 the title is fully opaque.
     */
    override fun initView() {

//        customer service
        findViewById<ImageView>(R.id.iv_customer_service)
            .loadGif(R.drawable.ic_customer_service)
        // Opens the consultation flow through the presenter.
        findViewById<LinearLayout>(R.id.ll_customer_service).click { presenter?.onConsultCourse() }
//        share
        listOf(
            findViewById<View>(R.id.player_title).findViewById(R.id.iv_share) as ImageView,
            findViewById<View>(R.id.page_title).findViewById(R.id.iv_share) as ImageView
        ).click { presenter?.onShareCourse() }
//        back
        listOf(
            findViewById<View>(R.id.player_title).findViewById(R.id.iv_back) as ImageView,
            findViewById<View>(R.id.page_title).findViewById(R.id.iv_back) as ImageView
        ).click { finish() }
//        page title alpha change
        findViewById<AppBarLayout>(R.id.app_bar).addOnOffsetChangedListener(
            AppBarLayoutStateChangeListener(
                onStateChange = { _, state ->
                    // 是否收缩滑动到底
                    if (state == AppBarLayoutStateChangeListener.AppBarLayoutState.COLLAPSED)
                        introFragment?.changeScrollBottomState()
                }, onOffsetChange = { appBarLayout, p1 ->
                    findViewById<View>(R.id.page_title).alpha =
                        abs(p1) / (findViewById<ConstraintLayout>(R.id.ly_top_container).measuredHeight - findViewById<View>(
                            R.id.page_title
                        ).measuredHeight).toFloat()
                }
            )
        )


    }

    override fun parseParam() {
        super.parseParam()
        // a deep link uri takes precedence over the intent extras
        presenter?.shareId = intent.toMbaUri.let { uri ->
            if (uri == null) intent?.getStringExtra("shareId") else uri.getQueryParameter("shareId")
        } ?: ""
        // Follows the same rule as shareId: a value from the uri is used when a uri is present,
        // otherwise the extra is used, and a missing value becomes an empty string.
        presenter?.shareType = intent.toMbaUri.let { uri ->
            if (uri == null) intent?.getStringExtra("shareType") else uri.getQueryParameter("shareType")
        } ?: ""
        // The course id is read only from the intent extras, never from the deep link uri.
        presenter?.courseId = intent.getStringExtra("course_id") ?: ""
    }

    /**
     * Relies on parseParam having already set courseId and the share fields on the presenter.
     */
    override fun loadData() {
        presenter?.fetchCourseDetails()
    }

    /**
     * Handles a new intent delivered to this running instance. The share fields are updated in
     * place, while the new course id goes through presenter.onNewIntent instead of being assigned
     * directly.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // With a null intent, the current share and course parameters stay unchanged.
        intent ?: return
        presenter?.shareId = intent.toMbaUri.let { uri ->
            if (uri == null) intent.getStringExtra("shareId") else uri.getQueryParameter("shareId")
        } ?: ""
        presenter?.shareType = intent.toMbaUri.let { uri ->
            if (uri == null) intent.getStringExtra("shareType") else uri.getQueryParameter("shareType")
        } ?: ""
        presenter?.onNewIntent(intent.getStringExtra("course_id") ?: "")
    }


    /**
     * Runs on the main thread because the resulting presenter calls end in view updates.
     */
    @Subscriber(mode = ThreadMode.MAIN)
    private fun handleEvent(busEvent: BusEvent) {
        // Event 107 fetches the details again with the flag set to true. Event 127 asks for the
        // course estimate again. Every other event id is ignored.
        when (busEvent.eventId) {
            BusEvent.EVENT_LOGIN_SUCCESS -> presenter?.fetchCourseDetails(true)
            127 -> presenter?.courseEstimate()

        }
    }


    /**
     * Fills the page in a fixed order: cover, then the title block, then the school
     * certifications.
     */
    override fun provideCourseDetails(item: CourseDetail) {
        setCourseCover(item)
        setCourseInfo(item)
        setSchoolCertify(item)
    }

    /**
     * Builds the intro tab followed by one tab per CourseTabBean: id 2 becomes the comment tab and
     * any other id becomes a chapter tab. Does nothing when the presenter has no course details
     * yet.
     */
    override fun setCourseTab(courseTabBean: List<CourseTabBean>) {
        val courseDetail = presenter?.courseDetail ?: return
        val tabList = arrayListOf<CourseDetailTabAdapter.Tab>()
        tabList.add(
            CourseDetailTabAdapter.Tab(
                getString(R.string.class_detail_tab_intro)
            )
        )
        val fragments = arrayListOf<Fragment>()
        // When there are no spu images but there is text content, the content is wrapped as a
        // single SpuImgList entry so the intro tab has something to show. The entry is added to
        // the detail's own list, so a later call finds the list non-empty and does not add it
        // again.
        if (courseDetail.spuImgList.isNullOrEmpty() && courseDetail.content.isNotEmpty()) {
            courseDetail.spuImgList.add(SpuImgList(courseDetail.content, ""))
        }
        introFragment = CoursePurchaseIntroFragment.newInstance(courseDetail.spuImgList)
        fragments.add(introFragment!!)
        courseTabBean.forEach {
            if (it.id == 2) {
                // comment tab
                tabList.add(
                    CourseDetailTabAdapter.Tab(
                        buildCommentTab(
                            courseDetail,
                            this
                        )
                    )
                )
                fragments.add(CourseCommentFragment.newInstance(courseDetail.id.toString()))
            } else {
                // chapter tab
                tabList.add(
                    CourseDetailTabAdapter.Tab(
                        it.dictName ?: "", if (courseDetail.trySee.isTrue())
                            R.drawable.ic_try_see_symbol
                        else 0
                    )
                )
                fragments.add(
                    CourseChapterFragment.newInstance(courseDetail.id.toString(), 0).also {
                        // Lets the chapter fragment query isFreeCourse and isBuy on this activity.
                        it.purchaseInfoProvider = this
                    })
            }
        }
        findViewById<FixedIndicatorView>(R.id.vp_indicator).run {
            // Hides the indicator when only the intro tab exists.
            visibility = if (tabList.size > 1) View.VISIBLE else View.GONE
            setScrollBar(
                DrawableBar(
                    this@GlobalMbaCoursePurchaseActivity,
                    R.drawable.shape_class_detail_tab_scroll_bar
                )
            )
            // Tab labels change between the prompt and primary colours, and between the big and
            // title text sizes, as the pager moves.
            setOnTransitionListener(
                MBATabTextTransitionListener(
                    this@GlobalMbaCoursePurchaseActivity.color(R.color.mba_prompt_text_color),
                    this@GlobalMbaCoursePurchaseActivity.color(R.color.mba_primary_text_color),
                    resources.getDimension(R.dimen.textSizeBig),
                    resources.getDimension(R.dimen.textSizeTitle),
                    0.5F,
                    0.7F,
                    true,
                    true,
                    R.id.tv_tab_content
                )
            )

        }
        // The Elvis operator keeps the existing IndicatorViewPager, so a repeated setCourseTab
        // call only swaps the adapter.
        indicatorViewPager = indicatorViewPager
            ?: IndicatorViewPager(
                findViewById<FixedIndicatorView>(R.id.vp_indicator),
                findViewById<ViewPager>(R.id.viewPager)
            ).also {
                it.setOnIndicatorPageChangeListener { _, _ ->
                    val indicatorAdapter = indicatorViewPager?.adapter
                    if (indicatorAdapter is CourseDetailTabAdapter) {
                    }
                }
            }
        // Before a new adapter is installed, the old adapter and the fragment manager's fragment
        // list are cleared and the reference is dropped.
        courseTabAdapter?.let {
            supportFragmentManager.fragments.clear()
            it.clear()
            courseTabAdapter = null
        }
        indicatorViewPager?.apply {
            adapter = CourseDetailTabAdapter(
                this@GlobalMbaCoursePurchaseActivity,
                fragments,
                tabList,
                supportFragmentManager
            ).also { courseTabAdapter = it }
        }
        indicatorViewPager?.setClickIndicatorAnim(false)
        // Sets the offscreen limit to the number of fragments so every tab stays alive. For
        // example, intro, comment and one chapter tab give a limit of 3.
        indicatorViewPager?.setPageOffscreenLimit(fragments.size)
        // Every rebuild returns to the intro tab without animation.
        indicatorViewPager?.setCurrentItem(0, false)
    }




    /**
     * Builds the comment tab label. The count is empty for zero or fewer comments, "(n)" for 1 to
     * 999 comments, and "(999+)" for 1000 or more. For example, 42 comments give "(42)". The title
     * uses textSize15, and the count uses textSizeTiny and is vertically centred.
     */
    private fun buildCommentTab(
        it: CourseDetail,
        activity: GlobalMbaCoursePurchaseActivity
    ) = SpanUtils().apply {
        var count: String
        if ((it.commentCnt) <= 0) {
            count = ""
        } else if ((it.commentCnt) >= 1000) {
            count = "(999+)"
        } else {
            count = "(" + it.commentCnt + ")"
        }
        append(activity.getString(R.string.class_detail_tab_comment))
            .setFontSize(
                activity.resources.getDimension(R.dimen.textSize15).toInt()
            )
            .append(" ").append(count)
            .setFontSize(
                activity.resources.getDimension(R.dimen.textSizeTiny).toInt()
            )
            .setVerticalAlign(SpanUtils.ALIGN_CENTER)

    }.create()


    @SuppressLint("SetTextI18n")
    private fun setCourseInfo(item: CourseDetail): CourseDetail {
        findViewById<View>(R.id.player_title).findViewById<View>(R.id.iv_share)
            .visible(item.canShare())   //player share button
        findViewById<View>(R.id.page_title).findViewById<View>(R.id.iv_share)
            .visible(item.canShare())
        findViewById<View>(R.id.page_title).findViewById<TextView>(R.id.tv_title).text =
            item.sku?.skuName ?: ""
        findViewById<TextView>(R.id.tv_course_title).text = item.sku?.skuName ?: ""
        findViewById<TextView>(R.id.tv_course_sub_title).text = item.sku?.skuNameInfo ?: ""
        findViewById<TextView>(R.id.tv_course_sub_title).isVisible=!item.sku?.skuNameInfo.isNullOrBlank()

        findViewById<RelativeLayout>(R.id.rl_fit_user).visible(item.mlkFitUser.isNotEmpty())
        findViewById<TextView>(R.id.tv_fit_user).text = item.mlkFitUser

        return item
    }

    /**
     * Uses the video player when coverVideo is non-empty, otherwise the static imgV440 image.
     */
    private fun setCourseCover(item: CourseDetail): CourseDetail {
        if (item.coverVideo.isNullOrEmpty()) {
            loadTopicImg(item.imgV440)
        } else {
            loadTopicVideo(item.coverImg, item.coverVideo)
        }
        return item
    }

    /**
     * Creates one rounded school label: 12sp text, theme colour, and 6 dp horizontal by 3 dp
     * vertical padding.
     */
    private fun buildSchoolLabel(activity: GlobalMbaCoursePurchaseActivity, it: String) =
        TextView(activity).apply {
            setTextColor(activity.color(R.color.mba_theme_normal_color))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            background = activity.drawable(R.drawable.shape_round_4_color_e5edff)
            setPadding(6.dp, 3.dp, 6.dp, 3.dp)
            text = it
        }


    @SuppressLint("SetTextI18n")
    private fun setSchoolCertify(item: CourseDetail) {
        // The certification row is shown only when the course has at least one school auth entry
        // and is hidden otherwise.
        val showVisible = item.mlkSchoolAuthList.isNotEmpty()
        if (showVisible) {
            findViewById<RelativeLayout>(R.id.ll_school_certifying).visible()
            // Labels are added in a posted runnable, so they are inserted on a later main-loop
            // pass, after the row has been made visible.
            findViewById<RelativeLayout>(R.id.ll_school_certifying).post {
                for (schoolAuth in item.mlkSchoolAuthList) {
                    findViewById<SingleLineLinearLayout>(R.id.sl_school_certifying).addView(
                        buildSchoolLabel(this, schoolAuth),
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ).apply {
                            // Puts an 8 dp gap after each label.
                            marginEnd = 8.dp
                        }
                    )
                }
            }
        }

        if (!showVisible) {
            findViewById<RelativeLayout>(R.id.ll_school_certifying).gone()
        }

    }

    /**
     * Adds an ImageView to the top container that copies the player placeholder's dimension ratio,
     * so the image keeps the same aspect as the video area.
     */
    private fun loadTopicImg(imgUrl: String) {
        val imageview = ImageView(this)
        imageview.scaleType = ImageView.ScaleType.FIT_XY
        val findViewById =
            findViewById<ConstraintLayout>(R.id.ly_top_container).findViewById<View>(R.id.player)
        val lp = findViewById.layoutParams as ConstraintLayout.LayoutParams
        // A width of −1 is MATCH_PARENT, and a height of 0 in a ConstraintLayout is
        // match-constraint, so the copied ratio decides the height.
        val newLp = ConstraintLayout.LayoutParams(-1, 0).apply {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            dimensionRatio = lp.dimensionRatio
        }
        findViewById<ConstraintLayout>(R.id.ly_top_container).addView(imageview, newLp)
        imageview.loadImage(imgUrl)
    }


    private fun loadTopicVideo(introImgUrl: String, videoUrl: String) {
        // Adds the player to the top container, ties it to this activity's lifecycle, and shows
        // the cover image until playback begins.
        player = MBATXVodPlayer(this)
        findViewById<ConstraintLayout>(R.id.ly_top_container).addView(player)
        val vodPlayerInfoBean = MBAVideoInfo(uri = videoUrl)
        player.playerType = 3
        lifecycle.let { player.addLifecycle(it) }
        player.loadCover(introImgUrl)
        player.setDataSource(vodPlayerInfoBean)
        player.setCallBack(object : DefaultVodPlayerCallback() {
            // Locks app bar scrolling during playback so dragging does not collapse the video
            // area. Pausing unlocks it.
            override fun onPlayBegin() {
                forbidPlayerDrag()
            }

            override fun onPlayPause() {
                resetPlayerDrag()
            }

            // In landscape the player title bar and bottom bar are hidden and both back buttons
            // stop responding. onPlayerPortrait reverses each of these steps.
            override fun onPlayerLandscape() {
                findViewById<View>(R.id.player_title).gone()
                findViewById<View>(R.id.player_title).findViewById<ImageView>(R.id.iv_back).isClickable =
                    false
                findViewById<View>(R.id.page_title).findViewById<ImageView>(R.id.iv_back).isClickable =
                    false
                findViewById<LinearLayout>(R.id.ly_bottom).gone()
            }


            override fun onPlayerPortrait() {
                findViewById<View>(R.id.player_title).visible()
                findViewById<View>(R.id.player_title).findViewById<ImageView>(R.id.iv_back).isClickable =
                    true  //back button
                findViewById<View>(R.id.page_title).findViewById<ImageView>(R.id.iv_back).isClickable =
                    true
                findViewById<LinearLayout>(R.id.ly_bottom).visible()


            }

        })
    }

    /**
     * 构建打开客服系统按钮
     */
    private fun buildCustomerServiceBtn(activity: GlobalMbaCoursePurchaseActivity, it: String) {
        // Hides the separate customer service entry because the main button now opens the
        // consultation. The button shows its label, a line break, and then the buy count text in a
        // smaller size.
        activity.findViewById<LinearLayout>(R.id.ll_customer_service).gone()
        SpanUtils.with(activity.findViewById<TextView>(R.id.tv_course_buy_now))
            .append(activity.getString(R.string.customer_service_now))
            .append("\n")
            .append(it)
            .setFontSize(10, true)
            .create()
        activity.findViewById<TextView>(R.id.tv_course_buy_now).click {
            presenter?.onConsultCourse()
        }
    }

    /**
     * 构建免费加入按钮
     */
    private fun buildFreeJoinBtn(activity: GlobalMbaCoursePurchaseActivity, it: String) {
        // Shows the separate customer service entry because the main button now enrols the user.
        // Its click requires login before presenter.onBuy runs.
        activity.findViewById<LinearLayout>(R.id.ll_customer_service).visible()
        SpanUtils.with(activity.findViewById<TextView>(R.id.tv_course_buy_now))
            .append(activity.getString(R.string.course_free_to_learn))
            .append("\n")
            .append(it)
            .setFontSize(10, true)
            .create()
        activity.findViewById<TextView>(R.id.tv_course_buy_now).checkLoginEV("课程报名") {
            presenter?.onBuy()
        }
    }

    /**
     * A payable sku with a sale price of 0 or less gets the free join button. A payable sku with a
     * positive price, and any sku with payEnable false, gets the consultation button.
     */
    override fun provideCoursePayStatus(sku: Sku, buyCntName: String) {
        if (sku.payEnable) {
            if (sku.salePrice <= 0) {
                buildFreeJoinBtn(this, buyCntName)
            } else {
                buildCustomerServiceBtn(this, buyCntName)
            }
        }

        if (!sku.payEnable) {
            buildCustomerServiceBtn(this, buyCntName)
        }
    }

    /**
     * Ignores the call when details or the sku are missing. A sale price of 0 or less shows the
     * free label, and any other price shows the price label followed by the bold salePriceName.
     * The preferential price is always hidden. The old price is shown only when originalPrice is
     * non-zero and originalPriceName is non-empty.
     */
    override fun courseEstimate(courseEstimateBean: CourseEstimateBean) {
        val item = presenter?.courseDetail ?: return
        val sku = item.sku ?: return
        if (sku.salePrice <= 0) {
            findViewById<TextView>(R.id.tv_course_price).text = SpanUtils()
                .append(getString(R.string.com_free))
                .setFontSize(resources.getDimension(R.dimen.textSizeUsn).toInt())
                .setBold()
                .create()
        } else {
            findViewById<TextView>(R.id.tv_course_price).text = SpanUtils()
                .append(getString(R.string.com_price))
                .setFontSize(resources.getDimension(R.dimen.mba_primary_text_size).toInt())
                .append(sku.salePriceName)
                .setBold()
                .setFontSize(resources.getDimension(R.dimen.textSizeUsn).toInt())
                .create()
        }
        findViewById<TextView>(R.id.tv_preferential_price).gone()

        findViewById<TextView>(R.id.tv_class_old_price).visible()
        if (sku.originalPrice == 0 || sku.originalPriceName.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_class_old_price).isVisible = false
        } else {
            findViewById<TextView>(R.id.tv_class_old_price).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_class_old_price).text =
                String.format(getString(R.string.com_old_price_temp), sku.originalPriceName)
            // Assigning flags replaces every paint flag with strike-through, which is why
            // anti-aliasing is switched back on right after.
            findViewById<TextView>(R.id.tv_class_old_price).paint.flags =
                Paint.STRIKE_THRU_TEXT_FLAG
            findViewById<TextView>(R.id.tv_class_old_price).paint.isAntiAlias = true
        }
    }

    /**
     * Offers two entries: the single course at the sku price, and the package at its own price.
     * The dialog closes on any tap. Position 0 goes through presenter.checkLimitBuy, and position
     * 1 routes to the package's shareUrl.
     */
    override fun setupCoursePackageDialog(sku: Sku, coursePackage: CoursePackage) {
        var list = arrayListOf<String>()
        val single = String.format(getString(R.string.course_buy_single), sku.salePriceName)
        list.add(single)
        var group = String.format(getString(R.string.course_buy_group), coursePackage.salePriceName)
        list.add(group)

        val adapter = CourseGroupSkuAdapter(list)
        val layer = BottomListDialogLayer(this)
            .setAdapter(adapter)
            .setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
            .visibleTitle(false)
            .build()
        adapter.setOnItemClickListener { adapter, view, position ->
            layer.dismiss()
            when (position) {
                0 -> presenter?.checkLimitBuy(sku)
                1 -> MbaRouter.routerWithUrl(coursePackage.shareUrl)
            }
        }
        layer.show()
    }

    /**
     * The button reads "to buy" when limitBuyUrl is non-empty and "OK" otherwise. Tapping it with
     * an empty URL only closes the dialog; with a URL it routes there first and then closes.
     */
    override fun setupAuthDialog(sku:Sku) {
        val authDialog = CourseAuthDialog(this)
        authDialog.tips = sku.limitBuyDoc
        authDialog.btnString =
            if (sku.limitBuyUrl.isNotEmpty()) getString(R.string.course_to_buy) else getString(
                R.string.com_ok
        )
        authDialog.callback = {
            if (sku.limitBuyUrl.isNullOrEmpty()) {
                authDialog.dismiss()
            } else {
                MbaRouter.routerWithUrl(sku.limitBuyUrl)
                authDialog.dismiss()
            }

        }
        authDialog.show()
    }

    /**
     * Confirms enrolment with a toast and closes the page.
     */
    override fun processPaySuccess() {
        toast(R.string.course_pay_success_enrol_success)
        finish()
    }

    /**
     * Shares the course page as a URL with the detail's title and imgV440 image, and reports this
     * screen's view name.
     */
    override fun showShareDialog(detail:CourseDetail) {
        ShareSheet(this)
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



    /**
     * Kept so that takeSuccess can update the row of a coupon that was just taken.
     */
    private var courseFavorableAdapter: CourseFavorableAdapter? = null
    internal var courseFavorableDialog: DialogLayer? = null
    /**
     * Each coupon row's child click first closes the dialog, then requires login. A coupon already
     * marked as taken is skipped. Otherwise presenter.takeCoupon receives the coupon id as an Int
     * (0 when the id is null) along with the row position.
     */
    private fun setupCouponDialog(courseEstimateBean: CourseEstimateBean, couponList: List<Coupon>) {
        val adapter = CourseFavorableAdapter(couponList.toMutableList())
        adapter.setOnItemChildClickListener { _, _, position ->
            courseFavorableDialog?.dismiss()
            checkLoginEV("优惠券") {
                if (adapter.data[position].takeStatus.isTrue()) return@checkLoginEV
                presenter?.takeCoupon(adapter.data[position].couponId?.toInt() ?: 0, position)
            }

        }
        courseFavorableAdapter = adapter
        courseFavorableDialog = courseFavorableDialog(this, courseEstimateBean, adapter)
    }

    /**
     * Marks the coupon as taken and redraws its row, so a later tap on it is skipped by the
     * takeStatus check.
     */
    override fun takeSuccess(position: Int) {
        courseFavorableAdapter?.data?.get(position)?.takeStatus=true
        courseFavorableAdapter?.notifyItemChanged(position)
    }

    /**
     * Always posts event 115. Routing to relaUrl, and finishing after the route, happens only when
     * isAutoBuy is true.
     */
    override fun alreadyBuyCourse(relaUrl: String, isAutoBuy: Boolean) {
        postEvent(BusEvent(115))
        if (!isAutoBuy) return
        MbaRouter.routerWithUrl(relaUrl) {
            finish()
        }
    }

    /**
     * Saves whether the intro tab was scrolled to the bottom before the base pause runs. This is
     * false when there is no intro fragment.
     */
    override fun onPause() {
        presenter?.setFullBrowsing(introFragment?.isScrollBottom ?: false)
        super.onPause()
    }

    /**
     * Both answers fall back to false when the presenter or its course details are missing.
     */
    override fun isFreeCourse(): Boolean = presenter?.isCourseFree() ?: false

    override fun isBuy(): Boolean = presenter?.courseDetail?.isBuy ?: false

    /**
     * Landscape hides the status bar and locks app bar scrolling, and portrait reverses both. The
     * coupon dialog is also closed whenever the rotation is anything other than ROTATION_0, for
     * example ROTATION_90 or ROTATION_180.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // 处理横竖屏
        val landscape = newConfig.isLandscape()
        if (landscape) {
            findViewById<StatusBarView>(R.id.status_bar).gone()
            forbidPlayerDrag()
        }
        if (!landscape) {
            findViewById<StatusBarView>(R.id.status_bar).visible()
            resetPlayerDrag()
        }
        if (getScreenRotation(this) != Surface.ROTATION_0) {
            courseFavorableDialog?.dismiss()
        }

    }

    /**
     * Shared by the player callbacks and onConfigurationChanged. It touches only the app bar, so
     * it works whether or not a player exists.
     */
    private fun forbidPlayerDrag() {
        findViewById<AppBarLayout>(R.id.app_bar).disableScroll()
    }

    private fun resetPlayerDrag() {
        findViewById<AppBarLayout>(R.id.app_bar).enableScroll()
    }
}
