/*
 * Runs the app's login flow from top-level state that every function here shares. launchLogin
 * stores the caller's label, loading preference, callback and follow-up flag. It then either opens
 * phone-code login directly or tries one-key login through UMVerifyUtils, falling back to phone
 * login when that is unavailable or its page fails. One-key, WeChat, QQ and guest logins all go
 * through the lazily created LoginViewModel. The forwarders at the end pass loading, success,
 * error and bind events to whichever callback was stored last, so a new launch replaces the
 * callback and labels of one still running. onFinished must release the one-key helper so the next
 * launch builds a fresh one.
 */
package com.elrelio.logic.module.login

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.huawei.hms.analytics.HiAnalytics
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.scanForActivity
import com.elneren.common.ext.scanForAppCompatActivity
import com.elneren.common.util.ActivityUtils
import com.elneren.common.util.KeyboardUtils
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.MainActivity
import com.elrelio.logic.module.gk.ui.GKMainActivity
import com.elrelio.logic.module.globalmba.ui.GlobalMbaActivity
import com.elrelio.logic.module.login.constracts.UMVerifyUtils
import com.elrelio.logic.module.login.ui.BindActivity
import com.elrelio.logic.module.login.ui.PhoneLoginActivity
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.auth.AuthHelper
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.eventreport.getViewName
import com.elrelio.logic.sys.eventreport.umeng.MBA_Login
import com.elrelio.logic.sys.vodDownload.MbaDownloadHelper
import com.elrelio.logic.sys.vodDownload.MbaDownloadManager
import com.elrelio.service_lib.api.bean.LoginLaterExtData
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.simple.eventbus.EventBus

/**
 * Set only when the launching activity is a BaseMvpActivity, so otherwise it keeps the value from
 * an earlier launch.
 */
private var fromSourceName: String? = null

/**
 * Source label reused by phoneCodeLogin, the one-key display report and the post-login bus event;
 * "其他" is the fallback wherever it is null.
 */
private var fromLabel: String? = null

/**
 * Single shared callback, replaced by every launchLogin and launchGuestLogin call; while it is
 * null, every forwarder at the bottom does nothing.
 */
internal var onLoginCallBack: OnLoginCallBack? = null

/**
 * Cached between launches so one helper serves the whole one-key attempt; onFinished clears it.
 */
private var umVerifyUtils: UMVerifyUtils? = null

/**
 * NONE skips synchronization, so the first access must not race across threads.
 */
private val loginViewModel: LoginViewModel by lazy(mode = LazyThreadSafetyMode.NONE) {
    LoginViewModel()
}

/**
 * Also the default for the loading parameter, so a caller that passes false makes later calls that
 * omit it run without a loading dialog too.
 */
internal var isShowLoading = true

/**
 * Overwritten by every launchLogin, and the flag parameter defaults to null, so this usually ends
 * up null rather than false.
 */
private var autoLaterAction: Boolean? = false

/**
 * Finds the hosting AppCompatActivity and does nothing if there is none; a null callback is
 * replaced with that activity's default callback.
 */
fun Context?.launchLogin(
    from: String = "其他",
    forcePhoneLogin: Boolean = false,
    callBack: OnLoginCallBack? = null,
    loading: Boolean = isShowLoading,
    userClick: Boolean = false,
    flag: Boolean? = null
) {
    this?.scanForAppCompatActivity()?.let { activity ->
        activity.launchLogin(
            from,
            forcePhoneLogin,
            callBack ?: activity.defaultCallBack(),
            loading,
            userClick,
            flag
        )
    }
}

/**
 * 以 context 为参数调用，同 Context?.launchLogin
 */
fun launchLogin(context: Context?, from: String = "其他", forcePhoneLogin: Boolean = false) =
    context.launchLogin(from, forcePhoneLogin)

/**
 * An explicit null callBack leaves no callback, so loading and result events from the forwarders
 * are dropped.
 */
fun AppCompatActivity?.launchLogin(
    from: String = "其他",
    forcePhoneLogin: Boolean = false,
    callBack: OnLoginCallBack? = this?.defaultCallBack(),
    loading: Boolean = isShowLoading,
    userClick: Boolean = false,
    flag: Boolean? = null
) {
    val activity = this ?: return
    fromLabel = from
    isShowLoading = loading
    onLoginCallBack = callBack
    autoLaterAction = flag

    fetchFromSourceName(activity)

    // The two checks are mutually exclusive: forced phone login skips the one-key attempt
    // entirely.
    if (forcePhoneLogin) {
        activity.phoneCodeLogin(from)
    }
    if (!forcePhoneLogin) {
        // Shown before the availability check; later hidden on unavailability, when the one-key
        // page appears, or on failure.
        if (isShowLoading) onShowLoading()
        val verifyUtils = umVerifyUtils ?: UMVerifyUtils(WeakReference(activity)).also {
            umVerifyUtils = it
        }
        // Flow: check availability, then bring up the one-key page, then run the login. If the
        // page cannot be brought up, fall back to phone login and report failure code 6.
        verifyUtils.checkOneKeyLogin(
            userClick = userClick,
            onAvailable = {
                verifyUtils.callForthOneKeyLoginPage(onSuccess = {
                    verifyUtils.oneKeyLogin(
                        onLoginSuccess = { token, verifyId -> oneKeyLoginSuccess(token, verifyId) },
                        onPageStarted = { arouseOneKeyLogin(true) },
                        onOtherLogin = { other -> activity.onOtherLogin(other) },
                        onFailed = { msg -> onFailed(msg) },
                        onFinished = { onFinished() },
                        onSwitch = { activity.onSwitch() })
                }, onFailed = {
                    arouseOneKeyLogin(false)
                    activity.phoneCodeLogin(from)
                    MBA_Login.reportLoginFailure(6, it)
                })
            },
            onUnavailable = {
                if (isShowLoading) onHideLoading()
                onFinished()
                activity.phoneCodeLogin(from)
            }
        )
    }
}

/**
 * Replaces the shared callback with one that only handles success and error; other events use the
 * interface's default implementations. On success, followUpType 1 opens phone login, 2 restarts
 * PhoneLoginActivity on a cleared task, and 0 does nothing more.
 */
fun launchGuestLogin(
    context: Context?,
    followUpType: Int = GuestLogin.GUEST_LOGIN_NO_JUMP,
    onLoginSuccess: (() -> Unit)? = null,
    onLoginError: (() -> Unit)? = null
) {
    onLoginCallBack = object : OnLoginCallBack {
        override fun onLoginSuccess(loginWay: Int) {
            onLoginSuccess?.invoke()
            when (followUpType) {
                // 后续处理，具体业务看需求
                GuestLogin.GUEST_LOGIN_JUMP_PHONE -> context?.let { it.phoneCodeLogin() }
                GuestLogin.GUEST_LOGIN_CLEAR_JUMP_PHONE -> {
                    context?.scanForActivity()?.let {
                        PhoneLoginActivity.startAndClearTask(it)
                        MBA_Login.reportPhoneLoginDisplay("其他")
                    }
                }
            }
        }

        override fun onLoginError(loginWay: Int) {
            onLoginError?.invoke()
        }
    }
    loginViewModel.build().buildGuestAuthor().auth(false)
}

/**
 * The loading dialog is touched only on a BaseMvpActivity that is not destroyed. A bind request
 * opens BindActivity with request code 1001.
 */
private fun AppCompatActivity.defaultCallBack() = object : OnLoginCallBack {
    override fun onShowLoading() {
        if (this@defaultCallBack is BaseMvpActivity<*> && !this@defaultCallBack.isDestroyed) {
            this@defaultCallBack.showLoadingDialog()
        }
    }

    override fun onHideLoading() {
        if (this@defaultCallBack is BaseMvpActivity<*> && !this@defaultCallBack.isDestroyed) {
            this@defaultCallBack.hideLoadingDialog()
        }
    }

    override fun onLoginSuccess(loginWay: Int) {
        // Closes and releases any one-key page before navigating away.
        onFinished()
        loginSuccess(this@defaultCallBack)
    }

    override fun onBindPhone(token: String, loginWay: Int) {
        BindActivity.startFroResult(this@defaultCallBack, 1001, token, loginWay)
    }
}

/**
 * Closes phone login, opens the current project's home screen unless it is already in the stack,
 * hides the keyboard and sets the result. It then refreshes user info and download settings, posts
 * bus event 107, and tags analytics with the user id and bind status.
 */
private fun loginSuccess(activity: AppCompatActivity) {
    // 有关闭 PhoneLoginActivity 的逻辑
    if (ActivityUtils.isActivityExistsInStack(PhoneLoginActivity::class.java))
        ActivityUtils.finishActivity(PhoneLoginActivity::class.java)

    // 有跳转到各自业务的首页的逻辑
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

    KeyboardUtils.hideSoftInput(activity)
    activity.setResult(Activity.RESULT_OK)
    // setResult keeps only the last code, so the caller receives 107, not RESULT_OK.
    activity.setResult(107)

    loginViewModel.fetchNewUserInfo()

    // Tied to the activity's lifecycleScope, so it is cancelled if the activity is destroyed
    // first.
    activity.lifecycleScope.launch(Dispatchers.Main) {
        MbaDownloadHelper.resetDownloadingChapter()
        MbaDownloadManager.get().setCorePoolSize(UserController.maxDownloadThread())
    }
    EventBus.getDefault().post(
        BusEvent(
            BusEvent.EVENT_LOGIN_SUCCESS, LoginLaterExtData(
                fromLabel,
                autoLaterAction
            )
        )
    )

    // 登录成功后，设置用户ID
    HiAnalytics.getInstance(activity.application).setUserId(UserController.userId().toString())

    //一个属性的Key为“isBindPhone”，Value为当前用户是否绑定了手机号。
    HiAnalytics.getInstance(activity.application)
        .setUserProfile("isBindPhone", UserController.isBind().toString())
}

/**
 * The screen opens with the given from, but the display report uses the shared fromLabel.
 */
internal fun Context?.phoneCodeLogin(from: String = "其他") {
    if (this == null) return
    PhoneLoginActivity.start(this, from, LoginLaterExtData(fromLabel, autoLaterAction))
    MBA_Login.reportPhoneLoginDisplay(fromLabel ?: "其他")
}

private fun fetchFromSourceName(activity: Activity) {
    if (activity is BaseMvpActivity<*>) {
        fromSourceName = activity.getViewName()
    }
}

/**
 * Passes the one-key token and verifyId to the view model's one-key author.
 */
internal fun oneKeyLoginSuccess(token: String, verifyId: String) {
    loginViewModel.build().buildOneKeyAuthor(token, verifyId).auth(true)
}

/**
 * Called both when the page shows and when it fails to appear; a display report is sent only when
 * it showed.
 */
internal fun arouseOneKeyLogin(isSuccess: Boolean) {
    if (isShowLoading) onHideLoading()
    if (isSuccess) MBA_Login.reportOneKeyLoginDisplay(fromLabel ?: "其他")
}

/**
 * Only WeChat and QQ start a login; any other mode chosen on the one-key page is ignored.
 */
internal fun Activity.onOtherLogin(other: LoginMode) {
    when (other) {
        LoginMode.WECHAT -> wechatLogin(this)
        LoginMode.QQ -> qqLogin(this)
        else -> {}
    }
}

/**
 * Falls back to an empty label here, unlike the "其他" used elsewhere.
 */
internal fun Activity.onSwitch() = phoneCodeLogin(fromLabel ?: "")

/**
 * Same failure code 6 as the page-launch failure in launchLogin.
 */
internal fun onFailed(msg: String?) {
    toastShort(R.string.um_one_key_login_failed)
    if (isShowLoading) onHideLoading()

    MBA_Login.reportLoginFailure(6, msg ?: "")
}

/**
 * Safe calls make repeat calls harmless once the helper has been cleared.
 */
internal fun onFinished() {
    umVerifyUtils?.quitOneKeyLoginPage()
    umVerifyUtils?.release()
    umVerifyUtils = null
}

/**
 * Loading shows when authorization starts and hides on failure or cancel; on success it hides only
 * through later callback events.
 */
private fun wechatLogin(activity: Activity) {
    AuthHelper.wechat(
        activity = activity,
        onStart = {
            if (isShowLoading) onShowLoading()
        },
        onSuccess = { token, openid, unionid ->
            loginViewModel
                .build()
                .buildWechatAuthor(
                    token = token,
                    openId = openid,
                    unionId = unionid
                )
                .auth()
        },
        onFail = {
            if (isShowLoading) onHideLoading()
        },
        onFinish = {
            if (isShowLoading) onHideLoading()
        }
    )
}

/**
 * Start and cancel check that the activity is still alive before touching the loading dialog, but
 * fail does not.
 */
private fun qqLogin(activity: Activity) {

    AuthHelper.qq(
        activity = activity,
        onStart = {
            if (!activity.isDestroyed && isShowLoading) {
                onShowLoading()
            }
        },
        onSuccess = { token, openid, unionid ->
            loginViewModel
                .build()
                .buildQQAuthor(token = token, openId = openid, unionId = unionid)
                .auth()
        },
        onFail = {
            if (isShowLoading) {
                onHideLoading()
            }
        },
        onFinish = {
            if (!activity.isDestroyed && isShowLoading) {
                onHideLoading()
            }
        }
    )
}

/**
 * Each forwarder returns null when no callback is stored.
 */
internal fun onShowLoading() = onLoginCallBack?.onShowLoading()

internal fun onHideLoading() = onLoginCallBack?.onHideLoading()

internal fun onLoginSuccess(loginWay: Int) = onLoginCallBack?.onLoginSuccess(loginWay)

internal fun onLoginError(loginWay: Int) = onLoginCallBack?.onLoginError(loginWay)

internal fun onBindPhone(token: String, loginWay: Int) =
    onLoginCallBack?.onBindPhone(token, loginWay)
