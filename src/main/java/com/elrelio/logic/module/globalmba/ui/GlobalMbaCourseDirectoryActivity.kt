/*
 * Shows a course's chapter directory. The presenter reads the intent and fetches course details,
 * then calls back into this screen to set the title and possibly open a consult QR dialog. A
 * CourseChapterFragment is placed in the container and reports through the chapter layout
 * listener, which this screen answers by locking, unlocking or collapsing the app bar. App bar
 * scrolling fades the header image and turns the title bar white once fully collapsed. Bus events
 * refresh the fragment or reload the details, and finish clears the course cache.
 */
package com.elrelio.logic.module.globalmba.ui

import android.animation.Animator
import android.graphics.Color
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.github.penfeizhou.animation.apng.APNGDrawable
import com.github.penfeizhou.animation.loader.ResourceStreamLoader
import com.google.android.material.appbar.AppBarLayout
import com.elneren.common.ext.color
import com.elneren.common.ext.getDp
import com.elneren.common.ext.gone
import com.elneren.common.ext.isTrue
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.OnChapterLayoutChangeListener
import com.elrelio.logic.module.course.new_course.contracts.CourseCacheModel
import com.elrelio.logic.module.course.new_course.ui.CourseChapterFragment
import com.elrelio.logic.module.globalmba.constracts.GlobalCourseDirectoryPresenter
import com.elrelio.logic.module.globalmba.constracts.GlobalCourseDirectoryView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.dialog.AddTeacherQRCodeDialog
import com.elrelio.logic.sys.ext.disableScroll
import com.elrelio.logic.sys.ext.enableScroll
import com.elrelio.logic.sys.ext.viewName
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.logic.sys.widget.ShareSheet
import com.elrelio.logic.sys.widget.ShareType
import com.elrelio.service_lib.api.bean.CourseConsult
import com.elrelio.service_lib.api.bean.CourseDetail
import com.elrelio.service_lib.api.bean.SectionExamResultEvent
import com.misalix.router.addEntranceId

import org.simple.eventbus.Subscriber

import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer
import per.goweii.anylayer.ktx.doOnShow
import per.goweii.anylayer.popup.PopupLayer
import per.goweii.anylayer.utils.AnimatorHelper

import kotlin.math.abs

@ViewSourceAnnotation(name = "课程目录页")
class GlobalMbaCourseDirectoryActivity : BaseMvpActivity<GlobalCourseDirectoryPresenter>(),
    GlobalCourseDirectoryView, AppBarLayout.OnOffsetChangedListener, OnChapterLayoutChangeListener {

    /**
     * Tracks where the app bar sits, so the title bar colour is only reapplied when the position
     * actually changes.
     */
    private enum class State {
        EXPANDED, COLLAPSED, IDLE
    }

    /**
     * Starts as IDLE, so the first offset of 0 still counts as a change into EXPANDED and sets the
     * colour.
     */
    private var currentState = State.IDLE

    /**
     * The popup is anchored to the more button and built on first show, then reused. Each item
     * dismisses the popup before it calls the presenter.
     */
    private val menuMoreLayer: Layer by lazy(LazyThreadSafetyMode.NONE) {
        AnyLayer.popup(findViewById<ImageView>(R.id.iv_more)).horizontal(PopupLayer.Align.Horizontal.ALIGN_RIGHT)
            .offsetXdp(-5F).backgroundAlign(false).contentView(R.layout.dialog_chourse_detail_more)
            .backgroundDimAmount(0.5f)
            .contentAnimator(object : Layer.AnimatorCreator {
                override fun createInAnimator(target: View): Animator {
                    return AnimatorHelper.createZoomAlphaInAnim(target, 1f, 0f)
                }

                override fun createOutAnimator(target: View): Animator {
                    return AnimatorHelper.createZoomAlphaOutAnim(target, 1f, 0f)
                }
            }).onClickToDismiss({ _, _ ->
                presenter?.onShareCourse()
            }, R.id.tv_share).onClickToDismiss({ _, _ ->
                presenter?.jumpIntroPage()
            }, R.id.tv_intro).bindData {
                // Share is shown only when the loaded course detail allows sharing, and the about
                // entry is always hidden.
                it.requireView<View>(R.id.tv_share).visible(presenter?.courseDetail?.canShare().isTrue())
                it.requireView<View>(R.id.tv_about).gone()
            }
    }

    /**
     * Created on first consult info and reused, so repeated calls refill the same dialog.
     */
    private val qrcodeDialog by lazy {
        AddTeacherQRCodeDialog(this)
    }

    /**
     * Reads presenter.courseId when first created, which happens in initView, so parseParam must
     * already have run. Otherwise the fragment gets an empty id. The fragment's layout callbacks
     * come back to this activity.
     */
    private val chapterFragment by lazy(LazyThreadSafetyMode.NONE) {
        CourseChapterFragment.newInstance(
            presenter?.courseId ?: "",
            courseFromPage = 1
        ).apply {
            layoutChangeListener = this@GlobalMbaCourseDirectoryActivity
        }
    }

    override fun providePresenter(): GlobalCourseDirectoryPresenter = GlobalCourseDirectoryPresenter(this)

    override fun provideViewRes(): Int = R.layout.activity_global_course_directory

    override fun initView() {
        findViewById<ImageView>(R.id.iv_back).click { finish() }
        findViewById<ImageView>(R.id.iv_more).checkLoginEV("更多") {
            menuMoreLayer.show()
        }
        findViewById<ImageView>(R.id.iv_contact_teacher).click {
            presenter?.jumpContactTeacher()
        }
        findViewById<AppBarLayout>(R.id.app_bar).addOnOffsetChangedListener(this@GlobalMbaCourseDirectoryActivity)
        // Plays an animated PNG decoded from a raw resource.
        findViewById<ImageView>(R.id.iv_take_files_gif).setImageDrawable(
            APNGDrawable(
                ResourceStreamLoader(
                    this, R.raw.apng_course_take_files
                )
            )
        )
        // Added after the app bar listener is registered, so offset changes the fragment triggers
        // are already handled.
        addChapterFragment()
    }

    override fun parseParam() {
        presenter?.parseParam(intent)
    }

    override fun useEventBus(): Boolean = true

    override fun loadData() {
        presenter?.fetchCourseDetails()
    }

    @Subscriber
    private fun handelEvent(event: BusEvent) {
        // Only ids 97, 99 and 100 are acted on. Any other event is ignored.
        when (event.eventId) {
            BusEvent.EVENT_COURSE_PRACTICE_COMPLETE -> {
                // The payload must be a SectionExamResultEvent or the cast throws. Details are
                // then fetched again with false passed to the presenter.
                chapterFragment.refreshSectionPracticeStatic(event.obg as SectionExamResultEvent)
                presenter?.fetchCourseDetails(false)
                return
            }
            BusEvent.EVENT_REFRESH_CHAPTER -> {
                // Counts as bought whenever showPayDialog is not true, including when the
                // presenter is null.
                val isBuySuccess = presenter?.showPayDialog != true
                chapterFragment.playerBackspaceRefreshChapterUI(isBuySuccess)
                return
            }
            100 -> {
                loadData()
                return
            }
        }
    }

    /**
     * Sets the title first, then decides whether the consult dialog should be requested.
     */
    override fun provideCourseDetails(data: CourseDetail) {
        setCourseInfo(data)
        setPayDialog()
    }

    override fun showShareDialog(detail: CourseDetail) {
        ShareSheet(this).provideShareTitle(getString(R.string.com_share_course_title))
            .provideShareUrl(detail.shareUrl).provideSharePageName(this.viewName())
            .provideShareContent(detail.title).provideShareImgUrl(detail.imgV440)
            .setShareType(ShareType.URL).showActionBrowser().apply {
                // showEWx is only added on API level 33 and below.
                if (Build.VERSION.SDK_INT <= 33) {
                    showEWx()
                }
            }.show()
    }

    private fun setCourseInfo(item: CourseDetail) {
        findViewById<TextView>(R.id.tv_course_title).text = item.title
    }

    private fun setPayDialog() {
        // Proceeds unless the flag is exactly false. A null presenter falls through to a call that
        // does nothing.
        if (presenter?.showPayDialog == false) {
            return
        }
        presenter?.loadConsultInfoForDialog()
    }

    /**
     * Fills the reused dialog from the consult data. The add-WeChat button routes to
     * consult.routerUrl and adds entranceId to a non-null target. Once shown, showPayDialog is
     * cleared, so later detail reloads do not open it again.
     */
    override fun provideConsultInfo(consult: CourseConsult, entranceId: String) {
        qrcodeDialog.setQrcode(consult.imgUrl).setTitleDoc(consult.titleDoc).setSuccessDoc(consult.successDoc)
            .setConsultDoc(consult.consultDoc).setBtnDoc(consult.btnDoc).setAddWechatCallback {
                MbaRouter.routerWithUrl(consult.routerUrl, urlInterceptor = {
                    if (it != null) it.addEntranceId(entranceId) else it
                })
            }.doOnShow {
                presenter?.showPayDialog = false
            }.show()
    }

    private fun addChapterFragment() {
        supportFragmentManager.beginTransaction().apply {
            // The container id is taken from the cn.hzw.doodle R class and must exist in this
            // activity's layout.
            add(cn.hzw.doodle.R.id.container, chapterFragment)
            commit()
        }
    }

    override fun onPause() {
        // Records whether the chapter list was scrolled to the bottom before the screen leaves the
        // foreground.
        presenter?.setFullBrowsing(chapterFragment.isScrollBottom())
        super.onPause()
    }

    override fun finish() {
        // Runs on every finish, including the back button, so the cache is dropped whenever this
        // screen closes.
        CourseCacheModel.clear()
        super.finish()
    }

    /**
     * The fade distance is the app bar height minus 50dp. Take a 400px bar with 50dp = 100px: the
     * divisor is 300, an offset of -150 gives alpha 0.5 and -300 gives 0. Alpha is only capped at
     * 1, so larger offsets go below 0.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // Fade the header background out as the app bar collapses
        var alpha = 1 - abs(verticalOffset) / (appBarLayout.measuredHeight - getDp(50)).toFloat()
        alpha = alpha.coerceAtMost(1f)
        findViewById<ImageView>(R.id.iv_course_directory_bg).alpha = alpha
        // An offset of 0 means fully expanded, and an offset at least totalScrollRange means fully
        // collapsed. Anything between is IDLE.
        when {
            verticalOffset == 0 -> {
                if (currentState != State.EXPANDED) {
                    onStateChanged(State.EXPANDED)
                }
                currentState = State.EXPANDED
            }
            abs(verticalOffset) >= appBarLayout.totalScrollRange -> {
                if (currentState != State.COLLAPSED) {
                    onStateChanged(State.COLLAPSED)
                }
                currentState = State.COLLAPSED
            }
            else -> {
                if (currentState != State.IDLE) {
                    onStateChanged(State.IDLE)
                }
                currentState = State.IDLE
            }
        }
    }

    /**
     * White only when collapsed. EXPANDED and IDLE both use the translucent colour so the header
     * shows through.
     */
    private fun onStateChanged(state: State) {
        when (state) {
            State.COLLAPSED -> {
                findViewById<LinearLayout>(R.id.title_bar).setBackgroundColor(Color.WHITE)
            }
            else -> {
                findViewById<LinearLayout>(R.id.title_bar).setBackgroundColor(color(R.color.colorTranslucent))
            }
        }
    }

    /**
     * Called by the chapter fragment to stop the app bar from scrolling. enableScroll below undoes
     * it.
     */
    override fun onAppBarDisableScroll() {
        findViewById<AppBarLayout>(R.id.app_bar)?.disableScroll()
    }

    override fun onAppBarEnableScroll() {
        findViewById<AppBarLayout>(R.id.app_bar)?.enableScroll()
    }

    /**
     * Called by the fragment to collapse the app bar.
     */
    override fun onAppBarShrink() {
        findViewById<AppBarLayout>(R.id.app_bar)?.setExpanded(false)
    }

    /**
     * Uses the same height minus 50dp as the fade divisor in onOffsetChanged, for example 300 for
     * a 400px bar, so the fragment and the fade agree on the scroll distance.
     */
    override fun fetchAppBarHeight(): Int {
        return findViewById<AppBarLayout>(R.id.app_bar).measuredHeight - getDp(50)
    }
}
