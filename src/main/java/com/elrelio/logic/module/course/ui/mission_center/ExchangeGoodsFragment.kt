/*
 * Shows the goods that can be exchanged for points in a two-column grid. loadData asks the
 * presenter for the list, the presenter answers through dsbExchangeList, and the adapter then
 * shows either the items or its empty view. Tapping an item opens the mall detail screen with that
 * item's spu_id.
 */
package com.elrelio.logic.module.course.ui.mission_center

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.ext.getDp
import com.elneren.common.ext.internalStartActivity
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.course.adapter.DSBMallAdapter
import com.elrelio.logic.module.course.constracts.ExchangeGoodsPresenter
import com.elrelio.logic.module.course.constracts.ExchangeGoodsView
import com.elrelio.logic.module.mine.ui.MbaMallDetailsActivity
import com.elrelio.logic.sys.GridSpacingItemDecoration
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.service_lib.api.bean.DSBMall
import kotlin.LazyThreadSafetyMode

/**
 * 积分兑换
 */
class ExchangeGoodsFragment: BaseMvpFragment<ExchangeGoodsPresenter>(), ExchangeGoodsView{

    /**
     * The adapter is built on first access without synchronization. Its empty view calls
     * requireContext, so it must not be touched before the fragment is attached.
     */
    private val goodsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        DSBMallAdapter().apply {

            emptyView = ComEmptyView.EmptyViewBuilder(requireContext())
                .setCenterInParent()
                .setMsg("暂无好物兑换")
                .setIcon(R.drawable.empty_normal)
                .build()

            // getItem can return null for the position, and then spu_id is passed as null.
            setOnItemClickListener { _, _, position ->
                requireContext().internalStartActivity(MbaMallDetailsActivity::class.java, "spu_id" to getItem(position)?.spuId)
            }
        }
    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.goods_recycler).apply {
            // Puts 8dp gaps between cells and none on the outer edges. spanCount must match the 2
            // columns of the layout manager below.
            addItemDecoration(
                GridSpacingItemDecoration(
                    spanCount = 2,
                    spacing = getDp(8),
                    includeEdge = false
                )
            )

            layoutManager = GridLayoutManager(requireContext(), 2)

            adapter = goodsAdapter
        }
    }

    override fun loadData() {
        presenter?.dsbExchangeList()
    }

    override fun dsbExchangeList(goods: List<DSBMall>) {
        // Replaces the whole list rather than appending to it.
        goodsAdapter.setNewData(goods)
    }

    override fun providePresenter() = ExchangeGoodsPresenter(this)

    override fun useEventBus() = true

    override fun provideViewRes() = R.layout.fragment_exchange_goods
}
