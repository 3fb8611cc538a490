/*
 * Gives each activity a BaseRCPresenter bound to the activity itself.
 */
package com.elrelio.logic.sys.base

import com.elrelio.basic.mvp.MVPView

abstract class BaseActivity : BaseMvpActivity<BaseRCPresenter<MVPView>>() {

    override fun providePresenter(): BaseRCPresenter<MVPView> {
        // Subclasses must implement MVPView, or this cast throws ClassCastException.
        return BaseRCPresenter(this as MVPView)
    }
}
