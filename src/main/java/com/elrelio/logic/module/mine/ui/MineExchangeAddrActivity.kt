/*
 * Lets the user pick or add an address and hands it back to the calling screen. The presenter
 * holds the current address. Tapping the section opens the add screen when no address is held, and
 * otherwise opens the manager in select mode with the current id. Results from either screen
 * arrive under RESULT_KEY_ADDRESS and are stored in the presenter and displayed. Submit returns
 * the held address under the same key as RESULT_OK and finishes, while the presenter's
 * addressChanged calls toggle whether submit is enabled.
 */
package com.elrelio.logic.module.mine.ui

import android.app.Activity
import android.content.Intent
import com.elneren.common.ext.gone
import com.elneren.common.ext.internalStartActivityForResult
import com.elneren.common.ext.invisible
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.constracts.MineExchangeAddrPresenter
import com.elrelio.logic.module.mine.constracts.MineExchangeAddrView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.service_lib.api.bean.Address
import kotlinx.android.synthetic.main.activity_mine_exchange_addr.*

class MineExchangeAddrActivity : BaseMvpActivity<MineExchangeAddrPresenter>(), MineExchangeAddrView {
    override fun providePresenter(): MineExchangeAddrPresenter = MineExchangeAddrPresenter(this)

    override fun initView() {
        ly_mine_exchange_addr_section.click {
            if (presenter?.address == null)
                internalStartActivityForResult(
                    AddEditActivity::class.java,
                    REQUEST_CODE_ADD_ADDRESS,
                    "select_mode" to false
                )
            else internalStartActivityForResult(
                AddManagerActivity::class.java,
                REQUEST_CODE_CHOOSE_ADDRESS,
                "select_mode" to true,
                "address_id" to presenter?.address?.id
            )
        }

        tv_mine_exchange_submit.click {
            // Does nothing while no address is held, so this button never returns an empty result.
            presenter?.address?.also { setResult(Activity.RESULT_OK, Intent().apply { putExtra(RESULT_KEY_ADDRESS , it) }); finish() }
        }
    }

    override fun loadData() {
        presenter?.loadAddress()
    }

    override fun provideViewRes() = R.layout.activity_mine_exchange_addr

    override fun noAddress() {
        ly_addr_empty.visible()
        // invisible rather than gone keeps the address block's layout space.
        ly_mine_exchange_addr.invisible()
    }

    override fun provideAddress(address: Address) {
        ly_addr_empty.gone()
        ly_mine_exchange_addr.visible()
        tv_addr_name.text = address.name
        tv_addr_phone.text = address.mobileName
        tv_addr_content.text = address.addressDetailName
    }

    override fun addressChanged(notNull: Boolean) {
        // Submit is enabled only while the presenter reports a non-null address.
        tv_mine_exchange_submit.isEnabled = notNull
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            ((requestCode == REQUEST_CODE_ADD_ADDRESS) || (requestCode == REQUEST_CODE_CHOOSE_ADDRESS)) && resultCode == Activity.RESULT_OK -> {
                // The presenter is updated even with null when the extra is absent; the display
                // refreshes only for a non-null address.
                data?.getParcelableExtra<Address>(RESULT_KEY_ADDRESS).apply {
                    presenter?.address = this
                    this?.also {
                        provideAddress(it)
                    }
                }
            }
            else -> {}
        }
    }

    override fun useEventBus(): Boolean = false

    companion object {
        const val REQUEST_CODE_ADD_ADDRESS = 1
        const val REQUEST_CODE_CHOOSE_ADDRESS = 2
        /**
         * The same key is used for incoming results from both child screens and for the result
         * read by MineExchangeActivity.
         */
        const val RESULT_KEY_ADDRESS = "result_addr"
    }

}
