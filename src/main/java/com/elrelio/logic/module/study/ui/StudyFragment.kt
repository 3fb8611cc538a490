/*
 * Runs a study screen built from a tab indicator tied to a ViewPager2 with up to four pages: plan,
 * course and two AI class pages that share tab 2. It also shows a "continue watching" bar fed by
 * the presenter's last study record, a more-menu popup, and note and download entries that pass
 * through checkLoginEV. initView sets up the widgets and then initFragments, which registers the
 * page callback and sends the starting tab index to the presenter. StudyView callbacks such as
 * withoutPageIndex, addAIClassTab and studyLastRecord update the screen. selectPage is the one
 * path that switches pages and keeps the indicator, saved index, top image, bar and child
 * visibility hints in step.
 */
package com.elrelio.logic.module.study.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.core.view.updateLayoutParams
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.animation.AnimationUtils
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.getDp
import com.elneren.common.ext.getDpFloat
import com.elneren.common.ext.getSpFloat
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.expandResponseRegion
import com.elneren.common.ext.gone
import com.elneren.common.ext.isNull
import com.elneren.common.ext.isVisible
import com.elneren.common.ext.visible
import com.elneren.common.util.KeyboardUtils
import com.elneren.common.util.SPUtils
import com.elneren.common.util.click
import com.elneren.common.util.logD
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.MainActivity
import com.elrelio.logic.module.course.ui.RecentHistoryActivity
import com.elrelio.logic.module.mine.ui.DownloadManagerActivity
import com.elrelio.logic.module.mine.ui.minenote.MineNoteActivity
import com.elrelio.logic.module.study.constracts.StudyPresenter
import com.elrelio.logic.module.study.constracts.StudyView
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.base.ViewSourceMethodAnnotation
import com.elrelio.logic.sys.dialog.StudyReminderFloatView
import com.elrelio.logic.sys.eventreport.getViewName
import com.elrelio.logic.sys.eventreport.umeng.MBA_Click
import com.elrelio.logic.sys.eventreport.umeng.MBA_Display
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.logic.sys.utils.createSpKey
import com.elrelio.logic.sys.utils.serverTime
import com.elrelio.logic.sys.widget.MBAScrollIndicatorView
import com.elrelio.service_lib.api.bean.StudyLastRecordBean
import com.shizhefei.view.indicator.slidebar.DrawableBar
import com.shizhefei.view.indicator.slidebar.ScrollBar

import kotlin.LazyThreadSafetyMode
import kotlin.math.min

import org.simple.eventbus.Subscriber

import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer
import per.goweii.anylayer.popup.PopupLayer
import per.goweii.anylayer.utils.AnimatorHelper

import com.misalix.router.addFromParam

@ViewSourceAnnotation(name = "学习页")
class StudyFragment : BaseMvpFragment<StudyPresenter>(), StudyView {


    /**
     * Set to serverTime() each time studyLastRecord delivers a result, whether or not the record
     * is null.
     */
    private var continueWatchDisplayTime: Long? = null
    /**
     * Built on the first tap of the more icon and reused on later taps, so its click handlers are
     * attached only once.
     */
    private var moreMenuDialog: Layer? = null

    /**
     * Needs requireContext(), so it is created on first access after attach; NONE skips locking
     * because it is only touched from UI callbacks.
     */
    private val tabAdapter by lazy(LazyThreadSafetyMode.NONE) { StudyTabIndicatorAdapter(requireContext()) }

    /**
     * Holds which AI class page (2 or 3) was shown last, so tapping tab 2 from tab 0 or 1 returns
     * to it; it starts at the first AI page.
     */
    private var lastAIClassPageIndex = 2

    /**
     * Syncs visibility hints right away, then again after a post, so child fragments the pager
     * attaches during its pending layout also get the correct hint for the settled currentItem.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            syncChildPageVisibility(position)
            requireView().findViewById<ViewPager2>(R.id.view_pager).post {
                syncChildPageVisibility(requireView().findViewById<ViewPager2>(R.id.view_pager).currentItem)
            }
        }
    }

    companion object {

        /**
         * Argument key for the page index to open; newInstance stores it and initFragments reads
         * it, defaulting to -1.
         */
        const val SELECT_TAB_INDEX = "subTab"

        /**
         * Argument key for a date string; it is written only when one is given, so an absent key
         * means no date.
         */
        const val SELECT_STUDY_TAB_DAY = "showDate"


        /**
         * Persists the last selected page (0–3) under a key built by createSpKey; every selectPage
         * call writes it.
         */
        private fun saveSelectIndex(index: Int) {
            SPUtils.getInstance()
                .put(createSpKey("study_select_index", false), index)
        }

        fun newInstance(selectTabIndex: Int, showDate: String?): StudyFragment {
            val studyFragment = StudyFragment()
            val bundle = Bundle()
            bundle.putInt(SELECT_TAB_INDEX, selectTabIndex)
            showDate?.let {
                bundle.putString(SELECT_STUDY_TAB_DAY, showDate)
            }
            studyFragment.arguments = bundle
            return studyFragment
        }

    }

    override fun providePresenter() = StudyPresenter(this)

    override fun provideViewRes(): Int = R.layout.frgment_study

    override fun initView() {


        // Enlarges the tap area of the small icons by 40 so they are easier to hit.
        requireView().findViewById<ImageView>(R.id.iv_note).expandResponseRegion(40)
        requireView().findViewById<ImageView>(R.id.tv_download).expandResponseRegion(40)

        requireView().findViewById<TextView>(R.id.tv_continue_learn).background =
            ShapeBuilder().corner(getDpFloat(14)).solid(R.color.colorWhite).build()
        // Each time insets are applied, the bar's bottom margin becomes the main bottom nav height
        // plus 20dp so it sits above the nav; the insets are returned unchanged for other
        // listeners.
        ViewCompat.setOnApplyWindowInsetsListener(requireView().findViewById<LinearLayout>(R.id.ll_continue_watch)) { view, insets ->
            view.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin =
                    MainActivity.MAIN_BOTTOM_NAV_HEIGHT + getDp(20)
            }
            insets
        }
        requireView().findViewById<LinearLayout>(R.id.ll_continue_watch).background =
            ShapeBuilder().corner(getDpFloat(10)).solid(R.color.mba_second_text_color_tran80)
                .build()

        // Reads the record the presenter holds; if the presenter or its record is null, the tap
        // does nothing.
        requireView().findViewById<LinearLayout>(R.id.ll_continue_watch).click {
            presenter?.studyLastRecordBean?.run {
                goCourseDetail(courseId.toString(), routeUrl)
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_continue_watch_close).click {
            presenter?.closeStudyLeanTip()
        }

        // checkLoginEV gets the view name, a callback that reports the click, and a trailing
        // action that opens the download manager with this page as from_source.
        requireView().findViewById<ImageView>(R.id.tv_download)
            .checkLoginEV(
                getViewName(this),
                null,
                { MBA_Click.reportCourseFunClick(getViewName(this), "课程下载") }) {
            internalStartActivity(
                requireActivity(),
                DownloadManagerActivity::class.java,
                arrayOf("from_source" to getViewName(this@StudyFragment))
            )
        }

        requireView().findViewById<ImageView>(R.id.iv_note)
            .checkLoginEV(
                getViewName(this),
                null,
                { MBA_Click.reportCourseFunClick(getViewName(this), "我的笔记") }) {
            internalStartActivity(
                requireActivity(),
                MineNoteActivity::class.java,
                arrayOf("from_source" to getViewName(this@StudyFragment))
            )
        }


        requireView().findViewById<ImageView>(R.id.iv_study_more).click {
            moreMenuDialog(requireView().findViewById<ImageView>(R.id.iv_study_more))
        }



        initFragments()
    }

    /**
     * On first display it loads the last record and checks for a reminder dialog unless the
     * indicator is already on the AI tab (2). Later displays ask the presenter to refresh instead.
     * The user role is queried on every display; addAIClassTab is the callback that can add the AI
     * tab.
     */
    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)
        MBA_Display.reportMainPageDisplay(getViewName(this))
        if (isFirstVisible) {

            presenter?.studyLastRecord()

            if (requireView().findViewById<MBAScrollIndicatorView>(R.id.vp_indicator).currentItem != 2) {
                presenter?.checkHasReminderDialog()
            }

        } else {

            presenter?.needRefresh()

        }
        presenter?.queryUserRole()
    }

    /**
     * Left empty: data loading starts from onVisible and the presenter, not from here.
     */
    override fun loadData() {

    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Groups the ids: 50 and 117 only reload the last record; 107 and 118 reload it and mark a
     * refresh; 15 and 68 only mark a refresh, which takes effect through needRefresh() on the next
     * visible call.
     */
    @Subscriber
    fun eventBus(busEvent: BusEvent) {
        when (busEvent.eventId) {
            BusEvent.EVENT_COURSE_RECORD_UPDATE, BusEvent.EVENT_PLAN_QUIT_SUCCESS -> {
                presenter?.studyLastRecord()
            }
            BusEvent.EVENT_LOGIN_SUCCESS, BusEvent.EVENT_CHANGE_PROJECT -> {
                presenter?.studyLastRecord()
                presenter?.needRefresh = true
            }
            15, 68 -> {
                presenter?.needRefresh = true
            }
        }
    }

    /**
     * The popup is right-aligned to the anchor with no aligned background. Each item dismisses the
     * popup when tapped and opens its page only through checkLoginEV. The click report runs
     * outside that block, so it is sent whatever the login check does.
     */
    private fun moreMenuDialog(anchor: View) {

        if (moreMenuDialog.isNull()) {

            moreMenuDialog = AnyLayer.popup(anchor)
                .horizontal(PopupLayer.Align.Horizontal.ALIGN_RIGHT)
                .backgroundAlign(false)
                .contentView(R.layout.dialog_study_fragment_more)
                .contentAnimator(object : Layer.AnimatorCreator {
                    // Enter and exit use the helper's zoom-plus-alpha animators with the same two
                    // arguments, so showing and hiding mirror each other.
                    override fun createInAnimator(target: View): Animator {
                        return AnimatorHelper.createZoomAlphaInAnim(target, 1f, 0f)
                    }

                    override fun createOutAnimator(target: View): Animator {
                        return AnimatorHelper.createZoomAlphaOutAnim(target, 1f, 0f)
                    }
                })
                .onClickToDismiss(
                    { anyLayer, view ->
                        context?.run {
                            checkLoginEV("最近学习") {
                                internalStartActivity(
                                    requireActivity(),
                                    RecentHistoryActivity::class.java,
                                    arrayOf("from_source" to getViewName(this@StudyFragment))
                                )
                            }
                        }
                        MBA_Click.reportCourseFunClick(getViewName(this), "最近学习")

                    }, R.id.iv_study_history
                )
                .onClickToDismiss(
                    { anyLayer, view ->

                        context?.run {
                            checkLoginEV("隐藏的课程") {

                                internalStartActivity(
                                    requireActivity(),
                                    HiddenCourseActivity::class.java,
                                    arrayOf("from_source" to getViewName(this@StudyFragment))
                                )
                            }

                        }
                        MBA_Click.reportCourseFunClick(getViewName(this), "隐藏的课程")

                    }, R.id.tv_hidden_course
                )
        }
        moreMenuDialog?.show()

    }

    /**
     * 初始化tab和viewpager
     */
    private fun initFragments() {
        // Styles the indicator with a floating bottom drawable bar and a same-size, non-bold
        // colour transition between selected and default tab text.
        val scrollIndicatorView = requireView().findViewById<MBAScrollIndicatorView>(R.id.vp_indicator)

        scrollIndicatorView.setSplitAuto(false)
        val scrollBar = DrawableBar(requireContext(), R.drawable.ic_study_tab).setGravity(ScrollBar.Gravity.BOTTOM_FLOAT)
        scrollIndicatorView.setScrollBar(scrollBar)
        scrollIndicatorView.setOnTransitionListener(
            MBATabTextTransitionListener()
                .setColor(
                    requireContext().color(R.color.mba_primary_text_color),
                    requireContext().color(R.color.tab_default_color)
                )
                .setTextSize(getSpFloat(17), getSpFloat(17))
                .setTextBold(false, false)
        )
        val viewPager = requireView().findViewById<ViewPager2>(R.id.view_pager)
        viewPager.adapter = StudyViewPagerAdapter(this)
        // Swiping is turned off, so pages change only through selectPage, which keeps the tab
        // indicator and the pager in step.
        viewPager.isUserInputEnabled = false
        viewPager.registerOnPageChangeCallback(pageChangeCallback)
        // Records the registration so onDestroyView unregisters the callback only when it was
        // added.
        isPageChangeCallbackRegistered = true

        scrollIndicatorView.setAdapter(tabAdapter)
        // Maps a tab tap to a pager page. Tabs 0 and 1 map directly. When the AI pages cannot be
        // switched, tab 2 goes to tabAdapter.singleAIClassPageIndex. If tab 2 is already current,
        // a tap toggles: pager on 2 goes to 3, pager on 3 goes to 2. From another tab it returns
        // to lastAIClassPageIndex, for example 3 if that was the last AI page shown.
        scrollIndicatorView.setOnIndicatorItemClickListener { _, itemPosition ->
            val targetIndex = when {
                itemPosition != 2 -> itemPosition
                !tabAdapter.getCanSwitchAIClass() -> tabAdapter.getSingleAIClassPageIndex()
                requireView().findViewById<MBAScrollIndicatorView>(R.id.vp_indicator).currentItem == 2 -> {
                    if (requireView().findViewById<ViewPager2>(R.id.view_pager).currentItem == 2) {
                        3
                    } else {
                        2
                    }

                }
                else -> lastAIClassPageIndex
            }
            selectPage(targetIndex)
            false
        }

        // Passes the requested page index, or -1 when there are no arguments or no key, with the
        // stored date, or null when none was given.
        presenter?.checkViewPagerIndex(arguments?.getInt(SELECT_TAB_INDEX, -1) ?: -1, arguments?.getString(SELECT_STUDY_TAB_DAY))

        // Posted so the first hint sync runs after the pager has attached its initial child
        // fragment.
        requireView().findViewById<ViewPager2>(R.id.view_pager).post {
            syncChildPageVisibility(requireView().findViewById<ViewPager2>(R.id.view_pager).currentItem)
        }

    }

    /**
     * Both branches do the same work; with switchable AI pages it is posted to run after
     * setCurrentItem. min(index, 2) makes pages 2 and 3 both highlight tab 2. Example, index 3:
     * indicator 2, lastAIClassPageIndex 3, question tab marked selected, AI background image, and
     * the bar hidden if a record is held and not closed. The bar is changed only when a record
     * exists and isClose is not true; it shows on pages 0–1.
     */
    private fun selectPage(index: Int) {
        requireView().findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(index, false)
        if (tabAdapter.getCanSwitchAIClass()) {
            requireView().findViewById<ViewPager2>(R.id.view_pager).post {
                syncChildPageVisibility(index)
                requireView().findViewById<MBAScrollIndicatorView>(R.id.vp_indicator).currentItem = min(index, 2)
                if (index >= 2) {
                    lastAIClassPageIndex = index
                    tabAdapter.setAIClassQuestionSelected(index == 3)
                }
                saveSelectIndex(index)
                requireView().findViewById<ImageView>(R.id.view_top)
                    .setImageResource(if (index >= 2) R.drawable.ic_study_ai_class_bg else R.drawable.ic_study_page_top)
                if (presenter?.studyLastRecordBean != null && presenter?.studyLastRecordBean?.isClose != true) {
                    requireView().findViewById<LinearLayout>(R.id.ll_continue_watch).visibility =
                        if (index < 2 && presenter?.studyLastRecordBean != null) View.VISIBLE
                        else View.GONE
                }
            }
        } else {
            syncChildPageVisibility(index)
            requireView().findViewById<MBAScrollIndicatorView>(R.id.vp_indicator).currentItem = min(index, 2)
            if (index >= 2) {
                lastAIClassPageIndex = index
                tabAdapter.setAIClassQuestionSelected(index == 3)
            }
            saveSelectIndex(index)
            requireView().findViewById<ImageView>(R.id.view_top)
                .setImageResource(if (index >= 2) R.drawable.ic_study_ai_class_bg else R.drawable.ic_study_page_top)
            if (presenter?.studyLastRecordBean != null && presenter?.studyLastRecordBean?.isClose != true) {
                requireView().findViewById<LinearLayout>(R.id.ll_continue_watch).visibility =
                    if (index < 2 && presenter?.studyLastRecordBean != null) View.VISIBLE
                    else View.GONE
            }
        }
    }

    /**
     * Maps each known child fragment type to its page index and sets userVisibleHint true only for
     * the match. Other fragments, and pages not yet created, are skipped.
     */
    private fun syncChildPageVisibility(selectedIndex: Int) {
        logD("------ syncChildPageVisibility")
        childFragmentManager.fragments.forEach { fragment ->
            val pageIndex = when (fragment) {
                is StudyPlanFragment -> 0
                is StudyCourseFragment -> 1
                is AIClassSystemFragment -> 2
                is AIClassQuesFragment -> 3
                else -> return@forEach
            }
            fragment.userVisibleHint = pageIndex == selectedIndex
            logD("------ pageIndex$pageIndex selectedIndex$selectedIndex")
        }
    }

    /**
     * The index must lie within the adapter's itemCount; with no adapter the count is 0, so
     * nothing is selected. Pages 2 and 3 also need more than two tabs, so index 3 is ignored until
     * the AI tab exists. For index 0, a non-null date is posted as event 140 even if no page is
     * selected.
     */
    override fun withoutPageIndex(index: Int, showData: String?) {
        val canSelectIndex = index >= 0 &&
            index < (requireView().findViewById<ViewPager2>(R.id.view_pager).adapter?.itemCount ?: 0)
        if (canSelectIndex && (index < 2 || tabAdapter.count > 2)) {
            selectPage(index)
        }
        if (index == 0) {
            showData?.let {
                postEvent(BusEvent(BusEvent.EVENT_CHANGE_STUDY_DAY, it))
            }
        }
    }

    override fun addAIClassTab(hasAIDXRole: Boolean, hasAISTRole: Boolean) {
        tabAdapter.addAIClassTab(hasAIDXRole, hasAISTRole)
    }

    /**
     * Passes the remaining task count to the reminder float view already in the layout.
     */
    override fun showTaskReminderDialog(taskRemainNum: Int) {
        requireView().findViewById<StudyReminderFloatView>(R.id.ly_study_reminder).setTaskRemainNum(taskRemainNum)
    }

    /**
     * Detaches the reminder view from contentPanel. Once it is removed, findViewById no longer
     * finds it, so later calls skip this block.
     */
    override fun onInvisible() {
        super.onInvisible()

        requireView().findViewById<StudyReminderFloatView>(R.id.ly_study_reminder)?.run {
            requireView().findViewById<FrameLayout>(R.id.contentPanel).removeView(this)
        }
    }

    /**
     * The bar shows only for a non-null record while the indicator is not on the AI tab. The
     * record is stored on the presenter so the bar click and selectPage can read it; a null record
     * hides the bar and clears its text.
     */
    override fun studyLastRecord(studyLastRecordBean: StudyLastRecordBean?) {
        requireView().findViewById<LinearLayout>(R.id.ll_continue_watch).visibility =
            if (studyLastRecordBean != null && requireView().findViewById<MBAScrollIndicatorView>(R.id.vp_indicator).currentItem != 2) View.VISIBLE
            else View.GONE
        continueWatchDisplayTime = serverTime()
        presenter?.studyLastRecordBean = studyLastRecordBean
        requireView().findViewById<TextView>(R.id.tv_continue_watch).text = studyLastRecordBean?.sectionName

    }

    /**
     * Hides the bar and returns whether it had been visible, so a caller can later pass that
     * result to onLastRecordIsNeedRecoveryDisplay to restore it.
     */
    private fun onLastRecordTakeCoverForNow(): Boolean {
        return if (requireView().findViewById<LinearLayout>(R.id.ll_continue_watch).isVisible()) {
            requireView().findViewById<LinearLayout>(R.id.ll_continue_watch).visible(false)
            true
        } else {
            false
        }
    }

    private fun onLastRecordIsNeedRecoveryDisplay(needFlag: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.ll_continue_watch).visible(needFlag)
    }

    override fun closeStudyLeanTip() {
        requireView().findViewById<LinearLayout>(R.id.ll_continue_watch).gone()
    }

    /**
     * Holds the running slide animation of the bar; onAnimationEnd clears it, so non-null means an
     * animation started and has not ended.
     */
    private var currentAnimator: ViewPropertyAnimator? = null

    /**
     * Runs only while the bar is visible, and cancels any running slide first. The translation is
     * absolute, so repeated calls with the same distance do not stack. By default it is the bar
     * height plus 40dp; for example, a 150 px bar on a screen where getDp(40) is 120 px moves to
     * 270f.
     */
    fun animNewbieNotice(distance: Float? = null) {


        if (requireView().findViewById<LinearLayout>(R.id.ll_continue_watch).isVisible()) {
            currentAnimator?.let {
                it.cancel()
                requireView().findViewById<LinearLayout>(R.id.ll_continue_watch)?.clearAnimation()
            }
            currentAnimator = requireView().findViewById<LinearLayout>(R.id.ll_continue_watch).animate()
                .translationY(
                    distance ?: (requireView().findViewById<LinearLayout>(R.id.ll_continue_watch).height + getDp(40))
                        .toFloat()
                )
                .setInterpolator(AnimationUtils.LINEAR_OUT_SLOW_IN_INTERPOLATOR)
                .setDuration(225L)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {

                        currentAnimator = null
                    }
                })
        }
    }

    /**
     * Navigates with the record's route URL and adds a from parameter of 学习页 to the request being
     * built.
     */
    @ViewSourceMethodAnnotation(name = "学习页", target = "CourseDetailActivity")
    private fun goCourseDetail(courseId: String, routerUrl: String? = null) {
        MbaRouter.routerWithUrl(
            routerUrl,
            null,
            null,
            { it?.addFromParam("学习页") }
        )
    }


    /**
     * Set only in initFragments after the callback is registered, and reset when it is
     * unregistered.
     */
    private var isPageChangeCallbackRegistered = false

    /**
     * Removes the soft-input listener from the host activity's window when the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        KeyboardUtils.unregisterSoftInputChangedListener(requireActivity().window)
    }

    /**
     * Unregisters before super.onDestroyView() so that requireView() can still return the pager.
     */
    override fun onDestroyView() {
        if (isPageChangeCallbackRegistered) {
            requireView().findViewById<ViewPager2>(R.id.view_pager).unregisterOnPageChangeCallback(pageChangeCallback)
            isPageChangeCallbackRegistered = false
        }
        super.onDestroyView()
    }


}
