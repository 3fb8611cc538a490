/*
 * Shows a course's directory screen: a collapsing header with course info, an advert,
 * live-subscribe and study-plan entries, and a chapter list fragment in the body. Data flows one
 * way: parseParam hands the intent to the presenter, loadData asks it for details, and the
 * presenter calls back provideCourseDetails, provideConsultInfo, showShareDialog, updateSubscribe
 * and others to fill the views. Scrolling the AppBarLayout drives currentState, and onStateChanged
 * swaps the title bar look and the visible icons on each transition. The chapter fragment talks
 * back through OnChapterLayoutChangeListener to lock, unlock or shrink the app bar. Bus events
 * trigger reloads and partial refreshes.
 */
package com.elrelio.logic.module.course.new_course.ui

import android.animation.Animator
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.github.penfeizhou.animation.loader.ResourceStreamLoader
import com.google.android.material.appbar.AppBarLayout
import com.elneren.common.ext.color
import com.elneren.common.ext.drawable
import com.elneren.common.ext.getDp
import com.elneren.common.ext.gone
import com.elneren.common.ext.isTrue
import com.elneren.common.ext.setPaddingBottom
import com.elneren.common.ext.startActivity
import com.elneren.common.ext.visible
import com.elneren.common.util.SPUtils
import com.elneren.common.util.click
import com.elneren.common.util.getDay
import com.elneren.common.util.imageloader.ImageLoader
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.res.constant.SPKeys
import com.elrelio.logic.R
import com.elrelio.logic.database_lib.CourseModel
import com.elrelio.logic.module.course.new_course.OnChapterLayoutChangeListener
import com.elrelio.logic.module.course.new_course.contracts.CourseCacheModel
import com.elrelio.logic.module.course.new_course.contracts.CourseDirectoryPresenter
import com.elrelio.logic.module.course.new_course.contracts.CourseDirectoryView
import com.elrelio.logic.module.course.ui.CourseDownloadActivity
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.dialog.AddTeacherQRCodeDialog
import com.elrelio.logic.sys.dialog.SubscribeDialog
import com.elrelio.logic.sys.eventreport.getViewName
import com.elrelio.logic.sys.eventreport.umeng.MBA_Click
import com.elrelio.logic.sys.ext.disableScroll
import com.elrelio.logic.sys.ext.enableScroll
import com.elrelio.logic.sys.ext.viewName
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.logic.sys.utils.createSpKey
import com.elrelio.logic.sys.utils.serverTime
import com.elrelio.logic.sys.widget.CoverView
import com.elrelio.logic.sys.widget.ShareSheet
import com.elrelio.logic.sys.widget.ShareType
import com.elrelio.service_lib.api.bean.CourseConsult
import com.elrelio.service_lib.api.bean.CourseDetail
import com.elrelio.service_lib.api.bean.SectionExamResultEvent
import com.misalix.router.addEntranceId
import kotlin.LazyThreadSafetyMode
import kotlin.math.abs
import org.simple.eventbus.Subscriber
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer
import per.goweii.anylayer.ktx.doOnShow
import per.goweii.anylayer.popup.PopupLayer
import per.goweii.anylayer.utils.AnimatorHelper

@ViewSourceAnnotation(name = "课程目录页")
class CourseDirectoryActivity : BaseMvpActivity<CourseDirectoryPresenter>(), CourseDirectoryView,
        AppBarLayout.OnOffsetChangedListener, OnChapterLayoutChangeListener {

    enum class State {  //记录AppBarLayout偏移状态
        EXPANDED,  //完全展开
        COLLAPSED,  //完全折叠
        IDLE  //中间状态
    }

    /**
     * Starts as IDLE, so the first offset callback at 0 counts as a change and applies the
     * expanded look once; afterwards it holds the last state seen, which provideCourseDetails also
     * reads.
     */
    private var currentState = State.IDLE

    /**
     * Popup anchored to the more icon, right-aligned and shifted 5dp, built once on first show.
     * Both items dismiss the popup before calling the presenter. bindData decides share visibility
     * from the course detail's canShare when the content is bound, and the feedback entry is
     * always hidden.
     */
    private val menuMoreLayer by lazy(LazyThreadSafetyMode.NONE) {
        AnyLayer.popup(findViewById<ImageView>(R.id.iv_more))
            .horizontal(PopupLayer.Align.Horizontal.ALIGN_RIGHT)
            .offsetXdp(-5f)
            .backgroundAlign(false)
            .contentView(R.layout.dialog_chourse_detail_more)
            .backgroundDimAmount(.5f)
            .contentAnimator(object : Layer.AnimatorCreator {
                override fun createInAnimator(target: View): Animator {
                    return AnimatorHelper.createZoomAlphaInAnim(target, 1f, .0f)
                }
                override fun createOutAnimator(target: View): Animator {
                    return AnimatorHelper.createZoomAlphaOutAnim(target, 1f, .0f)
                }
            })
            .onClickToDismiss({ _, _ -> presenter?.onShareCourse() }, R.id.tv_share)
            .onClickToDismiss({ _, _ -> presenter?.jumpIntroPage() }, R.id.tv_intro)
            .bindData {
                it.requireView<View>(R.id.tv_share).visible(presenter?.courseDetail?.canShare().isTrue())
                it.requireView<View>(R.id.tvFeedback).gone()
            }
    }
    /**
     * Built once with the presenter's courseId read at first access, falling back to an empty
     * string, so the id must already be parsed by then. The activity registers itself as the
     * layout listener so the fragment can drive the app bar.
     */
    private val chapterFragment by lazy(LazyThreadSafetyMode.NONE) {
        CourseChapterFragment.newInstance(
            presenter?.courseId ?: "", 1
        ).apply {
            layoutChangeListener = this@CourseDirectoryActivity
        }
    }

    /**
     * 课程辅导备注信息
     */
    private val headView by lazy(LazyThreadSafetyMode.NONE) {
        // Built once and reused; provideCourseDetails finds the text view through the
        // "preReadyInfo" tag rather than keeping a field for it.
        LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPaddingBottom(getDp(12))

            addView(TextView(context).apply {
                tag = "preReadyInfo"
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pre_ready, 0, 0, 0)
                compoundDrawablePadding = getDp(12)
                setBackgroundResource(R.drawable.shape_round_10_color_white)
                setTextColor(color(this@CourseDirectoryActivity, R.color.colorTextBlack))
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                textSize = 17f
                setPadding(getDp(16), getDp(24), getDp(16), getDp(24))
                click(this) {
                    presenter?.jumpContactTeacher()
                }
            })
        }
    }

    // 预约直播按钮成功弹框
    private val subscribeDialog by lazy { SubscribeDialog(this) }

    // 添加老师二维码弹框
    private val qrcodeDialog by lazy { AddTeacherQRCodeDialog(this) }

    override fun providePresenter() = CourseDirectoryPresenter(this)

    override fun provideViewRes(): Int {
        return R.layout.activity_course_directory
    }

    override fun useEventBus(): Boolean {
        return true
    }

    override fun initView() {
        click(findViewById<ImageView>(R.id.iv_back)) { finish() }
        findViewById<ImageView>(R.id.iv_download).checkLoginEV("下载", reportEvent = {
            MBA_Click.reportCourseFunClick(getViewName(this), "课程下载")
        }, block = {
            presenter?.processPlayerMenuDownload()
        }
        )
        findViewById<TextView>(R.id.tv_comment).checkLoginEV("评价", reportEvent = {
            MBA_Click.reportCourseFunClick(getViewName(this), "评价")
        }, block = {
            startActivity<CommentActivity>(
                "course_id" to presenter?.courseId
            )
        }
        )
        findViewById<ImageView>(R.id.iv_more).checkLoginEV("更多",
            block = {
                menuMoreLayer.show()
            }
        )
        findViewById<TextView>(R.id.tv_pdf_file).checkLoginEV("讲义", reportEvent = {
            MBA_Click.reportCourseFunClick(getViewName(this), "资料下载")
        }, block = {
            presenter?.jumpTeachingPage()
        }
        )
        findViewById<TextView>(R.id.tv_note).checkLoginEV("笔记",
            reportEvent = {
                MBA_Click.reportCourseFunClick(getViewName(this), "我的笔记")
            }, block = {
                presenter?.jumpNotePage()
            }
        )
        // 点击老师信息
        click(findViewById<TextView>(R.id.tv_teacher)) {
            presenter?.jumpContactTeacher()
        }

        click(findViewById<ImageView>(R.id.iv_handouts)) {
            presenter?.jumpTeachingPage()
            MBA_Click.reportCourseFunClick(getViewName(this), "资料下载")
        }

        click(findViewById<ImageView>(R.id.iv_note)) {
            presenter?.jumpNotePage()
            MBA_Click.reportCourseFunClick(getViewName(this), "我的笔记")
        }

        // Registers this activity so that onOffsetChanged runs for every header scroll step.
        findViewById<AppBarLayout>(R.id.app_bar).addOnOffsetChangedListener(this)
        val drawable = APNGDrawable(ResourceStreamLoader(this, R.raw.apng_course_take_files))
        findViewById<ImageView>(R.id.iv_take_files).setImageDrawable(drawable)

        // When isGK is true, the animated badge and both plan entries are hidden here, and the
        // later visibility code is guarded by the same check so they stay hidden.
        if (ProjectController.isGK()) {
            findViewById<ImageView>(R.id.iv_take_files).gone() // 直接隐藏角标
            findViewById<ImageView>(R.id.iv_join_plan_expanded).gone()
            findViewById<ImageView>(R.id.iv_join_plan_collapsed).gone()
        }

        // Added through a plain transaction on each initView call, using the single lazy fragment
        // instance.
        addChapterFragment()
    }

    override fun loadData() {
        presenter?.fetchCourseDetails()
    }

    override fun parseParam() {
        presenter?.parseParam(intent)
    }

    @Subscriber
    private fun handelEvent(event: BusEvent) {
        when (event.eventId) {
            // Both ids lead to a full detail fetch through loadData, the same path as the first
            // load.
            BusEvent.EVENT_REFRESH_CLASS_PLAN, BusEvent.EVENT_REFRESH_PROFILE -> {  //重新加载课程详情
                loadData()
            }
            BusEvent.EVENT_COURSE_PRACTICE_COMPLETE -> {  //更新课程列表的状态
                // The event payload is cast without a check, so it must be a
                // SectionExamResultEvent; the details are then fetched again with false passed to
                // fetchCourseDetails.
                chapterFragment.refreshSectionPracticeStatic(event.obg as SectionExamResultEvent)
                presenter?.fetchCourseDetails(false)
            }
            BusEvent.EVENT_REFRESH_CHAPTER -> { //刷新课程目录的章节列表
                // isContinueBuy is true unless the presenter's showPayDialog is exactly true, so a
                // missing presenter also gives true.
                val isContinueBuy = presenter?.showPayDialog != true
                chapterFragment.playerBackspaceRefreshChapterUI(isContinueBuy)
            }
            BusEvent.EVENT_REFRESH_COURSE_COMMENT_COUNT -> {    //更新评论数
                // Safe cast: a non-Int payload becomes null, and setCommentCount then shows the
                // plain label.
                setCommentCount(event.obg as? Int)
            }
        }
    }

    override fun provideCourseDetails(data: CourseDetail) {
        setCommentCount(data.commentCnt) //评论
        setCourseInfo(data) //标题等课程信息
        setPayDialog()
        // The current scroll state is passed in because onStateChanged only runs on transitions;
        // without this, a reload that changes the plan flag would leave the plan icons stale until
        // the next scroll.
        checkPlanJoinStateAfterDetailLoad(currentState, data)   // 兼容数据刷新后的逻辑

        // The tip header is attached only when the detail has non-empty preReadyInfo text;
        // otherwise the header is never built.
        if (!data.preReadyInfo.isNullOrEmpty()) {
            headView.findViewWithTag<TextView>("preReadyInfo").text = data.preReadyInfo
            chapterFragment.addHeaderView(headView)
        }
    }

    override fun showShareDialog(detail: CourseDetail) {
        val sheet = ShareSheet(this)
            .provideShareTitle(getString(R.string.com_share_course_title))
            .provideShareUrl(detail.shareUrl)
            .provideSharePageName(viewName())
            .provideShareContent(detail.title)
            .provideShareImgUrl(detail.imgV440)
            .setShareType(ShareType.URL)
            .showActionBrowser()

        // The extra showEWx entry is added only when the SDK level is 33 or lower.
        if (Build.VERSION.SDK_INT <= 33) sheet.showEWx()
        sheet.show()
    }

    private fun setCourseInfo(item: CourseDetail) {
        findViewById<TextView>(R.id.tv_course_title).text = item.title
        // With no teachers, the subtitle shows section count and study percent. With teachers, the
        // subtitle lists their names joined by "、" and the same progress text moves to
        // tv_course_type.
        if (item.teacherList.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_course_sub_title).text = getString(R.string.new_course_section_and_progress)
                .format(item.sectionNumReal, "${item.studyPercent}%")
        } else {
            findViewById<TextView>(R.id.tv_course_sub_title).text = getString(R.string.mine_course_teacher_temp).format(
                item.teacherList?.joinToString("、") { it.name }
            )
            findViewById<TextView>(R.id.tv_course_type).text = getString(R.string.new_course_section_and_progress)
                .format(item.sectionNumReal, "${item.studyPercent}%")
        }

        /**
         * 广告位隐藏条件：
         *    1.无广告或广告图片为空
         *    2.点击关闭后七日内，且广告未更新
         *    Sp存点击[close按钮]时的服务器时间戳
         */
        val closeTime = SPUtils.getInstance().getLong(
            SPKeys.run { item.courseAdvertVo?.id.getKEY_COURSE_DIRECTORY_AD() }.createSpKey()
        )
        val serverTime = serverTime()
        // True means hide. Example: closed at time T with the advert last updated before T; at T
        // plus three days both checks hold, so it stays hidden. Past the getDay(7) span, or once
        // updateTimeStamp is later than T, it shows again. A missing updateTimeStamp counts as 0.
        val adIsExpire by lazy { //返回true 表示隐藏
            item.courseAdvertVo == null || item.courseAdvertVo?.advertImg.isNullOrEmpty() ||
                    (serverTime - closeTime <= 7.getDay() &&
                            (item.courseAdvertVo?.updateTimeStamp ?: 0L) <= closeTime)
        }

        if (adIsExpire) {
            findViewById<RelativeLayout>(R.id.layout_ad).gone()
        } else {
            findViewById<RelativeLayout>(R.id.layout_ad).visible()
            ImageLoader.image(findViewById<CoverView>(R.id.iv_ad), item.courseAdvertVo?.advertImg)
            click(findViewById<RelativeLayout>(R.id.layout_ad)) {
                MbaRouter.routerWithUrl(item.courseAdvertVo?.advertLink)
            }
            // Stores the server time, not device time, so the seven-day check compares values from
            // the same clock.
            click(findViewById<ImageView>(R.id.iv_close_ad)) {
                SPUtils.getInstance().put(
                    SPKeys.run { item.courseAdvertVo?.id.getKEY_COURSE_DIRECTORY_AD() }.createSpKey(),
                    serverTime
                )
                findViewById<RelativeLayout>(R.id.layout_ad).gone()
            }
        }

        // 直播课显示预约直播按钮
        if (item.isLiveCourse || item.isLiveAndVodCourse) {
            findViewById<ImageView>(R.id.btn_subscribe).visible()
            click(findViewById<ImageView>(R.id.btn_subscribe)) {
                presenter?.subscribeLive()
                MBA_Click.reportCourseFunClick(getViewName(this), "预约直播")
            }
            if (item.subscribeRemind == 1)
                findViewById<ImageView>(R.id.btn_subscribe).setImageDrawable(
                    drawable(
                        this, R.drawable.ic_course_live_subscribe_checked
                    )
                ) else findViewById<ImageView>(R.id.btn_subscribe).setImageDrawable(
                drawable(this, R.drawable.ic_course_live_subscribe)
            )
        }
    }


    private fun setCommentCount(commentCount: Int?) {
        // Null or 0 shows the plain tab label. Up to 999 the count is formatted in, for example
        // 42, and anything larger is capped, so 1500 shows "999+".
        findViewById<TextView>(R.id.tv_comment).text = if (commentCount == null || commentCount == 0) {
            getString(R.string.class_detail_tab_comment)
        } else {
            if (commentCount > 999) {
                getString(R.string.com_comment_count).format("999+")
            } else getString(R.string.com_comment_count).format(commentCount)
        }
    }

    private fun setPayDialog() {
        // Returns only when showPayDialog is exactly false; when it is null or true, the consult
        // info is requested, and that is a no-op if the presenter is null.
        if (presenter?.showPayDialog == false) return
        presenter?.loadConsultInfoForDialog()
    }

    override fun provideConsultInfo(consult: CourseConsult, entranceId: String) {
        // Fills the QR dialog from the consult data. The add-WeChat action routes to
        // consult.routerUrl with the entrance id added by the interceptor. doOnShow sets
        // showPayDialog to false, so setPayDialog skips the request on later detail loads.
        qrcodeDialog.setQrcode(consult.imgUrl).setTitleDoc(consult.titleDoc)
            .setSuccessDoc(consult.successDoc).setConsultDoc(consult.consultDoc)
            .setBtnDoc(consult.btnDoc).setAddWechatCallback {
                MbaRouter.routerWithUrl(consult.routerUrl, urlInterceptor = { url: String? ->
                    url?.let { it.addEntranceId(entranceId) }
                })
            }.doOnShow { presenter?.showPayDialog = false }.show()
    }

    private fun addChapterFragment() {
        supportFragmentManager.beginTransaction().add(R.id.container, chapterFragment).commit()
    }

    override fun onDownload(courseModel: CourseModel) {
        // Opens the download screen with the model id as a string, true, and the paid flag.
        CourseDownloadActivity.start(this, courseModel.id.toString(), true, courseModel.hasPaid)
    }

    override fun updateSubscribe(subscribeResult: Boolean) {
        // On success the checked icon is set and the dialog is shown with type 2; on failure only
        // the icon is reset to unsubscribed.
        if (subscribeResult) {
            findViewById<ImageView>(R.id.btn_subscribe).setImageDrawable(
                drawable(this, R.drawable.ic_course_live_subscribe_checked)
            )
            subscribeDialog.showType(2)
            subscribeDialog.show() //预约成功
        }
        if (!subscribeResult) findViewById<ImageView>(R.id.btn_subscribe).setImageDrawable(
            drawable(this, R.drawable.ic_course_live_subscribe)
        )
    }

    override fun needSubscribeService(url: String) {
        // Type 1 of the same lazily built dialog, carrying the router url and this page's view
        // name.
        subscribeDialog.showType(1)
            .setRouterUrl(url)
            .viewName(viewName())
            .show()
    }

    override fun onPause() {
        // Passes whether the chapter list is scrolled to its bottom to the presenter each time the
        // screen is paused.
        presenter?.setFullBrowsing(chapterFragment.isScrollBottom())
        super.onPause()
    }

    override fun finish() {
        // Clears the shared course cache before the activity is finished.
        CourseCacheModel.clear()
        super.finish()
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // Dividing by a Float keeps the division fractional. Example: offset -100 with a 300px bar
        // and 150px for 50dp gives 1 - 100/150 ≈ 0.33. Values above 1 are capped at 1.
        val bgAlpha = (1 - abs(verticalOffset) / (appBarLayout.measuredHeight - getDp(50).toFloat())).coerceAtMost(1.0f)
        findViewById<ImageView>(R.id.iv_course_directory_bg).alpha = bgAlpha

        // Offset 0 means fully expanded, and an absolute offset reaching totalScrollRange means
        // fully collapsed; anything between is IDLE. onStateChanged fires only when the state
        // differs from the stored one, so view updates happen once per transition and not on every
        // pixel.
        if (verticalOffset == 0) {
            if (currentState != State.EXPANDED) onStateChanged(State.EXPANDED)
            currentState = State.EXPANDED
        } else if (abs(verticalOffset) >= appBarLayout.totalScrollRange) {
            if (currentState != State.COLLAPSED) onStateChanged(State.COLLAPSED)
            currentState = State.COLLAPSED
        } else {
            if (currentState != State.IDLE) {
                onStateChanged(State.IDLE)
            }
            currentState = State.IDLE
        }
    }

    private fun onStateChanged(state: State) {
        when (state) {
            State.COLLAPSED -> {
                findViewById<LinearLayout>(R.id.title_bar).setBackgroundColor(Color.WHITE)
                findViewById<ImageView>(R.id.iv_join_plan_expanded).gone()

                findViewById<ImageView>(R.id.iv_note).visible()
                findViewById<ImageView>(R.id.iv_handouts).visible()

                // The collapsed plan icon shows only if the presenter's joinPlanEnable is true,
                // and never when isGK is true.
                if (!ProjectController.isGK()) findViewById<ImageView>(R.id.iv_join_plan_collapsed).visibility =
                    if (presenter?.joinPlanEnable.isTrue()) View.VISIBLE else View.GONE
            }
            else -> { //IDLE和Expanded状态效果是一样的
                findViewById<LinearLayout>(R.id.title_bar).setBackgroundColor(
                    color(
                        this@CourseDirectoryActivity,
                        R.color.colorTranslucent
                    )
                )
                findViewById<ImageView>(R.id.iv_note).gone()
                findViewById<ImageView>(R.id.iv_handouts).gone()

                findViewById<ImageView>(R.id.iv_join_plan_collapsed).gone()

                if (!ProjectController.isGK()) findViewById<ImageView>(R.id.iv_join_plan_expanded).visibility =
                    if (presenter?.joinPlanEnable.isTrue()) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * 课程详情拉取成功后 处理加入学习计划入口显隐逻辑
     * @param state 滚动状态
     * @param detail 课程详情数据
     */
    private fun checkPlanJoinStateAfterDetailLoad(state: State, detail: CourseDetail) {
        // Same visibility split as onStateChanged, but it reads dxLessonEnable from the fresh
        // detail, where any non-zero value shows the entry.
        when (state) {
            State.COLLAPSED -> {
                findViewById<ImageView>(R.id.iv_join_plan_expanded).gone()
                if (!ProjectController.isGK()) findViewById<ImageView>(R.id.iv_join_plan_collapsed).visibility =
                    if (detail.dxLessonEnable != 0) View.VISIBLE else View.GONE
            }
            else -> { //IDLE和Expanded状态效果是一样的
                findViewById<ImageView>(R.id.iv_join_plan_collapsed).gone()
                if (!ProjectController.isGK()) findViewById<ImageView>(R.id.iv_join_plan_expanded).visibility =
                    if (detail.dxLessonEnable != 0) View.VISIBLE else View.GONE
            }
        }
        // Icon choice: a dxLessonEnable of -1 takes precedence and gives the AI-plus icon;
        // otherwise the joined flag picks the inactive or active plan image.
        findViewById<ImageView>(R.id.iv_join_plan_expanded).setImageResource(
            when {
                detail.dxLessonEnable == -1 -> R.drawable.ic_course_plan_ai_plus
                !detail.dxLessonJoined.isTrue() -> R.drawable.ic_join_plan_active   // 未加入计划
                else -> R.drawable.ic_join_plan_no_active   // 已加入计划
            }
        )
        // Both plan icons share one handler that routes to the detail's plan url, and the handler
        // is bound again on every detail load with the newest detail.
        click(listOf(findViewById<ImageView>(R.id.iv_join_plan_collapsed), findViewById(R.id.iv_join_plan_expanded))) {
            MbaRouter.routerWithUrl(detail.dxLessonRelaUrl)
            MBA_Click.reportCourseFunClick(getViewName(this), "添加计划")
        }
    }


    /**
     * Called by the chapter fragment; the null-safe lookup makes this a no-op if the bar is not
     * found.
     */
    override fun onAppBarDisableScroll() {
        findViewById<AppBarLayout>(R.id.app_bar)?.let {
            it.disableScroll()
        }
    }

    override fun onAppBarEnableScroll() {
        findViewById<AppBarLayout>(R.id.app_bar)?.let {
            it.enableScroll()
        }
    }

    override fun onAppBarShrink() {
        // Collapses the header on request from the chapter fragment.
        findViewById<AppBarLayout>(R.id.app_bar)?.setExpanded(false)
    }

    override fun fetchAppBarHeight(): Int {
        // Uses the same measured height minus 50dp as the alpha formula in onOffsetChanged, so it
        // returns 0 or less before layout has measured the bar.
        return findViewById<AppBarLayout>(R.id.app_bar).measuredHeight - getDp(50)
    }
}
