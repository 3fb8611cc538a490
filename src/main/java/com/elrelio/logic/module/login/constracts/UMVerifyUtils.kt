/*
 * Wraps the UMVerify helper to drive a one-tap phone-number login: callers can check whether the
 * device supports it, pre-fetch the number, then open the authorization page and react through
 * callbacks. Every flow shares one helper built from the weakly held Activity. checkOneKeyLogin
 * and oneKeyLogin each replace the helper's single auth listener, so token results go only to the
 * flow that registered last. oneKeyLogin first installs the custom title-bar layout and page
 * styling, then registers the result and click listeners, then requests the token page. The
 * privacy checkbox state, reported through the click listener, decides whether the WeChat and QQ
 * buttons in the custom layout do anything, and release detaches listeners and layouts when the
 * owner is done.
 */
package com.elrelio.logic.module.login.constracts

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import com.google.gson.Gson
import com.elneren.common.ext.color
import com.elneren.common.ext.drawable
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.ActivityUtils
import com.elneren.common.util.CommonUtils
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.ImageLoader
import com.elneren.common.util.logD
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.module.common.ui.MainActivity
import com.elrelio.logic.module.gk.ui.GKMainActivity
import com.elrelio.logic.module.globalmba.ui.GlobalMbaActivity
import com.elrelio.logic.module.login.LoginMode
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.utils.printInfoLog
import com.umeng.umverify.UMVerifyHelper
import com.umeng.umverify.listener.UMAuthUIControlClickListener
import com.umeng.umverify.listener.UMPreLoginResultListener
import com.umeng.umverify.listener.UMTokenResultListener
import com.umeng.umverify.model.UMTokenRet
import com.umeng.umverify.view.UMAbstractPnsViewDelegate
import com.umeng.umverify.view.UMAuthRegisterXmlConfig
import com.umeng.umverify.view.UMAuthUIConfig
import java.lang.ref.WeakReference

/**
 * 友盟验证帮助类
 */
class UMVerifyUtils(private val activity: WeakReference<Activity>?) {

    /**
     * Reset to false by each oneKeyLogin call and then written by its checkbox click handler, so
     * until the user ticks the agreement on the auth page, the WeChat and QQ buttons only show a toast.
     */
    private var isPrivacyChecked = false
    /**
     * The listener given at construction ignores every result. Real results arrive through the
     * listener that checkOneKeyLogin or oneKeyLogin later installs with setAuthListener. If the
     * weak reference is null or already cleared, a null Activity is passed here.
     */
    private val authHelper: UMVerifyHelper = UMVerifyHelper.getInstance(activity?.get(), object : UMTokenResultListener {
        override fun onTokenSuccess(p0: String?) {
        }

        override fun onTokenFailed(p0: String?) {
        }
    })

    /**
     * Runs as soon as authHelper is assigned, so the secret and page flags are set before any
     * public method can reach the helper.
     */
    init {
        //设置授权SDK的 info
        authHelper.setAuthSDKInfo(MbaBuildConfig.uMengSecret())
        //是否隐藏一键登录界面的返回按钮，需要全面屏手势或home键退出一键登录页面时使用
        authHelper.closeAuthPageReturnBack(true)
        //设置一键登录相关的UI资源是否随着系统黑暗模式的切换而切换的资源
        authHelper.setAuthPageUseDayLight(false)
    }

    /**
     * 校验协议
     */
    private fun checkProtocol(callback: () -> Unit) {
        // The callback runs only after the user has ticked the agreement. Otherwise the user gets
        // the protocol toast and nothing else happens.
        if (isPrivacyChecked) {
            callback()
        } else {
            toastShort(R.string.com_protocol_alert)
        }
    }

    /**
     * 友盟数据释放
     */
    fun release() {
        // Removes both listeners and both kinds of custom layout config. A later oneKeyLogin
        // therefore has to rebuild them, which it does through configLoginTokenPort.
        authHelper.setAuthListener(null)
        authHelper.setUIClickListener(null)
        authHelper.removeAuthRegisterViewConfig()
        authHelper.removeAuthRegisterXmlConfig()
    }

    /**
     * 检查一键登录是否可用
     * @param userClick Boolean 用户点击时不可用会提示
     */
    fun checkOneKeyLogin(userClick: Boolean, onAvailable: () -> Unit, onUnavailable: () -> Unit) {

        // The result strings are ignored; only success versus failure matters. Installing this
        // listener replaces any listener a running oneKeyLogin had set.
        val listener = object : UMTokenResultListener {

            override fun onTokenSuccess(result: String?) {
                onAvailable()
            }

            override fun onTokenFailed(result: String?) {
                onUnavailable()
                // The toast appears only for user-triggered checks, so a background availability
                // check fails silently.
                if (userClick) {
                    toastShort("未获取到本机号码，请使用其他方式登录")
                }
            }

        }

        // The listener has to be in place before checkEnvAvailable, because the outcome is
        // delivered only through it.
        authHelper.setAuthListener(listener)
        //check 当前终端环境是否可以支持认证（2：一键登录）
        authHelper.checkEnvAvailable(2)

    }

    /**
     * 预取号
     */
    fun callForthOneKeyLoginPage(onSuccess: () -> Unit = {}, onFailed: (String) -> Unit = {}) {

        // The pre-fetch reports through its own UMPreLoginResultListener, so it leaves the auth
        // listener alone. The timeout is 5 * 60 * 1000 = 300000 ms. On failure, only p1 is
        // forwarded to onFailed, while both values are logged.
        authHelper.accelerateLoginPage(accelerateLoginPageTimeout, object : UMPreLoginResultListener {
            override fun onTokenSuccess(p0: String) {
                printInfoLog("预取号成功")
                onSuccess()
            }

            override fun onTokenFailed(p0: String, p1: String) {
                printErrorLog("预取号失败 $p0 $p1")
                onFailed(p1)
            }
        })
    }

    /**
     * 退出一键登录界面
     */
    fun quitOneKeyLoginPage() {
        // Clears the loading indicator before closing the page, so it is not left showing if the
        // page is closed mid-request.
        authHelper.hideLoginLoading()
        authHelper.quitLoginPage()
    }

    /**
     * 一键登录
     */
    fun oneKeyLogin(onLoginSuccess: (token: String, verifyId: String) -> Unit,
                    onPageStarted: (() -> Unit)? = null,
                    onOtherLogin: ((LoginMode) -> Unit)? = null,
                    onCancel: (() -> Unit)? = null,
                    onFailed: ((String?) -> Unit)? = null,
                    onFinished: (() -> Unit)? = null,
                    onSwitch: (() -> Unit)? = null,
                    onPrivacyChange: ((Boolean) -> Unit)? = null) {

        isPrivacyChecked = false
        //配置一键登录端口视图
        configLoginTokenPort(onOtherLogin, onFinished)

        // Success codes and failure codes arrive as JSON strings that UMTokenRet.fromJson parses.
        // Each branch then calls the matching optional callback.
        val listener = object : UMTokenResultListener {

            override fun onTokenSuccess(result: String) {
                logD(result)
                try {
                    val ret = UMTokenRet.fromJson(result)
                    // Any success code other than the two listed is logged and otherwise ignored.
                    when (ret.code) {
                        // 获取token成功
                        "600000" -> {
                            // The verify id is read from the helper when the token arrives and is
                            // passed to the caller together with the token.
                            onLoginSuccess(ret.token, authHelper.getVerifyId(activity?.get()))
                        }
                        // 唤起授权页成功
                        "600001" -> {
                            onPageStarted?.invoke()
                        }
                    }
                } catch (e: Exception) {
                    // A parse failure here only logs and hides the loading indicator. No caller
                    // callback fires, so the caller is not told that the login stalled.
                    e.printErrorLog("一键登录 ")
                    authHelper.hideLoginLoading()
                }

            }

            override fun onTokenFailed(result: String) {
                printErrorLog("umverify one key login failed:$result")
                try {
                    val code = UMTokenRet.fromJson(result).code
                    // Cancel and switch both end with onFinished. Every other code calls only
                    // onFailed with the raw JSON, so onFinished does not run in that case.
                    when (code) {
                        // 用户取消
                        "700000" -> {
                            onCancel?.invoke()
                            onFinished?.invoke()
                        }
                        // 用户切换其他方式
                        "700001" -> {
                            onSwitch?.invoke()
                            onFinished?.invoke()
                        }
                        else -> {
                            onFailed?.invoke(result)
                        }
                    }

                    // Runs after whichever code branch was taken, so the loading indicator is
                    // always cleared on failure.
                    authHelper.hideLoginLoading()
                } catch (e: Exception) {
                    // When parsing fails, the exception message, which may be null, goes to
                    // onFailed in place of the JSON.
                    e.printErrorLog()
                    onFailed?.invoke(e.message)
                    authHelper.hideLoginLoading()
                }
            }
        }

        // Only the checkbox event is acted on; other control codes are just logged.
        val clickListener = UMAuthUIControlClickListener { code, context, json ->
            logD(code + "------" + json)
            when (code) {
                PRIVACY_CHECKBOX_CODE -> {
                    // The click JSON is mapped onto PrivacyCheckState. Storing the value lets
                    // later WeChat or QQ clicks in the custom title bar pass checkProtocol.
                    isPrivacyChecked = Gson().fromJson(json, PrivacyCheckState::class.java).isChecked
                    onPrivacyChange?.invoke(isPrivacyChecked)
                }
            }
        }

        // Both listeners are set before getLoginToken, so the page-started event and the checkbox
        // events from this session are caught. The token request uses the 5000 ms timeout.
        authHelper.setAuthListener(listener)
        authHelper.setUIClickListener(clickListener)
        //唤起授权页
        authHelper.getLoginToken(activity?.get(), oneKeyLoginTimeout)

    }

    /**
     * 配置一键登录界面的布局
     */
    private fun configLoginTokenPort(onOther: ((LoginMode) -> Unit)? = null,
                                     onFinished: (() -> Unit)? = null) {
        // If the Activity is gone or destroyed, nothing is configured. oneKeyLogin still goes on
        // to call getLoginToken, so the page opens without this layout and styling.
        val activity = this.activity?.get() ?: return
        if (activity.isDestroyed) return

        // config may be null. The slogan then falls back to the built-in text and the logo to the
        // bundled drawable.
        val config = SessionController.loadConfig()

        // Called on every oneKeyLogin, so this layout is added again each time unless release
        // removed the earlier one.
        authHelper.addAuthRegisterXmlConfig(UMAuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.activity_onekey_login_titlebar, object : UMAbstractPnsViewDelegate() {
                    override fun onViewCreated(view: View?) {
                        view?.apply {
                            // WeChat and QQ both go through checkProtocol. When it passes, onOther
                            // gets the chosen mode and then onFinished runs.
                            findViewById<ImageView>(R.id.tv_login_wechat).click {

                                checkProtocol {
                                    onOther?.invoke(LoginMode.WECHAT)
                                    onFinished?.invoke()
                                }

                            }
                            findViewById<ImageView>(R.id.tv_login_qq).click {

                                checkProtocol {
                                    onOther?.invoke(LoginMode.QQ)
                                    onFinished?.invoke()
                                }

                            }
                            // The close button skips the protocol check. It makes sure the home
                            // screen for the current project type (global MBA, GK or default) is
                            // in the stack before calling onFinished.
                            findViewById<ImageView>(R.id.iv_finish).click {
                                if (ProjectController.isGlobalMba()) {
                                    if (!ActivityUtils.isActivityExistsInStack(GlobalMbaActivity::class.java)) {
                                        activity.internalStartActivity(GlobalMbaActivity::class.java)
                                    }
                                } else if (ProjectController.isGK()) {
                                    if (!ActivityUtils.isActivityExistsInStack(GKMainActivity::class.java)) {
                                        activity.internalStartActivity(GKMainActivity::class.java)
                                    }
                                } else {
                                    if (!ActivityUtils.isActivityExistsInStack(MainActivity::class.java)) {
                                        activity.internalStartActivity(MainActivity::class.java)
                                    }
                                }
                                onFinished?.invoke()
                            }
                        }
                    }
                }).build())

        // The vertical offsets rise from the logo (91) through slogan, number, button and switch
        // text to the privacy line (490), which stacks the elements in that order. The button and
        // privacy margins are 27 + 10 = 37 on each side.
        val builder = UMAuthUIConfig.Builder()
        builder.apply {
            // 设置自定义虚拟按键是否为黑色
            setLightColor(true)
                    .setNavHidden(true)
                    .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                    .setStatusBarColor(Color.TRANSPARENT)
                    .setBottomNavColor(Color.WHITE)
                    .setWebViewStatusBarColor(Color.WHITE)
                    .setWebNavColor(Color.WHITE)

                    //授权页导航切换动画
                    .setAuthPageActIn("common_ui_right_enter", "common_ui_alpha_exit")
                    .setAuthPageActOut("common_ui_alpha_enter", "common_ui_right_exit")

                    //logo
                    .setLogoWidth(150)
                    .setLogoHeight(150)
                    .setLogoOffsetY(91)

                    //设置标语
                    .setSloganText(config?.login_onekey_title ?: "新用户注册登录立享")
                    .setSloganOffsetY(252) // 标语偏移
                    .setSloganTextSize(13)
                    .setSloganTextColor(activity.color(R.color.mba_money_color))

                    //手机号码
                    .setNumberSize(24)
                    .setNumFieldOffsetY(300)
                    .setNumberColor(activity.color(R.color.mba_primary_text_color))

                    //登录按钮
                    .setLogBtnText(activity.getString(R.string.login_onekey)) // 设置按钮文字
                    .setLogBtnMarginLeftAndRight(27 + 10)
                    .setLogBtnBackgroundDrawable(activity.drawable(R.drawable.shape_blue_round_corner_btn_bg))
                    .setLogBtnTextSize(16)
                    .setLogBtnHeight(50)
                    .setLogBtnOffsetY(370)

                    //切换账号
                    .setSwitchAccTextSize(14)
                    .setSwitchAccText(activity.getString(R.string.login_other))
                    .setSwitchAccTextColor(activity.color(R.color.mba_primary_text_color))
                    .setSwitchOffsetY(440)

                    //协议
                    .setCheckedImgDrawable(activity.drawable(R.drawable.ic_login_check))
                    .setUncheckedImgDrawable(activity.drawable(R.drawable.ic_login_uncheck))
                    .setCheckBoxHeight(15)
                    .setCheckBoxWidth(15)
                    .setPrivacyOffsetY(490)
                    .setAppPrivacyOne(activity.getString(R.string.login_user_protral), CommonUtils.userProtral())
                    .setAppPrivacyTwo(activity.getString(R.string.login_privacy_agreement), CommonUtils.privacyAgreement())
                    //垂直居中靠左
                    .setProtocolGravity(Gravity.CENTER_VERTICAL or Gravity.LEFT)
                    .setVendorPrivacyPrefix(activity.getString(R.string.login_privacy_prefix))
                    .setVendorPrivacySuffix(activity.getString(R.string.login_privacy_suffix))
                    .setPrivacyMargin(27 + 10)


        }

        // The UI config is applied right away with the bundled logo in both branches. For a remote
        // logo it is set again inside the loader callback, which may be delivered after
        // getLoginToken has already been called.
        if (config?.login_onekey_img.isNullOrBlank()) {
            builder.setLogoImgDrawable(activity.drawable(R.drawable.iv_login_ad))
            authHelper.setAuthUIConfig(builder.create())
        } else {
            builder.setLogoImgDrawable(activity.drawable(R.drawable.iv_login_ad))
            authHelper.setAuthUIConfig(builder.create())
            ImageLoader.drawable(activity, config?.login_onekey_img) {
                builder.setLogoImgDrawable(it)
                authHelper.setAuthUIConfig(builder.create())
            }
        }

    }

    /**
     * Gson fills isChecked by matching the field name against the key in the checkbox click JSON.
     */
    data class PrivacyCheckState(val isChecked: Boolean)

    /**
     * These are the checkbox click code that oneKeyLogin's click listener matches, and the
     * millisecond timeouts for pre-fetching and for the login-page token request.
     */
    companion object {
        /**
         * 复选框
         */
        private const val PRIVACY_CHECKBOX_CODE = "700003"
        /**
         * 预取号超时时间5分钟
         */
        private const val accelerateLoginPageTimeout = 5 * 60 * 1000

        /**
         * 拉启一键登录接口获取验证结果
         */
        private const val oneKeyLoginTimeout = 5000
    }

}
