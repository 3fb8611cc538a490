/*
 * Builds the study screen: a one-tab indicator pager showing a course fragment, toolbar icons for
 * downloads and notes, a "more" popup menu, and a floating continue-watching bar. initView wires
 * the pager and the bar, then loadData asks the presenter for the last study record. The presenter
 * answers through studyLastRecord, which shows or hides the bar and stores the record back on the
 * presenter so the bar's click can route to that course. closeStudyLeanTip hides the bar.
 * animNewbieNotice slides it vertically and keeps the running animator in currentAnimator so a
 * later call can cancel it.
 */
package com.elrelio.logic.module.gk.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment

import com.google.android.material.animation.AnimationUtils
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.dp
import com.elneren.common.ext.dpFloat
import com.elneren.common.ext.fit
import com.elneren.common.ext.fitFloat
import com.elneren.common.ext.expandResponseRegion
import com.elneren.common.ext.gone
import com.elneren.common.ext.isVisible
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.common.ui.NoScrollViewPager
import com.elrelio.logic.R
import com.elrelio.logic.module.gk.constracts.GKStudyPresenter
import com.elrelio.logic.module.gk.constracts.GKStudyView
import com.elrelio.logic.module.mine.ui.DownloadManagerActivity
import com.elrelio.logic.module.mine.ui.minenote.MineNoteActivity
import com.elrelio.logic.module.study.ui.StudyCourseFragment
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.base.ViewSourceMethodAnnotation
import com.elrelio.logic.sys.eventreport.getViewName
import com.elrelio.logic.sys.eventreport.umeng.MBA_Click
import com.elrelio.logic.sys.eventreport.umeng.MBA_Display
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.logic.sys.widget.MBAScrollIndicatorView
import com.elrelio.service_lib.api.bean.StudyLastRecordBean
import com.shizhefei.view.indicator.IndicatorViewPager
import com.misalix.router.addFromParam

import com.elrelio.logic.module.course.ui.RecentHistoryActivity
import com.elrelio.logic.module.study.ui.HiddenCourseActivity

import per.goweii.anylayer.Layer
import per.goweii.anylayer.popup.PopupLayer
import per.goweii.anylayer.utils.AnimatorHelper

import kotlin.LazyThreadSafetyMode

@ViewSourceAnnotation(name = "学习页")
class GKStudyFragment : BaseMvpFragment<GKStudyPresenter>(), GKStudyView {
    /**
     * Set while a slide started by animNewbieNotice is running and cleared when it ends; non-null
     * tells the next call to cancel before starting another slide.
     */
    private var currentAnimator: ViewPropertyAnimator? = null
    /**
     * Created only once, behind the null check in initFragments, so repeated initFragments calls
     * reuse the same adapter.
     */
    private var textAdapter: IndicatorViewPager.IndicatorFragmentPagerAdapter? = null

    /**
     * One shared instance returned for every pager position; the NONE lazy mode has no locking, so
     * first access must come from a single thread.
     */
    private val courseFragment by lazy(LazyThreadSafetyMode.NONE) {
        StudyCourseFragment.newInstance(false)
    }

    override fun providePresenter(): GKStudyPresenter {
        return GKStudyPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.fragment_study_gk
    }

    companion object {
        fun newInstance(): GKStudyFragment {
            return GKStudyFragment()
        }
    }

    override fun useEventBus(): Boolean = false

    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)
        // Runs on every visibility change, not just the first, because isFirstVisible is never
        // checked.
        MBA_Display.reportMainPageDisplay(this.getViewName())
    }

    override fun initView() {
        // Both helpers call requireView, so initView must run only after the fragment's view
        // exists.
        initFragments()
        initBottomContinueView()

        // Touch areas of the two icons are widened by 40 before click handlers are attached.
        requireView().findViewById<ImageView>(R.id.iv_note).expandResponseRegion(40)
        requireView().findViewById<ImageView>(R.id.tv_download).expandResponseRegion(40)
        // The onLoginOk lambda only reports the click; the trailing lambda opens the download
        // manager with this screen's view name as from_source.
        requireView().findViewById<ImageView>(R.id.tv_download).checkLoginEV(
            this.getViewName(),
            reportEvent = {
                MBA_Click.reportCourseFunClick(
                    this.getViewName(),
                    "课程下载"
                )
            }
        ) {
            internalStartActivity(
                requireActivity(),
                DownloadManagerActivity::class.java,
                arrayOf<Pair<String, Any?>>("from_source" to this.getViewName())
            )
        }
        // Same pattern as the download icon, reporting "我的笔记" and opening the notes screen.
        requireView().findViewById<ImageView>(R.id.iv_note).checkLoginEV(
            from = this.getViewName(),
            reportEvent = {
                MBA_Click.reportCourseFunClick(
                    this.getViewName(),
                    "我的笔记"
                )
            }
        ) {
            internalStartActivity(
                requireActivity(),
                MineNoteActivity::class.java,
                arrayOf<Pair<String, Any?>>("from_source" to this.getViewName())
            )
        }

        // The popup is built lazily on the first tap, anchored to the tapped icon.
        requireView().findViewById<ImageView>(R.id.iv_study_more).click {
            this.moreMenuDialog.show()
        }
    }

    private fun initBottomContinueView() {
        val tv = requireView().findViewById<TextView>(R.id.tv_continue_learn)
        // Gives the continue-learn label a solid white pill with a 14dp corner radius.
        tv.background = ShapeBuilder().apply {
            corner(14.dpFloat)
            solid(R.color.colorWhite)
        }.build()

        // Keeps the continue-watch bar at a fixed bottom margin whenever insets are applied
        ViewCompat.setOnApplyWindowInsetsListener(
            requireView().findViewById<LinearLayout>(R.id.ll_continue_watch)
        ) { v, insets ->
            v.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                // The margin is reset to a fixed 20dp on every insets pass, so system-bar insets
                // never shift the bar; the insets are returned untouched.
                bottomMargin = 20.dp
            }
            insets
        }
        requireView().findViewById<LinearLayout>(R.id.ll_continue_watch).background =
            ShapeBuilder().apply {
                corner(10.dpFloat)
                solid(R.color.mba_second_text_color_tran80)
            }.build()
        requireView().findViewById<LinearLayout>(R.id.ll_continue_watch).click {
            // Reads the record that studyLastRecord stored on the presenter; a null record makes
            // the tap do nothing.
            presenter?.studyLastRecordBean?.let { bean ->
                goCourseDetail(bean.courseId.toString(), bean.routeUrl)
            }
        }

        requireView().findViewById<ImageView>(R.id.iv_continue_watch_close).click {
            // Closing goes through the presenter rather than hiding the bar here directly.
            presenter?.closeStudyLeanTip()
        }
    }

    override fun loadData() {
        // The result comes back asynchronously through studyLastRecord below.
        presenter?.studyLastRecord()
    }

    private fun initFragments() {
        if (textAdapter == null) {
            textAdapter = object : IndicatorViewPager.IndicatorFragmentPagerAdapter(childFragmentManager) {
                // One entry, so getCount returns 1 and position is always 0 unless more titles are
                // added here.
                private val tabList = arrayListOf(
                    requireContext().getString(R.string.com_course)
                )

                // Every position gets the same courseFragment instance.
                override fun getFragmentForPage(position: Int): Fragment {
                    return courseFragment
                }

                override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
                    // A recycled TextView is returned as is; text and margins are set only when a
                    // new view is created.
                    var view = convertView as? TextView
                    if (view == null) {
                        view = TextView(this@GKStudyFragment.context)
                        view.text = tabList[position]
                        view.layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        (view.layoutParams as LinearLayout.LayoutParams).apply {
                            // The first tab gets the 18-dimen side margins; any later tab would
                            // get the 4-dimen ones.
                            if (position == 0) {
                                setMargins(R.dimen.dp_18.fit, 0, R.dimen.dp_18.fit, 0)
                            } else {
                                setMargins(R.dimen.dp_4.fit, 0, R.dimen.dp_4.fit, 0)
                            }
                        }
                    }
                    return view!!
                }

                override fun getCount(): Int {
                    return tabList.size
                }
            }
        }
        val vpIndicator: MBAScrollIndicatorView = requireView().findViewById(R.id.vp_indicator)
        vpIndicator.setSplitAuto(false)

        // Selected and unselected tabs differ by both color and size: the primary text color pairs
        // with the 22sp size, the default tab color with 18sp.
        vpIndicator.setOnTransitionListener(
            MBATabTextTransitionListener()
                .setColor(
                    requireContext().color(
                        R.color.mba_primary_text_color
                    ),
                    requireContext().color(
                        R.color.tab_default_color
                    )
                )
                .setTextSize(
                    R.dimen.sp_22.fitFloat,
                    R.dimen.sp_18.fitFloat
                )
        )
        val vpContent: NoScrollViewPager = requireView().findViewById(R.id.vp_gk_course)
        // A fresh IndicatorViewPager is built on each call, but it always binds the single reused
        // adapter.
        IndicatorViewPager(vpIndicator, vpContent).setAdapter(textAdapter)
    }

    /**
     * 课程详情
     */
    @ViewSourceMethodAnnotation(name = "学习页", target = "CourseDetailActivity")
    private fun goCourseDetail(courseId: String, routerUrl: String? = null) {
        // Only routerUrl is used for navigation; the converter appends the "学习页" from-parameter,
        // and a null URL stays null.
        MbaRouter.routerWithUrl(
            routerUrl, urlInterceptor = { url: String? ->
                url?.addFromParam("学习页")
            }
        )
    }

    override fun studyLastRecord(studyLastRecordBean: StudyLastRecordBean?) {
        // The bar's visibility follows whether a record exists, and the record is saved on the
        // presenter for the bar's click handler.
        requireView().findViewById<LinearLayout>(R.id.ll_continue_watch).visible(studyLastRecordBean != null)
        presenter?.studyLastRecordBean = studyLastRecordBean
        // A null record sets the text to null, which clears the label.
        requireView().findViewById<TextView>(R.id.tv_continue_watch).text = studyLastRecordBean?.sectionName
    }

    override fun closeStudyLeanTip() {
        // Hides the bar; animNewbieNotice then returns early because it checks visibility first.
        requireView().findViewById<LinearLayout>(R.id.ll_continue_watch).gone()
    }

    fun animNewbieNotice(distance: Float? = null) {
        // Does nothing while the bar is hidden, so no slide state is kept for it.
        if (!requireView().findViewById<LinearLayout>(R.id.ll_continue_watch).isVisible) return
        if (currentAnimator != null) {
            // Cancels a slide still in progress so two translations don't compete on the same
            // view.
            currentAnimator?.cancel()
            requireView().findViewById<LinearLayout>(R.id.ll_continue_watch)?.clearAnimation()
        }
        currentAnimator =
            requireView().findViewById<LinearLayout>(R.id.ll_continue_watch).animate()?.translationY(
                distance ?: (requireView().findViewById<LinearLayout>(R.id.ll_continue_watch).height + 40.dp).toFloat()
            )?.setInterpolator(AnimationUtils.LINEAR_OUT_SLOW_IN_INTERPOLATOR)?.setDuration(225)?.setListener(object :
                AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Clears the reference so the next call skips the cancel step.
                    currentAnimator = null
                }

            })
    }

    /**
     * Built on first use with the more icon as its anchor, so it must not be touched before the
     * fragment's view exists; right-aligned to its anchor, with zoom-and-fade in and out animations.
     */
    private val moreMenuDialog: PopupLayer by lazy(LazyThreadSafetyMode.NONE) {
        PopupLayer(requireView().findViewById<ImageView>(R.id.iv_study_more)).apply {
            horizontal(PopupLayer.Align.Horizontal.ALIGN_RIGHT).backgroundAlign(false)
                .contentView(R.layout.dialog_study_fragment_more)
                .contentAnimator(object : Layer.AnimatorCreator {
                    override fun createInAnimator(target: View): Animator {
                        return AnimatorHelper.createZoomAlphaInAnim(
                            target,
                            1f,
                            0f
                        )
                    }

                    override fun createOutAnimator(target: View): Animator {
                        return AnimatorHelper.createZoomAlphaOutAnim(
                            target,
                            1f,
                            0f
                        )
                    }
                })
                .onClickToDismiss({ _, _ ->
                    this@GKStudyFragment.context?.checkLoginEV(
                        from = "最近学习",
                    ) {
                        invokeRecentHistory()
                    }
                    MBA_Click.reportCourseFunClick(
                        this@GKStudyFragment.getViewName(),
                        "最近学习"
                    )
                }, R.id.iv_study_history)
                .onClickToDismiss({ _, _ ->
                    this@GKStudyFragment.context?.checkLoginEV(
                        from = "隐藏的课程",
                    ) {
                        invokeHiddenCourse()
                    }
                    MBA_Click.reportCourseFunClick(
                        this@GKStudyFragment.getViewName(),
                        "隐藏的课程"
                    )
                }, R.id.tv_hidden_course)
        }
    }

    private fun invokeHiddenCourse() {
        // Like the other launches in this class, it passes this screen's view name as from_source.
        internalStartActivity(
            requireActivity(),
            HiddenCourseActivity::class.java,
            arrayOf<Pair<String, Any?>>("from_source" to this.getViewName())
        )
    }

    private fun invokeRecentHistory() {
        // Reached only from the "最近学习" popup item, after the login check passes.
        internalStartActivity(
            requireActivity(),
            RecentHistoryActivity::class.java,
            arrayOf<Pair<String, Any?>>("from_source" to this.getViewName())
        )
    }
}
