/*
 * Passes the order code from the intent to the presenter and asks it to check the order state,
 * treating a missing extra as an empty string. On success the screen closes and posts a bus event.
 */
package com.elrelio.logic.module.mine.ui

import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.constracts.PayResultPresenter
import com.elrelio.logic.module.mine.constracts.PayResultView
import com.elrelio.logic.sys.base.BaseMvpActivity

class PayResultActivity : BaseMvpActivity<PayResultPresenter>(), PayResultView {
    companion object {
        /**
         * 订单code参数标识
         */
        const val ORDER_CODE_PARAM = "order_code"
    }

    override fun providePresenter() = PayResultPresenter(this)

    override fun provideViewRes() = R.layout.activity_pay_result

    override fun initView() {

    }

    override fun loadData() {
        presenter?.orderCode = intent.getStringExtra(ORDER_CODE_PARAM) ?: ""
        presenter?.checkOrderState()
    }

    override fun onPaySuccess() {
        finish()
        // Posted after finish() with BusEvent(15, null); the event still reaches other screens
        // because finish only schedules this activity's teardown.
        postEvent(BusEvent(15, null))
    }

    override fun useEventBus() = false
}
