/*
 * Runs the phone-number login screen: a phone panel (ll_input_phone) that slides away to uncover a
 * verification-code entry, plus WeChat, QQ and one-key login entries. The activity is the view
 * side of PhoneLoginPresenter: the widgets call presenter methods such as sendCode, phoneLogin,
 * wechatLogin and qqLogin, and the presenter answers through the overrides onCodeSend,
 * onBindPhone, loginSuccess and showAd. State shared between the two panels lives in the widgets
 * themselves: the countdown held by btn_get_code, the agreement checkbox, and the visibility of
 * ll_input_phone. Every exit goes through finishLoginPage, which makes sure a home activity exists
 * before finish() releases the presenter.
 */
package com.elrelio.logic.module.login.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.DeviceUtils
import com.huawei.hms.analytics.HiAnalytics
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.gone
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.visible
import com.elneren.common.util.ActivityUtils
import com.elneren.common.util.CommonUtils
import com.elneren.common.util.KeyboardUtils
import com.elneren.common.util.RomUtils
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elneren.common.util.logD
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.InputCallback
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.MainActivity
import com.elrelio.logic.module.gk.ui.GKMainActivity
import com.elrelio.logic.module.globalmba.ui.GlobalMbaActivity
import com.elrelio.logic.module.login.launchLogin
import com.elrelio.logic.module.login.constracts.PhoneLoginPresenter
import com.elrelio.logic.module.login.constracts.PhoneLoginView
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.dialog.LoginAgreementDialog
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.vodDownload.MbaDownloadHelper
import com.elrelio.logic.sys.vodDownload.MbaDownloadManager
import com.elrelio.logic.sys.widget.VerificationCodeEditText
import com.elrelio.service_lib.api.bean.Ad
import com.elrelio.service_lib.api.bean.LoginLaterExtData
import com.misalix.router.getToMbaUri
import kotlinx.android.synthetic.main.activity_phone_login.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PhoneLoginActivity : BaseMvpActivity<PhoneLoginPresenter>(), PhoneLoginView {

    override fun providePresenter(): PhoneLoginPresenter {
        return PhoneLoginPresenter(this)
    }

    private var toPageUri: String? = null

    override fun useEventBus(): Boolean {
        return false
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_phone_login
    }

    /**
     * Wires all listeners once; the code panel is only reachable after a code is sent, or when a
     * countdown for the same number is still running.
     */
    override fun initView() {
        iv_bg.background = ShapeBuilder().apply {
            gradient(GradientDrawable.Orientation.TOP_BOTTOM, "#D6E9FF", "#FFFFFF")
        }.build()

        BarUtils.setStatusBarLightMode(this, true)

        click(iv_finish) {
            finishLoginPage()
        }
        // The get-code button stays disabled until the phone field reports a complete number, so
        // sendCode only ever receives a full number from this button.
        et_phone.inputCallback = object : InputCallback {
            override fun onInputComplete(complete: Boolean) {
                btn_get_code.turnOn = complete
                btn_get_code.isEnabled = complete
            }

            override fun onInput(content: String) {
            }
        }

        // The first lambda runs on each tick and the second when the countdown ends; the tick
        // value is divided by 1000, so 59000 shows as 59, and the resend link stays disabled until
        // the end.
        btn_get_code.onTick({
            tv_code.text = String.format(getString(R.string.resend_time_verification_code), it / 1000)
            tv_code.isEnabled = false
            tv_code.setTextColor(color(R.color.mba_three_text_color))
        }, {
            tv_code.text = getString(R.string.resend_verification_code)
            tv_code.isEnabled = true
            tv_code.setTextColor(color(R.color.colorTheme))
        })

        // Resending passes false as the second argument, unlike the get-code button, which uses
        // the default.
        click(tv_code) {
            presenter?.sendCode(et_phone.getPhoneText(), false)
        }
        click(btn_get_code) {
            checkProtocol {
                // If the countdown is still running and the presenter reports the same number as
                // last time, the code panel is shown again without requesting a new code.
                if (it.isCountingDown && presenter?.isLastPhoneNum(et_phone.getPhoneText()) == true) {
                    switchViewControl(true)
                } else {
                    presenter?.sendCode(et_phone.getPhoneText())
                }
            }
        }

        click(tv_login_wechat) {
            onWechatLogin()
        }
        click(tv_login_qq) {
            onQQLogin()
        }

        et_code.setOnVerificationCodeChangedListener(object : VerificationCodeEditText.OnVerificationCodeChangedListener {
            override fun onVerCodeChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Login fires as soon as every code box is filled; no separate submit button exists.
            override fun onInputCompleted(s: CharSequence) {
                presenter?.phoneLogin(et_phone.getPhoneText(), et_code.getCodeText())
            }
        })

        click(iv_back) {
            switchViewControl(false)
        }

        click(btn_onekey_login) {
            launchLogin(userClick = true)
        }

        if (DeviceUtils.isTablet()) {
            et_code.setVerCodeMargin(80.dp)
        }
    }

    override fun showAd(ad: Ad) {
        iv_ad.visible()
        iv_ad.loadCover(ad.img)
        click(iv_ad) {
            MbaRouter.routerWithUrl(ad.relaUrl)
        }
    }

    /**
     * The isAuto flag is true only when called from loginSuccess; it suppresses posting
     * BusEvent(124) when MainActivity is already in the stack.
     */
    private fun finishLoginPage(isAuto: Boolean = false) {

        //停止倒计时
        btn_get_code.cancelCountDown()

        // Exactly one home activity is chosen by project flavor, and it is started only if it is
        // not already in the back stack, so leaving login never lands on an empty task.
        if (ProjectController.isGlobalMba()) {
            if (ActivityUtils.isActivityExistsInStack(GlobalMbaActivity::class.java).not()) {
                internalStartActivity(this, GlobalMbaActivity::class.java)
            }
        } else if (ProjectController.isGK()) {
            if (ActivityUtils.isActivityExistsInStack(GKMainActivity::class.java).not()) {
                internalStartActivity(this, GKMainActivity::class.java)
            }
        } else {
            if (ActivityUtils.isActivityExistsInStack(MainActivity::class.java).not()) {
                internalStartActivity(this, MainActivity::class.java)
            } else if (!isAuto) {
                postEvent(BusEvent(BusEvent.EVENT_FINISH_LOGIN_PAGE))
            }
        }
        finish()
    }

    override fun finalSetup() {
        setProtocolStr()
    }

    override fun loadData() {
        // The finish_page value is read from the router URI's query when getToMbaUri finds one,
        // otherwise from a plain intent extra.
        getToMbaUri(intent).let {
            if (it == null) {
                toPageUri = intent?.getStringExtra("finish_page")
            } else {
                toPageUri = it.getQueryParameter("finish_page")
            }
        }
    }

    /**
     * Called by the presenter after a code request; restarting the countdown here, rather than on
     * click, means a failed request never locks the resend link.
     */
    override fun onCodeSend(switchView: Boolean) {
        btn_get_code.restartCountDown()
        btn_get_code.attachCountingDown()
        et_code.resetCode()
        // The hint pairs a grey title with the formatted phone number in a bold custom font, so
        // the user can confirm where the code went.
        tv_code_hint.text = SpanUtils()
            .append(getString(R.string.login_code_title))
            .setForegroundColor(color(R.color.mba_three_text_color))
            .append("  ")
            .append(CommonUtils.formatPhoneNum(et_phone.getPhoneText()))
            .setTypeface(getFontType("D-DIN-PRO-800-ExtraBold.otf"))
            .setForegroundColor(color(R.color.mba_primary_text_color))
            .create()
        if (switchView) switchViewControl(true)
    }

    companion object {
        private const val REQ_CODE_BIND_PHONE = 1001
        private const val PARAM_AUTO_LATER_ACTION = "autoLaterAction"
        /**
         * The LoginLaterExtData is stored under PARAM_AUTO_LATER_ACTION and read back in
         * loginSuccess; null is allowed and is passed on as null.
         */
        fun start(
            context: Context,
            evFromLogin: String = "其他",
            extData: LoginLaterExtData? = null
        ) {
            val intent = Intent(context, PhoneLoginActivity::class.java)
            intent.putExtra("from_source", evFromLogin)
            intent.putExtra(PARAM_AUTO_LATER_ACTION, extData)
            context.startActivity(intent)
        }

        /**
         * On Huawei ROMs the stack is emptied through ActivityUtils before a normal start;
         * elsewhere CLEAR_TASK combined with NEW_TASK replaces the whole task with this screen.
         */
        fun startAndClearTask(context: Activity) {
            if (RomUtils.isHuawei()) {
                ActivityUtils.finishAllActivitiesByHuawei()
                internalStartActivity(context, PhoneLoginActivity::class.java)
            } else {
                val intent = Intent(context, PhoneLoginActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful return from BindActivity, started by onBindPhone with the same request
        // code, completes login exactly as a direct success does.
        if (requestCode == REQ_CODE_BIND_PHONE && resultCode == RESULT_OK) {
            loginSuccess()
        }

    }

    /**
     * The animation only moves pixels; visibility changes happen in its listeners, so the panel is
     * gone only after sliding out and visible before sliding back in.
     */
    fun switchViewControl(showCode: Boolean) {
        if (showCode) {
            ll_input_phone.startAnimation(createAnim(true).apply {
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        ll_input_phone.gone()
                        ll_input_phone.clearAnimation()
                        // Focus moves to the code field only after the phone panel is gone, so
                        // typing starts in the first code box.
                        et_code.initSelection()
                    }

                    override fun onAnimationStart(animation: Animation?) {

                    }
                })
            })
        } else {
            ll_input_phone.startAnimation(createAnim(false).apply {
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        ll_input_phone.clearAnimation()
                    }

                    override fun onAnimationStart(animation: Animation?) {
                        ll_input_phone.visible()
                        // The keyboard is hidden when returning to the phone panel so it does not
                        // cover the slide-in.
                        KeyboardUtils.hideSoftInput(this@PhoneLoginActivity)
                    }
                })
            })
        }
    }

    /**
     * Offsets are absolute pixels from measuredWidth: with a width of 1080, showing the code
     * slides from 0 to -1080 and going back slides from -1080 to 0, over 500 ms. The layout must
     * already be measured, or both ends are 0 and nothing moves.
     */
    private fun createAnim(showCode: Boolean): Animation {
        val remindShowAnim = TranslateAnimation(
            Animation.ABSOLUTE, if (showCode) 0f else -ll_input_phone.measuredWidth.toFloat(),
            Animation.ABSOLUTE, if (showCode) -ll_input_phone.measuredWidth.toFloat() else 0f,
            Animation.ABSOLUTE, 0f,
            Animation.ABSOLUTE, 0f
        )
        remindShowAnim.duration = 500
        return remindShowAnim
    }


    /**
     * Every login or code request is gated here; if the box is unchecked, the callback waits until
     * the user accepts the dialog, which also ticks the box.
     */
    private fun checkProtocol(callback: () -> Unit) {
        if (cb_protocol.isChecked) {
            callback()
        } else {
            KeyboardUtils.hideSoftInput(this)
            LoginAgreementDialog(this) {
                cb_protocol.isChecked = true
                callback()
            }.show()
        }
    }

    /**
     * The presenter requests binding when a login needs a phone number; the result comes back in
     * onActivityResult.
     */
    override fun onBindPhone(token: String, loginWay: Int) {
        BindActivity.startFroResult(this, REQ_CODE_BIND_PHONE, token, loginWay)
    }

    override fun loginSuccess() {
        logD("----------------- loginSuccess")
        KeyboardUtils.hideSoftInput(this)
        // The result is set before finishLoginPage calls finish() so a caller started for a result
        // sees RESULT_OK.
        setResult(Activity.RESULT_OK)
        presenter?.fetchNewUserInfo()
        // Download state is reset on the main dispatcher after login, with the pool size taken
        // from the now logged-in user.
        lifecycleScope.launch(Dispatchers.Main) {
            MbaDownloadHelper.resetDownloadingChapter()
            MbaDownloadManager.get().setCorePoolSize(UserController.maxDownloadThread())
        }
        // From API 33 the typed getParcelableExtra overload is used; older releases use the
        // deprecated generic form. The value may be null when start was given no extData.
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(PARAM_AUTO_LATER_ACTION, LoginLaterExtData::class.java)
        } else {
            intent.getParcelableExtra<LoginLaterExtData>(PARAM_AUTO_LATER_ACTION)
        }

        postEvent(BusEvent(BusEvent.EVENT_LOGIN_SUCCESS, type))
        HiAnalytics.getInstance(application).setUserId(UserController.userId().toString())
        HiAnalytics.getInstance(application).setUserProfile("isBindPhone", UserController.isBind().toString()) //是否绑定 true:false
        finishLoginPage(true)
        // 登录前要去的页面 (finish_page)
        if (!toPageUri.isNullOrEmpty()) MbaRouter.routerWithUrl(toPageUri)
    }

    override fun arouseOneKeyLogin(isSuccess: Boolean) {
    }

    override fun onWechatLogin() {
        checkProtocol {
            presenter?.wechatLogin()
        }
    }

    override fun onQQLogin() {
        checkProtocol {
            presenter?.qqLogin()
        }
    }


    override fun onPrivacyChange(checked: Boolean) {
        cb_protocol.isChecked = checked
    }

    override fun handleLogoutMsg(msg: String, code: Int) {
    }

    /**
     * The spans use fixed character offsets into the login_protocol string: 7 to 13 for the user
     * agreement and 14 to 20 for the privacy agreement. They must move if the text changes. If the
     * string is too short, setSpan throws, runCatching swallows it, and the view keeps its layout
     * text.
     */
    private fun setProtocolStr() = runCatching {
        val spanStr = SpannableString(getString(R.string.login_protocol))
        spanStr.setSpan(
            ForegroundColorSpan(color(R.color.colorTheme)),
            7,
            13,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        spanStr.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                MbaRouter.routerWithUrl(CommonUtils.userProtral())
            }

            // ClickableSpan underlines by default; turning it off leaves only the colour span as
            // the link cue.
            override fun updateDrawState(ds: TextPaint) {
                //去除连接下划线
                ds.isUnderlineText = false
            }
        }, 7, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE)


        spanStr.setSpan(
            ForegroundColorSpan(color(R.color.colorTheme)),
            14,
            20,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        spanStr.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                MbaRouter.routerWithUrl(CommonUtils.privacyAgreement())
            }

            override fun updateDrawState(ds: TextPaint) {
                //去除连接下划线
                ds.isUnderlineText = false
            }
        }, 14, 20, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        tv_protocol.text = spanStr
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        tv_protocol.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Back on the phone panel leaves the screen; back on the code panel only slides the phone
     * panel back in.
     */
    override fun onBackPressed() {
        if (ll_input_phone.visibility == View.VISIBLE) {
            finishLoginPage()
        } else {
            switchViewControl(false)
        }
    }


    /**
     * Overridden so every exit path, including the back button and loginSuccess, releases the
     * presenter before the activity closes.
     */
    override fun finish() {
        presenter?.onDestroy()
        super.finish()
    }

}
