/*
 * Base fragment for the MVP screens, built on BaseLazyFragment. Once the view exists, it creates
 * the presenter and then, in order, parses parameters, registers for app lifecycle, sets up views,
 * registers on EventBus and loads data; onDestroyView undoes these. Lifecycle callbacks are passed
 * to the presenter. Visibility changes from the lazy base go to a LifecyclePageVisibleManager and
 * to an onVisibleState hook that also reports whether the app has just returned from the
 * background. Loading dialogs and navigation are delegated to the host activity.
 */
package com.elrelio.logic.sys.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.internalStartActivityForResult
import com.elrelio.basic.mvp.MVPPresenter
import com.elrelio.basic.mvp.MVPView
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.sys.eventreport.applySourceTrack
import com.elrelio.logic.sys.utils.AppLifecycle

import kotlin.Pair

import org.simple.eventbus.EventBus

/**
 * @Description: mvp
 */
abstract class BaseMvpFragment<M : MVPPresenter<*>> : BaseLazyFragment(), MVPView,
    AppLifecycle.OnAppForegroundStateChangedListener {

    /**
     * 用于监听Fragment可见性变化
     */
    protected val lifecyclePageVisibleManager by lazy { LifecyclePageVisibleManager(hashCode()) }

    /**
     * Recreated in every onViewCreated and detached in onDestroyView, so it lives as long as the
     * view, not the fragment.
     */
    @get:JvmName("presenterOrNull")
    var presenter: M? = null

    fun getPresenter(): M? = presenter

    /**
     * Set by onAppForeground and cleared by onResume.
     */
    private var isResumeFromBackground = false

    /**
     * Connects BaseLazyFragment's layout hook to provideViewRes.
     */
    override fun getLayoutRes(): Int = provideViewRes()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = providePresenter()
        presenter?.onCreate(savedInstanceState)
        //接参数
        parseParam()
        registerLifecycleListener()
        initView()
        registerEventBus()
        loadData()
    }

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

    abstract fun useEventBus(): Boolean

    /**
     * Opt-in. When true, the fragment is added as an AppLifecycle listener in onViewCreated and
     * removed in onDestroyView; that listener is what receives onBackground and onForeground.
     */
    open fun monitorAppLifecycle(): Boolean = false

    override fun onStart() {
        super.onStart()
        presenter?.onStart()
    }

    override fun onResume() {
        super.onResume()
        // Clears the flag set by onAppForeground, so its true value lasts only until this
        // fragment's next resume.
        isResumeFromBackground = false
        presenter?.onResume()
    }

    override fun onPause() {
        presenter?.onPause()
        super.onPause()
    }

    override fun onStop() {
        presenter?.onStop()
        super.onStop()
    }

    open fun onVisibleState(isFirstVisible: Boolean, isResumeFromBackground: Boolean) {}

    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)
        // Mirrors the lazy base's visibility into the manager, which is keyed by this fragment's
        // hashCode.
        lifecyclePageVisibleManager.notifyVisible()
    }

    override fun onVisibleState(isFirstVisible: Boolean) {
        super.onVisibleState(isFirstVisible)
        // Passes the base's one-argument callback on to the two-argument hook, adding the
        // background flag as it stands now.
        onVisibleState(isFirstVisible, isResumeFromBackground)
    }

    override fun onInvisible() {
        super.onInvisible()
        lifecyclePageVisibleManager.notifyInvisible()
    }

    override fun onBackground() {
        onAppBackground()
    }

    open fun onAppBackground() {}

    override fun onForeground() {
        onAppForeground()
    }

    /**
     * Overrides should call super, or isResumeFromBackground is never set.
     */
    open fun onAppForeground() {
        isResumeFromBackground = true
    }

    override fun onDestroyView() {
        // Releases what onViewCreated registered, so a recreated view can register again.
        // monitorAppLifecycle and useEventBus must answer as they did at creation.
        unRegisterLifecycleListener()
        unRegisterEventBus()
        presenter?.onDestroy()
        presenter?.detach()
        super.onDestroyView()
        lifecyclePageVisibleManager.removeVisibleObserver()
    }

    override fun startActivity(intent: Intent) {
        intent.applySourceTrack(this)
        super.startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter?.onActivityResult(requestCode, resultCode, data)
    }

    override fun goActivityForResult(
        activity: Class<out Activity>,
        requestCode: Int,
        vararg params: Pair<String, Any?>
    ) {
        this.activity?.let {
            // Starts the target from the host activity; nothing happens while the fragment is
            // detached.
            internalStartActivityForResult(it, activity, requestCode, params)
        }
    }

    override fun goActivity(activity: Class<out Activity>, params: Array<Pair<String, Any?>>, isFinish: Boolean) {
        this.activity?.let {
            // Starts the target from the host activity; nothing happens while the fragment is
            // detached.
            internalStartActivity(it, activity, params)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter?.onSaveInstanceState(outState)
    }

    override val hostActivity: Activity?
        get() = activity

    override fun hideLoadingDialog() {
        // The host activity owns the loading dialog; with any other host this call does nothing.
        if (context is BaseMvpActivity<*>) {
            (context as BaseMvpActivity<*>).hideLoadingDialog()
        }
    }

    override fun showLoadingDialog() {
        if (context is BaseMvpActivity<*>) {
            (context as BaseMvpActivity<*>).showLoadingDialog()
        }
    }

    private fun registerLifecycleListener() {
        if (monitorAppLifecycle()) {
            AppLifecycle.registerAppForegroundStateChangedListener(this)
        }
    }

    private fun unRegisterLifecycleListener() {
        if (monitorAppLifecycle()) {
            AppLifecycle.removeAppForegroundStateChangedListener(this)
        }
    }

    private fun registerEventBus() {
        // Runs after initView, so events can only arrive once the views exist.
        if (useEventBus()) {
            EventBus.getDefault().register(this)
        }
    }

    private fun unRegisterEventBus() {
        if (useEventBus()) {
            EventBus.getDefault().unregister(this)
        }
    }

    fun postEvent(event :BusEvent){
        EventBus.getDefault().post(event)
    }
}
