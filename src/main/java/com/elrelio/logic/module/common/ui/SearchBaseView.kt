/*
 * Callbacks the presenter uses to make the activity show or hide the ask bubble.
 */
package com.elrelio.logic.module.common.ui

import com.elrelio.basic.mvp.MVPView

interface SearchBaseView : MVPView {
    fun countDownFinish()
    fun provideAskPopup(flag: Boolean)
}
