/*
 * Base view for video players that tracks network state, screen orientation and system-bar
 * visibility, and leaves playback-specific reactions to subclasses. Registering a Lifecycle
 * through addLifecycle makes onCreate subscribe to network changes, and destroy removes that
 * subscription. An orientation change updates isLandscape, shows or hides the system bars, and
 * then calls onScreenOrientationChanged.
 */
package com.elrelio.logic.module.player.core

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.elneren.common.ext.isLandscape
import com.elneren.common.ext.scanForActivity
import com.elrelio.logic.module.player.mdoel.SCREEN_MODEL_FIRST_FULL
import com.elrelio.logic.module.player.mdoel.SCREEN_MODEL_FULL
import com.elrelio.logic.sys.ext.hideSystemBar
import com.elrelio.logic.sys.ext.showSystemBar
import com.elrelio.logic.sys.network.NetConnectManager
import com.elrelio.logic.sys.network.isMobile
import com.elrelio.logic.sys.utils.printInfoLog

abstract class SuperPlayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), DefaultLifecycleObserver {

    //是否有网络连接
    protected var isConnectedNet = false

    //是否移动网络
    protected var isMobileNet = false

    //是否是横屏
    var isLandscape = false
        @JvmName("getLandscapeFlag") get
        @JvmName("setLandscapeFlag") set

    fun isLandscape(): Boolean = isLandscape

    fun setLandscape(landscape: Boolean) {
        isLandscape = landscape
    }

    //播放器ID
    var playerId:String = ""

    /**
     * A null lifecycle is skipped; onCreate then never runs and no network subscription is made.
     */
    fun addLifecycle(lifecycle: Lifecycle?) {
        lifecycle?.addObserver(this)
    }

    //配置正常播放的先决条件
    abstract fun checkNetworkPermit():Boolean


    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Being disconnected, or connected on mobile data, calls checkNetworkPermit, whose result
        // is ignored here. Being connected on another network only clears isMobileNet. While
        // disconnected, isMobileNet keeps its last value.
        NetConnectManager.subscribeNetWorkChange(this, true) { isConnect, type ->
            isConnectedNet = isConnect

            if (isConnect) {
                isMobileNet = isMobile(type)
                if (isMobileNet){
                    checkNetworkPermit()
                }
            }

            if (!isConnect) {
                checkNetworkPermit()
            }
        }
    }

    open fun destroy(){
        NetConnectManager.unSubscribeNetWorkChange(this)
    }

    abstract fun <T> setDataSource(data: T)


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // isLandscape is set before the hook runs, so onScreenOrientationChanged sees the new
        // value.
        isLandscape = newConfig.isLandscape

        if (isLandscape) {
            hideBar()
        } else {
            showBar()
        }
        onScreenOrientationChanged()
        printInfoLog("superPlayer onConfigurationChanged", newConfig.isLandscape)
    }

    abstract fun onScreenOrientationChanged()

    /**
     * Example: screenModel 3 in portrait calls switchToLandscape and then hideBar, while
     * screenModel 2 does nothing. The base switchToLandscape is empty, so the screen rotates only
     * if a subclass overrides it.
     */
    protected fun checkOrientationStatus(screenModel: Int) {
        //屏幕模式为 1 或 3 时切换到横屏并隐藏系统栏
        if (screenModel != SCREEN_MODEL_FULL && screenModel != SCREEN_MODEL_FIRST_FULL) {
            return
        }
        if (!context.isLandscape) {
            switchToLandscape()
        }
        hideBar()
    }

    private fun showBar() {
        // If no activity is found for the context, the bars are left as they are.
        scanForActivity(context)?.let {
            showSystemBar(it)
        }
    }

    private fun hideBar() {
        scanForActivity(context)?.let {
            hideSystemBar(it)
        }
    }

    open fun switchToLandscape(){}
    open fun switchToPortrait(){}



    /**
     * Only forwards to the DefaultLifecycleObserver default, which does nothing.
     */
    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }



    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }
}
