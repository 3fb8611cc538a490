/*
 * Lists the user's orders with paging, pull-to-refresh and reloads triggered by bus events. The
 * presenter holds the offset. Refresh sets it to 0, load-more sets it to the adapter's row count,
 * and provideMineOrder replaces or appends rows based on the offset passed back. Row buttons open
 * the detail page or the delivery page, or ask the presenter to check an order before paying.
 * goPay is the view callback that opens OrderActivity for an order code.
 */
package com.elrelio.logic.module.mine.ui

import com.elneren.common.ext.startActivity
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.adapter.MineOrderAdapter
import com.elrelio.logic.module.mine.constracts.MineOrderPresenter
import com.elrelio.logic.module.mine.constracts.MineOrderView
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.service_lib.api.bean.MineOrderResp
import kotlinx.android.synthetic.main.activity_mine_order.*
import org.simple.eventbus.Subscriber

/**
 * desc   : 我的订单
 */
class MineOrderActivity : BaseMvpActivity<MineOrderPresenter>(), MineOrderView {

    /**
     * Created on first access, which happens when initView assigns it to the list; NONE means no
     * locking is done.
     */
    private val mineOrderAdapter by lazy(LazyThreadSafetyMode.NONE) {
        MineOrderAdapter().apply {
            setEmptyView(ComEmptyView.EmptyViewBuilder(this@MineOrderActivity)
                .setMsg(R.string.mine_order_empty)
                .setCenterInParentOffset().setIcon(R.drawable.empty_normal).setAction(R.string.tip_mine_order_to_go) {
                    // The empty-state action closes this screen and posts event 63 with 1 when
                    // ProjectController.isGK() is true, otherwise 0.
                    finish()
                    postEvent(BusEvent(BusEvent.EVENT_GO_MAIN_ACTIVITY, if (ProjectController.isGK()) 1 else 0))
                }.build())
            setOnLoadMoreListener({
                // The next page starts at the number of rows already loaded; for example, 20
                // loaded rows give offset 20.
                presenter?.offset = data.size
                presenter?.mineOrder()
            }, rv_mine_order)
            setOnItemClickListener { adapter, view, position ->
                toOrderDetailPage(position)
            }
            setOnItemChildClickListener { adapter, view, position ->
                when (view.id) {
                    R.id.btn_order_details -> {
                        toOrderDetailPage(position)
                    }
                    R.id.btn_order_pay -> {
                        //去支付
                        goToPayment(position)
                    }
                    R.id.btn_deliver_goods -> {
                        toDeliverGoodsPage(position)
                    }
                }
            }
        }
    }

    override fun providePresenter(): MineOrderPresenter = MineOrderPresenter(this)

    override fun initView() {
        rv_mine_order.adapter = mineOrderAdapter

        smart_refresh.setOnRefreshListener {
            // Resetting the offset to 0 makes provideMineOrder replace the list instead of
            // appending to it.
            presenter?.offset = 0
            presenter?.mineOrder()
        }
    }

    override fun loadData() {
        presenter?.mineOrder()
    }

    override fun provideViewRes(): Int = R.layout.activity_mine_order

    override fun useEventBus() = true

    @Subscriber
    fun onRefreshMineOrder(event: BusEvent) {
        when (event.eventId) {
            // Events with id 129 or 130 trigger a reload through the presenter.
            130, 129 -> {
                presenter?.reloadMineOrder()
            }
        }
    }

    override fun provideMineOrder(data: MineOrderResp, offset: Int) {
        smart_refresh.finishRefresh()
        mineOrderAdapter.run {
            if (offset == 0) {
                setNewData(data.list)
            } else {
                addData(data.list)
            }
            // Paging stops once data.size reaches data.total. For example, 40 of 40 ends
            // load-more, while 20 of 40 keeps it enabled.
            if (data.size >= data.total) {
                loadMoreEnd()
                setEnableLoadMore(false)
            } else {
                loadMoreComplete()
                setEnableLoadMore(true)
            }
        }
    }

    override fun provideMineOrderError() {
        smart_refresh.finishRefresh()
        // Only a failed later page marks load-more as failed so it can be retried. A failure at
        // offset 0 leaves the adapter untouched.
        if (presenter?.offset != 0) {
            mineOrderAdapter.loadMoreFail()
        }
    }

    override fun goPay(orderCode: String) {
        startActivity<OrderActivity>(
            "order_code" to orderCode
        )
    }

    private fun toOrderDetailPage(position: Int) {
        // A null row at the position is skipped, so no page opens.
        mineOrderAdapter.data[position]?.let { mineOrder ->
            startActivity<MineOrderDetailActivity>(
                "order_code" to mineOrder.orderCode
            )
        }
    }

    private fun toDeliverGoodsPage(position: Int) {
        mineOrderAdapter.data[position]?.let {
            // The delivery page receives the code under the key "orderCode", while the detail and
            // order pages use "order_code".
            startActivity<DeliverGoodsActivity>(
                "orderCode" to it.orderCode
            )
        }
    }

    private fun goToPayment(position: Int) {
        val mineOrder = mineOrderAdapter.data[position]

        if (mineOrder != null) {
            // Payment goes through the presenter's order check rather than opening the order page
            // directly.
            presenter?.checkOrder(mineOrder.orderCode)
        }
    }
}
