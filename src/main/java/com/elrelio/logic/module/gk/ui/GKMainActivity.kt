/*
 * Hosts a four-tab ViewPager steered by a bottom navigation bar, picking the starting tab from a
 * routing URI or a "tab" extra both on create and on each new intent. While alive it listens for
 * network changes, syncing records and pausing downloads on mobile data when the user's setting
 * forbids it. loadData asks the presenter for message counts, popup dialogs and new-user info. The
 * presenter answers through showDialogs, showNewBieSuccessDialog and provideImSysMsgCount, and the
 * last feeds both the nav badge and the mine tab. Bus events refresh counts, reload everything,
 * open a message route or switch tabs.
 */
package com.elrelio.logic.module.gk.ui

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.res.constant.UploadRecordBeFrom
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.AdNewBieDialog
import com.elrelio.logic.module.common.ui.MainDialogType
import com.elrelio.logic.module.common.ui.MainFragmentPagerAdapter
import com.elrelio.logic.module.gk.constracts.GKMainPresenter
import com.elrelio.logic.module.gk.constracts.GKMainView
import com.elrelio.logic.module.mine.ui.MsgFlowActivity
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.network.ConnectType
import com.elrelio.logic.sys.network.NetConnectManager
import com.elrelio.logic.sys.network.isMobile
import com.elrelio.logic.sys.record.VodRecordSync
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.FirstGuide
import com.elrelio.logic.sys.utils.printNetworkChangeLog
import com.elrelio.logic.sys.vodDownload.MbaDownloadHelper
import com.elrelio.logic.sys.vodDownload.MbaDownloadManager
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.isNull
import com.elneren.common.util.ActivityUtils
import com.elneren.common.util.SPUtils
import com.elneren.common.util.logD
import com.elneren.common.util.toastShort
import com.misalix.router.getToMbaUri
import com.misalix.router.toSafeInt
import kotlinx.android.synthetic.main.activity_main_gk.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode
import per.goweii.anylayer.Layer
import kotlin.system.exitProcess

class GKMainActivity : BaseMvpActivity<GKMainPresenter>(), GKMainView {

    /**
     * Time of the last back press that showed the exit toast; zero means none yet, so the first
     * press only warns.
     */
    private var exitTime: Long = 0

    private var newBieSuccessDialog: Layer? = null
    /**
     * Kept as a field, unlike the other tabs, so provideImSysMsgCount can push counts into the
     * same instance the pager shows.
     */
    private val gkMineFragment: GKMineFragment by lazy {
        GKMineFragment.newInstance()
    }

    /**
     * Record sync and the mobile-download check run only when a connection becomes available;
     * every change, lost or gained, is logged.
     */
    private val onNetworkChange: (Boolean, ConnectType) -> Unit = { available, connectType ->
        if (available) {
            VodRecordSync.sync(UploadRecordBeFrom.NET_CHANGE)
            this@GKMainActivity mobileNetCanDownloadVideo connectType.isMobile()
        }
        printNetworkChangeLog(available, connectType)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 网络变化监听
        NetConnectManager.subscribeNetWorkChange(this) { available, connectType ->
            onNetworkChange(available, connectType)
        }
        // 将之前下载中的任务状态更新一下
        lifecycleScope.launch(Dispatchers.IO) {
            MbaDownloadHelper.resetDownloadingChapter()
        }
    }

    override fun onDestroy() {
        // 取消网络变化监听
        NetConnectManager.unSubscribeNetWorkChange(this)
        super.onDestroy()
    }

    override fun provideViewRes() = R.layout.activity_main_gk

    override fun providePresenter() = GKMainPresenter(this)

    override fun initView() {
        initVp()
        // initVp must run first so the pager has its adapter before parseRouteParams posts the tab
        // switch.
        parseRouteParams(intent)
    }

    override fun loadData() {
        presenter?.registerSysImMsgCountMonitor()
        presenter?.requestDialogApi()
        presenter?.fetchNewUserInfo()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) return
        parseRouteParams(intent)
    }

    private fun parseRouteParams(intent: Intent) {
        val uri = intent.getToMbaUri()
        // Example: a URI with tab=2 selects index 2, and a URI with no tab or an unparsable one
        // gives 0. With no URI the int extra "tab" is used, defaulting to 0.
        val tabIndex = if (uri == null) intent.getIntExtra("tab", 0) else uri.getQueryParameter("tab")?.toSafeInt() ?: 0
        // Posting defers the switch until the pager has been laid out, and an index not below
        // childCount is ignored.
        viewPager?.post {
            if (tabIndex < viewPager.childCount) {
                viewPager.setCurrentItem(tabIndex, false)
                bottom_nav.checkItem(tabIndex)
                viewPager.currentItem = tabIndex
            }
        }
    }

    private fun initVp() {
        // With four tabs, a limit of 4 keeps every page alive, so switching tabs never recreates a
        // fragment.
        viewPager.offscreenPageLimit = 4
        viewPager.adapter = MainFragmentPagerAdapter(
            supportFragmentManager, arrayOf(
                // in the bottom bar's order (GKBottomNavView): home, study, practice, mine
                GKRecommendFragment.newInstance(),
                GKStudyFragment.newInstance(),
                GKQuesBankFragment.newInstance(),
                gkMineFragment
            )
        )
        bottom_nav.bottomNavItemClickListener = { index, _, _ ->
            viewPager.setCurrentItem(index, false)
        }
    }

    override fun onBackPressed() {
        exit()
    }

    private fun exit() {
        // Two presses within 2000 ms finish and end the process. Presses at 10000 and 11500 exit;
        // at 10000 and 12500 the second press only warns again and resets the timer.
        if (System.currentTimeMillis() - exitTime <= 2000) {
            finish()
            exitProcess(0)
        } else {
            toastShort(R.string.com_exit_alert)
            exitTime = System.currentTimeMillis()
        }
    }

    override fun showNewBieSuccessDialog(img: String?) {
        img?.let {
            // Shown over the top activity rather than necessarily this one; a null image shows
            // nothing and leaves the field unchanged.
            val dialog = AdNewBieDialog(ActivityUtils.getTopActivity()).setImage(it)
                .onClickToDismiss(com.misalix.router.R.id.iv_close)
            dialog.show()
            newBieSuccessDialog = dialog
        }
    }

    override fun showDialogs() {
        if (viewPager.currentItem != 0) return // 只有当前是首页的时候才展示
        // Showing the project guide dialog marks FirstGuide.ProjectToggle as used.
        presenter?.adDialogList?.doOnShow { type, _ ->
            if (type == MainDialogType.ProjectGuideLedDialog) FirstGuide.ProjectToggle.setUsed()
        }?.show()
    }

    /**
     * 如果是移动网络切在用户不允许流量下载的情况下, 并且有下载中的任务, 则需要暂停任务
     */
    private infix fun mobileNetCanDownloadVideo(networkStaMobile: Boolean) {
        // Defaults to false, so with no saved preference any mobile connection with active
        // downloads pauses every task.
        val canMobileDownload = SPUtils.getInstance().getBoolean("no_wifi_download", false)
        val downloading = MbaDownloadManager.get().getDownloadingCount() > 0
        if (networkStaMobile && !canMobileDownload && downloading) {
            MbaDownloadManager.get().pauseTaskAll()
        }
    }

    @Subscriber(mode = ThreadMode.MAIN)
    private fun handleEvent(event: BusEvent) {
        when (event.eventId) {
            BusEvent.EVENT_IM_LOGIN -> presenter?.refreshSysImMsgCount()
            // Both dialogs are dismissed before reloading so the new round of dialogs does not
            // stack on stale ones.
            BusEvent.EVENT_LOGIN_SUCCESS -> {
                newBieSuccessDialog?.dismiss(false)
                presenter?.adDialogList?.dismissAll()
                loadData()
            }
            BusEvent.EVENT_NOTIFY_CLICK_MSG_PAGE -> {
                "onNotificationMessageClicked 5 ${event.obg}".logD()
                // With no payload the message list opens; otherwise the payload's string form is
                // routed as a URL.
                if(event.obg.isNull()){
                    internalStartActivity(this, MsgFlowActivity::class.java, arrayOf())
                }else{
                    MbaRouter.routerWithUrl(event.obg?.toString())
                }

            }
            BusEvent.EVENT_GO_MAIN_ACTIVITY -> {
                ActivityUtils.finishToActivity(this, false)
                (event.obg as? Int)?.let {
                    val count = viewPager?.adapter?.count ?: 0
                    if (count > 0) {
                        // Clamps into the pager's range: with 4 pages, -1 becomes 0, 7 becomes 3
                        // and 2 stays 2. A payload that is not an Int does nothing.
                        val index = if (it < 0) 0 else if (it >= count) count - 1 else it
                        viewPager?.setCurrentItem(index)
                        bottom_nav.checkItem(index)
                    }
                }
            }
        }
    }

    /**
     * Synchronized on the activity, so concurrent count callbacks update the badge and the
     * fragment one at a time.
     */
    @Synchronized
    override fun provideImSysMsgCount(
        totalCount: Long,
        sysMsgCount: Long,
        couponCount: Long,
        erpDeliveryCount: Long,
        waitPayOrderCount: Long
    ) {
        // Index 3 is the badge of the last tab, the mine page that also receives the split counts.
        bottom_nav.addDotView(3, totalCount)
        gkMineFragment.provideImSysMsgCount(sysMsgCount, couponCount, erpDeliveryCount, waitPayOrderCount)
    }

    override fun useEventBus() = true
}
