/*
 * Screen that asks the user to confirm authorisation for the URL passed in the "url" extra.
 * loadData first requires a bound phone; otherwise it toasts, opens BindActivity and closes. When
 * the phone is bound, loadData calls presenter.author with type "1", and the confirm button calls
 * it again with "2". Cancel, back and authSuccess all just finish the activity.
 */
package com.elrelio.logic.module.login.ui

import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.click
import com.elneren.common.util.toastShort
import com.elrelio.common.ui.titlebar.CommonTitleBar
import com.elrelio.common.ui.titlebar.TitleBackListener
import com.elrelio.logic.R
import com.elrelio.logic.module.login.constracts.AuthorPresenter
import com.elrelio.logic.module.login.constracts.AuthorView
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseMvpActivity
import android.widget.TextView

class AuthorActivity : BaseMvpActivity<AuthorPresenter>(), AuthorView {
    override fun providePresenter(): AuthorPresenter {
        return AuthorPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_author
    }

    override fun initView() {
        findViewById<CommonTitleBar>(R.id.title_bar).setTitleBackListener(object : TitleBackListener {
            override fun onBack() {
                finish()
            }

        })
        click(findViewById<TextView>(R.id.tv_author_cancel)) {
            finish()
        }
        click(findViewById<TextView>(R.id.tv_author)) {
            presenter?.let {
                // A missing extra becomes an empty string rather than null.
                it.author(intent.getStringExtra("url") ?: "", "2")
            }
        }
    }

    override fun loadData() {
        if (!UserController.isBind()) {
            toastShort(R.string.user_bind_phone_alert)
            internalStartActivity(this@AuthorActivity, BindActivity::class.java)
            // The return keeps the unbound path from reaching author, since finish does not stop
            // execution.
            finish()
            return
        }
        presenter?.let {
            it.author(intent.getStringExtra("url") ?: "", "1")
        }
    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun authSuccess() {
        finish()
    }
}
