/*
 * Shows the user's coupons in three tabbed pages, one fragment each for usable, used and expired
 * coupons. initView first reads an optional tab index from the router URI, then builds the pager
 * so that a link can open on a chosen page. loadData marks coupon IM messages as read.
 */
package com.elrelio.logic.module.mine.ui

import android.graphics.Typeface
import android.view.View
import com.elrelio.common.ui.titlebar.TitleBackListener
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.constracts.MineCouponPresenter
import com.elrelio.logic.module.mine.constracts.MineCouponView
import com.elrelio.logic.module.mine.constracts.UseState
import com.elrelio.logic.sys.getQueryParameterInt
import com.elrelio.logic.sys.setCurrentItemSafely
import androidx.fragment.app.Fragment
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.im.ImHelper
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.UserCouponResp
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.slidebar.DrawableBar
import com.shizhefei.view.indicator.transition.OnTransitionTextListener
import kotlinx.android.synthetic.main.activity_mine_coupon.*

class MineCouponActivity : BaseMvpActivity<MineCouponPresenter>() , MineCouponView{

    // This is the index of the page shown first. It stays 0 when the intent carries no URI.
    private var tab = 0

    override fun providePresenter(): MineCouponPresenter = MineCouponPresenter(this)

    override fun provideViewRes(): Int = R.layout.activity_mine_coupon

    override fun useEventBus(): Boolean = false

    override fun provideMineCoupon(data: UserCouponResp) {

    }

    override fun provideMineCouponError() {

    }

    override fun initView() {
        // This must run before initViewPager, because the pager uses tab only at its end.
        MbaRouter.getUri(intent)?.let { tab = it.getQueryParameterInt("tab") }
        initViewPager()
        title_bar.setTitleBackListener(object : TitleBackListener{
            override fun onBack() {
                finish()
            }

        })
    }

    override fun loadData() {
        // mark coupon IM messages as read
        ImHelper.markC2CMessageAsRead("coupon")
    }

    private fun initViewPager() {
        // The order of this list sets the tab order, so the tab parameter maps 0 to usable, 1 to
        // used and 2 to expired.
        val fragmentList = ArrayList<Fragment>() //可用、已用过、已失效
        fragmentList.add(MineCouponFragment.newInstance(UseState.Useful.state))
        fragmentList.add(MineCouponFragment.newInstance(UseState.Used.state))
        fragmentList.add(MineCouponFragment.newInstance(UseState.Expired.state))

        vp_indicator.setOnTransitionListener(
            object : OnTransitionTextListener() {
                override fun onTransition(view: View?, position: Int, selectPercent: Float) {
                    super.onTransition(view, position, selectPercent)
                    // Truncating selectPercent gives 1 only when a tab is fully selected, which is
                    // Typeface.BOLD. Any fraction below 1 gives 0, which is NORMAL, so only the
                    // settled tab is bold.
                    getTextView(view, position).setTypeface(Typeface.SANS_SERIF, selectPercent.toInt())
                }
            }.setColor(
                resources.getColor(R.color.mba_primary_text_color),
                resources.getColor(R.color.mba_prompt_text_color)
            ).setSizeId(this, R.dimen.textSizeTitle, R.dimen.textSizeBig)
        )
        vp_indicator.setScrollBar(
            DrawableBar(this, R.drawable.shape_class_detail_tab_scroll_bar)
        )

        val indicatorViewPager = IndicatorViewPager(vp_indicator, viewPager)
        indicatorViewPager.adapter = PagerAdapter(this, fragmentList, supportFragmentManager)
        // A limit of 3 covers all three pages, so switching tabs does not recreate the fragments.
        indicatorViewPager.setPageOffscreenLimit(3)
        indicatorViewPager.setCurrentItemSafely(tab, fragmentList.size)
    }
}
