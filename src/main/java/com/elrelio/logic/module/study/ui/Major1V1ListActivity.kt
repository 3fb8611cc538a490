/*
 * Lists one-to-one items as tabs, one tab per subject. loadData asks the presenter for subjects,
 * and the presenter's provideSubject callback builds the pager. initViewPager creates one list
 * fragment per subject and wires the ScrollIndicatorView to the ViewPager through
 * IndicatorViewPager. The adapter takes tab titles from the subject data and pages from the
 * fragments list, so the two must line up by position.
 */
package com.elrelio.logic.module.study.ui

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.elneren.common.ext.color
import com.elneren.common.ext.getDp
import com.elrelio.logic.R
import com.elrelio.logic.module.study.constracts.Major1V1ListPresenter
import com.elrelio.logic.module.study.constracts.Major1V1ListView
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.service_lib.api.bean.Subject
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.ScrollIndicatorView
import com.shizhefei.view.indicator.slidebar.DrawableBar

/**
 *@description:   精品一对一列表
 */
class Major1V1ListActivity : BaseMvpActivity<Major1V1ListPresenter>(), Major1V1ListView {

    /**
     * Filled by initViewPager in the same order as the subject data, so the adapter can index it
     * by page position.
     */
    private val fragments = ArrayList<Fragment>()

    override fun providePresenter() = Major1V1ListPresenter(this)

    override fun provideViewRes() = R.layout.activity_major_1v1_list

    override fun useEventBus() = false

    override fun initView() {
    }

    override fun loadData() {
        presenter?.fetch1V1Subject()
    }

    /**
     * Presenter callback. The whole tab setup waits for this data, and until it arrives the pager
     * has no adapter.
     */
    override fun provideSubject(subject: List<Subject>) {
        initViewPager(subject)
    }

    private fun initViewPager(data: List<Subject>) {

        data.forEach {
            fragments.add(Major1V1ListFragment.newInstance(it.subject))
        }

        findViewById<ScrollIndicatorView>(R.id.vp_indicator).setScrollBar(
            DrawableBar(
                this,
                R.drawable.shape_class_detail_tab_scroll_bar
            )
        )

        // Animates tab text between two colours and two text sizes while pages scroll.
        findViewById<ScrollIndicatorView>(R.id.vp_indicator).setOnTransitionListener(
            MBATabTextTransitionListener(
                this.color(R.color.mba_prompt_text_color),
                this.color(R.color.mba_primary_text_color),
                resources.getDimension(R.dimen.textSizeBig),
                resources.getDimension(R.dimen.textSizeTitle),
                0.5F,
                0.7F,
                true,
                true
            )
        )
        val indicatorViewPager = IndicatorViewPager(
            findViewById<ScrollIndicatorView>(R.id.vp_indicator),
            findViewById<ViewPager>(R.id.viewPager)
        )
        indicatorViewPager.setAdapter(object :
            IndicatorViewPager.IndicatorFragmentPagerAdapter(supportFragmentManager) {

            override fun getCount(): Int {
                // The tab count follows the data, not the fragments list.
                return data.size
            }

            override fun getViewForTab(
                position: Int,
                convertView: View?,
                parent: ViewGroup?
            ): View {
                var convertView = convertView
                // A reused tab view keeps its layout settings, and only its text is replaced
                // below.
                if (convertView == null) {
                    convertView = TextView(this@Major1V1ListActivity)
                    val layoutParams =
                        FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    layoutParams.setMargins(getDp(12), 0, getDp(12), 0)
                    convertView.layoutParams = layoutParams
                    convertView.textSize = 15f
                    convertView.setLines(1)
                    convertView.gravity = Gravity.CENTER
                }
                (convertView as TextView).text = data[position].subjectName

                return convertView
            }

            override fun getFragmentForPage(position: Int): Fragment {

                return fragments[position]
            }

        })

        // A limit equal to the page count keeps every subject fragment in memory once it has been
        // created, so switching tabs does not rebuild them.
        indicatorViewPager.setPageOffscreenLimit(data.size)
    }
    override fun onDestroy() {
        // Drops the fragment references before the Activity is torn down.
        fragments.clear()
        super.onDestroy()
    }
}
