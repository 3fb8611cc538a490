/*
 * Screen with no layout resource that drives WeChat binding through UserAccountPresenter. initView
 * loads the profile, loadData starts the WeChat step, and the presenter ends the screen by calling
 * finishActivity.
 */
package com.elrelio.logic.sys.router

import com.elrelio.logic.module.mine.constracts.UserAccountPresenter
import com.elrelio.logic.module.mine.constracts.UserAccountView
import com.elrelio.logic.sys.base.BaseMvpActivity

class BindWechatIdRouterActivity : BaseMvpActivity<UserAccountPresenter>(), UserAccountView {
    /**
     * Returns 0 instead of a layout resource ID.
     */
    override fun provideViewRes(): Int {
        return 0
    }

    override fun providePresenter(): UserAccountPresenter {
        return UserAccountPresenter(this)
    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun initView() {
        presenter?.initProfile()
    }

    override fun loadData() {
        presenter?.wechat()
    }

    override fun finishActivity() {
        finish()
    }

    /**
     * The bind-status and phone reports are ignored here; the screen acts only on finishActivity.
     */
    override fun qqBinded(bindQQ: Boolean) {

    }

    override fun wechatBinded(bindWeixin: Boolean) {

    }

    override fun phone(mobile: String) {
    }

}
