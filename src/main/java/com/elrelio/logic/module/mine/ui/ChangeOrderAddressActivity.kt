/*
 * Lets the user pick a different delivery address for an existing order, with the order code and
 * address id read from a deep-link URI or from intent extras. The presenter loads the address list
 * and hands it back through provideAddress, which fills the adapter and records the entry flagged
 * as selected. Row taps move that selection, and the commit button confirms it through a dialog
 * before asking the presenter to change the order's address. On success an event with id 0 is
 * posted and the screen closes, and this screen also reloads its list whenever it receives that
 * same event id.
 */
package com.elrelio.logic.module.mine.ui

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.ext.color
import com.elneren.common.ext.drawable
import com.elneren.common.ext.drawableLeft
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.click
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.common.ui.dialog.MBADialog
import com.elrelio.common.ui.dialog.MessageDialog
import com.elrelio.common.ui.titlebar.CommonTitleBar
import com.elrelio.common.ui.titlebar.TitleBackListener
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.adapter.AddressAdapter
import com.elrelio.logic.module.mine.constracts.AddManagerPresenter
import com.elrelio.logic.module.mine.constracts.AddManagerView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.service_lib.api.bean.Address
import com.misalix.router.toMbaUri
import com.misalix.router.toSafeInt
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

/**
 * 更换订单收获地址
 */
class ChangeOrderAddressActivity : BaseMvpActivity<AddManagerPresenter>(), AddManagerView {

    override fun providePresenter(): AddManagerPresenter = AddManagerPresenter(this)

    override fun provideViewRes(): Int = R.layout.activity_change_order_address

    override fun useEventBus(): Boolean = true

    override fun parseParam() {
        super.parseParam()
        // Values come from the deep-link URI when present, otherwise from the intent extras
        presenter?.orderCode = intent.toMbaUri.let { uri ->
            if (uri == null) intent?.getStringExtra(PARAM_ORDER_CODE)
            else uri.getQueryParameter(PARAM_ORDER_CODE)
        }
        // Falls back to 0 when the intent has no extra, the URI lacks the parameter, or the
        // conversion yields null; for example, a URI without addressId leaves the presenter with
        // 0.
        presenter?.addressId = intent.toMbaUri.let { uri ->
            if (uri == null) intent?.getIntExtra(PARAM_ORDER_ADDRESS_ID, 0)
            else uri.getQueryParameter(PARAM_ORDER_ADDRESS_ID)?.toSafeInt()
        } ?: 0
    }

    override fun initView() {
        // The title bar's right text gets an add icon and the theme colour, and it opens the
        // editor in select mode for the current order code.
        findViewById<CommonTitleBar>(R.id.title_bar).rightTitle.apply {
            drawableLeft(drawable(this@ChangeOrderAddressActivity, R.drawable.ic_addr_add))
            setTextColor(color(this@ChangeOrderAddressActivity, R.color.colorTheme))
        }.click {
            internalStartActivity(
                AddEditActivity::class.java,
                PARAM_ORDER_CODE to presenter?.orderCode,
                "select_mode" to true
            )
        }

        findViewById<CommonTitleBar>(R.id.title_bar).setTitleBackListener(object : TitleBackListener {
            override fun onBack() {
                finish()
            }
        })
        // Does nothing until some address is selected, so tapping with an empty list or no
        // selection shows no dialog.
        findViewById<TextView>(R.id.tv_commit_modify).click {
            presenter?.selectAddress?.let {
                showSetOrderDefaultAddressDialog(it)
            }
        }
        initRV()
    }

    override fun loadData() {
        presenter?.loadAddress()
    }

    /**
     * An empty list clears the selection. Otherwise the first entry whose selected flag is already
     * set becomes the selection, or null if none is flagged.
     */
    override fun provideAddress(address: List<Address>) {
        if (address.isEmpty()) {
            presenter?.selectAddress = null
        } else {
            presenter?.selectAddress = address.find {
                it.selected
            }
        }
        addAdapter.setNewData(address)
    }

    @Subscriber
    fun onEvent(event: BusEvent) {
        // Only events with id 0 trigger a reload; the same id is posted by
        // changeOrderAddressSuccess.
        if (event.eventId == BusEvent.EVENT_REFRESHED_ADDR) {
            presenter?.loadAddress()
        }
    }

    /**
     * Built on first access without locking, so initRV and provideAddress share one adapter
     * instance.
     */
    private val addAdapter: AddressAdapter by lazy(LazyThreadSafetyMode.NONE) {
        AddressAdapter()
    }

    private fun initRV() {
        findViewById<RecyclerView>(R.id.rv_add).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_add).adapter = addAdapter.apply {
            // The long-press dialog maps its confirm button to deleting the row and its cancel
            // button to marking that row as the default address.
            setOnItemLongClickListener { _, _, position ->

                MessageDialog(this@ChangeOrderAddressActivity)
                    .setMsg(resources.getString(R.string.com_chose_dialog_label))
                    .setCancelText(resources.getString(R.string.mine_add_set_def))
                    .setConformText(resources.getString(R.string.user_addr_delete))
                    .onConform {
                        // The position is captured when the long press happens, so it indexes the
                        // adapter's data as it was at that moment.
                        presenter?.deleteAddress(addAdapter.data[position].id)
                        dismiss()
                    }.onCancel {
                        addAdapter.data[position].apply {
                            // Sets the flag on the adapter's own object before sending it to the
                            // presenter, so the list row reflects the change immediately.
                            defaultAddress = true
                        }.let {
                            presenter?.updateAddress(it)
                        }
                        dismiss()
                    }.build().show()

                true
            }

            // Keeps a single selection: only the tapped index gets selected = true and becomes the
            // presenter's selection. With three rows, tapping index 1 gives false, true, false.
            setOnItemClickListener { _, _, position ->
                data.forEachIndexed { index, address ->
                    (position == index).let {
                        if (it) {
                            presenter?.selectAddress = address
                        }
                        address.selected = it
                    }
                }

                // Redraws every row because a tap can clear the flag on a row that was selected
                // earlier.
                notifyDataSetChanged()
            }

            setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    // Opens the editor in select mode with the tapped address and the order code,
                    // so edits apply in the context of this order.
                    R.id.tv_edit -> {
                        internalStartActivity(
                            AddEditActivity::class.java,
                            "select_mode" to true,
                            "address" to addAdapter.getItem(position),
                            PARAM_ORDER_CODE to presenter?.orderCode
                        )
                    }
                }
            }

            setEmptyView(
                ComEmptyView.EmptyViewBuilder(this@ChangeOrderAddressActivity)
                    .setIcon(R.drawable.ic_state_empty_address) // 图标
                    .setMsg(R.string.tip_addr_empty) // 空布局文本
                    .build()
            )
        }
    }

    private fun showSetOrderDefaultAddressDialog(address: Address) {
        MBADialog(this, R.layout.dialog_change_default_address)
            .onClickToDismiss(intArrayOf(R.id.btn_cancel))
            .onClick(intArrayOf(R.id.btn_confirm)) { dialog, _ ->
                presenter?.changeOrderAddress(address.id, false)
                dialog.dismiss()
            }.show()
    }

    override fun changeOrderAddressSuccess() {
        EventBus.getDefault().post(BusEvent(BusEvent.EVENT_REFRESHED_ADDR))
        finish()
    }

    companion object {

        const val PARAM_ORDER_CODE = "orderCode"

        const val PARAM_ORDER_ADDRESS_ID = "addressId"

        /**
         * When addressId is null the extra is left out, and parseParam then reads the default 0.
         */
        fun start(context: Context, orderCode: String?, addressId: Int? = null) {
            Intent(context, ChangeOrderAddressActivity::class.java).apply {
                putExtra(PARAM_ORDER_CODE, orderCode)
                addressId?.let {
                    putExtra(PARAM_ORDER_ADDRESS_ID, it)
                }
            }.run {
                context.startActivity(this)
            }
        }

    }
}
