/*
 * Shows the user's mailing records in a list with an empty-state view; DatumExpressPresenter loads
 * them and hands the result back through adapterData. Row buttons open the address-change or
 * logistics screen depending on the row type. The bottom button asks the presenter for a service
 * key, and an event-bus event with id 0 reloads the list.
 */
package com.elrelio.logic.module.mine.ui

import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elneren.common.util.click
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.common.ui.titlebar.CommonTitleBar
import com.elrelio.common.ui.titlebar.TitleBackListener
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.adapter.DatumExpressAdapter
import com.elrelio.logic.module.mine.constracts.DatumExpressPresenter
import com.elrelio.logic.module.mine.constracts.DatumExpressView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.im.ImHelper
import com.elrelio.service_lib.api.bean.DatumExpressAdapterBean
import com.elrelio.service_lib.api.bean.DatumExpressBean
import com.elrelio.service_lib.api.bean.DatumExpressListBean

import org.simple.eventbus.Subscriber

@ViewSourceAnnotation(name = "邮寄信息")
class DatumExpressActivity : BaseMvpActivity<DatumExpressPresenter>(), DatumExpressView {

    /**
     * Created on first use without locking; initView attaches it to the RecyclerView before any
     * data arrives.
     */
    private val addressAdapter by lazy(LazyThreadSafetyMode.NONE) { DatumExpressAdapter() }


    override fun providePresenter(): DatumExpressPresenter {
        return DatumExpressPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_datum_express
    }

    override fun useEventBus(): Boolean {
        return true
    }

    override fun initView() {
        findViewById<CommonTitleBar>(R.id.title_bar).setTitleBackListener(object : TitleBackListener {
            override fun onBack() {
                finish()
            }
        })
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = addressAdapter
        addressAdapter.setEmptyView(
            ComEmptyView.EmptyViewBuilder(this)
                .setCenterInParentOffset()
                .setMsg(R.string.mine_express_empty_hint)
                .setIcon(R.drawable.empty_normal)
                .build()
        )
        // Type 0 rows carry a DatumExpressBean and allow an address change, while type 1 rows
        // carry a DatumExpressListBean and allow a logistics query. The type checks ignore a tap
        // on a button that doesn't match the row's type.
        addressAdapter.setOnItemChildClickListener { _, view, position ->
            val item = addressAdapter.data[position]
            when (view.id) {
                // the adapter registers the header card (ll_root_user_info, with its "change address" label)
                // and each record's logistics button (tv_logistics)
                R.id.ll_root_user_info -> {
                    if (item.itemType != DatumExpressAdapterBean.ITEM_TYPE_USER_INFO) return@setOnItemChildClickListener
                    // The safe cast gives a null orderCode when data is not a DatumExpressBean,
                    // and that null is passed on unchanged.
                    ChangeOrderAddressActivity.start(this, (item.data as? DatumExpressBean)?.orderCode)
                }
                R.id.tv_logistics -> {
                    if (item.itemType != DatumExpressAdapterBean.ITEM_TYPE_EXPRESS) return@setOnItemChildClickListener
                    QueryLogisticsActivity.start(this, (item.data as? DatumExpressListBean))
                }
            }
        }

        // If the presenter is null, the tap does nothing.
        findViewById<TextView>(R.id.btn_logistics_service).click { presenter?.fetchServiceCrmKey() }
    }

    override fun loadData() {
        // handleEvent also calls this, so every reload marks the same conversation as read again.
        presenter?.datumExpress()
        ImHelper.markC2CMessageAsRead("erp_delivery")
    }

    override fun adapterData(datumExpressAdapterBean: MutableList<DatumExpressAdapterBean>) {
        // Replaces the whole list; an empty list makes the adapter show the empty view set in
        // initView.
        addressAdapter.setNewData(datumExpressAdapterBean)
    }

    /**
     * Events arrive only because useEventBus returns true, and any event id other than 0 is
     * ignored.
     */
    @Subscriber()
    private fun handleEvent(busEvent: BusEvent) {
        // Event id 0 triggers a reload of the express list
        when (busEvent.eventId) {
            BusEvent.EVENT_REFRESHED_ADDR -> loadData()
        }
    }
}
