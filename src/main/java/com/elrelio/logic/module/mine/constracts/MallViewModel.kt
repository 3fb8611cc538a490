/*
 * Callbacks MallPresenter uses to deliver goods pages with refresh and hasMore flags, the sort
 * status, and error kinds.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.MbaGoods

interface MallViewModel : MVPView {

    fun provideMallList(data: List<MbaGoods>, refresh: Boolean, hasMore: Boolean)

    fun changeSortStatus(sort: Int)

    fun netError()

    fun serverError()
}
