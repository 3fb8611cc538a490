/*
 * Shows whether the user has set up service notifications and offers a button to do so. The state
 * is fetched in onResume rather than in loadData, so it is checked again each time the user
 * returns from the routed page. The presenter then calls needSetSubscribe or notNeedSetSubscribe,
 * which switch the button's visibility, the status text and the success icon.
 */
package com.elrelio.logic.module.mine.ui

import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.constracts.SubscribeServicePresenter
import com.elrelio.logic.module.mine.constracts.SubscribeServiceView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.router.MbaRouter
import kotlinx.android.synthetic.main.activity_subscribe_service.*

class SubscribeServiceActivity : BaseMvpActivity<SubscribeServicePresenter>(),
    SubscribeServiceView {
    override fun providePresenter(): SubscribeServicePresenter {
        return SubscribeServicePresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_subscribe_service
    }

    override fun initView() {
        btn_set_reminder.click {
            // Hands a fixed URL to MbaRouter; any change the user makes there is picked up by the
            // next onResume.
            MbaRouter.routerWithUrl("https://www.app.example/gk/open_mini_program?id=YOUR_MINI_PROGRAM_ID&path=pages/subscription/index&type=0&entranceId=service_subscribe")
        }
    }

    override fun loadData() {

    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun onResume() {
        super.onResume()
        presenter?.fetchSubscribeState()
    }

    override fun needSetSubscribe() {
        btn_set_reminder.visible()
        textView1.text = getString(R.string.open_wechat_service)
        // Removes any success icon left by an earlier notNeedSetSubscribe, since both states share
        // textView1.
        textView1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    }

    override fun notNeedSetSubscribe() {
        btn_set_reminder.gone()
        textView1.text = getString(R.string.already_set_reminder)
        // The success icon is placed at the start of the text, with no drawables on the other
        // sides.
        textView1.setCompoundDrawablesWithIntrinsicBounds(
            getDrawable(R.drawable.icon_subscribe_success),
            null,
            null,
            null
        );
    }


}
