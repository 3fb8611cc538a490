/*
 * Shows a study report screen. It reads the starting tab and subject either from a router URI or
 * from intent extras, then builds a two-page ViewPager holding a video fragment and a question
 * fragment. When the presenter delivers a StudyReportDetail, the activity fills the summary text
 * views and passes the same detail on to both fragments. Pull-to-refresh is allowed only while the
 * app bar is fully expanded and the pager is not being dragged, and the shared `offset` field lets
 * the two listeners coordinate that rule. The tab labels and the pager stay in sync in both
 * directions through changeTabState.
 */
package com.elrelio.logic.module.study.ui

import android.content.Context
import android.graphics.Bitmap

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.question.ui.ShareImgDialog
import com.elrelio.logic.module.study.constracts.LearningReportPresenter
import com.elrelio.logic.module.study.constracts.LearningReportView
import com.elrelio.logic.sys.getQueryParameterInt
import com.elrelio.logic.sys.getQueryParameterString
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.dialog.GuideDialog
import com.elrelio.logic.sys.ext.viewName
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.StudyReportDetail
import kotlinx.android.synthetic.main.activity_learning_report.*
import kotlin.math.abs

/**
 * 学习报告
 */
@ViewSourceAnnotation(name = "学习报告")
class LearningReportActivity : BaseMvpActivity<LearningReportPresenter>(), LearningReportView {

    /**
     * Kept so provideDetail can pass data to the question page; it stays null until initVp creates
     * it.
     */
    private var quesFragment: LearningReportQuesFragment? = null
    /**
     * Kept so provideDetail can pass data to the video page; it stays null until initVp creates
     * it.
     */
    private var videoFragment: LearningReportVideoFragment? = null
    /**
     * Subject id handed to the question fragment; it is an empty string when neither the URI nor
     * the extras supply one.
     */
    private var subject: String = ""
    /**
     * Page to open first; the default is video, and it is overwritten from the URI's "tab" value
     * or from the intent extra.
     */
    private var pager: Int = PAGER_VIDEO

    companion object {

        /**
         * Page indexes match the order of the fragment list built in initVp.
         */
        const val PAGER_VIDEO = 0

        const val PAGER_QUES = 1

        private const val PARAMS_PAGER = "params_pager"

        private const val PARAMS_SUBJECT = "params_subject"

        /**
         * A null subject is stored as an empty string, so the extra read in initView is never
         * null.
         */
        fun start(context: Context, pager: Int, subject: String?) {
            context.internalStartActivity<LearningReportActivity>(PARAMS_PAGER to pager,
                PARAMS_SUBJECT to (subject ?: ""))
        }
    }

    override fun providePresenter(): LearningReportPresenter {
        return LearningReportPresenter(this)
    }

    override fun provideRefresh() {

    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_learning_report
    }

    /**
     * Last absolute vertical offset of the app bar; 0 means fully expanded, and the page-scroll
     * listener reads it to decide whether refresh may be re-enabled.
     */
    private var offset: Int = 0

    override fun initView() {
        // A router URI takes precedence; the intent extras are read only when getUri returns null.
        // For example, a URI with tab=1 opens the question page.
        MbaRouter.getUri(intent).apply {
            if (this != null) {
                pager = getQueryParameterInt("tab", pager)
                subject = getQueryParameterString("subject_id")
            } else {
                pager = intent.getIntExtra(PARAMS_PAGER, pager)
                subject = intent.getStringExtra(PARAMS_SUBJECT) ?: ""
            }
        }
        // Any collapse of the app bar disables refresh, so a pull on a partly scrolled bar cannot
        // trigger it; refresh comes back at offset 0 unless the pager is mid-drag.
        ly_bar.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            swipe_layout?.let {
                offset = abs(verticalOffset)
                if (offset == 0) {
                    if (viewPager.currState != ViewPager.SCROLL_STATE_DRAGGING &&
                        !it.isEnabled) {
                        it.isEnabled = true
                    }
                } else if (it.isEnabled) {
                    it.isEnabled = false
                }
            }
        }

        // A horizontal drag disables refresh so the swipe is not taken as a pull; once the drag
        // settles or goes idle, refresh returns only if the bar is fully expanded.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                swipe_layout?.let {
                    when (state) {
                        ViewPager.SCROLL_STATE_DRAGGING -> {
                            if (it.isEnabled) {
                                it.isEnabled = false
                            }
                        }
                        else -> {
                            if (offset == 0 && !it.isEnabled) {
                                it.isEnabled = true
                            }
                        }
                    }
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }
        })

        // A pull asks the presenter for both a refresh and a new detail; the spinner stops in
        // provideFinish.
        swipe_layout.onRefresh {
            presenter?.refresh()
            presenter?.detail(true)
        }

        // initVp selects the first page before the tab-sync listener below is added, which is why
        // initVp also styles the tabs itself.
        initVp()
        // The style is updated at once on click, and onPageSelected sets it again when the smooth
        // scroll lands.
        tv_tab_video_learning.click {
            changeTabState(PAGER_VIDEO)
            viewPager?.setCurrentItem(PAGER_VIDEO, true)
        }

        tv_tab_ques_statistics.click {
            changeTabState(PAGER_QUES)
            viewPager?.setCurrentItem(PAGER_QUES, true)
        }

        // Keeps the tab styling in step with the page when the user swipes between pages.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                changeTabState(position)
            }
        })

        iv_guide.click {
            presenter?.guide()
        }

        // The presenter builds the share image, which comes back through provideShareImg.
        simpleTitleBar.rightIconView.click {
            presenter?.genrateShareView2()
        }
    }

    override fun loadData() {
        presenter?.detail()
    }

    /**
     * Collapses the app bar with an animation and reports its progress: onScroll receives the
     * fraction collapsed, so an offset of -150 with a range of 300 gives 0.5. The listener removes
     * itself once the bar is fully collapsed, so later bar movement no longer calls back. onStart
     * runs each time offset 0 is reported before then.
     */
    fun scrollToSubject(onStart: (() -> Unit)? = null, onScroll: ((Float) -> Unit)? = null, onEnd: (() -> Unit)? = null) {

        ly_bar.setExpanded(false, true)

        ly_bar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                if (abs(verticalOffset) == 0) {
                    onStart?.invoke()
                }
                onScroll?.invoke(abs(verticalOffset).toFloat() / appBarLayout.totalScrollRange)
                if (abs(verticalOffset) == appBarLayout.totalScrollRange) {
                    ly_bar.removeOnOffsetChangedListener(this)
                    onEnd?.invoke()
                }
            }
        })
    }

    /**
     * 切换报告状态
     */
    private fun changeTabState(position: Int) {
        // Positions other than PAGER_VIDEO and PAGER_QUES leave both tab styles unchanged.
        when (position) {
            PAGER_VIDEO -> {
                tv_tab_video_learning.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                tv_tab_video_learning.setBackgroundResource(R.drawable.shape_learning_report_tab_select_bg)
                tv_tab_ques_statistics.setTextColor(ContextCompat.getColor(this, R.color.colorLabelGrayLight))
                tv_tab_ques_statistics.setBackgroundResource(R.color.colorTranslucent)
            }
            PAGER_QUES -> {
                tv_tab_video_learning.setTextColor(ContextCompat.getColor(this, R.color.colorLabelGrayLight))
                tv_tab_video_learning.setBackgroundResource(R.color.colorTranslucent)
                tv_tab_ques_statistics.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                tv_tab_ques_statistics.setBackgroundResource(R.drawable.shape_learning_report_tab_select_bg)
            }
        }
    }

    /**
     * 初始化VP
     */
    private fun initVp() {
        videoFragment = LearningReportVideoFragment()
        quesFragment = LearningReportQuesFragment.newInstance(subject)
        // The list order defines the page indexes: video at 0 and questions at 1.
        val fragments = listOf<Fragment>(videoFragment!!, quesFragment!!)
        val adapter = LearningReportPagerAdapter(fragments, supportFragmentManager)
        viewPager.adapter = adapter
        // A pager value other than 0 or 1 leaves the adapter's default first page and no tab
        // highlighted.
        when (pager) {
            PAGER_VIDEO -> {
                viewPager.setCurrentItem(PAGER_VIDEO)
                changeTabState(PAGER_VIDEO)
            }
            PAGER_QUES -> {
                viewPager.setCurrentItem(PAGER_QUES)
                changeTabState(PAGER_QUES)
            }
        }
    }

    /**
     * Shows the guide text from the presenter as markdown in a dialog.
     */
    override fun provideGuide(guide: String) {
        GuideDialog(this)
            .setGuideTitle(R.string.mine_learning_report_guide_title)
            .setGuideMarkdown(guide)
            .show()
    }

    override fun provideDetail(data: StudyReportDetail) {
        tv_update_time.text = String.format(getString(R.string.mine_learning_report_update_time),
            data.lastRefreshTime)

        // The resource is split around "%d" so the day count can be inserted as its own bold span
        // in the money color, between black text before and after it.
        val ss = getString(R.string.mine_learning_report_accompanied_me_for_days).split("%d")
        tv_accompanied_me_for_days.text = SpanUtils()
            .append(ss[0]).setForegroundColor(ContextCompat.getColor(this, R.color.colorLabelBlack))
            .append(data.registerSpan.toString())
            .setForegroundColor(ContextCompat.getColor(this, R.color.mba_money_color))
            .setBold()
            .append(ss[1]).setForegroundColor(ContextCompat.getColor(this, R.color.colorLabelBlack))
            .create()

        /*累计学习*/
        tv_total_learning.text = SpanUtils()
            .append(data.totalStudyCnt.toString()).setBold().setFontSize(
                resources.getDimension(R.dimen.textSizeLoginPhone).toInt())
            .append(" ").append(getString(R.string.mine_learning_report_day_unit))
            .setFontSize(resources.getDimension(R.dimen.textSizeSmall).toInt())
            .create()

        /*专注视频学习*/
        val videoSS = arrayListOf<String>()
        // The leading digits and dots of courseTimeTotalName become the bold number, and the rest
        // becomes the unit. For example, "12.5h" splits into "12.5" and "h". A name that starts
        // with any other character gives an empty number and puts the whole string in the unit.
        val videoTimeStr = StringBuilder()
        for (item in data.courseTimeTotalName) {
            if (item in '0'..'9' || item in charArrayOf('.')) {
                videoTimeStr.append(item)
            } else {
                break
            }
        }
        videoSS.add(videoTimeStr.toString())
        videoSS.add(data.courseTimeTotalName.substring(videoSS[0].length))
        tv_video_learning.text = SpanUtils()
            .append(videoSS[0]).setBold().setFontSize(
                resources.getDimension(R.dimen.textSizeLoginPhone).toInt())
            .append(" ")
            .append(videoSS[1])
            .setFontSize(resources.getDimension(R.dimen.textSizeSmall).toInt())
            .create()

        /*刷题总数*/
        tv_total_ques_count.text = SpanUtils()
            .append(data.quesCntTotal.toString()).setBold().setFontSize(
                resources.getDimension(R.dimen.textSizeLoginPhone).toInt())
            .append(" ")
            .append(getString(R.string.mine_learning_report_ques_count_unit))
            .setFontSize(resources.getDimension(R.dimen.textSizeSmall).toInt())
            .create()
        // The same detail object goes to both pages; each call is skipped if initVp has not yet
        // created that fragment.
        videoFragment?.provideData(data)
        quesFragment?.provideData(data)
    }

    override fun provideFinish() {
        // Stops the refresh animation started by the pull in initView.
        swipe_layout.finishRefresh()
    }

    /**
     * The dialog opens only when a presenter exists and its getReport is non-null. The file name
     * ends with the current time in milliseconds, so each share gets a distinct name.
     */
    override fun provideShareImg(captureView: Bitmap) {
        presenter?.let {
            it.report?.let { item ->
                ShareImgDialog(this, captureView, true, "learn_report_${System.currentTimeMillis()}")
                    .provideSharePageName(this.viewName())
                    .show(this)
            }
        }
    }
}
