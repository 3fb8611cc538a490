/*
 * Shows the datum list for one order in a RecyclerView, with a placeholder message when there is
 * nothing to show. The presenter is created by providePresenter, initView attaches the adapter and
 * its empty view, and loadData reads the order code and asks the presenter to fetch. The presenter
 * answers through provideDatumList, which hands the list to the same adapter instance held in the
 * field.
 */
package com.elrelio.logic.module.mine.ui

import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.adapter.GoodsDatumListAdapter
import com.elrelio.logic.module.mine.constracts.GoodsDatumListPresenter
import com.elrelio.logic.module.mine.constracts.GoodsDatumListView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.service_lib.api.bean.GoodsDatumBean
import com.misalix.router.getToMbaUri
import kotlinx.android.synthetic.main.activity_goods_datum_list.*

class GoodsDatumListActivity : BaseMvpActivity<GoodsDatumListPresenter>(), GoodsDatumListView {
    private val adapter = GoodsDatumListAdapter()

    companion object {
        const val PARAMS_ORDER_CODE = "orderCode"
    }

    override fun providePresenter(): GoodsDatumListPresenter {
        return GoodsDatumListPresenter(this)
    }

    override fun initView() {
        val emptyView = ComEmptyView.EmptyViewBuilder(this)
            .setIcon(R.drawable.empty_seach_ques)
            .setMsg(R.string.in_preparation_wait)
            .setAlignParentTop(R.dimen.margin200)
            .build()
        // The adapter displays this view whenever its data is empty, so an order with no entries
        // shows the waiting message instead of a blank screen.
        adapter.emptyView = emptyView
        this.recycler_view.adapter = adapter
    }

    override fun loadData() {
        presenter?.apply {
            // The order code comes from the router uri if present, otherwise from the intent extras
            val toMbaUri = intent.getToMbaUri()
            val orderCode = if (toMbaUri == null) {
                intent?.getStringExtra(PARAMS_ORDER_CODE)
            } else {
                toMbaUri.getQueryParameter(PARAMS_ORDER_CODE)
            }
            // A missing order code becomes an empty string, so the fetch still runs rather than
            // being skipped.
            fetchDatumList(orderCode ?: "")
        }
    }

    override fun provideDatumList(list: List<GoodsDatumBean>) {
        adapter.setNewData(list)
    }

    override fun provideViewRes() = R.layout.activity_goods_datum_list

    override fun useEventBus() = false
}
