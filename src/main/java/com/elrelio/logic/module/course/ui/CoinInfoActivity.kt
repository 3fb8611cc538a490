/*
 * Shows the user's coin balance, an optional intro and rules text, and a paged list of coin
 * records supplied by CoinInfoPresenter. initView wires the rules button, the list adapter with
 * its load-more hook and a scroll listener, then loadData asks the presenter for the first page.
 * The presenter answers through coinRule, which fills the balance, expiry text and rules dialog,
 * and through coinInfo, which replaces or appends list items according to the presenter's offset
 * and decides whether more pages remain.
 */
package com.elrelio.logic.module.course.ui

import android.animation.ArgbEvaluator
import androidx.recyclerview.widget.LinearLayoutManager
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.dp
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elneren.common.util.getColor as getColorRes
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.course.adapter.CoinInfoAdapter
import com.elrelio.logic.module.course.constracts.CoinInfoPresenter
import com.elrelio.logic.module.course.constracts.CoinInfoView
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.dialog.GuideDialog
import com.elrelio.service_lib.api.bean.CoinList
import kotlinx.android.synthetic.main.activity_coin_info.*
import kotlin.LazyThreadSafetyMode
import kotlin.math.min

class CoinInfoActivity : BaseMvpActivity<CoinInfoPresenter>(), CoinInfoView {

    /**
     * Built on first access, either from the title-bar click or from coinRule, with no
     * synchronization on the lazy value.
     */
    private val rulesDialog by lazy(LazyThreadSafetyMode.NONE) {
        GuideDialog(this)
            .setGuideTitle(R.string.mine_mall_title_right_text)
            .setMarginTop(120.dp)
            .setMarginBottom(120.dp)
    }

    private val coinInfoAdapter by lazy(LazyThreadSafetyMode.NONE) {
        CoinInfoAdapter(false).apply {
            emptyView = ComEmptyView.EmptyViewBuilder(this@CoinInfoActivity)
                .setIcon(R.drawable.ic_state_empty_notes_course)
                .setMsg(R.string.coin_info_empty)
                .build()
        }
    }

    private val argbEvaluator by lazy(LazyThreadSafetyMode.NONE) {
        ArgbEvaluator()
    }

    override fun providePresenter(): CoinInfoPresenter = CoinInfoPresenter(this)

    override fun initView() {
        title_bar.rightTextView.click {
            rulesDialog.show()
        }
        rl_mine_coin.background = ShapeBuilder().corner(10f).build()
        // Starts with the balance from the locally loaded profile; coinRule later overwrites it
        // with the count the presenter returns.
        tv_coin_num.text = UserController.loadUserProfile().statis.coin.toString()
        tv_coin_num.typeface = tv_coin_num.getFontType("D-DIN-PRO-800-ExtraBold.otf")
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = coinInfoAdapter
        // Paging reuses the same coinDetail call; the presenter's offset, checked in coinInfo,
        // tells a first page from a later one.
        coinInfoAdapter.setOnLoadMoreListener({
            presenter?.coinDetail()
        }, recycler_view)
        // Fade the title bar from transparent to white while the top image scrolls away
        scroll_view.setOnScrollChangeListener { _, scrollX, scrollY, oldScrollX, oldScrollY ->
            val let = iv_top.measuredHeight.let {
                // Fraction of the top image scrolled past, e.g. scrollY 150 over a 300 px image
                // gives 0.5, a half blend of transparent and white; min caps it at 1 once the
                // image is fully gone.
                scrollY.toFloat() / it
            }
            title_bar.setBackgroundColor(
                argbEvaluator.evaluate(
                    min(let, 1f),
                    getColorRes(R.color.colorTransBackground),
                    getColorRes(R.color.colorWhite)
                ) as Int
            )
        }
    }

    override fun loadData() {
        presenter?.coinDetail()
    }

    override fun provideViewRes(): Int = R.layout.activity_coin_info

    override fun coinRule(rule: String?, intro: String?, num: Int?, coinNumExpire30Day: Int?) {
        // The rules button label and dialog text are only set when a non-blank rule arrives, so
        // the dialog otherwise keeps just its title.
        if (!rule.isNullOrBlank()) {
            title_bar.rightTextView.text = getString(R.string.mine_mall_title_right_text)
            rulesDialog.setGuideText(rule)
        }
        if (!intro.isNullOrBlank()) {
            tv_intro.visible()
            tv_intro.text = intro
            tv_intro_title.visible()
        }
        // The expiring count and the total both fill the resource's format string as text.
        tv_coin_month_expired.text = String.format(
            getString(R.string.mine_coin_month_expired),
            (coinNumExpire30Day ?: 0).toString(),
            (num ?: 0).toString()
        )
        tv_coin_num.text = num.toString()
    }

    override fun coinInfo(coinList: CoinList?) {
        // An offset of 0 means a first page or refresh, so the list is replaced instead of
        // appended.
        if (presenter?.offset == 0) {
            coinInfoAdapter.setNewData(coinList?.list)
        } else {
            coinInfoAdapter.addData(coinList?.list?: arrayListOf())
        }
        // With total 25, holding 25 items ends paging while 20 items allows another load; a null
        // total counts as 0, which ends paging at once.
        if (coinInfoAdapter.data.size >= (coinList?.total?:0)) {
            coinInfoAdapter.loadMoreEnd(true)
        } else {
            coinInfoAdapter.loadMoreComplete()
        }
    }

    override fun useEventBus(): Boolean = false

}
