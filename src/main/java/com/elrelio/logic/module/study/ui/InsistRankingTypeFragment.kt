/*
 * Hosts one ranking type (study or check-in) as three sub-tabs: yesterday, this week and progress,
 * in an indicator ViewPager. initView reads the type and the initially selected sub-tab from the
 * arguments, then builds the tab names, child fragments and indicator styling. All three pages are
 * kept alive, and the requested sub-tab is selected after setup.
 */
package com.elrelio.logic.module.study.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.elrelio.logic.R
import com.elrelio.logic.module.study.constracts.InsistRankingTypePresenter
import com.elrelio.logic.module.study.constracts.InsistRankingTypeView
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.slidebar.DrawableBar
import kotlinx.android.synthetic.main.fragment_insist_ranking_type.*

/**
 * 排行榜学习榜、打卡榜
 */
class InsistRankingTypeFragment : BaseMvpFragment<InsistRankingTypePresenter>(), InsistRankingTypeView {
    
    companion object {
        
        private const val PARAM_TYPE = "PARAM_TYPE" //打卡榜单 || 学习榜单
        private const val PARAM_SUB_TAB_INDEX = "PARAM_SUB_TAB_INDEX" //二级tab，用来设置viewPager的选中项
        
        fun newInstance(type: Int, subTabIndex: Int) = InsistRankingTypeFragment()
                .apply {
                    arguments = Bundle().apply {
                        putInt(PARAM_TYPE, type)
                        putInt(PARAM_SUB_TAB_INDEX, subTabIndex)
                    }
                }
    }
    
    // Both fields stay 0 if no arguments were supplied.
    private var type: Int = 0
    private var subTabIndex: Int = 0
    
    override fun providePresenter(): InsistRankingTypePresenter = InsistRankingTypePresenter(this)
    
    override fun provideViewRes(): Int = R.layout.fragment_insist_ranking_type
    
    override fun loadData() {
    }
    
    override fun useEventBus(): Boolean = false
    
    override fun initView() {
        arguments?.let {
            type = it.getInt(PARAM_TYPE)
            subTabIndex = it.getInt(PARAM_SUB_TAB_INDEX)
        }
        initViewPager()
    }
    
    private fun initViewPager() {
        val tabNames = ArrayList<String>().apply {
            add(getString(R.string.insist_ranking_tab_yesterday))
            add(getString(R.string.insist_ranking_tab_week))
            add(getString(R.string.insist_ranking_tab_progress))
        }
        // The order must match tabNames; ranges 1 and 2 select the yesterday and weekly lists, and
        // the progress page takes only the type.
        val fragments = ArrayList<Fragment>().apply {
            add(InsistRankingRangeTimeFragment.newInstance(type, 1)) //1昨日榜
            add(InsistRankingRangeTimeFragment.newInstance(type, 2)) //2本周榜
            add(InsistRankingRangeProgressFragment.newInstance(type)) //进步榜
        }
        val darkColor = resources.getColor(R.color.colorTextBlack)
        val lightColor = resources.getColor(R.color.colorTextPrimary)
        // Tab text colour shifts between the dark and primary colours as the pager scrolls between
        // tabs.
        vp_indicator.setOnTransitionListener(MBATabTextTransitionListener(darkColor, lightColor))
        vp_indicator.setScrollBar(DrawableBar(requireActivity(), R.drawable.shape_class_detail_tab_scroll_bar))
        val viewPager = IndicatorViewPager(vp_indicator, vp)
        viewPager.adapter = InsistRankingTypeAdapter(requireActivity(), tabNames, fragments, childFragmentManager)
        // A limit of size minus one (2 here) keeps every page in memory, so switching tabs does
        // not destroy a page or repeat its first load.
        viewPager.setPageOffscreenLimit(fragments.size - 1)
        //选中二级tab
        vp.post {
            vp.currentItem = subTabIndex
        }
    }
}
