/*
 * Drives the launch screen: it keeps the system splash up while the agreement dialog and the
 * presenter's startup work run, shows an optional image or GIF ad with a countdown, and then opens
 * the home activity for the current project. A route from the intent, a deep-link scheme or a push
 * payload is resolved into toPageUrl in loadData and opened right after the home activity in jump.
 * If MainActivity already exists and a route is known, initWindow opens it at once and closes this
 * screen. Every exit path goes through jump, which stops the countdown and finishes the activity.
 */
package com.elrelio.logic.module.common.ui

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.blankj.utilcode.util.BarUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.elneren.common.Utils
import com.elneren.common.ext.getDp
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.runOnUiThread
import com.elneren.common.ext.setHeight
import com.elneren.common.ext.setPaddingBottom
import com.elneren.common.util.ActivityUtils
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.glideContinueLoading
import com.elneren.common.util.imageloader.loadGif
import com.elneren.common.util.logD
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.common.constracts.SplashPresenter
import com.elrelio.logic.module.common.constracts.SplashView
import com.elrelio.logic.module.gk.ui.GKMainActivity
import com.elrelio.logic.module.globalmba.ui.GlobalMbaActivity
import com.elrelio.logic.module.login.ui.AgreementDialog
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.eventreport.EventTrack
import com.elrelio.logic.sys.eventreport.getViewName
import com.elrelio.logic.sys.eventreport.umeng.MBA_Display
import com.elrelio.logic.sys.eventreport.umeng.reportAdClick
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.AppLifecycle
import com.elrelio.logic.sys.utils.ShortcutManagerUtils
import com.elrelio.service_lib.api.bean.Project
import com.xiaomi.mipush.sdk.MiPushMessage
import com.misalix.router.RouterRegex
import com.misalix.router.addRouterParam
import com.misalix.router.getToMbaUri
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.android.synthetic.main.activity_splash.*
import org.json.JSONObject
import org.simple.eventbus.EventBus

@ViewSourceAnnotation(name = "启动页")
class SplashActivity : BaseMvpActivity<SplashPresenter>(), SplashView {

    /**
     * Route opened after the home activity; null or blank means none. It can come from an intent
     * extra, a to-Mba URI, a scheme or a push message.
     */
    private var toPageUrl: String? = null
    /**
     * Created when an ad is shown, so the click report measures from display to click.
     */
    private var adClickEvent: EventTrack.TimeEventTrack? = null
    /**
     * The system splash stays visible while this is true. It is cleared only once, by either the
     * agreement callback or provideAd, whichever runs first.
     */
    private val mKeepOnScreen = AtomicBoolean(true)
    /**
     * True only when the route came from the intent's scheme data, so loadData can drop the splash
     * at once.
     */
    private var schemeRoute = false
    private var installSplashScreen: SplashScreen? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        // Installed before super.onCreate, as the SplashScreen library requires. The handle is
        // kept so loadData can set the keep-on-screen condition later.
        installSplashScreen = this.installSplashScreen()
        AppLifecycle.instance.mAppStatus = 1
        super.onCreate(savedInstanceState)
        ShortcutManagerUtils.initShortcut(this)

    }

    override fun provideViewRes(): Int {
        // When the activity is already finishing, no layout is supplied.
        if (isFinishing) return 0
        return R.layout.activity_splash
    }

    override fun providePresenter(): SplashPresenter = SplashPresenter(this)

    override fun handleLogoutMsg(msg: String, code: Int) {
        // Clears the session, then asks the presenter to re-run its login check against the
        // cleared state.
        SessionController.logout()
        getPresenter()?.checkLoginStatus()
    }

    override fun initWindow() {
        // If the route was handled here, the activity is finishing, so the base window setup is
        // skipped.
        if (hasWithoutRouteAndMainFinish()) return
        super.initWindow()
    }

    override fun initView() {
        BarUtils.setNavBarVisibility(this, false)
        if (isFinishing) return
        tv_splash_countdown.click {
            jump()
        }
        // The ad, countdown and go-in views stay hidden until an ad image actually loads or the
        // countdown starts.
        iv_splash_ad.visibility = View.INVISIBLE
        tv_splash_countdown.visibility = View.INVISIBLE
        tv_splash_go_in.visibility = View.INVISIBLE
    }

    override fun signKeySuccess() {
        if (isFinishing) return
        go()
    }

    private fun checkWithoutRoute() {
        intent.apply {
            val toMbaUri = getToMbaUri()
            // A route packed in a to-Mba URI takes priority over the plain extra set by start.
            // Either missing value becomes an empty string.
            toPageUrl = if (toMbaUri == null) {
                getStringExtra(TO_PAGE_ROUTER) ?: ""
            } else {
                toMbaUri.getQueryParameter(TO_PAGE_ROUTER) ?: ""
            }
            logD("========= $toPageUrl")
            if (toPageUrl.isNullOrEmpty()) {
                //scheme跳转
                val data = data
                if (data != null) {
                    toPageUrl = MbaRouter.getRouteByScheme(data)
                    schemeRoute = !toPageUrl.isNullOrEmpty()
                }
                //推送消息携带参数解析
                val message = getSerializableExtra("key_message") as? MiPushMessage
                if (message != null) {
                    val ext = message.extra?.get("ext")
                    val jsonObject = ext?.let { if (it.isEmpty()) null else runCatching { JSONObject(it) }.getOrNull() }
                    toPageUrl = jsonObject?.optString("routePath")
                }
            } else {
                // An explicit route is dropped for the global MBA project.
                if (ProjectController.isGlobalMba()) {
                    toPageUrl = null
                }
            }
        }
    }

    override fun loadData() {
        checkWithoutRoute()
        //scheme跳转且已同意隐私协议时不保留开屏
        if (schemeRoute && AgreementDialog.isAgreement()) {
            installSplashScreen?.setKeepOnScreenCondition { false }
        } else {
            installSplashScreen?.setKeepOnScreenCondition { mKeepOnScreen.get() }
        }
        // The first lambda releases the splash. The second passes its argument to setFirstOpenApp
        // and then starts the presenter's required startup work.
        AgreementDialog.showIfFirst(this, {
            mKeepOnScreen.compareAndSet(true, false)
        }) {
            getPresenter()?.firstOpenApp = it
            getPresenter()?.initMustWork()
        }
    }

    override fun jumpProjectConfig(list: List<Project>) {
        // The project picker replaces this screen, so no home activity is opened from here.
        ChooseProjectActivity.start(list, this@SplashActivity)
        finish()
    }

    private fun go() {
        getPresenter()?.loadSysConfig()
        //获取广告
        iv_splash_ad.post {
            getPresenter()?.loadAd(iv_splash_ad.height.toFloat() / iv_splash_ad.width)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so it cannot call back into a destroyed activity.
        getPresenter()?.cancelCountdown()
    }

    private fun visibleAdImg() {
        iv_splash_ad?.apply {
            visibility = View.VISIBLE
            tv_splash_go_in.visibility = View.VISIBLE
            // Starts fully transparent and fades in over 300 ms.
            alpha = 0f
            animate().alpha(1f).setDuration(300L).setInterpolator(AccelerateInterpolator()).start()
        }
    }

    override fun provideAd(adName: String, ad: String, url: String, bottomDesc: String, isMove: Boolean, adId: Int) {
        // Glide and view work is skipped once the activity is leaving.
        if (isDestroyed) return
        if (isFinishing) return
        // An ad arriving releases the system splash, whether or not the agreement callback has
        // already done so.
        mKeepOnScreen.compareAndSet(true, false)
        getPresenter()?.startCountdown()
        //加载图片
        if (ad.endsWith(".gif")) {
            iv_splash_ad?.apply {
                // Loading starts only when glideContinueLoading allows it for this view.
                if (glideContinueLoading()) {
                    Glide.with(this.context).asGif().load(ad).listener(object : RequestListener<GifDrawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<GifDrawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            e?.printStackTrace()
                            // A failed ad load skips straight to the home activity instead of
                            // leaving a blank screen.
                            this@SplashActivity.jump()
                            return false
                        }

                        override fun onResourceReady(
                            resource: GifDrawable,
                            model: Any,
                            target: Target<GifDrawable>?,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            visibleAdImg()
                            // Returning false lets Glide still set the resource into the view.
                            return false
                        }

                    }).into(this)
                }
            }
        } else {
            // 加载普通图片
            iv_splash_ad?.apply {
                if (glideContinueLoading()) {
                    Glide.with(context).load(ad).listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            e?.printStackTrace()
                            this@SplashActivity.jump()
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable>?,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            visibleAdImg()
                            return false
                        }

                    }).into(this)
                }
            }
        }
        adClickEvent = EventTrack.TimeEventTrack()
        MBA_Display.reportAdDisplay("弹窗广告位", this.getViewName(), "启动页广告", adName, adId.toString())
        if (url.isNotEmpty()) {
            // The go-in view is made clickable only when the ad has a target URL.
            tv_splash_go_in.click {
                // jump runs first, so the home activity starts and this screen finishes before the
                // ad's own route is opened.
                this@SplashActivity.jump()
                adClickEvent?.let {
                    reportAdClick(it, "弹窗广告位", this@SplashActivity.getViewName(), "启动页广告", adName, adId.toString())
                }
                MbaRouter.routerWithUrl(url, urlInterceptor = {
                    // Course package and course detail routes get this screen's view name as
                    // from_source. Every other route gets the ad name.
                    url.addRouterParam(
                        "from_source" to
                            if (MbaRouter.decodeRouter(url) == RouterRegex.COURSE_PACKAGE || MbaRouter.decodeRouter(url) == RouterRegex.COURSE_DETAIL) this@SplashActivity.getViewName() else adName
                    )
                })
            }
        }
        findViewById<TextView>(R.id.tv_splash_text_bg).text = bottomDesc
        // Moving ads use the animated background, 5dp text padding and a 54dp button. Static ads
        // use the shape, no padding and a 48dp button.
        if (isMove) {
            iv_splash_text_bg.loadGif(R.drawable.ic_splash_text_bg)
            tv_splash_text_bg.setPaddingBottom(5.getDp())
            tv_splash_go_in.setHeight(54.getDp())
        } else {
            iv_splash_text_bg.background = ContextCompat.getDrawable(this, R.drawable.shape_splase_go_in)
            tv_splash_text_bg.setPaddingBottom(0)
            tv_splash_go_in.setHeight(48.getDp())
        }
    }

    override fun provideCountdown(time: Long) {
        tv_splash_countdown.visibility = View.VISIBLE
        // The remaining time is formatted into the splash_countdown string resource.
        tv_splash_countdown.text = String.format(getString(R.string.splash_countdown), time)
    }

    override fun jump() {
        // The countdown is cancelled before the guard, so it stops even when the activity is
        // already finishing. The guard itself makes repeat calls from the countdown, a load
        // failure or a click do nothing.
        getPresenter()?.cancelCountdown()
        if (isDestroyed || isFinishing) return
        report()
        // The home activity is chosen by project: global MBA, then GK, otherwise MainActivity.
        if (ProjectController.isGlobalMba()) {
            internalStartActivity(GlobalMbaActivity::class.java)
        } else {
            if (ProjectController.isGK()) {
                internalStartActivity(GKMainActivity::class.java)
            } else {
                internalStartActivity(MainActivity::class.java)
            }
        }
        // The saved route opens after the home activity has been started, so it lands on top of
        // it.
        if (!toPageUrl.isNullOrBlank()) {
            logD("====================== load data  toPageUrl: $toPageUrl")
            toRouter()
        }
        finish()
    }

    private fun toRouter() {
        if (!toPageUrl.isNullOrBlank()) {
            MbaRouter.routerWithUrl(toPageUrl)
        }
    }

    private fun report() {
        // Only course detail routes that carry a non-empty seekTime are reported. For example, a
        // detail URL with seekTime=120 posts an event, and one without seekTime posts nothing.
        if (toPageUrl.isNullOrBlank()) {
            return
        }
        if (MbaRouter.decodeRouter(toPageUrl ?: "") == RouterRegex.COURSE_DETAIL) {
            val time = Uri.parse(toPageUrl).getQueryParameter("seekTime")
            if (time.isNullOrEmpty()) {
                return
            }
            postEventBus()
        }
    }

    //跳转到课程详情页需要传递定位时间
    private fun postEventBus() {
        // Posted on the UI thread. When MainActivity is not alive, the event is sent sticky, so a
        // subscriber that registers later still receives it.
        Utils.app.runOnUiThread {
            val to = MainActivity::class.java
            val find = ActivityUtils.findActivity(to)
            if (find != null) {
                EventBus.getDefault().post(BusEvent(BusEvent.EVENT_APPOINT_PAGE, toPageUrl))
            } else {
                EventBus.getDefault().postSticky(BusEvent(BusEvent.EVENT_APPOINT_PAGE, toPageUrl))
            }
        }
    }


    // 主页面已存在且有跳转地址时，直接跳转并关闭此页面
    private fun hasWithoutRouteAndMainFinish(): Boolean {
        // Only MainActivity is checked, not the GK or global MBA home activities. The shortcut
        // applies only when toPageUrl is already non-blank at this point.
        val find = ActivityUtils.findActivity(MainActivity::class.java)
        if (find != null) {
            if (!toPageUrl.isNullOrBlank()) {
                report()
                toRouter()
                finish()
                return true
            }
        }
        return false
    }

    /**
     * This screen only posts events and does not subscribe to any.
     */
    override fun useEventBus(): Boolean = false

    companion object {
        private const val TO_PAGE_ROUTER = "to_page_router"

        /**
         * The extra is stored under TO_PAGE_ROUTER, where checkWithoutRoute reads it when the
         * intent has no to-Mba URI.
         */
        fun start(context: Context, extInfo: String) {
            val intent = Intent(context, SplashActivity::class.java)
            intent.putExtra(TO_PAGE_ROUTER, extInfo)
            context.startActivity(intent)
        }
    }
}
