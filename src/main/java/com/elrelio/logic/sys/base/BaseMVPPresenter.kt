/*
 * Presenter base that keeps MVPPresenter's view constructor and adds posting BusEvent objects on
 * the default EventBus.
 */
package com.elrelio.logic.sys.base

import com.elrelio.basic.mvp.MVPPresenter
import com.elrelio.basic.mvp.MVPView
import com.elrelio.common.res.constant.BusEvent

import org.simple.eventbus.EventBus

open class BaseMVPPresenter<T : MVPView> : MVPPresenter<T>  {

    constructor(view: T) : super(view)


    fun postEvent(event: BusEvent) {
        EventBus.getDefault().post(event)
    }
}
