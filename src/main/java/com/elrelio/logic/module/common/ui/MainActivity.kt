/*
 * Hosts the five home tabs (course, study, question bank, discovery, mine) in a ViewPager driven
 * by a bottom nav bar, and serves as the MainView for MainPresenter. Route parameters from the
 * launching or a new intent choose the tab and, for the study and question bank tabs, a sub page.
 * These are posted onto the pager so they apply after layout. Presenter callbacks feed dialogs and
 * badge counts back into the nav bar and fragments. A sticky EventBus subscription and a
 * network-change listener are registered in onCreate and released in onDestroy, and the selected
 * tab survives recreation via the "home_index" key.
 */
package com.elrelio.logic.module.common.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.elneren.common.ext.gone
import com.elneren.common.ext.hideKeyboardAndClearFocus
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.isNull
import com.elneren.common.ext.visible
import com.elneren.common.util.ActivityUtils
import com.elneren.common.util.SPUtils
import com.elneren.common.util.logD
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.res.constant.UploadRecordBeFrom
import com.elrelio.logic.R
import com.elrelio.logic.module.common.constracts.MainPresenter
import com.elrelio.logic.module.common.constracts.MainView
import com.elrelio.logic.module.course.ui.CourseFragment
import com.elrelio.logic.module.discover.ui.DiscoveryFragment
import com.elrelio.logic.module.mine.ui.MineFragment
import com.elrelio.logic.module.mine.ui.MsgFlowActivity
import com.elrelio.logic.module.question.ui.QuesBankFragment
import com.elrelio.logic.module.study.ui.StudyFragment
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.network.ConnectType
import com.elrelio.logic.sys.network.NetConnectManager
import com.elrelio.logic.sys.network.isMobile
import com.elrelio.logic.sys.record.VodRecordSync
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.FirstGuide
import com.elrelio.logic.sys.utils.NeedOpenLinkUtils
import com.elrelio.logic.sys.utils.WxHelper
import com.elrelio.logic.sys.utils.printNetworkChangeLog
import com.elrelio.logic.sys.vodDownload.MbaDownloadHelper
import com.elrelio.logic.sys.vodDownload.MbaDownloadManager
import com.elrelio.service_lib.api.bean.Ad
import com.elrelio.service_lib.api.bean.FreeTrialBean
import com.elrelio.service_lib.api.bean.NewFlag
import com.misalix.router.toMbaUri
import com.misalix.router.toSafeInt
import eightbitlab.com.blurview.BlurView
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode
import per.goweii.anylayer.Layer
import per.goweii.statusbarcompat.StatusBarCompat
import kotlin.system.exitProcess

/**
 * 首页
 *
 */
@ViewSourceAnnotation(name = "首页")
class MainActivity : BaseMvpActivity<MainPresenter>(), MainView {
    /**
     * Time in millis of the last back press that showed the exit toast; at zero the next press
     * always shows the toast.
     */
    private var exitTime = 0L

    /**
     * All five are assigned in initVp, which initView calls; the ::isInitialized checks below
     * guard code that may run before that.
     */
    private lateinit var courseFragment: CourseFragment
    private lateinit var studyFragment: StudyFragment
    private lateinit var quesBankFragment: QuesBankFragment
    private lateinit var discoveryFragment: DiscoveryFragment
    private lateinit var mineFragment: MineFragment
    /**
     * Kept so that event 107 can dismiss it once registration succeeds.
     */
    private var newBieSuccessDialog: Layer? = null

    /**
     * Lazy, so NeedOpenLinkUtils.with(this) is built only on the first onResume.
     */
    private val needOpenLinkUtils: NeedOpenLinkUtils by lazy { NeedOpenLinkUtils.with(this) }

    override fun providePresenter() = MainPresenter(this)

    override fun provideViewRes() = R.layout.activity_main

    override fun onCreate(savedInstanceState: Bundle?) {
        // 若意外终止, 恢复用户最后选择的 tab
        if (savedInstanceState != null) {
            // Must run before super.onCreate, so the restored index is already in the intent when
            // initView reads "tab" through parseRouteParams.
            intent?.putExtra("tab", savedInstanceState.getInt("home_index"))
        }

        super.onCreate(savedInstanceState)
        // 注册粘性事件
        EventBus.getDefault().registerSticky(this)
        //监听网络变化
        NetConnectManager.subscribeNetWorkChange(this) { connected, connectType ->
            onNetworkChange(connected, connectType)
        }

        //重置下载中的章节状态
        lifecycleScope.launch(Dispatchers.IO) {
            // Runs on the IO dispatcher, keeping the reset of stored download state off the main
            // thread.
            MbaDownloadHelper.resetDownloadingChapter()
        }

        // The question bank guide image stays visible until hideHomeQuesBankAIPopup marks the
        // guide as used.
        findViewById<ImageView>(R.id.iv_ques_bank_guide).visible(FirstGuide.HomeQuesBankAIPopup.isFirstUse())

    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Falls back to tab 0 when the pager is null.
        outState.putInt("home_index", viewPager?.currentItem ?: 0)
        super.onSaveInstanceState(outState)
    }

    /**
     * Returns false; this activity instead registers itself with EventBus as sticky in onCreate.
     */
    override fun useEventBus() = false

    override fun initView() {
        // initVp must run first, because parseRouteParams posts on viewPager and relies on the
        // fragments having been created.
        initVp()
        // 解析跳转参数
        parseRouteParams(intent)
        // 初始化模糊视图
        setupBlurView(blurView)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let { parseRouteParams(it) }
    }

    /**
     * 读取整型跳转参数, 有 mba uri 时取其 query 参数, 否则取 intent extra
     */
    private fun Intent?.getIntParameter(key: String, default: Int): Int {
        // If toMbaUri yields a uri, only its query parameters are read and intent extras are
        // ignored; a missing key, or a null from toSafeInt, gives the default.
        val uri = this?.toMbaUri
        return if (uri == null) {
            this?.getIntExtra(key, default) ?: default
        } else {
            uri.getQueryParameter(key)?.toSafeInt() ?: default
        }
    }

    /**
     * 读取字符串跳转参数, 有 mba uri 时取其 query 参数, 否则取 intent extra
     */
    private fun Intent?.getParameter(key: String): String? {
        val uri = this?.toMbaUri
        return if (uri == null) this?.getStringExtra(key) else uri.getQueryParameter(key)
    }

    /**
     * 解析跳转参数
     */
    private fun parseRouteParams(intent: Intent) {
        // Tab 0 is used when neither the uri nor the extras carry "tab".
        val index = intent.getIntParameter("tab", 0)
        // 布局刷新后跳转
        if (viewPager == null) return
        // The index is compared against childCount, the number of page views currently attached,
        // rather than the adapter count, so an out-of-range tab is skipped without any change.
        viewPager.post {
            // 是否需要切换到指定位置
            if (index < viewPager.childCount) {
                viewPager.setCurrentItem(index, false)
                bottom_nav.checkItem(index)

                // 学习 tab 切换到指定子页
                if (index == 1 && ::studyFragment.isInitialized) {
                    // A missing "subTab" passes -1 and a missing "showDate" passes null.
                    studyFragment.presenter?.checkViewPagerIndex(
                        intent.getIntParameter("subTab", -1),
                        intent.getParameter("showDate")
                    )
                }
                //题库 tab 切换到指定子页
                if (index == 2) {
                    if (::quesBankFragment.isInitialized) {
                        quesBankFragment.presenter?.checkViewPagerIndex(
                            intent.getIntParameter("subTab", -1)
                        )
                    } else {
                        quesBankFragment.presenter?.savedPageIndex =
                            intent.getIntParameter("subTab", 0)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Undoes the network subscription, EventBus registration and message-count monitor that
        // onCreate and loadData set up.
        NetConnectManager.unSubscribeNetWorkChange(this)
        WxHelper.unregisterToWx()
        presenter?.unRegisterSysImMsgCountMonitor()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Created once on first use, with no locking; the same dialog instance is reused for show,
     * refresh and take-success calls.
     */
    private val experienceCourseDialog by lazy(LazyThreadSafetyMode.NONE) { ExperienceCourseDialog(this) }

    // 体验课弹窗
    override fun showFreeTrialDialog(freeTrialBean: FreeTrialBean?, refresh: Boolean) {
        // A null bean does nothing. With refresh set, only the open dialog's data is replaced,
        // without re-attaching the take-course callback or calling show again.
        freeTrialBean ?: return
        if (refresh) {
            experienceCourseDialog.refreshData(freeTrialBean)
            return
        }
        experienceCourseDialog.setData(freeTrialBean)
            .takeCourse { presenter?.takeFreeTrial(freeTrialBean.courseList) }
            .show()
    }

    override fun refreshFreeTrialDialog() {
        // Trial data is requested again only while the dialog is on screen.
        if (experienceCourseDialog.isShown) {
            presenter?.freeTrial(true)
        }
    }

    override fun takeSuccessCourse() {
        if (experienceCourseDialog.isShown) {
            experienceCourseDialog.takeSuccess()
        }
    }

    /**
     * 网络连接变化监听
     */
    private val onNetworkChange = { connected: Boolean, connectType: ConnectType ->
        if (connected) {
            // On reconnect, playback records are synced and mobile-network downloads are checked;
            // the change is logged whether connected or not.
            VodRecordSync.sync(UploadRecordBeFrom.NET_CHANGE)
            mobileNetCanDownloadVideo(connectType.isMobile())
        }
        printNetworkChangeLog(connected, connectType)
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on every resume so the mine tab badge catches up after returning from other
        // screens.
        presenter?.refreshSysImMsgCount()
        needOpenLinkUtils.resume()
    }

    override fun onPause() {
        super.onPause()
        needOpenLinkUtils.pause()
    }

    override fun loadData() {
        //注册系统消息数监听
        presenter?.registerSysImMsgCountMonitor()
        //请求首页弹窗
        presenter?.requestDialogApi()
        // loadData also runs again from event 107 after registration, so all three requests repeat
        // for the new user.
        presenter?.fetchNewUserInfo()
    }

    override fun showDialogs() {
        // 首页弹窗只在首页显示
        if (viewPager.currentItem != 0) return
        // A null list from getAdDialogList skips the whole chain.
        presenter?.adDialogList
            ?.doOnShow { type, data ->
                if (type == MainDialogType.AdBottomFloat) {
                    // The bottom float ad is handed to the course fragment while it is shown and
                    // cleared on dismiss; a payload that is not an Ad becomes null.
                    courseFragment.checkBottomAdNotice(data as? Ad)
                }
                if (type == MainDialogType.ProjectGuideLedDialog) { //首页项目tab引导弹窗
                    FirstGuide.ProjectToggle.setUsed()
                }
            }
            ?.doOnDismiss { type, _ ->
                if (type == MainDialogType.AdBottomFloat) {
                    courseFragment.checkBottomAdNotice(null)
                }
            }
            ?.show()
    }

    override fun showNewBieSuccessDialog(img: String?) {
        if (img != null) {
            // Built on the top activity, so the dialog appears over whichever screen is currently
            // in front.
            newBieSuccessDialog = AdNewBieDialog(ActivityUtils.getTopActivity())
                .setImage(img)
                .onClickToDismiss(com.misalix.router.R.id.iv_close)
                .apply { show() }
        }

    }

    override fun showSourceMarkDialog() {
        SourceMarkDialog().show()
    }

    override fun onBackPressed() {
        exit()
    }


    /**
     * Delivered on the main thread. Because registration is sticky, an already posted sticky
     * BusEvent also arrives right after onCreate.
     */
    @Subscriber(mode = ThreadMode.MAIN)
    private fun handleEvent(event: BusEvent) {
        when (event.eventId) {
            //刷新首页测评
            BusEvent.EVENT_EXAM_SUBMIT_SUCCESS, BusEvent.EVENT_COURSE_RECORD_UPDATE -> {
                presenter?.checkHomeEvaluate()
            }
            //刷新消息数
            BusEvent.EVENT_IM_LOGIN -> {
                presenter?.refreshSysImMsgCount()
            }
            //切换到指定 tab
            BusEvent.EVENT_GO_MAIN_ACTIVITY -> {
                // Activities above this one are finished before switching tabs.
                ActivityUtils.finishToActivity(this, false)
                val chooseTab = event.obg
                if (chooseTab is Int) {
                    // The requested tab is clamped into the adapter range: with 5 pages, 7 becomes
                    // 4 and -2 becomes 0; with no adapter nothing changes.
                    val pageCount = if (viewPager != null && viewPager.adapter != null) viewPager.adapter!!.count else 0
                    if (pageCount > 0) {
                        val index = if (chooseTab >= 0) {
                            if (chooseTab >= pageCount) pageCount - 1 else chooseTab
                        } else {
                            0
                        }
                        viewPager?.setCurrentItem(index)
                        changeStatusUIByPosition(index)
                        bottom_nav.checkItem(index)
                    }
                }
            }
            //跳转到首页的指定位置
            BusEvent.EVENT_NAV_TO -> viewPager.setCurrentItem(event.obg as Int)
            //消息中心点击跳转
            BusEvent.EVENT_NOTIFY_CLICK_MSG_PAGE -> {
                logD("onNotificationMessageClicked 5 ${event.obg}")
                // With no payload, the message list screen opens; otherwise the payload's string
                // form is routed as a url.
                if (event.obg.isNull()) {
                    internalStartActivity(this, MsgFlowActivity::class.java, emptyArray())
                } else {
                    MbaRouter.routerWithUrl(event.obg?.toString())
                }
            }
            //处理消息跳转
            BusEvent.EVENT_APPOINT_PAGE -> {
                presenter?.disposeJump(event.obg.toString())
            }
            //当注册成功后处理业务
            BusEvent.EVENT_LOGIN_SUCCESS -> {
                // The newcomer dialog is closed without animation before the post-registration
                // work and the data reload.
                newBieSuccessDialog?.dismiss(false)
                presenter?.hasRegisterSuccess()
                loadData()
            }
        }
    }

    private fun initVp() {
        // A limit of 4 with five pages keeps every page's fragment alive once created, so tab
        // switches do not recreate them.
        viewPager.offscreenPageLimit = 4
        courseFragment = CourseFragment.newInstance()
        // 解析 跳转参数
        val subTab = intent?.getIntParameter("subTab", -1) ?: -1
        val showDate = intent?.getParameter("showDate")
        studyFragment = StudyFragment.newInstance(subTab, showDate)
        quesBankFragment = QuesBankFragment.newInstance()
        discoveryFragment = DiscoveryFragment.newInstance()
        mineFragment = MineFragment.newInstance()
        val fragments = arrayOf(courseFragment, studyFragment, quesBankFragment, discoveryFragment, mineFragment)
        // The array order fixes the tab indices used everywhere: 0 course, 1 study, 2 question
        // bank, 3 discovery, 4 mine.
        viewPager.adapter = MainFragmentPagerAdapter(
            supportFragmentManager, fragments as Array<Fragment>
        )
        bottom_nav.bottomNavItemClickListener = { position, _, _ ->
            viewPager.setCurrentItem(position, false)
            changeStatusUIByPosition(position)

            // 跳转 viewPage指定位置
            if (position == 1 && ::studyFragment.isInitialized) {
                studyFragment.presenter?.checkViewPagerIndex(
                    intent.getIntParameter("subTab", -1),
                    intent.getParameter("showDate")
                )
            }
        }
    }

    /**
     * 更新状态栏样式
     */
    private fun changeStatusUIByPosition(position: Int) {
        // Tab 0 lets the course fragment set its own status bar; other tabs switch to dark icons
        // only when they are not already dark.
        if (position == 0) {
            courseFragment.setStatusBarColor()
        } else {
            if (!StatusBarCompat.isIconDark(this)) {
                StatusBarCompat.setIconDark(this)
            }
        }
    }

    /**
     * 系统消息数发生变化
     * @param totalCount 总消息数
     * @param sysMsgCount 系统消息数
     * @param couponCount 优惠券消息数
     * @param erpDeliveryCount 发货消息数
     * @param waitPayOrderCount 订单待支付数
     */
    @Synchronized
    override fun provideImSysMsgCount(
        totalCount: Long,
        sysMsgCount: Long,
        couponCount: Long,
        erpDeliveryCount: Long,
        waitPayOrderCount: Long
    ) {
        // Badge index 4 is the mine tab and shows the total; the mine fragment receives the
        // individual counts.
        bottom_nav.addDotView(4, totalCount)
        // 更新系统消息
        mineFragment.provideImSysMsgCount(sysMsgCount, couponCount, erpDeliveryCount, waitPayOrderCount)
    }

    /**
     * 坚持学习接口返回新条数
     */
    override fun provideNewFlag(data: NewFlag) {
        // Index 3, the discovery tab, gets one dot when keep-learn content is newer than the
        // stored refresh timestamp, and 0 clears it.
        if (data.keepLearn.hasNew(UserController.keepLearnRefreshTs())) {
            bottom_nav.addDotView(3, 1)
        } else {
            bottom_nav.addDotView(3, 0)
        }

    }

    private fun exit() {
        // Double press to quit: a press at t shows the toast; a press at t+1500 finishes and kills
        // the process with exitProcess(0); a press at t+2500 shows the toast again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            toastShort(R.string.com_exit_alert)
            exitTime = System.currentTimeMillis()
        } else {
            finish()
            exitProcess(0)
        }
    }

    fun jumpCourseHome() {
        viewPager.setCurrentItem(0, true)
        bottom_nav.checkItem(0)
    }

    fun hideHomeQuesBankAIPopup() {
        if (FirstGuide.HomeQuesBankAIPopup.isFirstUse()) {
            FirstGuide.HomeQuesBankAIPopup.setUsed()
            iv_ques_bank_guide.gone()
        }
    }

    /**
     * 移动网络可以下载视频
     */
    private fun mobileNetCanDownloadVideo(isMobile: Boolean) {
        val forbidDownload = SPUtils.getInstance().getBoolean("no_wifi_download", false)
        val isDownload = MbaDownloadManager.get().getDownloadingCount() > 0
        // Pauses every download only when on mobile data, the "no_wifi_download" preference is
        // false, and at least one download is running.
        if (isMobile && !forbidDownload && isDownload) {
            MbaDownloadManager.get().pauseTaskAll()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded to mineFragment, which initView has already created by the time
        // results arrive.
        mineFragment.onActivityResult(requestCode, resultCode, data)
    }

    fun fetchWaitPayOrderCount() {
        presenter?.fetchWaitPayOrderCount()
    }

    private fun setupBlurView(blurView: BlurView) {
        // Content is drawn edge to edge under the system bars with a transparent navigation bar,
        // so the blur view can show the content behind it.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.navigationBarColor = Color.TRANSPARENT
        blurView.requestLayout()
        blurView.setupWith(target)
            .setFrameClearDrawable(window.decorView.background)
            .setBlurRadius(30f) // 设置模糊半径
            .setBlurAutoUpdate(true)

        // Bottom padding equals the system bar inset, which keeps the nav items above the gesture
        // or navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(bottom_nav) { view, insets ->
            view.setPadding(
                view.paddingLeft,
                view.paddingTop,
                view.paddingRight,
                insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            )
            // Stored in the companion so other screens can read the nav bar height; it holds the
            // view's last measured height.
            MAIN_BOTTOM_NAV_HEIGHT = view.measuredHeight
            insets
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                // Only ACTION_DOWN with a focused view is checked; the event always continues to
                // super, so normal touch dispatch is unchanged.
                val v = currentFocus ?: return super.dispatchTouchEvent(ev)
                if (isShouldHideKeyboard(v, ev)) {
                    hideKeyboardAndClearFocus()
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // 判定是否需要隐藏
    private fun isShouldHideKeyboard(v: View, event: MotionEvent): Boolean {
        if (v is EditText) {
            val l = intArrayOf(0, 0)
            v.getLocationOnScreen(l)
            val left = l[0]
            val top = l[1]
            val bottom = top + v.height
            val right = left + v.width
            // The bounds are strict, so a touch exactly on an edge counts as outside: for an
            // EditText at left 100 and width 200, rawX 100 or 300 hides the keyboard and rawX 150
            // keeps it.
            return !(event.rawX > left && event.rawX < right
                    && event.rawY > top && event.rawY < bottom)
        }
        // Focus on anything other than an EditText never hides the keyboard.
        return false;
    }

    companion object {
        /**
         * Written by the bottom nav insets listener; stays 0 until insets are first applied.
         */
        var MAIN_BOTTOM_NAV_HEIGHT = 0
    }

}
