/*
 * Shows the exchange instructions: loadData asks the presenter for the intro text, which arrives
 * through provideExchangeIntro and is set on tv_exchange_intro, so initView needs no setup.
 */
package com.elrelio.logic.module.mine.ui

import com.elrelio.logic.R
import com.elrelio.logic.module.mine.constracts.MineExchangeIntroPresenter
import com.elrelio.logic.module.mine.constracts.MineExchangeIntroView
import com.elrelio.logic.sys.base.BaseMvpActivity
import kotlinx.android.synthetic.main.activity_mine_exchage_intro.*

class MineExchangeIntroActivity : BaseMvpActivity<MineExchangeIntroPresenter>(), MineExchangeIntroView{
    override fun initView() {

    }

    override fun loadData() {
        presenter?.exchangeIntro()
    }

    override fun provideViewRes(): Int = R.layout.activity_mine_exchage_intro

    override fun providePresenter(): MineExchangeIntroPresenter = MineExchangeIntroPresenter(this)

    override fun provideExchangeIntro(intro: CharSequence) = tv_exchange_intro.setText(intro)

    override fun useEventBus(): Boolean = false
}
