/*
 * Contract through which the presenter delivers the flattened, type-tagged list for display.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.DatumExpressAdapterBean

interface DatumExpressView : MVPView {
    fun adapterData(datumExpressAdapterBean: MutableList<DatumExpressAdapterBean>)
}
