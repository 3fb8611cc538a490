/*
 * Shows the user's address list in one of two modes set by the launching intent. In select mode,
 * tapping a row or saving an address in the editor ends the screen and hands the chosen address
 * back as an activity result; otherwise rows open the editor. The presenter loads addresses and
 * handles delete and set-default requests, and its selectAddress and addressId fields are the
 * shared state read by provideAddress, the click handlers and finish. Every exit goes through
 * finish, which attaches the current selection, and a bus event with id 0 reloads the list.
 */
package com.elrelio.logic.module.mine.ui

import android.app.Activity
import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager

import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.internalStartActivityForResult
import com.elneren.common.util.click
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.common.ui.dialog.MessageDialog
import com.elrelio.common.ui.dialog.MsgDialogAction
import com.elrelio.common.ui.titlebar.TitleBackListener
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.adapter.AddAdapter
import com.elrelio.logic.module.mine.constracts.AddManagerPresenter
import com.elrelio.logic.module.mine.constracts.AddManagerView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.service_lib.api.bean.Address
import com.misalix.router.IntentParams
import kotlinx.android.synthetic.main.activity_add_manager.*

import org.simple.eventbus.Subscriber

class AddManagerActivity : BaseMvpActivity<AddManagerPresenter>(), AddManagerView {

    var addAdapter: AddAdapter? = null
    /**
     * Read from the intent in initView before initRV copies it into the adapter, so it must be set
     * first.
     */
    private var selectMode = false

    override fun providePresenter(): AddManagerPresenter {
        return AddManagerPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_add_manager
    }

    override fun initView() {
        val params = IntentParams.with(this.intent)
        selectMode = params.getBoolean(PARAM_KEY_FROM_ORDER, false)
        // Id of the address to pre-mark as selected; it is 0 when the extra is absent.
        presenter?.addressId = params.getInt(PARAM_KEY_ADDRESS_ID, 0)

        initRV()
        // In select mode the editor is opened for a result, so a new address can come back through
        // onActivityResult and close this screen; otherwise it is opened without expecting a
        // result.
        tv_create_add.click {
            if (selectMode) {
                internalStartActivityForResult(AddEditActivity::class.java, REQUEST_CODE_EDIT_ADDRESS,
                        PARAM_KEY_FROM_ORDER to true)
            } else {
                internalStartActivity(AddEditActivity::class.java)
            }
        }
        title_bar.setTitleBackListener(object : TitleBackListener {
            override fun onBack() {
                finish()
            }
        })
    }

    override fun loadData() {
        presenter?.loadAddress()
    }

    override fun useEventBus(): Boolean {
        return true
    }

    override fun changeOrderAddressSuccess() {

    }

    /**
     * In select mode, flags each row whose id equals addressId and stores the first flagged one as
     * selectAddress. For example, addressId 7 over ids [3, 7, 9] selects the second row. An empty
     * list clears the selection, so finish then returns no data. Outside select mode the rows'
     * flags are left as delivered.
     */
    override fun provideAddress(list: List<Address>) {
        if (selectMode) {
            if (list.isEmpty()) {
                presenter?.selectAddress = null
            } else {
                list.forEach {
                    it.selected = presenter?.addressId == it.id
                }
                presenter?.selectAddress = list.find { it.selected }
            }
        }
        addAdapter?.setNewData(list)
    }

    @Subscriber
    fun onEvent(event: BusEvent) {
        // Only event id 0 is handled; other ids are ignored.
        when (event.eventId) {
            BusEvent.EVENT_REFRESHED_ADDR -> {
                presenter?.loadAddress()
            }
        }
    }

    private fun initRV() {
        val context = this
        rv_add.layoutManager = LinearLayoutManager(context)
        // The local adapter is configured first and stored in the field at the end; once initRV
        // returns, handlers that read the field get the same object.
        val addAdapter = AddAdapter(null)
        addAdapter.selectMode = selectMode
        addAdapter.setOnItemClickListener { _, _, position ->
            if (addAdapter.selectMode) {
                // Stores the tapped row, re-flags only the row with the same id, then finishes,
                // which returns that row through setResultOk.
                presenter?.selectAddress = this@AddManagerActivity.addAdapter?.getItem(position)
                this.addAdapter?.data?.forEach {
                    it.selected = presenter?.selectAddress?.let { presenterAddress ->
                        presenter?.selectAddress != null && it.id == presenterAddress.id
                    } ?: false
                }
                this.addAdapter?.notifyDataSetChanged()
                finish()
            } else {
                val address = this.addAdapter?.getItem(position)
                internalStartActivity(AddEditActivity::class.java, "address" to address)
            }
        }
        // Long press offers two actions on the pressed row: cancel marks it as default and saves
        // it, and confirm deletes it. Returning true consumes the press.
        addAdapter.setOnItemLongClickListener { _, _, position ->
            var msgDialog : MessageDialog? = null
            msgDialog = MessageDialog(this)
                    .setMsg(resources.getString(R.string.com_chose_dialog_label))
                    .setCancelText(resources.getString(R.string.mine_add_set_def))
                    .setConformText(resources.getString(R.string.user_addr_delete))
                    .addAction(object : MsgDialogAction {
                        override fun conformAction() {
                            // position is captured at press time, so it indexes the list as it was
                            // when the dialog opened.
                            presenter?.deleteAddress(addAdapter?.data!![position].id)
                            msgDialog?.dismiss()
                        }

                        override fun cancelAction() {
                            val address = addAdapter?.data!![position]
                            address.defaultAddress = true
                            presenter?.updateAddress(address)
                            msgDialog?.dismiss()
                        }
                    }).build()
                    msgDialog?.show()
            true
        }

        addAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                // The edit icon always opens the editor for a result with the select flag set,
                // even outside select mode, so a saved edit that returns an address also closes
                // this screen.
                R.id.iv_amend -> {
                    val address = addAdapter.getItem(position)
                    internalStartActivityForResult(AddEditActivity::class.java, REQUEST_CODE_EDIT_ADDRESS,
                            PARAM_KEY_FROM_ORDER to true, "address" to address)
                }
            }
        }

        val emptyView = ComEmptyView.EmptyViewBuilder(context)
                .setIcon(R.drawable.ic_state_empty_address)
                .setMsg(R.string.tip_addr_empty)
                .build()
        addAdapter.setEmptyView(emptyView)

        this.addAdapter = addAdapter
        rv_add.adapter = addAdapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A returned address replaces the selection and ends the screen; a result without one
        // clears the selection and keeps the screen open.
        if (requestCode == REQUEST_CODE_EDIT_ADDRESS && resultCode == Activity.RESULT_OK) {
            presenter?.selectAddress = data?.getParcelableExtra(RESULT_KEY_ADDRESS)
            if (presenter?.selectAddress != null) {
                finish()
            }
        }
    }

    /**
     * Overridden so that the title bar, item selection and every other exit set the result first.
     */
    override fun finish() {
        setResultOk()
        super.finish()
    }

    private fun setResultOk() {
        // Nothing is set when there is no selection, so the caller receives Android's default
        // cancelled result.
        if (presenter?.selectAddress != null) {
            val data = Intent().apply {
                putExtra(RESULT_KEY_ADDRESS, presenter?.selectAddress)
            }
            setResult(Activity.RESULT_OK, data)
        }
    }

    companion object {
        const val REQUEST_CODE_EDIT_ADDRESS = 1

        const val RESULT_KEY_ADDRESS = "result_addr"

        /**
         * Intent flag that turns on select mode; it is also passed on to the editor.
         */
        const val PARAM_KEY_FROM_ORDER = "select_mode"
        const val PARAM_KEY_ADDRESS_ID = "address_id"
    }

}
