/*
 * Shows a two-page screen of live sessions: page 0 lists recent lives and page 1 lists past lives,
 * each page being a RecentLiveFragment. The segmented control and the ViewPager keep each other in
 * step. Picking a segment calls selectViewPager, which moves the pager. Swiping the pager fires
 * onPageSelected, which calls selectSegmented to move the control. Both paths recolour the two tab
 * labels. The starting page comes from the launch intent once the adapter is in place.
 */
package com.elrelio.logic.module.course.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.elneren.common.ext.color
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.course.constracts.RecentLivePresenter
import com.elrelio.logic.module.course.constracts.RecentLiveView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.misalix.router.getToMbaUri
import com.misalix.router.toSafeInt
import kotlinx.android.synthetic.main.activity_recent_live.*

@ViewSourceAnnotation(name = "直播更多页")
class RecentLiveActivity : BaseMvpActivity<RecentLivePresenter>(), RecentLiveView {
    override fun providePresenter(): RecentLivePresenter {
        return RecentLivePresenter(this)
    }

    override fun provideViewRes() = R.layout.activity_recent_live

    override fun useEventBus() = false


    override fun initView() {
        btn_back.click {
            finish()
        }
        initFragments()
        // The callback receives the chosen segment index and passes it straight to selectViewPager
        // as the pager position.
        segmented_control_group.setOnSelectedOptionChangeCallback(::selectViewPager)
    }

    private fun initFragments() {
        view_pager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Swipes reach the control only through this listener, so removing it leaves the
            // segment highlight stale after a swipe.
            override fun onPageSelected(position: Int) {
                selectSegmented(position)
            }

        })

        // View Pager
        view_pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount() = 2

            // Only position 1 gives the history list; position 0, and any other value, gives the
            // recent list.
            override fun getItem(position: Int): Fragment {
                return when (position) {
                    1 -> {
                        RecentLiveFragment.newInstance(RecentLiveFragment.TYPE_HISTORY_LIVE)
                    }
                    else -> {
                        RecentLiveFragment.newInstance(RecentLiveFragment.TYPE_RECENT_LIVE)
                    }
                }

            }
        }


        // If the intent carries a router URI, its "type" query wins and the extra is never read.
        // For example, ?type=1 opens history, and a URI without "type" opens page 0. The "type"
        // int extra is used only when there is no URI.
        val selectedIndex = intent.getToMbaUri()?.let { it.getQueryParameter("type")?.toSafeInt() ?: 0 }
            ?: intent?.getIntExtra("type", 0)
            ?: 0
        // This runs after the adapter is set, so the pager has pages to move to.
        selectViewPager(selectedIndex)
    }

    private fun selectSegmented(index: Int) {
        segmented_control_group.setSelectedIndex(index, true)
        // Index 0 highlights the live tab and index 1 highlights the history tab; any other index
        // greys both.
        tv_tab_live.setTextColor(if (index == 0) color(R.color.mba_primary_text_color) else color(R.color.mba_three_text_color))
        tv_tab_live_history.setTextColor(if (index == 1) color(R.color.mba_primary_text_color) else color(R.color.mba_three_text_color))
    }

    internal fun selectViewPager(index: Int) {
        view_pager.currentItem = index
        tv_tab_live.setTextColor(if (index == 0) color(R.color.mba_primary_text_color) else color(R.color.mba_three_text_color))
        tv_tab_live_history.setTextColor(if (index == 1) color(R.color.mba_primary_text_color) else color(R.color.mba_three_text_color))
    }

    override fun loadData() {
    }
}
