/*
 * Base activity for the MVP screens. When AppLifecycle reports status -1 and this is not
 * SplashActivity, onCreate restarts the app from the splash page; otherwise it runs a fixed setup
 * sequence: window, layout, status bar, loading dialog, presenter, parameters, views, EventBus and
 * data. Each lifecycle callback is passed on to the presenter, which is created in onCreate and
 * detached in onDestroy. While the activity is resumed, a LocalBroadcastManager receiver feeds
 * login messages to a Handler, which turns them into a forced-logout dialog or a login redirect.
 * As the MVPView, it is what presenters use to navigate and to show loading.
 */
package com.elrelio.logic.sys.base

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.net.Network
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.internalStartActivityForResult
import com.elneren.common.util.ActivityUtils
import com.elrelio.basic.mvp.MVPPresenter
import com.elrelio.basic.mvp.MVPView
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.dialog.MessageDialog
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.SplashActivity
import com.elrelio.logic.module.login.GuestLogin
import com.elrelio.logic.module.login.launchGuestLogin
import com.elrelio.logic.module.login.launchLogin
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.eventreport.applySourceTrack
import com.elrelio.logic.sys.ext.darkStatusBar
import com.elrelio.logic.sys.im.ImHelper
import com.elrelio.logic.sys.share.MBAShareAPI
import com.elrelio.logic.sys.utils.AppLifecycle
import com.elrelio.logic.sys.utils.LoadingDialogManager
import com.elrelio.service_lib.LoginReceiver
import com.elrelio.service_lib.MBAService
import com.misalix.router.IntentParams

import kotlin.Pair

import org.simple.eventbus.EventBus

/**
 * @Description: mvp
 */
abstract class BaseMvpActivity<M : MVPPresenter<*>> : AppCompatActivity(), MVPView {

    companion object {
        /**
         * Router parameter key that fromSourceName reads to get the name of the page that opened
         * this one.
         */
        const val PARAM_FROM_SOURCE: String = "from_source"

        const val PARAM_FROM_DATA: String = "from_data"
    }

    /**
     * LoadingDialog
     */
    private var loadingDialogManager: LoadingDialogManager? = null
    /**
     * The broadcast manager, receiver and handler are created on the first registration and then
     * reused on every later resume.
     */
    private var localBroadcastManager: LocalBroadcastManager? = null
    private var loginReceiver: LoginReceiver? = null
    /**
     * Runs on the looper of the registering thread, or on the main looper if that thread has none.
     */
    private var loginHandler: Handler? = null
    /**
     * Set from providePresenter in onCreate. It stays null when the splash redirect runs or the
     * subclass returns null, which is why every call goes through ?.
     */
    @get:JvmName("presenterOrNull")
    var presenter: M? = null

    fun getPresenter(): M? = presenter

    /**
     * True while a forced-logout dialog waits for the user. Further login messages are dropped
     * until the dialog is dismissed and the flag is reset.
     */
    private var receiverLoginMsg = false

    /**
     * Starts SplashActivity in a new, cleared task and finishes this activity, so none of the
     * subclass setup hooks run.
     */
    private fun protectApp() {
        val intent = Intent(this, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    open fun onNetworkAvailable(network: Network?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // app status -1: process was recreated, restart from the splash page
        if ("com.elrelio.logic.module.common.ui.SplashActivity" != this::class.java.name && AppLifecycle.instance.mAppStatus == -1) {
            protectApp()
        } else {
            // initWindow runs before setContentView. parseParam runs after the presenter exists
            // and before initView and loadData, so both can use the parsed values.
            initWindow()
            // A layout id of zero or less skips setContentView, leaving the content to the
            // subclass.
            if (provideViewRes() > 0) setContentView(provideViewRes())
            darkStatusBar()

            if (loadingDialogManager == null) {
                loadingDialogManager =
                    LoadingDialogManager.create(this)
            }

            presenter = providePresenter()
            presenter?.onCreate(savedInstanceState)
            //接参数
            parseParam()
            initView()
            if (useEventBus()) {
                registerEventBus()
            }
            loadData()

            // The final hook, called after loadData has started.
            finalSetup()
        }
    }

    open fun finalSetup() {}

    open fun initWindow() {}

    /**
     * 初始化控件
     */
    abstract fun initView()
    open fun parseParam() {}

    /**
     * 层资源Id
     */
    abstract fun provideViewRes(): Int;

    /**
     * 初始化数据
     */
    abstract fun loadData();

    abstract fun providePresenter(): M?;

    /**
     * Returning false makes onSaveInstanceState store nothing at all, including the framework's
     * own view state.
     */
    open fun fetchSaveInstanceStateFlag():Boolean=true

    abstract fun useEventBus(): Boolean


    override fun onStart() {
        super.onStart()
        presenter?.onStart()
    }

    override fun onResume() {
        super.onResume()
        // Login broadcasts are received only between onResume and onPause, so only the foreground
        // activity reacts. The same check runs on pause, so its answer must not change in between.
        if (isRegisterLoginReceiver()) {
            registerLoginReceiver()
        }
        presenter?.onResume()
    }

    override fun onPause() {
        // Teardown callbacks notify the presenter first and call super last, the reverse of the
        // start-up callbacks.
        presenter?.onPause()
        if (isRegisterLoginReceiver()) {
            unregisterLoginReceiver()
        }
        super.onPause()
    }

    override fun onStop() {
        presenter?.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        // useEventBus is asked again here, so it must give the same answer as in onCreate for
        // register and unregister to pair up.
        if (useEventBus()) {
            unRegisterEventBus()
        }
        presenter?.onDestroy()
        presenter?.detach()
        loadingDialogManager?.destroy()
        super.onDestroy()
    }

    override fun startActivity(intent: Intent?) {
        intent?.let {
            // applySourceTrack adds source-tracking data to every intent started through this
            // activity. A null intent goes straight to super.
            intent.applySourceTrack(this)
        }
        super.startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The share API sees every result, whatever the request code, before the presenter does.
        MBAShareAPI.get().onActivityResult(requestCode, resultCode, data)
        presenter?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (fetchSaveInstanceStateFlag()) {
            // The launch intent's extras are saved under the key "outState" in the same bundle as
            // the framework's state.
            outState.putBundle("outState", intent.extras)
            super.onSaveInstanceState(outState)
            presenter?.onSaveInstanceState(outState)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        presenter?.onRestoreInstanceState(savedInstanceState)
    }

    protected open fun isRegisterLoginReceiver(): Boolean = true

    private fun registerLoginReceiver() {
        // Only registration is repeated on each resume; the handler, receiver and manager keep
        // their first instances.
        if (loginHandler == null) {
            loginHandler = object :
                Handler(Looper.myLooper() ?: Looper.getMainLooper()) {
                override fun handleMessage(msg: Message) {
                    val what = msg.what
                    // Only codes 401 and 602 are acted on. For these, msg.obj must be a String for
                    // the cast to succeed.
                    if (what == MBAService.WHAT_LOGOUT || what == MBAService.WHAT_NO_PHONE
                    ) {
                        if (!receiverLoginMsg) {
                            handleLogoutMsg(msg.obj as String, msg.what)
                        }
                    }
                }
            }
        }
        if (loginReceiver == null) {
            loginReceiver = LoginReceiver(loginHandler!!)
        }
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(this)
        }
        LoginReceiver.register(localBroadcastManager!!, loginReceiver!!)
    }

    private fun unregisterLoginReceiver() {
        LoginReceiver.unregister(localBroadcastManager!!, loginReceiver)
        // Clears messages still queued on the handler, so a broadcast that arrived just before
        // pause opens no dialog afterwards.
        loginHandler?.removeCallbacksAndMessages(null)
    }

    private var logoutDialog: MessageDialog? = null
    protected open fun handleLogoutMsg(msg: String, code: Int) {
        // A logout dialog already on screen absorbs repeated messages.
        if (logoutDialog != null && logoutDialog!!.isShowing) return
        // When the user is not logged in, no dialog is shown. Code 401 clears the session and IM
        // login and opens guest login, but only while a presenter exists. Code 602 opens login from
        // the top activity (this page while it is still alive) and finishes this page.
        if (!SessionController.isLogin()) {
            if (code == MBAService.WHAT_LOGOUT) {
                if (presenter != null) {
                    SessionController.logout()
                    ImHelper.logoutIm()
                    launchGuestLogin(this@BaseMvpActivity)
                }
            } else if (code == MBAService.WHAT_NO_PHONE) {
                ActivityUtils.topActivity.launchLogin(forcePhoneLogin = true)
                finish()
            }
            return
        }
        // Logged-in case: block further messages, then show a confirm-only dialog with the message
        // text, or the default string when the text is empty.
        receiverLoginMsg = true
        val tips =
            if (msg.isEmpty()) getString(R.string.com_force_logout) else msg
        logoutDialog =
            MessageDialog(this).setMsg(tips).showCancel(false)
                .showConform(true)
                .actionCallback(conform = {
                    receiverLoginMsg = false
                    logoutDialog?.dismiss()
                }).setConformText(getString(R.string.logout_dialog_bth)).build()
        // The redirect runs on dismiss, however the dialog was closed. 401 opens guest login with
        // argument 2; 602 opens login and finishes. Clearing the field lets the next message show
        // a new dialog.
        logoutDialog?.setOnDismissListener {
            logoutDialog = null
            receiverLoginMsg = false
            if (presenter != null) {

                if (code == MBAService.WHAT_LOGOUT) {
                    launchGuestLogin(this@BaseMvpActivity, GuestLogin.GUEST_LOGIN_CLEAR_JUMP_PHONE)
                } else if (code == MBAService.WHAT_NO_PHONE) {
                    ActivityUtils.topActivity.launchLogin(forcePhoneLogin = true)
                    finish()
                }
            }
        }
        logoutDialog?.show()
    }

    override val hostActivity: Activity?
        get() = this

    override fun goActivity(activity: Class<out Activity>, params: Array<Pair<String, Any?>>, isFinish: Boolean) {
        // isFinish finishes this activity only after the target has been started.
        internalStartActivity(this, activity, params)
        if (isFinish)
            finish()
    }

    override fun goActivityForResult(
        activity: Class<out Activity>,
        requestCode: Int,
        vararg params: Pair<String, Any?>
    ) {
        internalStartActivityForResult(
            this,
            activity,
            requestCode,
            params
        )
    }

    override fun hideLoadingDialog() {
        loadingDialogManager?.dismiss()
    }

    override fun showLoadingDialog() {
        loadingDialogManager?.show()
    }

    private fun registerEventBus() {
        EventBus.getDefault().register(this)
    }

    private fun unRegisterEventBus() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * Posts to the default EventBus, the same bus this activity joins when useEventBus is true.
     */
    fun postEvent(event :BusEvent){
        EventBus.getDefault().post(event)
    }

    /**
     * 获取route带过来的参数
     */
    fun routerParam(key: String): String = IntentParams.with(intent).getString(key)

    /**
     * 获取来源名称
     */
    fun fromSourceName(): String = routerParam(PARAM_FROM_SOURCE)

    override fun getResources(): Resources {
        return super.getResources()
    }
}
