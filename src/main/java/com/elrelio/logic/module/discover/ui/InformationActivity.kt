/*
 * Shows news in tabs, with one tab and one NewsFragment page for each news type the presenter
 * returns. initView reads the wanted type id, and loadData asks the presenter for the types.
 * provideNewsType rebuilds the page list and then either wires the tab indicator to the view pager
 * or refreshes the adapters. Finally it selects the tab whose id matches the wanted type id. The
 * fragments list is shared with the fragment adapter, so it is refilled in place rather than
 * replaced.
 */
package com.elrelio.logic.module.discover.ui

import android.view.View
import androidx.fragment.app.Fragment
import com.elneren.common.ext.color
import com.elneren.common.ext.getSpFloat
import com.elrelio.logic.R
import com.elrelio.logic.module.discover.constracts.InformationPresenter
import com.elrelio.logic.module.discover.constracts.InformationView
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.getQueryParameterInt
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.NewsType
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.ScrollIndicatorView
import com.shizhefei.view.indicator.slidebar.DrawableBar
import kotlinx.android.synthetic.main.activity_information.*

class InformationActivity :  BaseMvpActivity<InformationPresenter>(), InformationView {
    private var indicatorViewPager: IndicatorViewPager? = null
    private var tabAdapter: NewsTabAdapter? = null
    private var fragmentAdapter: NewsFragmentAdapter? = null
    private var fragments : ArrayList<Fragment>? = null
    // -1 means no type was requested, and no tab is selected unless a news type really has id -1.
    private var typeId = -1

    companion object {
        const val PARAMS_TYPE_ID = "type_id"
    }

    override fun providePresenter(): InformationPresenter {
       return InformationPresenter(this)
    }

    override fun initView() {
        // The type id comes from the router uri when present, otherwise from the intent extras
        val uri = MbaRouter.getUri(intent)
        typeId = if (uri != null) {
            uri.getQueryParameterInt(PARAMS_TYPE_ID, -1)
        } else {
            intent.getIntExtra(PARAMS_TYPE_ID, -1)
        }
    }

    override fun loadData() {
        presenter?.newsType()
    }

    override fun provideNewsType(data: List<NewsType>) {
        if (fragments == null){
            fragments = ArrayList()
        }
        // The list is cleared and refilled, not reassigned, because NewsFragmentAdapter keeps this
        // same instance after the first call. notifyDataSetChanged then shows the new pages.
        fragments!!.clear()
        data.forEach {
            val fragment = NewsFragment.newInstance(it.id, it.name)
            fragments!!.add(fragment)
        }
        // The indicator, the scroll bar and both adapters are set up only on the first call. Later
        // calls hand the tab adapter the new names and notify the existing adapters.
        if (indicatorViewPager == null){
            vp_indicator.setOnTransitionListener(
                    MBATabTextTransitionListener().setColor(color(R.color.mba_primary_text_color), color(R.color.mba_three_text_color))
                            .setTextSize(17f.getSpFloat(), 17f.getSpFloat()))
            vp_indicator.setScrollBar(DrawableBar(this, R.drawable.shape_class_detail_tab_scroll_bar))
            vp_indicator.setSplitAuto(true)
            indicatorViewPager = IndicatorViewPager(vp_indicator,viewPager)
            // Sets the pager's offscreen page limit to 3.
            indicatorViewPager!!.setPageOffscreenLimit(3)
            tabAdapter = NewsTabAdapter(this, data)
            vp_indicator.setAdapter(tabAdapter)
            fragmentAdapter = NewsFragmentAdapter(fragments!!,supportFragmentManager)
            viewPager.adapter = fragmentAdapter
        }else{
            tabAdapter?.tabNames = data
            tabAdapter?.notifyDataSetChanged()
            fragmentAdapter?.notifyDataSetChanged()
        }
        // Every index is checked, so if several types share typeId the last one is selected. The
        // switch is not animated. With typeId 5 and ids [2, 5, 9], tab 1 is selected.
        data.indices.forEach {
            if (data[it].id == typeId) {
                vp_indicator.setCurrentItem(it, false)
            }
        }
        // The tab bar is hidden when there is only one type or none.
        vp_indicator.visibility = if (data.size > 1) View.VISIBLE else View.GONE
    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_information
    }
}
