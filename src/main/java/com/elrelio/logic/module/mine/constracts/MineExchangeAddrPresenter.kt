/*
 * Loads the address list and picks one for the view, or reports noAddress when the list is null or
 * empty.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.Address
import com.elrelio.service_lib.client.ApiClient
import kotlin.properties.Delegates

class MineExchangeAddrPresenter(view: MineExchangeAddrView) : BaseRCPresenter<MineExchangeAddrView>(view) {

    /**
     * Each assignment calls addressChanged on the view, so a successful load reaches the view
     * first through addressChanged, then through provideAddress.
     */
    var address by Delegates.observable<Address?>(null) { _, _, newAddress ->
        viewNotify { addressChanged(newAddress != null) }
    }

    fun loadAddress() {
        request({ ApiClient.retrofit().loadAddress(0) }, { resp ->
            if (resp.data.isNullOrEmpty()) viewNotify { noAddress() }
            else {
                // Prefer the default address, otherwise fall back to the first one
                address = resp.data!!.firstOrNull { it.defaultAddress } ?: resp.data!!.first()
                address?.also { viewNotify { provideAddress(it) } }
            }
        })
    }

}
