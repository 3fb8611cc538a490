/*
 * Shows a live class in a floating window over the app, with at most one window held in the
 * companion object. Construction works in this order: it restores the saved size step and
 * position, subscribes to network and foreground changes, moves rootView into the floating view
 * and registers fastLiveListener on impl. It then starts the watch-time clock and shows a one-time
 * hint. While the window floats, impl's player events go to fastLiveListener, which updates
 * messages, streams, the section and the clock, and every clock tick updates the live watch
 * record. release() undoes the subscriptions, saves the position, hands rootView back, destroys
 * the clock and syncs records; overallRelease() also releases impl.
 */
package com.elrelio.logic.module.fastlive

import android.app.Activity
import android.net.Uri
import com.elneren.common.Utils
import com.elneren.common.ext.getScreenHeight
import com.elneren.common.ext.getScreenWidth
import com.elneren.common.util.ActivityUtils
import com.elneren.common.util.SPUtils
import com.elneren.common.util.TimerClock
import com.elneren.common.util.getString
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.res.constant.UploadRecordBeFrom
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.BrowserActivity
import com.elrelio.logic.module.course.new_course.ui.CourseDirectoryActivity
import com.elrelio.logic.module.course.new_course.ui.CourseLiveActivity
import com.elrelio.logic.module.course.new_course.ui.CoursePurchaseActivity
import com.elrelio.logic.module.course.ui.CoursePackageActivity
import com.elrelio.logic.module.fastlive.msgview.BtnMsgView
import com.elrelio.logic.module.fastlive.msgview.TextMsgView
import com.elrelio.logic.module.fastlive.view.FastLiveRootView
import com.elrelio.logic.module.fastlive.view.LiveFloatView
import com.elrelio.logic.module.mine.ui.MbaMallDetailsActivity
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.im.FastLiveInfo
import com.elrelio.logic.sys.im.MsgDetail
import com.elrelio.logic.sys.network.ConnectType
import com.elrelio.logic.sys.network.NetConnectManager
import com.elrelio.logic.sys.record.PlayRecorder
import com.elrelio.logic.sys.record.VodRecordSync
import com.elrelio.logic.sys.utils.AppLifecycle
import com.elrelio.logic.sys.utils.printLiveInfoLog
import com.elrelio.service_lib.api.bean.LiveSection
import com.misalix.router.RouterRegex
import kotlin.math.max
import org.simple.eventbus.EventBus

/**
 * 直播悬浮窗
 */
class FastLiveFloat(
        val impl: FastLiveImpl,
        val rootView: FastLiveRootView,
        var section: LiveSection)
    : AppLifecycle.OnAppForegroundStateChangedListener {

    /**
     * Holds the single live window and the URL of the page it was opened from; create() replaces
     * any earlier window.
     */
    companion object {
        private var instance: FastLiveFloat? = null
        /**
         * Used by a single tap to find the page that opened the live class, so the app can go back
         * to it before reopening the live screen.
         */
        private var firstOpenUrl: String? = null

        /**
         * Width to height ratio of the window: height = width / RATIO, so a width of 751 gives a
         * height of 422.
         */
        private const val RATIO = 16f / 9f

        fun get() = instance

        /**
         * Tears down the window but not impl, so the player object is kept; overallRelease() also
         * releases impl.
         */
        fun release() {
            instance?.release()
            instance?.stopTimer()
            instance = null
            firstOpenUrl = null
        }

        fun overallRelease() {
            instance?.release()
            instance?.stopTimer()
            instance?.impl?.release()
            firstOpenUrl = null
            instance = null
        }

        /**
         * Releases only the player; the window instance and its subscriptions stay in place.
         */
        fun releaseImpl(){
            instance?.impl?.release()
        }

        fun create(
                impl: FastLiveImpl,
                rootView: FastLiveRootView,
                section: LiveSection): FastLiveFloat {
            // The earlier window is released first, so its subscriptions are removed and its
            // position saved before the new one takes over.
            instance?.release()
            instance = FastLiveFloat(impl, rootView, section)
            return instance!!
        }

        fun isShow() = instance != null

        fun setFirstOpenUrl(url: String) {
            firstOpenUrl = url
        }

    }

    /**
     * rate is the fraction of the screen width the window takes; icon is the drawable shown on the
     * size button for that step.
     */
    enum class Size(val rate: Float, val icon: Int) {
        X1(0.696f, R.drawable.ic_live_float_size_x1),
        X2(0.867f, R.drawable.ic_live_float_size_x2),
        X3(1f, R.drawable.ic_live_float_size_x3)
    }

    private var context = Utils.getApp().applicationContext
    private var floatView: LiveFloatView
    private var isForeground = true
    /**
     * True while play is held by the no-network or mobile-data tip.
     */
    private var isNetPaused = false
    /**
     * Direction of the next double-tap step; it is saved with sizeIndex so the size cycle
     * continues across windows.
     */
    private var isSizeIndexIncrease = true
    private var sizeIndex = 0
    private var sizeModeList: ArrayList<Size> = arrayListOf()
    /**
     * Volume to restore on unmute; it is set only when muting from a volume above zero.
     */
    private var volumeBeforeMute = 0
    private val timerClock = TimerClock()

    /**
     * Runs before onNetworkChange and fastLiveListener are initialized, so this block only sets
     * callbacks and never uses those properties directly.
     */
    init {
        floatView = LiveFloatView(context).apply {
            // Closing from the button does the same full teardown as overallRelease().
            onClose = {
                stopTimer()
                this@FastLiveFloat.impl.release()
                this@FastLiveFloat.release()
                instance = null
                printLiveInfoLog("close floating window")
            }
            // Acts only while the class is live: it returns to the page that opened the live
            // class, if one is found, and then opens the full live screen for this section.
            onSingleTap = {
                if (this@FastLiveFloat.impl.clientLiving) {
                    findActivityByUrl(firstOpenUrl)?.let { activity ->
                        ActivityUtils.finishToActivity(activity, true)
                    }
                    CourseLiveActivity.start(this.context, this@FastLiveFloat.section.id.toString())
                }
            }
            // Steps the size, saves the new step and direction, and resizes the window from the
            // screen width, keeping the 16:9 ratio.
            onDoubleTap = {
                toggleSizeIndex()

                SPUtils.getInstance().put("float_play_size_index_increase", isSizeIndexIncrease)
                SPUtils.getInstance().put("float_play_size_index", sizeIndex)

                val mode = sizeModeList[sizeIndex]
                val screenWidth = this.context.getScreenWidth()
                val width = (screenWidth * mode.rate).toInt()
                val height = (width.toFloat() / RATIO).toInt()
                updateSize(width, height)
                ivSize.setImageResource(mode.icon)
            }
            onSize = {}
            onMute = { handleMute() }
        }

        // Filled in enum order, so index 0 is the smallest size (X1) and lastIndex is X3.
        sizeModeList.clear()
        Size.values().forEachIndexed { index, sizeMode ->
            sizeModeList.add(index, sizeMode)
        }

        // Each tick reports watch progress; see updateRecord.
        timerClock.onTick = {
            updateRecord()
        }
    }

    /**
     * Clamps the value to the list bounds, so a stored index of 5 becomes 2 and -1 becomes 0.
     */
    private fun setSizeIndex(value: Int) {
        sizeIndex = if (value < 0) {
            0
        } else if (value > sizeModeList.lastIndex) {
            sizeModeList.lastIndex
        } else {
            value
        }
    }

    /**
     * Keeps at most one network tip on screen: each branch removes the tip that no longer applies
     * before pausing or resuming. On mobile data, play goes on only after the user has once agreed
     * through the mobile-network tip.
     */
    private val onNetworkChange: (Boolean, ConnectType) -> Unit = { _, connectType ->
            if (connectType == ConnectType.None) {
                rootView.messageView.removeMessageViewByName("mobile_network")
                isNetPaused = true
                impl.pauseLive()
                rootView.messageView.addTipMessageView(buildNoNetMsgView())
            } else if (connectType == ConnectType.Mobile) {
                rootView.messageView.removeMessageViewByName("no_network")
                if (!isPermitMobileNetPlay()) {
                    isNetPaused = true
                    impl.pauseLive()
                    rootView.messageView.addTipMessageView(buildMobileNetMsgView())
                } else {
                    rootView.messageView.removeMessageViewByName("mobile_network")
                    isNetPaused = false
                    impl.resumeLive()
                }
            } else if (connectType == ConnectType.Wifi) {
                rootView.messageView.removeMessageViewByName("no_network")
                rootView.messageView.removeMessageViewByName("mobile_network")
                isNetPaused = false
                impl.resumeLive()
            }
        }

    /**
     * The position is saved before fromFloat() hides the view, and records are synced last, after
     * the clock is destroyed.
     */
    fun release() {
        NetConnectManager.unSubscribeNetWorkChange(this)
        AppLifecycle.removeAppForegroundStateChangedListener(this)
        SPUtils.getInstance().put("float_play_size_position_x", floatView.getParams().x)
        SPUtils.getInstance().put("float_play_size_position_y", floatView.getParams().y)
        fromFloat()
        destroyTimer()
        syncRecord(UploadRecordBeFrom.LIVE_WINDOW_CLOSE)
    }

    /**
     * Moves rootView into the floating view in its floating layout, and routes impl's events to
     * fastLiveListener.
     */
    private fun toFloat() {
        rootView.setFloatOrNormal(true)
        floatView.clearFloatViews()
        floatView.addFloatView(rootView)
        floatView.show()
        impl.onFastLiveListener = fastLiveListener
    }

    /**
     * Reverses toFloat(): rootView goes back to normal layout and impl stops sending events here.
     */
    private fun fromFloat() {
        floatView.clearFloatViews()
        rootView.setFloatOrNormal(false)
        floatView.hide()
        impl.onFastLiveListener = null
    }

    /**
     * Maps a route URL to the open page it leads to; a null or empty URL gives null. The first
     * matching route that is handled returns at once.
     */
    private fun findActivityByUrl(url: String?): Activity? {
        if (url.isNullOrEmpty()) {
            return null
        }

        val uriToOpen: Uri = Uri.parse(url)
        // Falls back to the browser page only when the last route checked did not match
        var fallbackToBrowser = false
        for (regex in RouterRegex.values()) {
            if (!regex.isMatch(uriToOpen.path)) {
                fallbackToBrowser = true
                continue
            }
            fallbackToBrowser = false

            when (regex) {
                RouterRegex.GOODS_DETAILS -> return ActivityUtils.findActivity(MbaMallDetailsActivity::class.java)
                RouterRegex.WEB_BROWSER -> return ActivityUtils.findActivity(BrowserActivity::class.java)
                // The purchase page is preferred when it is open; otherwise the directory page is
                // looked up.
                RouterRegex.NEW_COURSE_DETAILS -> return if (ActivityUtils.findActivity(CoursePurchaseActivity::class.java) != null)
                    ActivityUtils.findActivity(CoursePurchaseActivity::class.java)
                else
                    ActivityUtils.findActivity(CourseDirectoryActivity::class.java)
                RouterRegex.COURSE_PACKAGE -> return ActivityUtils.findActivity(CoursePackageActivity::class.java)
                else -> {}
            }
        }
        return if (fallbackToBrowser) ActivityUtils.findActivity(BrowserActivity::class.java) else null
    }

    /**
     * Receives impl's player events while the window floats; it is set in toFloat() and cleared in
     * fromFloat().
     */
    private val fastLiveListener = object : OnFastLiveListener() {
        override fun onVolumeChanged(maxVolume: Int, currVolume: Int) {
            floatView.ivMute.isSelected = currVolume == 0
        }

        override fun onLiveEnd() {
            EventBus.getDefault().post(BusEvent(BusEvent.EVENT_REFRESH_HOME, null))
            EventBus.getDefault().post(BusEvent(BusEvent.EVENT_LIVE_END, null))
            // Clears every message so the end-of-class state is the only one shown, then stops the
            // clock and syncs records.
            rootView.messageView.clearMessageViews()
            rootView.messageView.addStateMessageView(TextMsgView("live_end", context.getString(R.string.com_play_end)))
            stopTimer()
            syncRecord(UploadRecordBeFrom.LIVE_WINDOW_END)
        }

        override fun onLiveStart() {
            startTimer()
        }

        override fun onMuteStateChanged(flag: Boolean) {
            if (flag) {
                toastShort(R.string.live_be_mute_toast)
            } else {
                toastShort(R.string.live_be_dis_mute_toast)
            }
        }

        override fun onLiveSwitchStream(info: FastLiveInfo) {
            // The layout type and camera flag are applied before the new streams are pulled.
            impl.changeTypeOrOpenCamera(info.liveType, info.headFlag)
            pullLiveStream(info)
        }

        override fun onNoStreamInRoom() {
            stopTimer()
            rootView.messageView.addStateMessageView(TextMsgView("teacher_not_enter", getString(R.string.com_play_err)))
        }

        override fun onPullStreamError() {
            rootView.messageView.addStateMessageView(TextMsgView("error", getString(R.string.live_error)))
        }

        override fun onPullStreamSuccess() {
            // A successful pull removes the no-teacher notice that onNoStreamInRoom may have
            // added.
            rootView.messageView.removeMessageViewByName("teacher_not_enter")
            impl.resumeLive()
        }

        override fun onLiveLoading(loading: Boolean) {
            rootView.messageView.apply {
                if (loading) {
                    addLoadingView()
                } else {
                    removeLoadingView()
                }
            }
        }

        override fun onNewMessage(msgDetail: MsgDetail, isHistory: Boolean) {
            // Shows a message if it is available or if it was sent by the current user.
            msgDetail.takeIf { it.isAvailable || it.userId.toInt() == UserController.userId() }?.let {
                rootView.imView.addNewMessage(arrayListOf(msgDetail))
                rootView.imView.setAutoScrollToBottom(true)
            }
        }

        // Type 1 pulls head plus the tiw stream and type 2 pulls head plus the screen stream, both
        // showing the head view by flag. Type 3 pulls only the head stream as the sub stream and
        // hides the head view. Any other type pulls nothing, but the section is still updated.
        private fun pullLiveStream(info: FastLiveInfo): FastLiveInfo {
            when (info.liveType) {
                1 -> {
                    rootView.showHeadVideoView(info.headFlag)
                    impl.pullMainStream(info.playUrlHead)
                    impl.pullSubStream(info.playUrlTiw)
                }
                2 -> {
                    rootView.showHeadVideoView(info.headFlag)
                    impl.pullMainStream(info.playUrlHead)
                    impl.pullSubStream(info.playUrlScreen)
                }
                3 -> {
                    rootView.showHeadVideoView(false)
                    impl.pullSubStream(info.playUrlHead)
                }
            }

            // Storing the current type and URLs on the section keeps it in step with the stream
            // now playing.
            section.apply {
                liveClientCurLivetype = info.liveType
                liveClientHeadFlag = info.headFlag

                livePlayUrlTiw = info.playUrlTiw
                livePlayUrlScreen = info.playUrlScreen
                livePlayUrlHead = info.playUrlHead
            }
            return info
        }

    }

    /**
     * Must stay after the property initializers above: toFloat() registers fastLiveListener and
     * the network callback calls onNetworkChange, and both would still be null in the first init
     * block.
     */
    init {
        AppLifecycle.registerAppForegroundStateChangedListener(this)

        floatView.ivMute.isSelected = this.impl.getVolume() == 0

        // Restores the saved size step; for X1 on a 1080 px wide screen the width is 751 and the
        // height is 422.
        isSizeIndexIncrease = SPUtils.getInstance().getBoolean("float_play_size_index_increase", isSizeIndexIncrease)
        this.setSizeIndex(SPUtils.getInstance().getInt("float_play_size_index", sizeIndex))
        val sizeMode = sizeModeList[sizeIndex]
        val screenWidth = context.getScreenWidth()
        val screenHeight = context.getScreenHeight()
        val width = (screenWidth * sizeMode.rate).toInt()
        val height = (width.toFloat() / RATIO).toInt()
        // With no saved position the window is centred; the position saved by release() takes its
        // place on later opens.
        val defaultX = (screenWidth - width) / 2
        val defaultY = (screenHeight - height) / 2
        val x = SPUtils.getInstance().getInt("float_play_size_position_x", defaultX)
        val y = SPUtils.getInstance().getInt("float_play_size_position_y", defaultY)
        floatView.updateSize(width, height)
        floatView.ivSize.setImageResource(sizeMode.icon)
        floatView.updateLocation(x, y)

        NetConnectManager.subscribeNetWorkChange(this) { isConnected, connectType ->
            onNetworkChange(isConnected, connectType)
        }

        toFloat()

        // This may do nothing if the class is not live yet; onLiveStart() starts the clock later.
        startTimer()

        showDoubleTapMessageIfNeeded()
    }

    /**
     * Starts only while live and only if the clock is stopped, and the clock starts only in the
     * callback of the record insert.
     */
    private fun startTimer() {
        if (!impl.clientLiving) {
            return
        }

        if (timerClock.isStop) {
            PlayRecorder.insertLiveRecord(section) {
                timerClock.start()
            }
        }
    }

    private fun stopTimer() {
        timerClock.stop()
    }

    private fun destroyTimer() {
        timerClock.destroy()
    }

    /**
     * Reports the clock time only for logged-in users and resets the clock in the update's
     * callback, so each report counts from the previous one.
     */
    private fun updateRecord() {
        if (SessionController.isLogin()) {
            PlayRecorder.updateLiveRecordProgress(section, timerClock.time()) {
                resetTimer()
            }
        }
    }

    private fun resetTimer() {
        timerClock.reset()
    }

    private fun syncRecord(fromWhere: UploadRecordBeFrom) {
        VodRecordSync.sync(fromWhere)
    }

    private fun buildNoNetMsgView() = TextMsgView("no_network",
            context.getString(R.string.com_no_network))

    /**
     * Tapping the button saves the consent for mobile data, resumes play and removes the tip.
     */
    private fun buildMobileNetMsgView(): BtnMsgView {
        val msg = context.getString(R.string.video_3g_4g_alert)
        val btn = context.getString(R.string.video_go_on_play)

        val msgView = BtnMsgView("mobile_network", msg, btn)
        msgView.onBtnTap = {
            setPermitMobileNetPlay()
            isNetPaused = false
            impl.resumeLive()
            msgView.detach()
        }

        return msgView
    }

    private fun isPermitMobileNetPlay(): Boolean {
        return SPUtils.getInstance().getBoolean("3g_4g_play", false)
    }

    private fun setPermitMobileNetPlay() {
        SPUtils.getInstance().put("3g_4g_play", true)
    }

    /**
     * Bounces between the ends: starting from 0, the index goes 1, 2, 1, 0, 1, turning around at
     * index 0 and at lastIndex.
     */
    private fun toggleSizeIndex() {
        when (sizeIndex) {
            0 -> isSizeIndexIncrease = true
            sizeModeList.lastIndex -> isSizeIndexIncrease = false
        }

        if (isSizeIndexIncrease) {
            setSizeIndex(sizeIndex + 1)
        } else {
            setSizeIndex(sizeIndex - 1)
        }
    }

    /**
     * When impl reports no volume, nothing changes. Unmuting restores the saved volume, but never
     * less than 1, so a window muted from the start still becomes audible.
     */
    private fun handleMute() {
        impl.getVolume()?.let { currVolume ->
            if (currVolume > 0) {
                volumeBeforeMute = currVolume
                impl.setVolume(0)
            } else {
                impl.setVolume(max(volumeBeforeMute, 1))
            }
        }

        floatView.ivMute.isSelected = this.impl.getVolume() == 0
    }

    /**
     * Shows the scale hint only once; the flag is saved before showing it, and the hint goes away
     * after 3000 ms.
     */
    private fun showDoubleTapMessageIfNeeded() {
        if (!SPUtils.getInstance().getBoolean("float_window_scale_notice_showed")) {
            SPUtils.getInstance().put("float_window_scale_notice_showed", true)

            val msgView = TextMsgView("scale_notice",
                    context.getString(R.string.com_float_scale_notice))

            rootView.messageView.addTipMessageView(msgView)
            msgView.detachDelayed(3000)
        }
    }

    /**
     * Foreground always shows the window again, but resumes play only when background play is off,
     * because otherwise play was never paused, and no network tip is holding play.
     */
    override fun onForeground() {
        isForeground = true
        floatView.show()

        if (!UserController.backgroundPlayConfig() && !isNetPaused) {
            impl.resumeLive()
        }
    }

    /**
     * The window is always hidden in the background; play is paused only when background play is
     * off.
     */
    override fun onBackground() {
        isForeground = false
        floatView.hide()

        if (!UserController.backgroundPlayConfig()) {
            impl.pauseLive()
        }
    }

}
