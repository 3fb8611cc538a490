/*
 * Callbacks telling the view whether the subscribe prompt is needed.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView

interface SubscribeServiceView : MVPView {
    fun needSetSubscribe()
    fun notNeedSetSubscribe()
}
