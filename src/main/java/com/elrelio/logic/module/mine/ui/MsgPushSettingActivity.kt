/*
 * A push-settings screen with a row that opens SubscribeServiceActivity and a new-message switch
 * whose changes go to the presenter through saveNewMsgState. loadData asks the presenter for the
 * stored states, which come back through provideNewMsgState and providePersonalizedPushState; the
 * latter leaves the screen unchanged.
 */
package com.elrelio.logic.module.mine.ui

import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.constracts.MsgPushSettingPresenter
import com.elrelio.logic.module.mine.constracts.MsgPushSettingView
import com.elrelio.logic.sys.base.BaseMvpActivity
import kotlinx.android.synthetic.main.activity_msg_push_setting.*

class MsgPushSettingActivity : BaseMvpActivity<MsgPushSettingPresenter>(), MsgPushSettingView {
    override fun providePresenter() = MsgPushSettingPresenter(this)

    override fun provideViewRes() = R.layout.activity_msg_push_setting

    override fun initView() {
        ly_study_reminder.click {
            internalStartActivity(this@MsgPushSettingActivity, SubscribeServiceActivity::class.java)
        }

        sw_new_message.setOnCheckedChangeListener { _, isChecked ->
            presenter?.saveNewMsgState(isChecked)
        }
    }

    override fun loadData() {
        presenter?.run {
            loadNewMsgState()
            loadPersonalizedPushState()
        }
    }

    override fun provideNewMsgState(enable: Boolean) {
        // When the loaded value differs from the switch's current one, setting isChecked also
        // fires the listener from initView, so saveNewMsgState receives that value once.
        sw_new_message.isChecked = enable
    }

    override fun providePersonalizedPushState(enable: Boolean) {

    }

    override fun useEventBus() = false
}
