/*
 * Hosts a two-page ranking screen with a tab strip, a collapsing header and a share action.
 * initView reads the starting page and sub-tab from the router URI, wires the title-bar buttons
 * and the header fade, and then builds the pager. The chosen sub-tab goes only to the fragment of
 * the chosen page. Sharing is handed to the presenter. provideShareImg receives a captured bitmap
 * through the view contract and shows it in a share dialog.
 */
package com.elrelio.logic.module.study.ui

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.elrelio.logic.R
import com.elrelio.logic.module.question.ui.ShareImgDialog
import com.elrelio.logic.module.study.constracts.InsistRankingPresenter
import com.elrelio.logic.module.study.constracts.InsistRankingView
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.getQueryParameterInt
import com.elrelio.logic.sys.router.MbaRouter
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.slidebar.DrawableBar
import kotlinx.android.synthetic.main.activity_insist_ranking.*
import per.goweii.statusbarcompat.StatusBarCompat
import kotlin.math.abs

class InsistRankingActivity : BaseMvpActivity<InsistRankingPresenter>(), InsistRankingView {

    /**
     * Page to open first, taken from the "tab" query parameter: 0 selects the term page and 1 the
     * class page.
     */
    private var tabIndex: Int = 0
    /**
     * Sub-tab from "sub_tab". It is passed only to the fragment of the page named by tabIndex; the
     * other page gets 0.
     */
    private var subTabIndex: Int = 0

    override fun providePresenter(): InsistRankingPresenter {
        return InsistRankingPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_insist_ranking
    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun initView() {
        StatusBarCompat.setIconLight(this)

        // initViewPager reads both fields, so the URI must be parsed before it runs. With no URI,
        // both fields stay 0.
        MbaRouter.getUri(intent)?.let {
            tabIndex = it.getQueryParameterInt("tab", 0)
            subTabIndex = it.getQueryParameterInt("sub_tab", 0)
        }

        // back button of the title bar
        (stb.getView(R.id.iv_ranking_back) as ImageView?)?.setOnClickListener {
            finish()
        }
        // share button of the title bar
        (stb.getView(R.id.iv_ranking_share) as ImageView?)?.setOnClickListener {
            presenter?.share()
        }

        // Fades the header background as the app bar collapses. An offset of -60 gives alpha 0.5,
        // and at -120 or beyond the alpha reaches 0 or goes below it.
        ly_app_bar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            iv_top_bg.alpha = 1 - abs(verticalOffset) / 120f
        })

        initViewPager()
    }

    override fun loadData() {
        
    }

    private fun initViewPager() {
        val titles: MutableList<String> = ArrayList()
        titles.add(getString(R.string.insist_ranking_tab_term))
        titles.add(getString(R.string.insist_ranking_tab_class))

        val fragments: MutableList<Fragment> = ArrayList()
        // Example: tab=1&sub_tab=2 gives termTab 0 and classTab 2.
        val termTab = if (tabIndex == 0) subTabIndex else 0
        val classTab = if (tabIndex == 1) subTabIndex else 0
        // The first argument, 1 or 2, is the fragment type. This list's order must match titles,
        // because the adapter indexes both lists by the same position.
        fragments.add(InsistRankingTypeFragment.newInstance(1, termTab))
        fragments.add(InsistRankingTypeFragment.newInstance(2, classTab))

        vp_indicator.setOnTransitionListener(MBATabTextTransitionListener(resources.getColor(R.color.colorWhite9EFFFFFF), resources.getColor(R.color.colorWhite)))
        vp_indicator.setScrollBar(DrawableBar(this, R.drawable.shape_insist_ranking_tab_scroll_bar))
        val indicatorViewPager = IndicatorViewPager(vp_indicator, vp)
        indicatorViewPager.adapter = InsistRankingAdapter(this, titles, fragments, supportFragmentManager)
        // With two pages the limit is 1, so the page that is not shown is kept alongside the
        // current one.
        indicatorViewPager.setPageOffscreenLimit(fragments.size - 1)
        // Posted so that the page switch runs after this setup pass rather than inside initView.
        vp.post {
            vp?.currentItem = tabIndex
        }
    }

    override fun provideShareImg(captureView: Bitmap) {
        // The timestamp gives each share a distinct name per call.
        ShareImgDialog(this, captureView, true, "share_${System.currentTimeMillis()}").show(this)
    }

}
