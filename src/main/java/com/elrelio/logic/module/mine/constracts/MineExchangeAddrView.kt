/*
 * Callbacks through which the address presenter reports a selected, changed or missing address.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.Address

interface MineExchangeAddrView : MVPView {

    fun addressChanged(notNull: Boolean)

    fun provideAddress(address: Address)

    fun noAddress()
}
