/*
 * Lets the user confirm cancelling their account with a verification code sent to the mobile
 * number on their profile. Tapping the get-code button asks the presenter to send a code. The
 * presenter answers through fetchCoded, which disables the button and restarts its countdown. Each
 * tick shows the seconds left, and the finish handler re-enables the button. Typing exactly four
 * characters enables confirm, which hands the code to the presenter, and onDestroy stops the
 * countdown.
 */
package com.elrelio.logic.module.mine.ui

import android.text.Editable
import android.text.TextWatcher

import com.elneren.common.util.CommonUtils
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.constracts.VerificationAccountPresenter
import com.elrelio.logic.module.mine.constracts.VerificationAccountView
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseMvpActivity
import kotlinx.android.synthetic.main.activity_verification_account.*

class VerificationAccountActivity : BaseMvpActivity<VerificationAccountPresenter>(),
    VerificationAccountView {

    override fun providePresenter(): VerificationAccountPresenter {
        return VerificationAccountPresenter(this)
    }

    override fun loadData() {}

    override fun initView() {
        tv_mobile.text = CommonUtils.formatPhoneNum(UserController.loadUserProfile().mobile)
        btn_get_code.onTick({
            // The tick value is divided by 1000 to get whole seconds, so 59000 shows as "59s".
            btn_get_code.text ="${it / 1000}s"
        },{
            btn_get_code.text= getString(R.string.resend_verification_code)
            // Re-enabling here undoes the disable done in fetchCoded, so a new code can be
            // requested only after the countdown ends.
            btn_get_code.isEnabled = true
        })
        click(btn_get_code) {
            presenter?.onSendVerCode()
        }

        // The confirm button is only enabled once a 4-digit code has been entered
        et_ver_code.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // A null text or any length other than 4 keeps confirm disabled, so 3 or 5
                // characters are both rejected.
                btn_confirm_cancel.isEnabled = s != null && s.length == 4
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        click(btn_confirm_cancel) {
            presenter?.onConfigCancelAccount(et_ver_code.text.toString())
        }
    }

    override fun fetchCoded() {
        // Disabling before the countdown restarts blocks repeated send requests while the timer
        // runs.
        btn_get_code.isEnabled = false
        btn_get_code.restartCountDown()
    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_verification_account
    }

    override fun onDestroy() {
        // The countdown is cancelled before super.onDestroy so no tick or finish callback reaches
        // the button after the activity is gone.
        btn_get_code?.cancelCountDown()
        super.onDestroy()
    }


}
