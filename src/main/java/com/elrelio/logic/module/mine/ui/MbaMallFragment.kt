/*
 * Shows one goods category as a staggered grid, loading pages through MallPresenter and showing
 * either the items or an empty-state view. loadData resets the presenter's type, offset and sort
 * from the fragment arguments and the activity's current sort, then asks for a fresh list.
 * Scrolling to the end sets offset to the item count and asks for the next page. The presenter
 * answers through provideMallList, netError, serverError and changeSortStatus. The adapter's timer
 * is cancelled when the view is destroyed.
 */
package com.elrelio.logic.module.mine.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.blankj.utilcode.util.DeviceUtils
import com.elneren.common.ext.getDp
import com.elneren.common.ext.gone
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elneren.common.util.rv.DefaultDecoration
import com.elneren.common.util.toast
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.adapter.MbaMallAdapter
import com.elrelio.logic.module.mine.constracts.MallPresenter
import com.elrelio.logic.module.mine.constracts.MallViewModel
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.eventreport.getViewName
import com.elrelio.logic.sys.eventreport.umeng.MBA_Click
import com.elrelio.service_lib.api.bean.MbaGoods
import kotlinx.android.synthetic.main.fragment_mall.*
import org.simple.eventbus.Subscriber

class MbaMallFragment : BaseMvpFragment<MallPresenter>(), MallViewModel {

    override fun providePresenter(): MallPresenter = MallPresenter(this)

    override fun provideViewRes(): Int = R.layout.fragment_mall

    override fun initView() {
        // Tablets get three columns and phones get two.
        val spanCount = if (DeviceUtils.isTablet()) 3 else 2
        goods_recycler.layoutManager = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
        goods_recycler.addItemDecoration(
            DefaultDecoration(requireContext())
                .setDivider(getDp(7))
                .setIncludeVisible(true)
        )
        goods_recycler.adapter = goodsAdapter.apply {
            // item type 1365 takes two spans, every other item one
            setSpanSizeLookup { _, position ->
                if (getItemViewType(position) == 1365) 2 else 1
            }
        }
        // The empty view is inflated only once. netError and serverError later change its image,
        // text and button instead of replacing it, so they rely on initView having run first.
        goodsAdapter.emptyView = View.inflate(requireContext(), R.layout.layout_mall_empty, null)
        goodsAdapter.setOnItemClickListener { adapter, _, position ->
            (adapter.data[position] as MbaGoods).let {
                // The report is sent before the branch below, so every tap is reported even when
                // opening the details page is refused.
                MBA_Click.reportCardClick(
                    activity?.getViewName() ?: "",
                    "上图下文",
                    it.skuName,
                    "",
                    arguments?.getString(CATEGORY_NAME)
                )
                // A new-user item whose welfare has expired does not open details. A toast is
                // shown and the list is reloaded so the stale item can be replaced.
                if (it.newUserSku && UserController.isWelfareExpire()) {
                    toast(R.string.new_welfare_expired)
                    presenter?.fetchMallData(true, true)
                } else {
                    internalStartActivity(
                        requireActivity(),
                        MbaMallDetailsActivity::class.java,
                        arrayOf<Pair<String, Any?>>(
                            "spu_id" to it.spuId,
                            "from_source" to getViewName()
                        )
                    )
                }
            }
        }
        goodsAdapter.setOnLoadMoreListener({
            // The offset is the number of items already shown. With 20 loaded, the next request
            // starts at 20. loadData resets it to 0.
            presenter?.offset = goodsAdapter.data.size
            presenter?.fetchMallData(false, true)
        }, goods_recycler)
    }

    /**
     * The adapter is created on first access and belongs to the fragment rather than to the view,
     * so it survives view recreation. That is why onDestroyView cancels its timer.
     */
    private val goodsAdapter: MbaMallAdapter by lazy(LazyThreadSafetyMode.NONE) { MbaMallAdapter() }

    override fun changeSortStatus(sort: Int) {
        (requireActivity() as MbaMallActivity).changeSortStatus(sort)
    }

    override fun provideMallList(data: List<MbaGoods>, refresh: Boolean, hasMore: Boolean) {
        // A page that is not a refresh is appended, while a refresh replaces the whole list.
        if (refresh.not()) {
            goodsAdapter.addData(data)
        }
        if (refresh) {
            goodsAdapter.setNewData(data)
        }
        if (hasMore) {
            goodsAdapter.loadMoreComplete()
        } else {
            goodsAdapter.loadMoreEnd(false)
        }
        // Checked after either branch, so a refresh that returns nothing shows the maintenance
        // state.
        if (goodsAdapter.data.isEmpty()) {
            serverError()
        }
    }

    override fun netError() {
        val emptyView = goodsAdapter.emptyView
        emptyView.findViewById<ImageView>(R.id.empty_image).setImageResource(R.drawable.empty_not_newwork)
        emptyView.findViewById<TextView>(R.id.empty_text).text = getString(R.string.not_net_work_refresh)
        val btnRefresh = emptyView.findViewById<TextView>(R.id.btn_refresh)
        btnRefresh.visible()
        // Retrying reloads this list and also calls the activity's loadData.
        btnRefresh.click {
            loadData()
            (requireActivity() as MbaMallActivity).loadData()
        }
    }

    override fun serverError() {
        val emptyView = goodsAdapter.emptyView
        emptyView.findViewById<ImageView>(R.id.empty_image).setImageResource(R.drawable.empty_mall_maintenance)
        emptyView.findViewById<TextView>(R.id.empty_text).text = getString(R.string.mine_mall_empty_server)
        // This hides the retry button that netError may have made visible on the shared empty
        // view.
        emptyView.findViewById<TextView>(R.id.btn_refresh).gone()
    }

    override fun loadData() {
        // type is null when the fragment has no arguments. Reading the sort from the activity's
        // static CURRENT_SORT lets a fragment that loads later pick up the sort currently shown.
        presenter?.type = arguments?.getInt(CATEGORY)
        presenter?.offset = 0
        presenter?.sort = MbaMallActivity.CURRENT_SORT
        presenter?.fetchMallData(true)
    }

    fun goodsSort() {
        presenter?.getMallDataBySort()
    }

    @Subscriber
    private fun handleEvent(event: BusEvent) {
        when (event.eventId) {
            // Bus event 107 triggers the same refresh used for expired items, and all other ids
            // are ignored. Events arrive only because useEventBus returns true.
            BusEvent.EVENT_LOGIN_SUCCESS -> presenter?.fetchMallData(true, true)
            else -> {

            }
        }
    }

    companion object {

        private const val CATEGORY = "category"

        private const val CATEGORY_NAME = "categoryName" //当前商品列表tab名称

        /**
         * Both values are stored in arguments so they survive recreation. loadData reads CATEGORY,
         * and the click report reads CATEGORY_NAME.
         */
        fun newInstance(category: Int,categoryName: String) = MbaMallFragment().apply {
            arguments = bundleOf(CATEGORY to category , CATEGORY_NAME to categoryName)
        }
    }

    override fun useEventBus(): Boolean = true

    override fun onDestroyView() {
        super.onDestroyView()
        goodsAdapter.timerCancel()
    }

}
