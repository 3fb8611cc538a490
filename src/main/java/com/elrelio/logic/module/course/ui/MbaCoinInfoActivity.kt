/*
 * Shows the user's coin balance, a rules dialog and a paged list of coin records. The presenter
 * calls back two methods. coinRule fills in the rules text, the intro and the expiry line.
 * coinInfo fills or extends the list. loadData and the adapter's load-more hook both call the same
 * presenter method, and the presenter's offset decides whether a response replaces the list or is
 * appended to it. Scrolling the page also tints the title bar.
 */
package com.elrelio.logic.module.course.ui

import android.animation.ArgbEvaluator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.getDp
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.common.ui.titlebar.SimpleTitleBar
import com.elrelio.logic.R
import com.elrelio.logic.module.course.adapter.CoinInfoAdapter
import com.elrelio.logic.module.course.constracts.CoinInfoPresenter
import com.elrelio.logic.module.course.constracts.CoinInfoView
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.dialog.GuideDialog
import com.elrelio.service_lib.api.bean.CoinList
import kotlin.LazyThreadSafetyMode
import kotlin.math.min

class MbaCoinInfoActivity : BaseMvpActivity<CoinInfoPresenter>(), CoinInfoView {

    /**
     * The dialog is built on first use, and coinRule gives it its text before the user opens it.
     */
    private val rulesDialog: GuideDialog by lazy(LazyThreadSafetyMode.NONE) {
        GuideDialog(this)
            .setGuideTitle(R.string.mine_mall_title_right_text)
            .setMarginTop(getDp(120))
            .setMarginBottom(getDp(120))
    }

    /**
     * The empty view shows when the adapter has no rows, for example after a first page comes back
     * with no list.
     */
    private val coinInfoAdapter: CoinInfoAdapter by lazy(LazyThreadSafetyMode.NONE) {
        CoinInfoAdapter(true).apply {
            emptyView = ComEmptyView.EmptyViewBuilder(this@MbaCoinInfoActivity)
                .setIcon(R.drawable.ic_state_empty_notes_course)
                .setMsg(R.string.mba_coin_info_empty)
                .build()
        }
    }

    private val argbEvaluator: ArgbEvaluator by lazy(LazyThreadSafetyMode.NONE) {
        ArgbEvaluator()
    }

    override fun providePresenter(): CoinInfoPresenter {
        return CoinInfoPresenter(this)
    }

    override fun provideViewRes(): Int = R.layout.activity_mba_coin_info

    override fun useEventBus(): Boolean = false

    override fun initView() {

        findViewById<SimpleTitleBar>(R.id.title_bar).rightTextView.click {
            rulesDialog.show()
        }

        findViewById<LinearLayout>(R.id.rl_mine_coin).background = ShapeBuilder()
            .apply { corner(10f) }
            .build()

        findViewById<TextView>(R.id.tv_coin_num).also {
            // The balance is read once from the stored user profile when the view is set up;
            // coinRule does not update it.
            it.text = UserController.loadUserProfile().statis.dsb.toString()
            it.typeface = it.getFontType("D-DIN-PRO-800-ExtraBold.otf")
        }

        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@MbaCoinInfoActivity)
            adapter = coinInfoAdapter
        }

        // Each load-more trigger asks the presenter for the next page, so the presenter's offset
        // must move forward between calls.
        coinInfoAdapter.setOnLoadMoreListener({ presenter?.mbaCoinDetail() }, findViewById<RecyclerView>(R.id.recycler_view))

        // Fade the title bar from transparent to white while scrolling past the top image
        findViewById<NestedScrollView>(R.id.scroll_view).setOnScrollChangeListener { _, _, scrollY, _, _ ->
            val alpha = min(scrollY.toFloat() / findViewById<ImageView>(R.id.iv_top).measuredHeight, 1f)
            // The blend fraction is scrollY divided by the top image's height, capped at 1: with a
            // 300px image, scrolling 150px gives a half blend, and 300px or more gives full white.
            findViewById<SimpleTitleBar>(R.id.title_bar)
                .setBackgroundColor(
                    argbEvaluator.evaluate(
                        alpha,
                        com.elneren.common.util.getColor(R.color.colorTransBackground),
                        com.elneren.common.util.getColor(R.color.colorWhite)
                    ) as Int
                )
        }

    }

    override fun loadData() {
        presenter?.mbaCoinDetail()
    }

    /**
     * The right title text is set only when a rule exists. The expiry line is always written, with
     * both numbers turned into strings before formatting.
     */
    override fun coinRule(rule: String?, intro: String?, dsbNum: Int?, coinNumExpire30Day: Int?) {
        if (!rule.isNullOrBlank()) {
            findViewById<SimpleTitleBar>(R.id.title_bar).rightTextView.text = getString(R.string.mine_mall_title_right_text)
            rulesDialog.setGuideText(rule)
        }

        if (!intro.isNullOrBlank()) {
            findViewById<TextView>(R.id.tv_intro).visible()
            findViewById<TextView>(R.id.tv_intro).text = intro
            findViewById<TextView>(R.id.tv_intro_title).visible()
        }

        findViewById<TextView>(R.id.tv_coin_month_expired).text = String.format(getString(R.string.mine_mba_coin_month_expired), "${coinNumExpire30Day ?: 0}", "${dsbNum ?: 0}")
    }

    override fun coinInfo(coinList: CoinList?) {
        // An offset of 0 marks the first page, so its list replaces the old rows; later pages are
        // appended, and a null list appends nothing.
        if (presenter?.offset == 0) {
            coinInfoAdapter.setNewData(coinList?.list)
        } else {
            coinInfoAdapter.addData(coinList?.list ?: ArrayList())
        }

        // Paging ends once the loaded rows reach the total. With a total of 25, loading 20 rows
        // keeps paging open, and 5 more ends it. A null total counts as 0, so paging ends.
        if (coinInfoAdapter.data.size >= (coinList?.total ?: 0)) {
            coinInfoAdapter.loadMoreEnd(true)
        } else {
            coinInfoAdapter.loadMoreComplete()
        }
    }

}
