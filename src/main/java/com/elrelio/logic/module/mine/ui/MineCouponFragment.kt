/*
 * Shows one tab of the user's coupons as a paged list, filtered by a use-state integer passed in
 * through the fragment arguments. initView copies that state into the presenter and builds the
 * list. The first time the fragment becomes visible, it shows a loading state and asks the
 * presenter for coupons. The presenter answers through provideMineCoupon or
 * provideMineCouponError. Scrolling to the end sets the offset to the current item count and
 * requests the next page.
 */
package com.elrelio.logic.module.mine.ui

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.adapter.MineCouponAdapter
import com.elrelio.logic.module.mine.constracts.MineCouponPresenter
import com.elrelio.logic.module.mine.constracts.MineCouponView
import com.elrelio.logic.module.mine.constracts.UseState
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.widget.StateLayout
import com.elrelio.service_lib.api.bean.UserCouponResp

/**
 * Bundle key written by newInstance and read back in initView.
 */
private const val PARAM_USE_STATE = "use_state"

class MineCouponFragment : BaseMvpFragment<MineCouponPresenter>(), MineCouponView {

	companion object {

		@JvmStatic
		fun newInstance(useState: Int): MineCouponFragment {
			val fragment = MineCouponFragment()
			val bundle = Bundle()
			bundle.putInt(PARAM_USE_STATE, useState)
			fragment.arguments = bundle
			return fragment
		}
	}

	private var mineCouponAdapter: MineCouponAdapter? = null

	override fun useEventBus(): Boolean {
		return false
	}

	override fun loadData() {
	}

	override fun initView() {
		arguments?.run {
			// This must run before initRV, which picks the empty-view message from the presenter's
			// useState.
			presenter?.useState = getInt(PARAM_USE_STATE)
		}
		initRV()
	}

	override fun onVisible(isFirstVisible: Boolean) {
		super.onVisible(isFirstVisible)
		if (isFirstVisible) {
			// Loading happens only on the first visibility, so returning to the tab does not
			// reload the list.
			requireView().findViewById<StateLayout>(R.id.stateLayout)?.showLoading()
			presenter?.mineCoupon()
		}
	}

	override fun provideViewRes(): Int {
		return R.layout.fragment_mine_coupon
	}

	override fun providePresenter(): MineCouponPresenter {
		return MineCouponPresenter(this)
	}

	override fun provideMineCoupon(data: UserCouponResp) {
		requireView().findViewById<StateLayout>(R.id.stateLayout)?.showContent()
		// First page replaces the list, later pages are appended
		if (mineCouponAdapter?.data == null || mineCouponAdapter!!.data.isEmpty()) {
			mineCouponAdapter?.setNewData(data.list)
		} else {
			mineCouponAdapter?.addData(data.list)
		}

		// Paging continues while fewer items are loaded than the server total. For example, 20
		// loaded of 35 keeps load-more on, while 35 of 35 ends it.
		if (mineCouponAdapter!!.data.size < data.total) {
			mineCouponAdapter?.loadMoreComplete()
			mineCouponAdapter?.setEnableLoadMore(true)
		} else {
			mineCouponAdapter?.loadMoreEnd(true)
			mineCouponAdapter?.setEnableLoadMore(false)
		}
	}

	override fun provideMineCouponError() {
		// An error before any item has loaded switches to the none state. A failure while paging
		// keeps the list and marks only the load-more as failed.
		if (mineCouponAdapter?.data == null || mineCouponAdapter!!.data.isEmpty()) {
			requireView().findViewById<StateLayout>(R.id.stateLayout)?.showNone()
		} else {
			mineCouponAdapter?.loadMoreFail()
		}
	}

	private fun initRV() {
		requireView().findViewById<RecyclerView>(R.id.rv_mine_coupon).layoutManager =
			LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
		mineCouponAdapter = MineCouponAdapter(null)
		requireView().findViewById<RecyclerView>(R.id.rv_mine_coupon).adapter = mineCouponAdapter
		mineCouponAdapter?.setOnLoadMoreListener({
			// The offset equals the number of items already shown, so the next request continues
			// after them.
			presenter?.offset = mineCouponAdapter!!.data.size
			presenter?.mineCoupon()
		}, requireView().findViewById<RecyclerView>(R.id.rv_mine_coupon))

		mineCouponAdapter?.setOnItemChildClickListener { _adapter, view, position ->
			when (view?.id) {
				R.id.tv_coupon_use -> {
					// The use button opens the coupon's related URL through the router.
					MbaRouter.routerWithUrl(mineCouponAdapter!!.data[position].coupon.relaUrl)
				}
				else -> {}
			}
		}

		// Any state value not listed here falls back to the not-used tip.
		val emptyTipId = when (presenter?.useState) {
			UseState.Useful.state -> R.string.coupon_not_use_empty_tip
			UseState.Used.state -> R.string.coupon_used_empty_tip
			UseState.Expired.state -> R.string.coupon_expired_empty_tip
			else -> R.string.coupon_not_use_empty_tip
		}

		activity?.run {
			mineCouponAdapter?.emptyView = ComEmptyView.EmptyViewBuilder(this)
				.setCenterInParentOffset()
				.setIcon(R.drawable.empty_coupon)
				.setMsg(emptyTipId)
				.build()
		}
	}
}
