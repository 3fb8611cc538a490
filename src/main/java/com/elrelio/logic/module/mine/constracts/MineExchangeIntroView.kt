/*
 * Receives the exchange introduction, styled as markdown when parsing succeeded.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView

interface MineExchangeIntroView : MVPView {

    fun provideExchangeIntro(intro: CharSequence)
}
