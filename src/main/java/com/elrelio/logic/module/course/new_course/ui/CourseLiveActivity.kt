/*
 * Runs a live-course room screen by pairing a FastLiveRootView, which handles UI and gestures,
 * with a FastLiveImpl, which handles playback and messaging, and letting CourseLivePresenter drive
 * both through the CourseLiveView methods. User actions flow from the root view into the
 * OnFastLiveViewCallBack overrides, which call either the presenter or the impl. Presenter results
 * come back through the enterLive, playLive and provide methods. Network changes arrive through
 * invoke, and app foreground and background changes arrive through AppLifecycle. When the user
 * leaves while a class is live and float play is allowed, finish hands the impl and root view to
 * FastLiveFloat; a later loadData for the same section takes them back, and otherwise the impl is
 * released.
 */
package com.elrelio.logic.module.course.new_course.ui

import android.animation.Animator
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elneren.common.Utils
import com.elneren.common.ext.getDp
import com.elneren.common.ext.getScreenWidth
import com.elneren.common.ext.gone
import com.elneren.common.ext.ifNullOrEmpty
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.isLandscape
import com.elneren.common.ext.visible
import com.elneren.common.util.ActivityUtils
import com.elneren.common.util.toastShort
import com.elneren.common.util.imageloader.ImageLoader
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.common.ui.StatusBarView
import com.elrelio.common.ui.dialog.MBADialog
import com.elrelio.common.ui.dialog.MessageDialog
import com.elrelio.common.ui.popup.MBAPopup
import com.elrelio.common.ui.popup.PopupContainer
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.contracts.CourseLivePresenter
import com.elrelio.logic.module.course.new_course.contracts.CourseLiveView
import com.elrelio.logic.module.course.ui.NotePopupWrapper
import com.elrelio.logic.module.course.utils.LiveBring
import com.elrelio.logic.module.fastlive.FastLiveFloat
import com.elrelio.logic.module.fastlive.FastLiveImpl
import com.elrelio.logic.module.fastlive.OnFastLiveListener
import com.elrelio.logic.module.fastlive.OnFastLiveViewCallBack
import com.elrelio.logic.module.fastlive.adapter.LiveQrCodeAdapter
import com.elrelio.logic.module.fastlive.adapter.LiveShoppingCartAdapter
import com.elrelio.logic.module.fastlive.dialog.LiveMsgInputDialog
import com.elrelio.logic.module.fastlive.msgview.BrightnessMsgView
import com.elrelio.logic.module.fastlive.msgview.BtnMsgView
import com.elrelio.logic.module.fastlive.msgview.TextMsgView
import com.elrelio.logic.module.fastlive.msgview.VolumeMsgView
import com.elrelio.logic.module.fastlive.utils.BrightnessHelper
import com.elrelio.logic.module.fastlive.utils.ScreenOrientationProvider
import com.elrelio.logic.module.fastlive.view.FastLiveRootView
import com.elrelio.logic.module.fastlive.view.MsgCustomStyleIconCache
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.dialog.BottomListDialogLayer
import com.elrelio.logic.sys.eventreport.getViewName
import com.elrelio.logic.sys.eventreport.umeng.MBA_Click
import com.elrelio.logic.sys.eventreport.umeng.MBA_Course
import com.elrelio.logic.sys.ext.lightStatusBar
import com.elrelio.logic.sys.im.MsgDetail
import com.elrelio.logic.sys.network.ConnectType
import com.elrelio.logic.sys.network.NetConnectManager
import com.elrelio.logic.sys.network.isCurMobile
import com.elrelio.logic.sys.pdfViewer.PdfViewActivity
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.AppLifecycle
import com.elrelio.logic.sys.utils.FirstGuide
import com.elrelio.logic.sys.utils.OverlaysUtils
import com.elrelio.logic.sys.utils.printLiveInfoLog
import com.elrelio.logic.sys.widget.ShareSheet
import com.elrelio.logic.sys.widget.ShareType
import com.elrelio.service_lib.api.bean.LiveLogoGravity
import com.elrelio.service_lib.api.bean.LiveSection
import com.elrelio.service_lib.api.bean.ShoppingGoods
import com.elrelio.service_lib.api.bean.TeacherWXQrCode
import com.misalix.router.IntentParams

import kotlin.LazyThreadSafetyMode

import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer
import per.goweii.anylayer.popup.PopupLayer
import per.goweii.anylayer.utils.AnimatorHelper

/**
 * The activity also implements the function type (Boolean, ConnectType) -> Unit, so it can pass
 * itself straight to NetConnectManager as the network-change callback, handled in invoke.
 */
@ViewSourceAnnotation(name = "直播间")
class CourseLiveActivity : BaseMvpActivity<CourseLivePresenter>(),
    CourseLiveView,
    OnFastLiveViewCallBack,
    AppLifecycle.OnAppForegroundStateChangedListener,
    (Boolean, ConnectType) -> Unit {

    /**
     * This is either reclaimed from FastLiveFloat in tryInitFromFloat or created in loadData, and
     * it is set to null in onDestroy, so every use goes through a null-checked call.
     */
    internal var fastLiveImpl: FastLiveImpl? = null
    /**
     * When created here it uses the application context rather than the activity, and toFloat can
     * detach it and hand it to FastLiveFloat, so the same view instance can be reused across
     * activity instances.
     */
    internal var fastLiveRootView: FastLiveRootView? = null

    /**
     * This is built on first read from the current presenter. If the presenter is null at that
     * moment, the cached value stays null. Both onConfigurationChanged and onDestroy read it, so
     * the first of them to run constructs it.
     */
    internal val liveBring by lazy {
        presenter?.let { LiveBring(this, it) }
    }

    /**
     * The orientation callback (OrientationChangeHandler) maps the chosen orientation into
     * requestedOrientation. onResume enables the provider, while onPause and onLocked(true) disable it, so a locked
     * screen or a paused activity stops rotating automatically.
     */
    private val orientationProvider: ScreenOrientationProvider by lazy {
        ScreenOrientationProvider(this).also {
            it.onOrientationChanged(true, OrientationChangeHandler(this))
        }
    }

    /**
     * This resolves to null when the root view or its control view is missing at first read.
     * Because lazy caches the result, that null is kept for the activity's lifetime. A mark-option
     * tap marks the note (NoteMarkHandler), whose tip goes to analogyToastOfDialog.
     */
    internal val notePopupWrapper: NotePopupWrapper? by lazy {
        val parent = fastLiveRootView?.controlView ?: return@lazy null
        NotePopupWrapper(parent, this).also {
            it.onMarkOptClick = NoteMarkHandler(this, it)
        }
    }

    //首次使用时用弹层提示，之后只弹toast
    internal fun analogyToastOfDialog(context: CourseLiveActivity, toastContent: String) {
        // The first-use flag is set before the popup is built, so the popup appears exactly once
        // per install. Every later tip is a short toast. The popup is anchored to the root view,
        // centred horizontally and placed below it, then shifted up by 102dp so it overlaps the
        // bottom of the live area.
        if (!FirstGuide.TrtcMbaNoteFloat.isFirstUse()) {
            toastShort(toastContent)
        } else {
            FirstGuide.TrtcMbaNoteFloat.setUsed()
            val layer = AnyLayer.popup(context)
            layer.viewHolder.target = context.fastLiveRootView
            // Outside touches are passed through, so the player and chat stay usable while the tip
            // is on screen. The only way to close it is the iv_colose button bound just below.
            layer.outsideInterceptTouchEvent(false)
            layer.horizontal(PopupLayer.Align.Horizontal.CENTER_PARENT)
            layer.vertical(PopupLayer.Align.Vertical.BELOW_PARENT)
            layer.offsetYdp(-102f)
            layer.contentView(R.layout.dialog_note_toast)
            layer.onClickToDismiss(R.id.iv_colose)
            layer.bindData {
                it.requireView<TextView>(R.id.tv_toast).text = toastContent
            }
            // Slide-in and slide-out animations from the left are used for entering and leaving.
            layer.contentAnimator(object : Layer.AnimatorCreator {
                override fun createInAnimator(target: View): Animator {
                    return AnimatorHelper.createLeftInAnim(target)
                }

                override fun createOutAnimator(target: View): Animator {
                    return AnimatorHelper.createLeftOutAnim(target)
                }
            })
            layer.show()
        }
    }

    /**
     * onBrightness adds slide offsets straight into this helper's brightness value and reads it
     * back for the progress tip.
     */
    private val brightnessHelper by lazy { BrightnessHelper(this) }

    //二维码布局
    private val qrCodeAdapter by lazy {
        LiveQrCodeAdapter().apply {
            // Only taps on btn_send_qrcode send anything. A null row makes sendQRCodeMsg only
            // close the dialog.
            setOnItemChildClickListener { _, view, position ->
                if (view.id == R.id.btn_send_qrcode) {
                    val qrCodeItem = data[position]
                    sendQRCodeMsg(qrCodeItem)
                }
            }
        }
    }

    private val liveShoppingCartAdapter by lazy {
        LiveShoppingCartAdapter().apply {
            // Item taps pass isPush = false, so the click report in jumpShoppingPage always uses
            // the second view-path label for rows in this list.
            setOnItemClickListener { _, _, position ->
                jumpShoppingPage(
                    data[position].relaUrl,
                    getItem(position)?.title,
                    false
                )
            }
            // This empty view is shown whenever provideShoppingCartList delivers an empty list.
            setEmptyView(
                ComEmptyView.EmptyViewBuilder(this@CourseLiveActivity)
                    .setIcon(R.drawable.ic_state_empty)
                    .setMsg(R.string.com_no_data).build()
            )
        }
    }

    /**
     * The dialog is built on its first use, which is when provideQrCodeListData receives a
     * non-empty list. It is 238dp high and shares qrCodeAdapter, so its rows are whatever
     * setNewData supplied last.
     */
    private val qrCodeBottomListDialog by lazy {
        BottomListDialogLayer(this)
            .setLayoutManager(LinearLayoutManager(this))
            .setTitle(getString(R.string.live_send_qr_code_list))
            .setAdapter(qrCodeAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>)
            .setHeight(238.getDp())
            .setBackground(R.color.colorWhite).build()
    }

    /**
     * The dialog is shown in onShoppingCartClick before the fetch finishes.
     * provideShoppingCartList later swaps the adapter data and scrolls back to the top.
     */
    internal val shoppingCartListDialog by lazy {
        BottomListDialogLayer(this)
            .setLayoutManager(LinearLayoutManager(this))
            .setAdapter(liveShoppingCartAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>)
            .setTitle(getString(R.string.live_shoping_list))
            .setHeight(450.getDp())
            .visibleTitle(true)
            .setTitleBackground(R.drawable.bg_shopping_cart_dialog)
            .setBackground(R.color.colorWhite).build()
    }

    /**
     * NONE skips lazy's locking. The only read is from onTipOffClick, a UI callback.
     */
    private val tipOffDialog: TipOffDialog by lazy(LazyThreadSafetyMode.NONE) {
        TipOffDialog(this)
    }
    /**
     * This popup is created once in onNotice and reused on later taps.
     */
    internal var groupNoticePopup: MBAPopup? = null
    /**
     * This listener relays impl events to the root view and the presenter. loadData attaches it to
     * the impl, toFloat detaches it so a handed-off impl no longer reports to this activity, and
     * onDestroy sets it to null.
     */
    private var onFastLiveListener: OnFastLiveListener? = CourseLiveFastLiveListener(this)
    /**
     * True while play is held by the no-network or mobile-data tip.
     */
    private var isNetPaused = false

    //网络状态变化回调
    override fun invoke(canNet: Boolean, connectType: ConnectType) {
        // Each branch removes the other states' tips by name before acting, so the "no_network"
        // and "mobile_network" tips never stack. For example, going from Wifi to Mobile without
        // permission adds the mobile tip and pauses a second later. Tapping its button then
        // records permission, so the next Mobile event takes the resume branch instead.
        if (connectType == ConnectType.None) {
            fastLiveRootView?.messageView?.removeMessageViewByName("mobile_network")
            isNetPaused = true
            fastLiveImpl?.pauseLive()
            fastLiveRootView?.messageView?.addTipMessageView(buildNoNetMsgView())
        } else if (connectType == ConnectType.Mobile) {
            fastLiveRootView?.messageView?.removeMessageViewByName("no_network")
            // A missing presenter counts as not permitted, so playback stops on mobile data by
            // default.
            val isPermitMobile = presenter?.isPermitMobileNetPlay() ?: false
            if (isPermitMobile) {
                fastLiveRootView?.messageView?.removeMessageViewByName("mobile_network")
                isNetPaused = false
                fastLiveImpl?.resumeLive()
            } else {
                isNetPaused = true
                fastLiveRootView?.messageView?.addTipMessageView(buildMobileNetMsgView())
                // The pause is posted 1000ms later on the message view, so the mobile-data tip
                // appears before the stream stops.
                fastLiveRootView?.messageView?.postDelayed({
                    fastLiveImpl?.pauseLive()
                }, 1000L)
            }
        } else if (connectType == ConnectType.Wifi) {
            // On Wifi both network tips are cleared and playback resumes, whatever state the
            // previous event left behind.
            fastLiveRootView?.messageView?.removeMessageViewByName("no_network")
            fastLiveRootView?.messageView?.removeMessageViewByName("mobile_network")
            isNetPaused = false
            fastLiveImpl?.resumeLive()
        }
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_course_live
    }

    override fun providePresenter(): CourseLivePresenter {
        return CourseLivePresenter(this)
    }

    override fun useEventBus(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This activity is both the subscriber and the callback, so network changes land in
        // invoke. onDestroy unsubscribes it.
        NetConnectManager.subscribeNetWorkChange(this, true, this)
        // Foreground and background changes arrive in onForeground and onBackground. The listener
        // is removed in onDestroy.
        AppLifecycle.registerAppForegroundStateChangedListener(this)
        // This initialisation is paired with MsgCustomStyleIconCache.release at the start of
        // onDestroy.
        MsgCustomStyleIconCache.init(this)
    }

    override fun parseParam() {
        val params = IntentParams.with(intent)
        // A missing extra becomes an empty id. tryInitFromFloat and onNewIntent compare against
        // this value to decide whether a room is the same one.
        presenter?.sectionId = params.getString(PARAM_SECTION_ID, "")
    }

    override fun initView() {
        this.lightStatusBar()
    }

    override fun loadData() {
        // This must run before any view or impl is created, because when the floating window holds
        // the same section it fills both fields, and the null checks below then keep those
        // instances.
        tryInitFromFloat()

        if (fastLiveRootView == null) {
            fastLiveRootView = FastLiveRootView(applicationContext)
        }
        fastLiveRootView?.setCallBack(this)
        // The root view, new or reclaimed, is added to fill the container. A reclaimed view was
        // removed from its old parent in toFloat.
        findViewById<FrameLayout>(R.id.fast_live_container)
            .addView(
                fastLiveRootView,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )

        if (fastLiveImpl == null) {
            fastLiveImpl = FastLiveImpl()
        }
        // The listener is set again even on a reclaimed impl, because toFloat cleared it before
        // the handoff.
        fastLiveImpl?.onFastLiveListener = onFastLiveListener
        // The section is non-null only when it was reclaimed from the floating window. In that
        // case the presenter skips the initial load, but enter still runs in both cases.
        if (presenter?.section == null) {
            presenter?.initLoadData()
        }
        presenter?.enter()
    }

    private fun tryInitFromFloat() {
        // With no floating window there is nothing to reclaim, and the floating window is left
        // untouched.
        val fastLiveFloat = FastLiveFloat.get() ?: return

        val floatSectionId = fastLiveFloat.section.id.toString()
        // For the same room, the view, section and impl are taken back as they are. Danmu is
        // restored from the section, undoing toFloat's disable, and auto-scroll is turned back on
        // after 500ms so the chat catches up.
        if (floatSectionId == presenter?.sectionId) {
            //如果是同一个直播间，就使用之前的view和impl
            fastLiveRootView = fastLiveFloat.rootView
            presenter?.section = fastLiveFloat.section
            fastLiveImpl = fastLiveFloat.impl
            fastLiveRootView?.imView?.let { im ->
                im.postDelayed({ im.setAutoScrollToBottom(true) }, 500)
            }
            fastLiveRootView?.enableDanmu(fastLiveFloat.section.enableDanmu)
            startTimer()
        } else {
            // A floating window for a different room has its player released, so two rooms never
            // play at once.
            FastLiveFloat.releaseImpl()
        }

        // The floating window is closed in both branches, since this activity now owns playback.
        FastLiveFloat.release()
        printLiveInfoLog("exit floating window")
    }

    private fun toFloat() {
        // Floating needs a presenter, a section, a root view and an impl. If any is missing,
        // finish just ends without a floating window.
        if (presenter == null) {
            return
        }
        val section = presenter?.section ?: return
        if (fastLiveRootView == null) {
            return
        }
        val impl = fastLiveImpl ?: return
        val oldFastLiveFloat = FastLiveFloat.get()
        // A floating window for this same section is kept as it is. One for another section is
        // released before the new one is created.
        if (oldFastLiveFloat != null) {
            val oldSectionId = oldFastLiveFloat.section.id.toString()
            if (oldSectionId == section.id.toString()) {
                //不用再创建悬浮窗
                return
            }
            FastLiveFloat.release()
        }

        // This cannot be null here because of the check a few lines above.
        val rootView = fastLiveRootView!!
        // The callback and listener are cleared so the handed-off view and impl stop calling into
        // this finishing activity. The view is removed from its parent because an Android view can
        // have only one parent at a time.
        rootView.setCallBack(null)
        val parent = rootView.parent
        if (parent != null) {
            (parent as ViewGroup).removeView(rootView)
        }
        impl.onFastLiveListener = null
        // Danmu is switched off while the view is floating, and tryInitFromFloat turns it back on
        // from the section setting.
        rootView.enableDanmu(false)
        FastLiveFloat.create(impl, rootView, section)
        printLiveInfoLog("enter floating window")
    }

    //底部二维码弹框发送二维码图片
    private fun sendQRCodeMsg(item: TeacherWXQrCode?) {
        // The presenter builds the QR-code message and the impl sends it. On success, auto-scroll
        // is re-enabled so the new message is shown. A null item skips sending, but the dialog is
        // still dismissed.
        if (item != null) {
            presenter?.sendQrCodeMsg(item) { codeMsg ->
                fastLiveImpl?.sendQrCodeMsg(
                    codeMsg,
                    { fastLiveRootView?.imView?.setAutoScrollToBottom(true) },
                    {},
                    {}
                )
            }
        }
        qrCodeBottomListDialog.dismiss()
    }

    //跳转购物页
    internal fun jumpShoppingPage(url: String, title: String?, isPush: Boolean?) {
        // An empty URL does nothing. Next, checkFloatPermission may show a dialog instead of
        // navigating, and in that case the jump is dropped.
        if (url.isEmpty()) {
            return
        }
        //需要先申请悬浮窗权限或提示首次使用悬浮播放时，不再跳转
        if (checkFloatPermission()) return

        // The first label is reported only for pushed cards in portrait. For example, isPush =
        // null or any landscape tap reports the second label.
        val viewPath = if (isPush == true && !isLandscape()) {
            "上图下文"
        } else {
            "左图右文"
        }
        MBA_Click.reportCardClick(getViewName(), viewPath, title ?: "")

        // When float play is possible, the screen is rotated to portrait first. After 500ms the
        // URL is recorded on FastLiveFloat, the route opens and finish runs, which moves playback
        // into the floating window. Otherwise the route opens over this activity, which keeps
        // playing.
        if (canFloatPlay()) {
            if (isLandscape()) {
                requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            fastLiveRootView?.postDelayed({
                FastLiveFloat.setFirstOpenUrl(url)
                MbaRouter.routerWithUrl(url)
                finish()
            }, 500)
        } else {
            MbaRouter.routerWithUrl(url)
        }
    }

    /**
     * The presenter's timer starts only while the client is living, so a room that has not started
     * or has ended starts no timer.
     */
    internal fun startTimer() {
        if (fastLiveImpl?.clientLiving == true) {
            presenter?.startTimer()
        }
    }

    /**
     * Only a non-empty id that differs from the current one switches rooms. The floating window is
     * closed, and only after the impl has fully exited is the root view reused, reattached and the
     * new section loaded. The same id or an empty id leaves the room as it is.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val params = IntentParams.with(intent)
        val sectionId = params.getString(PARAM_SECTION_ID, "")
        if (sectionId.isNotEmpty() && sectionId != presenter?.sectionId) {
            presenter?.sectionId = sectionId
            FastLiveFloat.release()
            fastLiveImpl?.exit {
                fastLiveRootView?.reuse()
                fastLiveRootView?.setCallBack(this)
                presenter?.initLoadData()
            }
        }
    }

    /**
     * The screen is kept on only while the activity is resumed, and onPause clears the flag.
     * Orientation sensing is enabled here and disabled again in onPause.
     */
    override fun onResume() {
        super.onResume()
        fastLiveRootView?.resume()
        orientationProvider.enable()
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        fastLiveImpl?.onRecoverForeground()
    }

    override fun onPause() {
        super.onPause()
        fastLiveRootView?.pause()
        orientationProvider.disable()
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * When the room can float, the impl is not sent to the background, so playback continues for
     * the floating-window handoff.
     */
    override fun onStop() {
        super.onStop()
        if (!canFloatPlay()) {
            fastLiveImpl?.onBackground()
        }
    }

    /**
     * All four conditions must hold: the class is live, the user's float-play setting is on,
     * overlay permission is granted, and no other instance of this activity is on top. For
     * example, with two live rooms open, the lower one finishing does not create a floating
     * window.
     */
    private fun canFloatPlay(): Boolean {
        return fastLiveImpl?.clientLiving == true
                && UserController.floatPlayConfig()
                && OverlaysUtils.canOverlays(Utils.app)
                && !hasOtherInstanceTop()
    }

    /**
     * Because finish is overridden, every exit passes through here, including back presses and the
     * dialogs' finish calls. The record is uploaded, and then playback either moves to a floating
     * window or is released.
     */
    override fun finish() {
        super.finish()
        presenter?.uploadRecord()
        if (canFloatPlay()) {
            toFloat()
        } else {
            fastLiveImpl?.release()
        }
    }

    /**
     * The fields are set to null so that any callback arriving late finds nothing to act on. The
     * two subscriptions are removed only after super.onDestroy.
     */
    override fun onDestroy() {
        MsgCustomStyleIconCache.release()
        liveBring?.clear()
        fastLiveRootView?.destroy()
        onFastLiveListener = null
        fastLiveImpl = null
        fastLiveRootView = null
        super.onDestroy()
        AppLifecycle.removeAppForegroundStateChangedListener(this)
        NetConnectManager.unSubscribeNetWorkChange(this)
    }

    /**
     * This is true when the most recent activity of this class is a different instance.
     */
    private fun hasOtherInstanceTop(): Boolean {
        val topLiveActivity = ActivityUtils.findLastActivity(this.javaClass)
        return topLiveActivity != null && topLiveActivity != this
    }

    /**
     * The system UI flags are switched for the new orientation. Any shopping popup held by
     * liveBring is then released.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.isLandscape()) {
            toLandscape()
        } else {
            toPortrait()
        }
        liveBring?.releaseShoppingPopup()
    }

    /**
     * Only the two hide-navigation flags are cleared here, and the status bar placeholder is shown
     * again.
     */
    private fun toPortrait() {
        findViewById<StatusBarView>(R.id.statusBarView).visible()
        val decorView = window?.decorView ?: return
        var uiVisibility = decorView.systemUiVisibility
        uiVisibility = uiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION.inv()
        uiVisibility = uiVisibility and View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION.inv()
        decorView.systemUiVisibility = uiVisibility
    }

    /**
     * The flags are combined with bitwise or, so existing flags are kept. Immersive sticky mode
     * lets a swipe reveal the system bars temporarily.
     */
    private fun toLandscape() {
        findViewById<StatusBarView>(R.id.statusBarView).gone()
        val decorView = window?.decorView ?: return
        var uiVisibility = decorView.systemUiVisibility
        uiVisibility = uiVisibility or View.SYSTEM_UI_FLAG_FULLSCREEN//不显示Android status bar
        uiVisibility = uiVisibility or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION//不显示系统导航栏
        uiVisibility = uiVisibility or View.SYSTEM_UI_FLAG_IMMERSIVE//保持点击或者下滑出现系统导航栏Android status bar正常交互
        uiVisibility = uiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        uiVisibility = uiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        uiVisibility = uiVisibility or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        decorView.systemUiVisibility = uiVisibility
    }

    override fun onBackPressed() {
        // The system back button and the on-screen back button both go through handleBackPress.
        handleBackPress()
    }

    //检测权限
    private fun checkFloatPermission(): Boolean {
        // This returns true when a dialog was shown, and the caller must then stop. Both dialogs
        // end by calling finish themselves. Nothing is shown unless the class is live and the
        // float-play setting is on.
        if (fastLiveImpl?.clientLiving == true
            && UserController.floatPlayConfig()
        ) {
            if (OverlaysUtils.isNeedPermission()) {
                //需要申请权限
                if (!OverlaysUtils.canOverlays(Utils.app)) {
                    showRequestFloatPlayPermissionDialog()
                    return true
                }
            } else {
                //不需要申请权限
                if (presenter?.isFirstUseFloatPlay() != false) {
                    showFirstUseFloatPlayDialog()
                    return true
                }
            }
        }
        return false
    }

    private fun handleBackPress() {
        // In landscape, back only returns to portrait. In portrait it may stop at a float-play
        // dialog, and otherwise it calls super.onBackPressed, which goes on to finish.
        if (isLandscape()) {
            requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            printLiveInfoLog("user click back full screen")
        } else {
            if (checkFloatPermission()) return
            super.onBackPressed()
            printLiveInfoLog("user quit")
        }
    }

    override fun enterLiveRoom(groupId: String, liveType: Int, openCamera: Boolean) {
        // Entering the room and the watch report happen together, with the report naming the
        // source screen.
        fastLiveImpl?.enter(groupId, liveType, openCamera)
        MBA_Course.reportWatchLive(presenter?.section, fromSourceName())
    }

    override fun enterLiveEnd() {
        val messageView = fastLiveRootView?.messageView ?: return
        val content = getString(R.string.com_play_end)
        // State tips are keyed by name: "live_end" here, then "error" and "live_not_start" in the
        // next two methods.
        messageView.addStateMessageView(TextMsgView("live_end", content))
    }

    override fun enterLiveError(msg: String?) {
        val messageView = fastLiveRootView?.messageView ?: return
        messageView.addStateMessageView(
            TextMsgView(
                "error",
                msg.ifNullOrEmpty { getString(R.string.live_error).toString() })
        )
    }

    override fun enterLiveNotStart() {
        val messageView = fastLiveRootView?.messageView ?: return
        val content = getString(R.string.com_live_not_start)
        messageView.addStateMessageView(TextMsgView("live_not_start", content))
    }

    override fun playLiveFromScreenOrTiw(mainUrl: String, subUrl: String, teacherInVideo: Boolean) {
        // When the teacher appears in the video, the head view is shown with that flag, and both
        // the main stream and the sub stream are pulled.
        fastLiveRootView?.showHeadVideoView(teacherInVideo)
        fastLiveImpl?.pullMainStream(mainUrl)
        fastLiveImpl?.pullSubStream(subUrl)
    }

    override fun playLiveFromHead(subUrl: String) {
        // Only the sub stream is pulled here, and the teacher-in-video flag is false.
        fastLiveRootView?.showHeadVideoView(false)
        fastLiveImpl?.pullSubStream(subUrl)
    }

    override fun provideSectionDetail(section: LiveSection) {
        // The user roles go to the impl. Title, share switch and watermark go to the root view,
        // and canShare controls both the control-bar button and the message view.
        fastLiveImpl?.setUserRole(section.liveRoleList)
        fastLiveRootView?.controlView?.setTitle(section.title)
        fastLiveRootView?.controlView?.enableShare(section.canShare())
        fastLiveRootView?.setLiveWatermarkView(
            section.liveLogo,
            LiveLogoGravity.get(section.liveLogoPosition)
        )
        fastLiveRootView?.messageView?.canShare = section.canShare()
    }

    override fun setLiveEndInputMutedMsg() {
        fastLiveRootView?.setLiveEndInputMutedMsg()
    }

    override fun onShowMuteDialog(msgDetail: MsgDetail, isMuted: Boolean, isShield: Boolean) {
        // Five is passed to shieldMember as the default length for the shield.
        val muteDialog = MBADialog(this, R.layout.dialog_live_mute_dialog)
        //默认屏蔽时长
        val defaultShieldTime = 5
        // The dialog window width is set to 90% of the screen width, so a 1080px screen gives
        // 972px.
        muteDialog.onInitView { with(it) {
            window?.let { window ->
                val lp = window.attributes
                lp.width = (getScreenWidth() * 0.9).toInt()
                window.attributes = lp
            }
            view()
            ImageLoader.circle(findViewById<ImageView>(R.id.iv_peer_header), msgDetail.header)
            findViewById<TextView>(R.id.tv_peer_name).text = msgDetail.userName
            findViewById<TextView>(R.id.tv_peer_id).text =
                String.format(getString(R.string.com_id_temp), msgDetail.userId)
            findViewById<TextView>(R.id.mute_status).visible(isMuted)
            findViewById<TextView>(R.id.shield_status).visible(isShield)

            val btnMute = findViewById<TextView>(R.id.btn_mute)
            btnMute.text = getString(
                if (isMuted) R.string.live_dis_mute_member else R.string.live_mute_member
            )
            // Only live admins see the mute button and mute row, and only shield admins see the
            // shield row.
            btnMute.visible(UserController.isLiveAdmin())

            val muteLayout = findViewById<LinearLayout>(R.id.mute_layout)
            val shieldLayout = findViewById<RelativeLayout>(R.id.shield_layout)
            muteLayout.visible(UserController.isLiveAdmin())
            shieldLayout.visible(UserController.isShieldAdmin())

            val btnShield = findViewById<TextView>(R.id.btn_shield)
            btnShield.text = getString(
                if (isShield) R.string.live_be_dis_shield_toast else R.string.live_be_shield_toast,
            )
            // A member who is muted but not shielded gets a grey, disabled shield button. In every
            // other case the button is yellow and enabled. For example, isMuted = true and
            // isShield = false disables it, while isShield = true enables it whether or not the
            // member is muted.
            btnShield.setBackgroundResource(
                if (isMuted && !isShield) R.drawable.shape_gray_round_corner_btn_bg else R.drawable.shape_yellow_round_corner_btn_bg
            )
            btnShield.isEnabled = !isMuted || isShield

            val btnSwitchTime = findViewById<TextView>(R.id.btn_switch_time)
            // The duration switch is hidden once the member is already shielded.
            btnSwitchTime.visible(!isShield)
        } }
        // Each button sends the inverse of the current state, so one dialog both mutes and
        // unmutes, and both shields and unshields.
        muteDialog.onClickToDismiss(intArrayOf(R.id.btn_mute, R.id.btn_shield, com.misalix.router.R.id.iv_close)) { _, v ->
            when (v.id) {
                R.id.btn_mute -> {
                    presenter?.muteMember(
                        msgDetail.userId,
                        !isMuted
                    )
                }
                R.id.btn_shield -> {
                    presenter?.shieldMember(msgDetail.peer, !isShield, defaultShieldTime)
                }
                com.misalix.router.R.id.iv_close -> muteDialog.dismiss()
            }
        }
        // btn_switch_time reveals rl_live_dialog_parent, and tapping that layout hides it again.
        muteDialog.onClick(intArrayOf(R.id.btn_switch_time, R.id.rl_live_dialog_parent)) { _, v ->
            val switchTimeLayout = muteDialog.findViewById<RelativeLayout>(R.id.rl_live_dialog_parent)
            if (v.id == R.id.btn_switch_time) {
                switchTimeLayout.visible()
            } else {
                switchTimeLayout.gone()
            }
        }
        // Chat auto-scroll is paused while the dialog is open and restored when it is dismissed.
        muteDialog.setOnShowListener {
            fastLiveRootView?.imView?.setAutoScrollToBottom(false)
        }
        muteDialog.setOnDismissListener {
            fastLiveRootView?.imView?.setAutoScrollToBottom(true)
        }
        muteDialog.show()
    }

    override fun onInput(showType: Int) {
        // The send check is answered through a callback. True opens the input dialog, and false
        // shows the interaction-unsupported toast.
        presenter?.checkLiveCanSendMsg {
            if (it) {
                showInputDialog(showType)
            }
            if (!it) {
                toastShort(R.string.live_end_nonsupport_interaction)
            }
        }
    }

    override fun onSend() {
        // This sends the draft stored in the presenter, not the text from the dialog.
        presenter?.checkLiveCanSendMsg {
            if (it) {
                sendMsg(presenter?.fetchInputMsg())
            }
            if (!it) {
                toastShort(R.string.live_end_nonsupport_interaction)
            }
        }
    }

    private fun buildNoNetMsgView(): TextMsgView {
        // These names match the ones that invoke removes with removeMessageViewByName.
        return TextMsgView("no_network", getString(R.string.com_no_network))
    }

    private fun buildMobileNetMsgView(): BtnMsgView {
        return BtnMsgView(
            "mobile_network",
            getString(R.string.video_3g_4g_alert),
            getString(R.string.video_go_on_play)
        ).also {
            // Tapping the button records mobile-data permission, resumes playback and removes this
            // tip. Later Mobile events then resume without asking again.
            it.onBtnTap = {
                presenter?.setPermitMobileNetPlay()
                isNetPaused = false
                fastLiveImpl?.resumeLive()
                it.detach()
            }
        }
    }

    private fun showRequestFloatPlayPermissionDialog() {
        MessageDialog(this).apply {
            setTitle(getString(R.string.dialog_title_float_play))
            setMsg(getString(R.string.dialog_msg_float_play))
            setMsgAlignStart()
            setConformText(getString(R.string.dialog_open_float_play))
            setCancelText(getString(R.string.dialog_cancel_float_play))
            // Confirming opens the system overlay settings screen with REQUEST_CODE_OVERLAYS.
            onConform {
                dismiss()
                startActivityForResult(
                    OverlaysUtils.getOverlaySettingIntent(Utils.app),
                    REQUEST_CODE_OVERLAYS
                )
            }
            // Cancelling turns float play off before finish, so canFloatPlay is false and finish
            // releases the impl instead of floating.
            onCancel {
                dismiss()
                UserController.saveFloatPlay(false)
                finish()
            }
        }.show()
    }

    private fun showFirstUseFloatPlayDialog() {
        MessageDialog(this).apply {
            setTitle(getString(R.string.dialog_first_use_float_play_title))
            setMsg(getString(R.string.dialog_first_use_float_play_msg))
            setMsgAlignStart()
            setConformText(getString(R.string.dialog_first_use_float_play_know))
            setCancelText(getString(R.string.dialog_first_use_float_play_close))
            // Both buttons mark first use as done, so the dialog is not shown again. Confirming
            // keeps float play on, so finish can float if overlays are allowed, while closing
            // turns it off and finish releases the impl.
            onConform {
                dismiss()
                presenter?.setUsedFloatPlay()
                finish()
            }
            onCancel {
                dismiss()
                presenter?.setUsedFloatPlay()
                UserController.saveFloatPlay(false)
                finish()
            }
        }.show()
    }

    private fun showInputDialog(showType: Int = 0) {
        // The stored draft seeds the dialog. Each edit is written to both the presenter and the
        // root view, so the two stay in sync.
        val inputMsg = presenter?.fetchInputMsg()
        LiveMsgInputDialog(
            this,
            inputMsg,
            { msg ->
                presenter?.setInputMsg(msg)
                fastLiveRootView?.setInputMsg(msg)
            },
            { msg ->
                presenter?.checkLiveCanSendMsg { canSend ->
                    if (canSend) {
                        sendMsg(msg)
                    } else {
                        toastShort(R.string.live_end_nonsupport_interaction)
                    }
                }
            },
            { msg ->
                this.sendMsg(msg)
            },
            { styleType ->
                fastLiveImpl?.msgStyleType = styleType
            },
            {
                onShoppingCartClick()
            },
            {
                // The last callback reports whether the cart and remind entries are visible in the
                // root view, and a missing view counts as hidden.
                val cartVisible = fastLiveRootView?.cartVisible ?: false
                val remindVisible = fastLiveRootView?.remindVisible ?: false
                Pair(cartVisible, remindVisible)
            },
        ).setFastMsgList(presenter?.section?.textInputList)
            .setMsgStyleList(fastLiveImpl?.msgStyleType, presenter?.section?.textStyleList)
            .doOnDismiss {
                // On dismiss, the style switch is reset on the control view in landscape or on the
                // chat view in portrait, matching where it was shown.
                if (isLandscape()) {
                    fastLiveRootView?.controlView?.setMsgStyleSwitchView(false)
                } else {
                    fastLiveRootView?.imView?.setMsgStyleSwitchView(false)
                }
            }
            .show(showType)
    }

    internal fun sendMsg(msg: String?) {
        // The presenter supplies the value passed along with the text, and the impl sends it. Only
        // the success callback clears the draft in both the presenter and the root view, so a
        // failed send keeps the text.
        presenter?.sendMsg {
            fastLiveImpl?.sendMsg(
                msg, it,
                {
                    presenter?.setInputMsg("")
                    fastLiveRootView?.setInputMsg("")
                },
                {}, {}, {}, {}
            )
        }
    }

    override fun provideQrCodeListData(qrCodeListData: List<TeacherWXQrCode>) {
        // An empty list only toasts, so the QR-code dialog is never built or shown with no rows.
        if (qrCodeListData.isEmpty()) {
            toastShort(getString(R.string.live_not_upload_qr_code))
        } else {
            qrCodeAdapter.setNewData(qrCodeListData)
            qrCodeBottomListDialog.show()
        }
    }

    override fun onQRCodeVisibility(visibility: Boolean) {
        fastLiveRootView?.imView?.displayQrCode(visibility)
    }

    override fun onShoppingCartVisibility(visibility: Boolean) {
        fastLiveRootView?.displayShoppingCart(visibility)
    }

    override fun provideShoppingCartList(shoppingGoodsList: List<ShoppingGoods>) {
        liveShoppingCartAdapter.setNewData(shoppingGoodsList)
        // Every refresh scrolls back to the first item.
        shoppingCartListDialog.layoutManager?.scrollToPosition(0)
    }

    override fun onShare() {
        // Sharing forces portrait first. Without a loaded section nothing is shown.
        if (isLandscape()) {
            requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        presenter?.section?.let {
            ShareSheet(this).apply {
                provideShareTitle(getString(R.string.com_share_course_title))
                provideShareUrl(it.shareUrl)
                provideShareContent(it.courseTitle)
                provideShareImgUrl(it.courseImg)
                setShareType(ShareType.URL)
            }.show()
        }
    }

    override fun onBack() {
        handleBackPress()
    }

    override fun onCapture() {
        // Capture is disabled before the snapshot is requested.
        fastLiveRootView?.controlView?.setCaptureEnable(false)
        fastLiveImpl?.snapshot()
    }

    override fun onFullscreen() {
        requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        printLiveInfoLog("user click full screen")
    }

    override fun onNotice(optionView: View) {
        // The popup is built once with its layout, position and style. Every tap then fetches the
        // group notification from the impl again.
        var popup = groupNoticePopup
        if (popup == null) {
            popup = MBAPopup(optionView, this)
            popup.customFitMode()
            popup.dismissOnActivityConfigurationChange()
            popup.arrowGravity(PopupContainer.Gravity.TOP)
            popup.horizontal(PopupLayer.Align.Horizontal.ALIGN_PARENT_RIGHT)
            popup.offsetXdp(-15f)
            popup.setBackgroundColor(R.color.colorTranslucentBlack)
            popup.setContentView(R.layout.layout_live_group_nitoce_dialog)
            groupNoticePopup = popup
        }
        fastLiveImpl?.fetchGroupNotification()
    }

    override fun onLectureNotes() {
        val directoryUrl = presenter?.section?.fileUrl
        // A null or empty file URL shows a toast. A URL ending in "pdf", such as ".../notes.pdf",
        // opens PdfViewActivity, and any other URL is routed.
        if (directoryUrl.isNullOrEmpty()) {
            toastShort(R.string.course_no_file_tip)
        } else {
            if (directoryUrl.endsWith("pdf")) {
                internalStartActivity(
                    PdfViewActivity::class.java,
                    arrayOf("pdf_url" to directoryUrl, "pdf_title" to presenter?.section?.title)
                )
            } else {
                MbaRouter.routerWithUrl(directoryUrl)
            }
        }
    }

    override fun onUserClick(msg: MsgDetail) {
        presenter?.onUserClick(msg)
    }

    override fun onVolume(isSlide: Boolean, maxSlideDistance: Float, totalDistance: Float, offsetX: Float) {
        // The volume percent moves by offsetX divided by maxSlideDistance. For example, 0.5 + 100
        // / 1000 gives 0.6.
        if (isSlide) {
            fastLiveImpl?.getVolumePercent()?.let {
                fastLiveImpl?.setVolumePercent(it + offsetX / maxSlideDistance)
            }
            // The tip view is found by the name "volume" and reused. Each move restarts its 3000ms
            // auto-detach, so it stays while the slide continues.
            var volumeView: VolumeMsgView? = fastLiveRootView?.messageView?.findMessageViewByName("volume") as? VolumeMsgView
            if (volumeView == null) {
                volumeView = VolumeMsgView()
                fastLiveRootView?.messageView?.addTipMessageView(volumeView)
            }
            volumeView.detachDelayed(3000)
            volumeView.setProgress(fastLiveImpl?.getVolumePercent() ?: 0f)
        } else {
            val volumeView = fastLiveRootView?.messageView?.findMessageViewByName("volume") as? VolumeMsgView
            volumeView?.detach()
        }
    }

    override fun onBrightness(isSlide: Boolean, maxSlideDistance: Float, totalDistance: Float, offsetX: Float) {
        if (isSlide) {
            // Brightness uses the same formula and tip handling as onVolume, with the tip named
            // "brightness".
            brightnessHelper.setBrightness(brightnessHelper.getBrightness() + offsetX / maxSlideDistance)
            var brightnessView: BrightnessMsgView? = fastLiveRootView?.messageView?.findMessageViewByName("brightness") as? BrightnessMsgView
            if (brightnessView == null) {
                brightnessView = BrightnessMsgView()
                fastLiveRootView?.messageView?.addTipMessageView(brightnessView)
            }
            brightnessView.detachDelayed(3000)
            brightnessView.setProgress(brightnessHelper.getBrightness())
        } else {
            val brightnessView = fastLiveRootView?.messageView?.findMessageViewByName("brightness") as? BrightnessMsgView
            brightnessView?.detach()
        }
    }

    override fun onQrCodeOpenDialog() {
        // The result arrives in provideQrCodeListData.
        presenter?.fetchWxQrCodeList()
    }

    //点击底部二维码，弹出对话框
    override fun onQrCodeImageClick(qrCodeRoute: String) {
        // The route is opened only after the user confirms.
        MessageDialog(this)
            .setTitle(getString(R.string.com_sweet_tips))
            .setMsg(getString(R.string.live_jump_mini_program_tip))
            .setCancelText(getString(R.string.live_before_Listen))
            .setConformText(getString(R.string.live_jump_mini_program))
            .onCancel { dismiss() }
            .onConform {
                dismiss()
                MbaRouter.routerWithUrl(qrCodeRoute)
            }
            .show()
    }

    override fun onShoppingCartClick() {
        // In landscape the orientation is unspecified rather than forced to portrait. The dialog
        // is shown before the cart data is fetched.
        if (isLandscape()) {
            requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        shoppingCartListDialog.show()
        presenter?.fetchShoppingCart(true)
    }

    override fun onTipOffClick() {
        tipOffDialog.show()
    }

    override fun onLocked(locked: Boolean) {
        // Locking stops sensor-driven rotation, and unlocking starts it again.
        if (locked) {
            orientationProvider.disable()
        }
        if (!locked) {
            orientationProvider.enable()
        }
    }

    internal fun checkNetMobileCanPlay(): Boolean {
        // This is true off mobile data, or on mobile data once the user has allowed it. A missing
        // presenter counts as not allowed.
        val isPermitMobile = this.presenter?.isPermitMobileNetPlay() ?: false
        return !isCurMobile() || isPermitMobile
    }

    override fun onForeground() {
        // Pause and resume follow app visibility only when background play is off. With it on, the
        // stream keeps playing in the background. Resume also waits while a network tip holds play.
        if (!UserController.backgroundPlayConfig() && !isNetPaused) {
            fastLiveImpl?.resumeLive()
        }
    }

    override fun onBackground() {
        if (!UserController.backgroundPlayConfig()) {
            fastLiveImpl?.pauseLive()
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
    }

    companion object {
        /**
         * This request code is sent with the overlay settings intent in
         * showRequestFloatPlayPermissionDialog.
         */
        const val REQUEST_CODE_OVERLAYS = 1
        /**
         * This key is read by both parseParam and onNewIntent.
         */
        const val PARAM_SECTION_ID = "sectionId"

        fun start(context: Context, sectionId: String) {
            val starter = Intent(context, CourseLiveActivity::class.java)
            starter.putExtra(PARAM_SECTION_ID, sectionId)
            // Starting an activity from an application context needs FLAG_ACTIVITY_NEW_TASK,
            // because there is no existing task to join.
            if (context is Application) {
                starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(starter)
        }
    }

}
