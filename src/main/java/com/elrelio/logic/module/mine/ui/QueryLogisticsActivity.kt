/*
 * Shows one parcel's courier name and tracking number, plus a timeline of logistics entries, for
 * the express record passed in the launching intent. parseParam stores that record on the
 * presenter, and initView and provideLogisticsEmpty read it back from there, so it must run before
 * them. loadData asks the presenter to fetch. The result comes back through provideLogisticsInfo,
 * which fills the adapter, or through provideLogisticsEmpty, which reveals an address panel
 * instead.
 */
package com.elrelio.logic.module.mine.ui

import android.content.Context
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.visible
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.adapter.QueryLogisticsAdapter
import com.elrelio.logic.module.mine.constracts.QueryLogisticsPresenter
import com.elrelio.logic.module.mine.constracts.QueryLogisticsView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.service_lib.api.bean.DatumExpressListBean
import com.elrelio.service_lib.api.bean.LogisticsTime

class QueryLogisticsActivity : BaseMvpActivity<QueryLogisticsPresenter>(), QueryLogisticsView {

    companion object {
        const val LOGISTICS_INFO = "logisticsInfo"

        /**
         * Stores the record under LOGISTICS_INFO so that parseParam can read it back. A null
         * record leaves both header lines showing only their labels.
         */
        fun start(context: Context, info: DatumExpressListBean?) {
            internalStartActivity(
                context, QueryLogisticsActivity::class.java, arrayOf(
                    LOGISTICS_INFO to info
                )
            )
        }
    }

  /**
   * Built on first use, which is in initView when it is attached to the list.
   */
  private val adapter: QueryLogisticsAdapter by lazy {
    QueryLogisticsAdapter()
  }
    override fun provideViewRes(): Int {
        return R.layout.activity_queryl_logistics
    }

    override fun parseParam() {
        presenter?.info = intent.getParcelableExtra(LOGISTICS_INFO)
    }

    override fun providePresenter(): QueryLogisticsPresenter {
        return QueryLogisticsPresenter(this)
    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun initView() {

    // Each header line is a localized label followed by the value. A missing record or field
    // appends nothing, so the label stands alone.
    findViewById<TextView>(R.id.tv_express_company).text =  getString(R.string.mine_order_detail_express_company) + (presenter?.info?.expressName ?: "")
    findViewById<TextView>(R.id.tv_express_num).text = getString(R.string.mine_order_detail_express_num) + (presenter?.info?.expressCode ?: "")
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        // The adapter shows this view in place of rows while it holds no entries, including before
        // any fetch result arrives.
        adapter.setEmptyView(
            ComEmptyView.EmptyViewBuilder(this)
                .setEmptyBgColor(R.color.mba_white_bg_color)
                .setIcon(R.drawable.ic_state_empty_coupon_order)
                .setMsgColorRes(R.color.colorLabelGrayLight)
                .setMsgSize(R.dimen.textSizeSmall)
                .setMsg(R.string.not_query_logistics_info)
                .build()
        )
    }

    override fun loadData() {
        presenter?.fetchLogisticsInfo()
    }

    /**
     * Passes the logistics state to the adapter, then replaces any earlier entries with the given
     * times.
     */
    override fun provideLogisticsInfo(state: String, times: List<LogisticsTime>) {
        adapter.logisticsState = state
        adapter.setNewData(times)
    }

    /**
     * With a null record nothing changes, so only the list's empty view shows. Otherwise the
     * address panel is made visible, with name and phone on one line and the detailed address on
     * the next.
     */
    override fun provideLogisticsEmpty(info: DatumExpressListBean?) {
        info?.let { data ->
          findViewById<RelativeLayout>(R.id.empty_address_info).visible()
          findViewById<TextView>(R.id.tv_logistics_value1).text = "${data.addressName} ${data.addressMobile}"
          findViewById<TextView>(R.id.tv_logistics_value2).text = data.addressDetail
        }
    }
}
