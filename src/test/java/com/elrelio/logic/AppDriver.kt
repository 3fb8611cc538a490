/*
 * Test helper: runs the app under Robolectric the way a device would. It starts the API stand-in,
 * launches SplashActivity with the launcher (or a VIEW) intent, and then keeps pumping: it idles the
 * main looper while the app's background work (OkHttp, ARouter interceptors, coroutines) runs on
 * real threads, creates every activity the app starts (singleTask MainActivity gets onNewIntent,
 * CLEAR_TASK empties the stack), destroys finished ones and hands their result to the caller.
 *
 *     AppDriver.startServer()                    // @BeforeClass: before the app's first request
 *     val main = AppDriver().startToMain()       // consent agreed, project chosen → MainActivity
 *     driver.waitFor { driver.top is PhoneLoginActivity }
 */
package com.elrelio.logic

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.elrelio.apistub.ApiStub
import com.elrelio.logic.module.common.ui.ChooseProjectActivity
import com.elrelio.logic.module.common.ui.MainActivity
import com.elrelio.logic.module.common.ui.SplashActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.time.Duration
import java.io.FileOutputStream

class AppDriver {

    companion object {
        /** Starts the API stand-in once per JVM and points MbaBuildConfig.baseUrl() at it. */
        fun startServer(): String = ApiStub.start()

        private const val STEP_MS = 15L

        private var previous: AppDriver? = null

        /**
         * Called as Robolectric sets the next test up (PreviousAppEnd), before its @Before resets the
         * API stand-in, and by the kits that close the previous test's screens before they reset it:
         * the previous test's "process" has died, so its requests still in flight are
         * cancelled, and their answers, which the setup then drops from the main looper, reach no app.
         * Left running, one answered after the reset with 401 (its token forgotten), and the next app
         * took that for its own user's logout (a splash or project screen that never went on).
         */
        fun cancelPreviousRequests() {
            previous ?: return
            val client = com.elrelio.service_lib.client.ApiClient::class.java.getDeclaredField("okHttpClient")
                .apply { isAccessible = true }.get(null) as okhttp3.OkHttpClient?
            val dispatcher = client?.dispatcher ?: return
            dispatcher.cancelAll()
            val end = System.currentTimeMillis() + 3_000
            while (dispatcher.runningCallsCount() > 0 && System.currentTimeMillis() < end) Thread.sleep(10)
        }

        val app: Application get() = RuntimeEnvironment.getApplication()

        /** The intent the home screen's launcher icon sends. */
        fun launcherIntent(): Intent = Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(app, SplashActivity::class.java.name)

        /** A `<scheme>://…` link opened from outside the app. */
        fun viewIntent(link: String): Intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            .addCategory(Intent.CATEGORY_BROWSABLE)
            .setClassName(app, SplashActivity::class.java.name)
    }

    init {
        // the previous test's "process" dies: its screens are destroyed, so their presenters stop their work
        previous?.let { old -> old.stack.forEach { e -> runCatching { if (!e.controller.get().isDestroyed) e.controller.destroy() } } }
        previous = this
        resetProcessState()
    }

    /**
     * Robolectric gives every test a new Application but keeps the classes of the sandbox: what a
     * process would lose on restart is cleared here (in-memory user/project/preferences caches) and ARouter,
     * initialised by the first test's MbaApp, is pointed at this test's Application. The device gets
     * an Android ID, mounted external storage and a working network as real ones have.
     */
    private fun resetProcessState() {
        fun clear(target: Any, vararg fields: String) = fields.forEach { name ->
            target.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(target, null)
        }
        clear(com.elrelio.logic.sys.UserController, "userProfile", "userConfig")
        clear(com.elrelio.logic.sys.ProjectController, "projects", "curProject")
        // the download manager (its task queue, observers, pool size and video folder) is the process's own
        com.elrelio.logic.sys.vodDownload.MbaDownloadManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        (com.elrelio.logic.sys.vodDownload.TaskQueue::class.java.getDeclaredField("taskHashMap")
            .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // blankj's SPUtils keeps the SharedPreferences of the first Application it saw
        (com.blankj.utilcode.util.SPUtils::class.java.getDeclaredField("SP_UTILS_MAP")
            .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // blankj's activity stack (ActivityUtils.topActivity) still holds the previous test's activities
        Class.forName("com.blankj.utilcode.util.UtilsActivityLifecycleImpl").let { c ->
            val stack = c.getDeclaredField("mActivityList").apply { isAccessible = true }
            (stack.get(c.getDeclaredField("INSTANCE").apply { isAccessible = true }.get(null)) as MutableList<*>).clear()
        }
        // the app's repeat-tap guard keeps the previous test's tap times (a tap within 500 ms of them is dropped)
        com.elneren.common.util.ViewClickUtils::class.java.declaredFields.forEach { f ->
            f.isAccessible = true
            when (val v = f.get(com.elneren.common.util.ViewClickUtils)) {
                is android.util.SparseLongArray -> v.clear()
                is MutableMap<*, *> -> v.clear()
                is Long -> if (f.name == "clickTime") f.setLong(com.elneren.common.util.ViewClickUtils, 0L)
            }
        }
        // the sticky events of the previous test's app die with its process
        (org.simple.eventbus.EventBus::class.java.getDeclaredField("stickyEvents").apply { isAccessible = true }
            .get(org.simple.eventbus.EventBus.getDefault()) as MutableList<*>).clear()
        for (cls in listOf("com.alibaba.android.arouter.launcher._ARouter", "com.alibaba.android.arouter.core.LogisticsCenter")) {
            Class.forName(cls).getDeclaredField("mContext").apply { isAccessible = true }.set(null, app)
        }
        // a device has an Android ID, which the app reads as Settings.System "android_id" (a device answers that
        // from Settings.Secure; Robolectric keeps the two apart and has none): without it DeviceIdUtils falls back to
        // an RSA-encrypted UUID, too long for the second encryption in CommonUtils.saveDeviceId
        Settings.System.putString(app.contentResolver, "android_id", "5f3c9a2be81d4076")
        // and mounted external storage (Robolectric's reports "removed")
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        // and a working Wi-Fi network: its active network is validated (Robolectric's lacks the capability, and the app
        // then takes every request error for "no network")
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    private class Entry(val controller: ActivityController<out Activity>, val caller: Activity?, val intent: Intent)

    private val stack = mutableListOf<Entry>()

    /** The activity on top of the task (not finishing). */
    val top: Activity? get() = stack.lastOrNull { !it.controller.get().isFinishing }?.controller?.get()

    val activities: List<Activity> get() = stack.map { it.controller.get() }

    /**
     * The screen turns: the top activity and its fragments are made again by the system from their
     * saved state (for an activity whose manifest entry handles no configuration change); returns
     * the new one.
     */
    fun recreateTop(): Activity {
        stack.last { !it.controller.get().isFinishing }.controller.recreate()
        pump()
        return top!!
    }

    fun launch(intent: Intent = launcherIntent()): Activity {
        start(intent, null)
        pump()
        return stack.last().controller.get()
    }

    /**
     * Cold start: launcher intent, agree to the consent dialog when it shows, pick the preselected
     * project when the server offers several, skip the splash ad, and wait for MainActivity.
     */
    fun startToMain(intent: Intent = launcherIntent(), timeoutMs: Long = 30_000): MainActivity {
        launch(intent)
        val reached = waitFor(timeoutMs) {
            agreeConsentIfShown()
            enterFromProjectScreen()
            // a later start shows the splash ad: skip it
            (top as? SplashActivity)?.takeIf { !it.isFinishing }?.findViewById<View>(R.id.tv_splash_countdown)
                ?.takeIf { it.isShown && it.isLaidOut }?.let { tap(it) }
            top is MainActivity
        }
        check(reached) { "MainActivity not reached; top is ${top?.javaClass?.name}" }
        return top as MainActivity
    }

    private var chosen: Activity? = null
    private var chosenAt = 0L

    /**
     * Call while waiting for the home: taps 进入 once the project screen shows, and again when the
     * screen still shows after a while, as a user does. The screen's request (refreshMajorFlagCur)
     * has no loading sign and no error callback, so a tap whose request fails does nothing visible.
     */
    fun enterFromProjectScreen() {
        (top as? ChooseProjectActivity)?.takeIf { it !== chosen || System.currentTimeMillis() - chosenAt > 8_000 }
            ?.findViewById<View>(R.id.btn_enter_app)?.takeIf { it.isShown && it.isLaidOut }
            ?.let { chosen = top; chosenAt = System.currentTimeMillis(); tap(it) }
    }

    /**
     * Logs in by phone and SMS code on the app's own login screen (route /native_login), with the
     * code the stand-in sent; returns when the login screen has closed and, when the login was a
     * registration, the new-user gift that then shows has been closed by its close button (unless
     * [closeGift] is false).
     */
    fun loginWithPhone(mobile: String = "13800001111", timeoutMs: Long = 20_000, closeGift: Boolean = true) {
        com.elrelio.logic.sys.router.MbaRouter.routerWithUrl(com.misalix.router.RouterRegex.NATIVE_LOGIN.url())
        loginOnScreen(mobile, timeoutMs, closeGift)
    }

    /**
     * Logs in on the login screen that the app shows (one a route, a gate or a tap opened) as a user
     * does: ticks the agreement, types the phone, asks for the code and types the code the stand-in
     * sent; then as [loginWithPhone].
     */
    fun loginOnScreen(mobile: String = "13800001111", timeoutMs: Long = 20_000, closeGift: Boolean = true) {
        val registering = !ApiStub.accounts.registered(mobile)
        check(waitFor(timeoutMs) { top is com.elrelio.logic.module.login.ui.PhoneLoginActivity }) { "no login screen" }
        val login = top!!
        tap(login.findViewById(R.id.cb_protocol))
        login.findViewById<android.widget.EditText>(R.id.et_phone).setText(mobile)
        clickId(login, R.id.btn_get_code)
        check(waitFor(timeoutMs) { ApiStub.accounts.sentCode(mobile) != null }) { "no SMS code sent" }
        // the phone panel slides away (500 ms) to the code boxes
        waitFor(1_000) { login.findViewById<View>(R.id.ll_input_phone).visibility == View.GONE }
        login.findViewById<android.widget.EditText>(R.id.et_code).setText(ApiStub.accounts.sentCode(mobile))
        check(waitFor(timeoutMs) { login.isFinishing && com.elrelio.logic.sys.SessionController.isLogin() }) { "login failed" }
        if (closeGift && registering && com.elrelio.logic.sys.ProjectController.isMba()) {
            // the home asks for the registration's gift and shows it over the screen on top then
            fun gift(): View? = shownViews().lastOrNull {
                it.id == R.id.iv_adview_image && (it as android.widget.ImageView).drawable != null
            }
            val user = ApiStub.accounts.byMobile(mobile).userid
            if (waitFor(timeoutMs) { !com.elrelio.apistub.StartRoutes.giftDue(user) } && waitFor(3_000) { gift() != null }) {
                tap(shownViews().last { it.id == R.id.iv_close })
                check(waitFor(timeoutMs) { gift() == null }) { "the new-user gift stays" }
            }
        }
    }

    /** The shown views of the top activity's window (with the dialog layers in it) and of the dialogs over it, dialogs last. */
    fun shownViews(): List<View> {
        val out = mutableListOf<View>()
        fun walk(v: View) {
            if (!v.isShown) return
            out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        top?.window?.decorView?.let { walk(it) }
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { d -> d.window?.decorView?.let { walk(it) } }
        return out
    }

    /** Closes every activity, as when the user leaves the app and the system clears its task. */
    fun finishAll() {
        stack.forEach { it.controller.get().finish() }
        pump()
    }

    /** Taps "agree" on the consent dialog if it is on screen; true when it did. */
    fun agreeConsentIfShown(): Boolean {
        val agree = consentDialog()?.findViewById<View>(R.id.tv_agree)?.takeIf { it.isLaidOut } ?: return false
        tap(agree)
        return true
    }

    fun consentDialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull {
        it.isShowing && it.findViewById<View>(R.id.tv_agree) != null
    }

    /**
     * Idles the main looper and follows started/finished activities until [cond] holds. The
     * looper's clock moves on with the real time waited, so delayed posts, animations and timers
     * run as on a device while the background threads work.
     */
    fun waitFor(timeoutMs: Long = 15_000, cond: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            pump()
            if (cond()) return true
            Thread.sleep(STEP_MS)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS))
        }
        pump()
        return cond()
    }

    /** Lets the app run for [ms] (main looper idled, background threads running). */
    fun settle(ms: Long = 500) {
        waitFor(ms) { false }
    }

    /** One round: run due main-looper messages, create started activities, drop finished ones. */
    fun pump() {
        if (Thread.getDefaultUncaughtExceptionHandler()?.javaClass?.name?.startsWith("com.tencent") == true)
            Thread.setDefaultUncaughtExceptionHandler { t, e -> println("UNCAUGHT on ${t.name}: $e"); e.printStackTrace(System.out) }
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            var changed = false
            while (true) {
                // the screens started since the last round, in the order they were started (Robolectric hands out
                // the latest first: a route opened over a new home in one round came up under it)
                val started = generateSequence { shadowOf(app).nextStartedActivity }.toList().asReversed()
                if (started.isEmpty()) break
                started.forEach { start(it, top) }
                changed = true
            }
            if (removeFinished()) changed = true
            if (!changed) return
        }
    }

    /** Intents the app sent out of itself (a chooser, a browser, a dialler), in order. */
    val outside = mutableListOf<Intent>()

    fun clickId(activity: Activity, id: Int) = tap(activity.findViewById<View>(id))

    /**
     * Taps [view] as a finger would: a touch (down, then up) at the centre of its part that shows in its
     * window, dispatched to the window's root view. Fails when the view has no part on screen (no size,
     * hidden, scrolled off or below the window) or when another view (one that covers it) takes the touch.
     * A loading animation over the screen is waited out first.
     */
    fun tap(view: View, again: Boolean = true) {
        pump()
        val root = view.rootView
        // as a user does, wait for the loading animation over the screen to go (a touch would close it)
        fun loading(v: View): Boolean = v.isShown && (v.id == R.id.lav_loading || (v is ViewGroup && (0 until v.childCount).any { loading(v.getChildAt(it)) }))
        waitFor(10_000) { !loading(root) }
        val r = android.graphics.Rect()
        check(view.isShown && view.getGlobalVisibleRect(r) && r.intersect(0, 0, root.width, root.height)) {
            "${name(view)} is not on screen (${view.width}x${view.height} px, window ${root.width}x${root.height})"
        }
        val x = r.exactCenterX()
        val y = r.exactCenterY()
        val time = android.os.SystemClock.uptimeMillis()
        val down = android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0)
        check(root.dispatchTouchEvent(down)) { "no view takes a touch at ($x, $y) meant for ${name(view)}" }
        var target: View = root
        while (target is ViewGroup) target = touchTarget(target) ?: break
        var v: View? = target
        while (v != null && v !== view) v = v.parent as? View
        if (v !== view && again && generateSequence(view.parent as? View) { it.parent as? View }.any { it === target }) {
            // a list or scroll view still moving keeps the touch to stop: the finger lifts and taps again
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 60, android.view.MotionEvent.ACTION_UP, x, y, 0))
            settle(500)
            return tap(view, false)
        }
        check(v === view) { "a touch at ($x, $y) meant for ${name(view)} went to ${name(target)}" }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 60, android.view.MotionEvent.ACTION_UP, x, y, 0))
        pump()
    }

    private fun touchTarget(group: ViewGroup): View? {
        val first = ViewGroup::class.java.getDeclaredField("mFirstTouchTarget").apply { isAccessible = true }.get(group)
            ?: return null
        return first.javaClass.getDeclaredField("child").apply { isAccessible = true }.get(first) as View?
    }

    private fun name(v: View): String = v.javaClass.simpleName +
        (if (v.id != View.NO_ID) runCatching { " " + v.resources.getResourceEntryName(v.id) }.getOrDefault("") else "") +
        ((v as? TextView)?.text?.let { " \"$it\"" } ?: "")

    private fun start(intent: Intent, caller: Activity?) {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component?.className ?: run { outside.add(intent); return }) as Class<Activity>
        // while the splash is on, frames come as time passes: Robolectric's default draws the next frame at once,
        // moving the clock, so a splash kept on screen (a later start without an ad) would never let the looper idle
        if (cls == SplashActivity::class.java) ShadowChoreographer.setPaused(true)
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            stack.forEach { it.controller.get().finish() }
            removeFinished()
        }
        val existing = stack.indexOfLast { it.controller.get().javaClass == cls && !it.controller.get().isFinishing }
        if (existing >= 0 && cls == MainActivity::class.java) {
            // singleTask: clear the activities above it and deliver the intent
            val entry = stack[existing]
            stack.drop(existing + 1).forEach { it.controller.get().finish() }
            removeFinished()
            pauseIfResumed(entry)
            entry.controller.newIntent(intent)
            resume(entry)
            return
        }
        stack.lastOrNull()?.let { pauseIfResumed(it); stop(it) }
        val controller = Robolectric.buildActivity(cls, intent)
        val entry = Entry(controller, caller, intent)
        stack.add(entry)
        controller.setup()
    }

    private fun removeFinished(): Boolean {
        val finished = stack.filter { it.controller.get().isFinishing }
        if (finished.isEmpty()) return false
        finished.forEach { entry ->
            val activity = entry.controller.get()
            pauseIfResumed(entry)
            stop(entry)
            if (!activity.isDestroyed) entry.controller.destroy()
            stack.remove(entry)
            entry.caller?.takeIf { !it.isFinishing }?.let { caller ->
                val shadow = shadowOf(activity)
                runCatching { shadowOf(caller).receiveResult(entry.intent, shadow.resultCode, shadow.resultIntent) }
            }
        }
        stack.lastOrNull { !it.controller.get().isFinishing }?.let { resume(it) }
        if (ShadowChoreographer.isPaused() && stack.none { it.controller.get() is SplashActivity }) {
            ShadowChoreographer.setPaused(false)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS))
        }
        return true
    }

    private fun state(entry: Entry): Lifecycle.State =
        (entry.controller.get() as? LifecycleOwner)?.lifecycle?.currentState ?: Lifecycle.State.RESUMED

    private fun pauseIfResumed(entry: Entry) {
        if (state(entry) == Lifecycle.State.RESUMED) entry.controller.pause()
    }

    private fun stop(entry: Entry) {
        if (state(entry) == Lifecycle.State.STARTED) entry.controller.stop()
    }

    private fun resume(entry: Entry) {
        when (state(entry)) {
            Lifecycle.State.CREATED -> entry.controller.restart().start().resume()
            Lifecycle.State.STARTED -> entry.controller.resume()
            else -> Unit
        }
    }

    /** Visible texts of an activity's window (and of the dialogs showing over it). */
    fun visibleTexts(activity: Activity = top!!): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && !v.text.isNullOrBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { d -> d.window?.decorView?.let { walk(it) } }
        return out
    }

    /** The top screen and its texts, for a failed wait's message. */
    fun describe(): String = "top is ${top?.javaClass?.name}, showing ${top?.let { visibleTexts(it) }}"

    /** Draws the activity's window into a PNG (needs @GraphicsMode(NATIVE) for real pixels). */
    fun screenshot(file: File, activity: Activity = top!!): File {
        val root = activity.window.decorView
        val dm = activity.resources.displayMetrics
        root.measure(
            View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY)
        )
        root.layout(0, 0, dm.widthPixels, dm.heightPixels)
        val bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
