/*
 * Account management screen that shows the bound phone number and the QQ and WeChat binding
 * states. Its rows open BindActivity, start QQ or WeChat binding through the presenter, or open
 * CancelAccountActivity. loadData asks UserController to update the profile. Event-bus events 2
 * and 27 both make the presenter reload the session. phone, qqBinded and wechatBinded are the view
 * callbacks that fill in each row's text.
 */
package com.elrelio.logic.module.mine.ui

import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.CommonUtils
import com.elneren.common.util.click
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.titlebar.TitleBackListener
import com.elrelio.logic.R
import com.elrelio.logic.module.login.ui.BindActivity
import com.elrelio.logic.module.mine.constracts.UserAccountPresenter
import com.elrelio.logic.module.mine.constracts.UserAccountView
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import kotlinx.android.synthetic.main.activity_user_account.*
import org.simple.eventbus.Subscriber

@ViewSourceAnnotation(name = "账号管理")
class UserAccountActivity : BaseMvpActivity<UserAccountPresenter>(),
    UserAccountView {
    override fun providePresenter(): UserAccountPresenter = UserAccountPresenter(this)

    override fun provideViewRes(): Int {
        return R.layout.activity_user_account
    }

    override fun initView() {
        // The title bar's back action simply closes this screen.
        title_bar.setTitleBackListener(object : TitleBackListener{
            override fun onBack() {
               finish()
            }
        })

        ly_phone.click {
            internalStartActivity(this@UserAccountActivity, BindActivity::class.java, arrayOf())
        }
        ly_qq.click {
            presenter?.qq()
        }
        ly_wechat.click {
            presenter?.wechat()
        }
        ly_cancel_account.click {
            internalStartActivity(this@UserAccountActivity, CancelAccountActivity::class.java, arrayOf())
        }

    }

    override fun loadData() {
        UserController.updateProfile()
    }

    override fun finishActivity() {

    }

    override fun useEventBus(): Boolean = true

    @Subscriber
    private fun refreshProfile(event: BusEvent) {

        // IDs 2 and 27 follow the same path; any other ID is ignored.
        val eventId = event.eventId
        if (eventId == BusEvent.EVENT_REFRESH_PROFILE) {
            presenter?.loadSession()
        } else if (eventId == BusEvent.EVENT_UPDATE_USER_PROFILE) {
            presenter?.loadSession()
        }
    }


    /**
     * An empty number shows the not-bound text and leaves the row clickable, so it still opens
     * BindActivity. A non-empty number is formatted by CommonUtils.formatPhoneNum and the row is
     * marked not clickable.
     */
    override fun phone(mobile: String) {

        if (mobile.isEmpty()) {
            tv_user_phone.text = getString(R.string.user_bind_not)
            ly_phone.isClickable = true
        } else {
            tv_user_phone.text = CommonUtils.formatPhoneNum(mobile)
            ly_phone.isClickable = false
        }
    }

    /**
     * Only the state text changes; the QQ row's click handler stays bound in both states.
     */
    override fun qqBinded(bindQQ: Boolean) {

        if (bindQQ) {
            tv_qq_state.text = getString(R.string.user_bind_binded)
        } else {
            tv_qq_state.text = getString(R.string.user_bind_not)
        }
    }

    /**
     * Mirrors qqBinded for the WeChat row, using the same two bound/not-bound strings.
     */
    override fun wechatBinded(bindWeixin: Boolean) {

        if (bindWeixin) {
            tv_wechat_state.text = getString(R.string.user_bind_binded)
        } else {
            tv_wechat_state.text = getString(R.string.user_bind_not)
        }
    }

}
