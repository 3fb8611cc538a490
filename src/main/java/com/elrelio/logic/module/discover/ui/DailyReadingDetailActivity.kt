/*
 * Hosts the detail screen of one daily reading, with two tabs: content and explanation, each a
 * DailyReadingContentFragment. loadData takes the section id, the reading id and whether to open
 * on the explanation, either from a routed URI or from intent extras, then asks the presenter for
 * the details. The presenter answers through provideDailyReadingDetail, which builds the tabs once
 * and sets the state of the study-done button. Tapping that button asks the presenter to complete
 * the section, and studyCompleted then locks the button. Nothing in this class passes the reading
 * to the fragments.
 */
package com.elrelio.logic.module.discover.ui

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.elneren.common.ext.dp
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.discover.constracts.DailyReadingDetailPresenter
import com.elrelio.logic.module.discover.constracts.DailyReadingDetailView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.getQueryParameterBoolean
import com.elrelio.logic.sys.getQueryParameterString
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.DailyReading
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.slidebar.DrawableBar
import com.shizhefei.view.indicator.transition.OnTransitionTextListener
import com.misalix.router.getToMbaUri
import kotlinx.android.synthetic.main.activity_daily_reading_detail.*

class DailyReadingDetailActivity : BaseMvpActivity<DailyReadingDetailPresenter>(),
        DailyReadingDetailView {

    // Created on the first provideDailyReadingDetail call and kept afterwards.
    private var tabAdapter: TabAdapter? = null

    // One list reused across calls; the adapter holds it by reference.
    private var fragments: ArrayList<Fragment>? = null

    // Also serves as the "tabs already built" flag in provideDailyReadingDetail.
    private var indicatorViewPager: IndicatorViewPager? = null

    // Becomes "" when neither the URI nor the extra provides it; passed as-is to
    // completeDailyReading.
    private var sectionId: String? = null
    // Defaults to false and is used as the fallback when no explain value is given; true opens tab
    // 1.
    private var showExplain = false

    companion object {
        /**
         * These keys are only for intent extras; routed URIs use "sectionId", "id" and "explain".
         */
        const val PARAM_SECTION_ID = "sectionId"
        const val PARAM_READING_ID = "reading_id"
        const val PARAM_SHOW_EXPLAIN = "show_explain"
        const val PARAM_TITLE = "title"
        const val PARAM_NEWEST = "newest"
    }

    override fun providePresenter(): DailyReadingDetailPresenter? {
        return DailyReadingDetailPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_daily_reading_detail
    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun initView() {
        iv_back.click {
            finish()
        }
        // INVISIBLE keeps the button's layout space but hides it until the reading's study state
        // is known in provideDailyReadingDetail.
        tv_study_done.visibility=View.INVISIBLE
        tv_study_done.click {
            getPresenter()?.completeDailyReading(sectionId)
        }
    }


    override fun loadData() {

        val launchIntent = this.intent

        // Two different URI lookups: getToMbaUri supplies the section id, and MbaRouter.getUri
        // supplies the reading id and the explain flag. Each one falls back to its own extras.
        val uri = launchIntent.getToMbaUri()
        if (uri != null) {
            sectionId = uri.getQueryParameter("sectionId") ?: ""
        } else {
            sectionId = launchIntent?.getStringExtra(PARAM_SECTION_ID) ?: ""
        }

        val intent = this.intent
        val routerUri = MbaRouter.getUri(intent)
        if (routerUri != null) {
            getPresenter()?.readingId = routerUri.getQueryParameterString("id")
            // Passing the current showExplain (false) as the default means an absent parameter
            // keeps the content tab.
            showExplain = routerUri.getQueryParameterBoolean("explain", showExplain)
        } else {
            getPresenter()?.readingId = intent?.getStringExtra(PARAM_READING_ID) ?: ""
            showExplain = intent.getBooleanExtra(PARAM_SHOW_EXPLAIN, showExplain)
        }


        // true is passed as the initial-load flag; the result comes back through
        // provideDailyReadingDetail.
        getPresenter()?.dailyReadingDetail(true)

    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun studyCompleted() {
        // The button is disabled and shows the done text; nothing here re-enables it.
        tv_study_done.isEnabled = false
        tv_study_done.text = getString(R.string.daily_reading_study_done)
    }

    override fun provideDailyReadingDetail(data: DailyReading, isInit: Boolean) {

        if (fragments == null) {
            fragments = ArrayList<Fragment>()
        }
        fragments?.let {
            // Every call refills the list with two new fragment instances, positions 0 and 1.
            it.clear()
            it.add(DailyReadingContentFragment.newInstance(0))
            it.add(DailyReadingContentFragment.newInstance(1))

            // The indicator styling, the adapter and the starting tab are set only on the first
            // call; later calls only refill the shared list.
            if (indicatorViewPager == null) {
                vp_indicator.setOnTransitionListener(OnTransitionTextListener().setColor(
                        resources.getColor(R.color.colorTheme),
                        resources.getColor(R.color.colorLabelGrayLight)))
                vp_indicator.setScrollBar(DrawableBar(this,
                        R.drawable.shape_class_detail_tab_scroll_bar))
                vp_indicator.setSplitAuto(true)
                indicatorViewPager =
                        IndicatorViewPager(vp_indicator, vp_reading_detail)

                tabAdapter = TabAdapter(this, it, supportFragmentManager)
                indicatorViewPager?.adapter = tabAdapter

                // For example, showExplain true moves both the indicator (without animation) and
                // the pager to tab 1; false moves them to tab 0.
                vp_indicator.setCurrentItem(if (showExplain) 1 else 0, false)
                vp_reading_detail.setCurrentItem(if (showExplain) 1 else 0)
            }
        }
        tv_study_done.visibility=View.VISIBLE
        // If isStudy() is true, the button is disabled and shows the done text; if false, it is
        // enabled and shows the complete-study text.
        tv_study_done.isEnabled = !data.isStudy
        tv_study_done.text = if (data.isStudy) getString(R.string.daily_reading_study_done) else getString(R.string.daily_reading_complete_study)

    }


    // Pairs tab titles from a string array with the fragments, matched by position.
    class TabAdapter(
            val context: Context,
            val fragments: ArrayList<Fragment>,
            val fragmentManager: FragmentManager
    ) : IndicatorViewPager.IndicatorFragmentPagerAdapter(fragmentManager) {

        val tabNames: Array<String> = context.resources.getStringArray(R.array.daily_reading_detail_tabs)

        override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup?): View? {
            // A recycled view is reused. Otherwise a new single-line, centred TextView is created
            // that fills its parent, with 12dp margins on the left and right.
            val v = convertView ?: TextView(context).apply {
                layoutParams = FrameLayout.LayoutParams(-1, -1)
                (layoutParams as FrameLayout.LayoutParams).setMargins(12.dp, 0, 12.dp, 0)
                textSize = 15f
                setLines(1)
                gravity = Gravity.CENTER
            }
            ((v) as TextView).text = tabNames[position]
            return v
        }

        /**
         * Fixed at 2 whatever the list size, so the fragments list must hold at least two entries;
         * provideDailyReadingDetail always adds exactly two.
         */
        override fun getCount() = 2

        override fun getFragmentForPage(position: Int): Fragment = fragments[position]
    }
}
