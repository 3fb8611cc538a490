/*
 * Base activity that builds its default presenter on itself, loads no data, returns 0 as its view
 * resource and opts out of the event bus.
 */
package com.elrelio.logic.sys.base

import com.elrelio.basic.mvp.MVPView

abstract class BaseRouterActivity : BaseMvpActivity<BaseRCPresenter<MVPView>>() {
    override fun providePresenter(): BaseRCPresenter<MVPView> {
        return BaseRCPresenter(this)
    }

    override fun loadData() {
    }

    override fun provideViewRes(): Int {
        return 0
    }

    override fun useEventBus(): Boolean {
        return false
    }

}
