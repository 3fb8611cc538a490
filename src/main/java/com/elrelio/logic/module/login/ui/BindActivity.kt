/*
 * Runs a two-step phone binding screen: the user enters a phone number, asks BindPresenter to send
 * a code, then types the code to bind. parseParam stores the token and login way passed by
 * startFroResult on the presenter. The presenter answers through onCodeSend and bindSuccess. The
 * phone panel ll_input_phone slides left to reveal the code step, and showCode records which step
 * is visible, so finish (the back and close icons) first slides back instead of closing. A
 * successful bind returns RESULT_OK to the caller and posts two EventBus events.
 */
package com.elrelio.logic.module.login.ui

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.CommonUtils
import com.elneren.common.util.KeyboardUtils
import com.elneren.common.util.click
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.InputCallback
import com.elrelio.logic.R
import com.elrelio.logic.module.login.constracts.BindPresenter
import com.elrelio.logic.module.login.constracts.BindView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.widget.VerificationCodeEditText
import kotlinx.android.synthetic.main.activity_bind.*
import org.simple.eventbus.EventBus

class BindActivity : BaseMvpActivity<BindPresenter>(), BindView {
    /**
     * True while the code step is showing; finish reads it to decide between stepping back and
     * really closing.
     */
    private var showCode = false

    companion object {
        private const val PARAM_TOKEN = "param_token"
        private const val PARAM_LOGIN_WAY = "param_login_way"
        /**
         * Started for a result, so the caller receives the RESULT_OK set in bindSuccess.
         */
        fun startFroResult(activity: Activity, reqCode: Int, token: String, loginWay: Int) {
            val intent = Intent(activity, BindActivity::class.java)
            intent.putExtra(PARAM_TOKEN, token)
            intent.putExtra(PARAM_LOGIN_WAY, loginWay)
            activity.startActivityForResult(intent, reqCode)
        }
    }

    override fun providePresenter() = BindPresenter(this)
    override fun parseParam() {
        // A missing token becomes an empty string and a missing login way becomes 2; because
        // presenter is nullable, both assignments are skipped when it is null.
        presenter?.paramToken = intent.getStringExtra(PARAM_TOKEN) ?: ""
        presenter?.loginWay = intent.getIntExtra(PARAM_LOGIN_WAY, 2)
    }

    override fun loadData() {
    }

    override fun provideViewRes() = R.layout.activity_bind

    override fun initView() {
        // The first lambda runs on each tick with the remaining milliseconds, shown in whole
        // seconds (59500 ms shows 59), and disables the resend link; the second runs when the
        // countdown ends and re-enables it.
        btn_get_code.onTick({
            tv_code.text =
                String.format(getString(R.string.resend_time_verification_code), it / 1000)
            tv_code.isEnabled = false
            tv_code.setTextColor(color(R.color.mba_three_text_color))
        }, {
            tv_code.text = getString(R.string.resend_verification_code)
            tv_code.isEnabled = true
            tv_code.setTextColor(color(R.color.colorTheme))
        })
        iv_back.click {
            finish()
        }
        iv_finish.click {
            finish()
        }
        iv_bg.background = ShapeBuilder()
            .apply {
                gradient(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    "#D6E9FF",
                    "#FFFFFF"
                )
            }.build()
        et_phone.inputCallback = object : InputCallback {
            override fun onInput(content: String) {
            }

            // turnOn always follows completeness, but the enabled state is left alone during a
            // countdown, so a completed number cannot re-enable the button mid-countdown.
            override fun onInputComplete(complete: Boolean) {
                btn_get_code.turnOn = complete
                if (!btn_get_code.isCountingDown) {
                    btn_get_code.isEnabled = complete
                }
            }
        }
        btn_get_code.click {
            KeyboardUtils.hideSoftInput(this@BindActivity)
            // If a countdown is still running for the number already sent, no new code is
            // requested and the view just moves to the code step; a changed number always triggers
            // a new send.
            if (it.isCountingDown && presenter?.isLastPhoneNum(et_phone.getPhoneText()) == true) {
                switchViewControl(true)
            } else {
                presenter?.sendCode(et_phone.getPhoneText())
            }
        }
        et_code.setOnVerificationCodeChangedListener(object :
            VerificationCodeEditText.OnVerificationCodeChangedListener {
            override fun onVerCodeChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Binding starts by itself once every code digit is entered, using the number still
            // held in et_phone.
            override fun onInputCompleted(s: CharSequence) {
                KeyboardUtils.hideSoftInput(this@BindActivity)
                presenter?.phoneBind(et_phone.getPhoneText(), et_code.getCodeText())
            }
        })
        tv_code.click {
            // The resend link on the code step is clickable only after the countdown has ended
            // (see the onTick callbacks).
            presenter?.sendCode(et_phone.getPhoneText(), false)
        }
    }

    override fun bindSuccess() {
        // Cleared before finish so the overridden finish closes the activity instead of sliding
        // back to the phone step.
        showCode = false
        setResult(Activity.RESULT_OK)
        finish()
        EventBus.getDefault().post(BusEvent(BusEvent.EVENT_REFRESH_PROFILE, null))
        EventBus.getDefault().post(BusEvent(BusEvent.EVENT_BIND_SUCCESS, null))
    }

    override fun onCodeSend(phone: String, switchView: Boolean) {
        // Each successful send restarts the countdown and clears any previously typed code, so the
        // new code is entered from empty.
        btn_get_code.restartCountDown()
        btn_get_code.attachCountingDown()
        et_code.resetCode()
        tv_code_hint.text =
            getString(R.string.login_code_title) + " " + CommonUtils.formatPhoneNum(phone)
        // switchView lets the caller of onCodeSend decide whether the send also moves to the code
        // step.
        if (switchView) {
            switchViewControl(true)
        }
    }

    private fun switchViewControl(showCode: Boolean) {
        if (showCode) {
            val animation = createAnim(true)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {

                }

                // The phone panel is hidden only after the slide ends, and the code field then
                // takes the cursor.
                override fun onAnimationEnd(animation: Animation?) {
                    ll_input_phone.gone()
                    ll_input_phone.clearAnimation()
                    et_code.initSelection()
                }

                override fun onAnimationStart(animation: Animation?) {

                }

            })
            ll_input_phone.startAnimation(animation)
        }
        if (!showCode) {
            //隐藏输入验证码控件
            val animation = createAnim(false)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    ll_input_phone.clearAnimation()
                }

                override fun onAnimationStart(animation: Animation?) {
                    ll_input_phone.visible()
                    KeyboardUtils.hideSoftInput(this@BindActivity)
                }

            })
            ll_input_phone.startAnimation(animation)
        }
        // The flag changes at once, before the animation finishes, so a second back press during
        // the slide acts on the new state.
        this.showCode = showCode
    }

    override fun useEventBus() = false

    override fun finish() {
        // Back or close while the code step shows returns to the phone step; the next call, with
        // showCode false, really closes.
        if (showCode) {
            switchViewControl(false)
            return
        }
        super.finish()
    }

    private fun createAnim(showCode: Boolean): Animation {
        // Moves horizontally by the panel's measured width: showing the code goes from 0 to
        // -width, returning goes from -width to 0. For example, a 1080 px panel travels 1080 px
        // either way in 500 ms; a width of 0 gives no visible movement.
        val translateAnimation = TranslateAnimation(
            Animation.ABSOLUTE,
            if (showCode) 0f else -ll_input_phone.measuredWidth.toFloat(),
            Animation.ABSOLUTE,
            if (showCode) -ll_input_phone.measuredWidth.toFloat() else 0f,
            Animation.ABSOLUTE,
            0f,
            Animation.ABSOLUTE,
            0f
        )
        translateAnimation.duration = 500
        return translateAnimation
    }
}
