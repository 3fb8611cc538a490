/*
 * Test helper of the mine/discover/notes part: starts the app to its home screen with the shared
 * AppDriver, logs a phone user in on the login screen (AppDriver.loginWithPhone),
 * reaches screens by tapping the home tabs and their rows (a route only where the app opens the screen from a link)
 * and reads what they show.
 */
package com.elrelio.logic.module.mine

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.elrelio.apistub.ApiStub
import com.elrelio.logic.AppDriver
import com.elrelio.logic.module.common.ui.MainActivity
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.router.MbaRouter
import com.misalix.router.RouterRegex
import org.robolectric.shadows.ShadowToast

object MineTestKit {
    const val PHONE = "13800002222"

    private var lastDriver: AppDriver? = null

    /** Cold start to the home screen with a fresh stand-in. */
    fun start(): Pair<AppDriver, MainActivity> {
        // the previous test's screens are closed, so they leave the (process-wide) event bus
        lastDriver?.let { runCatching { it.finishAll() } }
        // what closing them sent goes with its process, before the stand-in forgets their tokens
        AppDriver.cancelPreviousRequests()
        org.robolectric.shadows.ShadowDialog.getShownDialogs().forEach { runCatching { it.dismiss() } }
        AppDriver.startServer()
        ApiStub.reset()
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> e.printStackTrace() }
        val driver = AppDriver()
        lastDriver = driver
        val main = driver.startToMain()
        closeRating(driver)
        return driver to main
    }

    /** Closes the home screen's "rate us" layer (offered once per user) with its close button, as a user does. */
    fun closeRating(driver: AppDriver, timeoutMs: Long = 3_000) {
        fun close(): View? = driver.top?.window?.decorView?.findViewById<View>(com.elrelio.logic.R.id.btn_close)?.takeIf { it.isShown }
        if (driver.waitFor(timeoutMs) { close() != null }) {
            driver.tap(close()!!)
            driver.waitFor { close() == null }
        }
    }

    /** Cold start, then a phone login through the login screen. */
    fun startLoggedIn(): AppDriver {
        val (driver, _) = start()
        login(driver)
        return driver
    }

    /** Phone login on the app's login screen (the shared AppDriver helper). */
    fun login(driver: AppDriver) {
        driver.loginWithPhone(PHONE)
        driver.pump()
        closeRating(driver)
    }

    fun userId(): Int = UserController.userId()

    /**
     * Goes back to the home screen (the screens over it closed, as the back key does) and taps its [tab] in the
     * bottom bar (2 question bank, 3 discover, 4 mine).
     */
    fun homeTab(driver: AppDriver, tab: Int): MainActivity {
        while (driver.top != null && driver.top !is MainActivity) { driver.top!!.finish(); driver.pump() }
        val main = driver.top as MainActivity
        click(driver, main.findViewById<android.view.ViewGroup>(com.elrelio.logic.R.id.bottom_nav).getChildAt(tab))
        check(driver.waitFor { main.findViewById<androidx.viewpager.widget.ViewPager>(com.elrelio.logic.R.id.viewPager).currentItem == tab }) { "tab $tab not shown" }
        driver.settle(200)
        closeRating(driver, 1_500)
        return main
    }

    fun mineTab(driver: AppDriver): MainActivity = homeTab(driver, 4)

    /** Taps the row [id] of the mine tab (scrolled into view), as a finger does. */
    fun mineRow(driver: AppDriver, id: Int) = click(driver, mineTab(driver).findViewById(id))

    /** Mine tab → settings → the settings row [id]. */
    fun settingRow(driver: AppDriver, id: Int) {
        mineRow(driver, com.elrelio.logic.R.id.tv_mine_setting)
        click(driver, await<com.elrelio.logic.module.mine.ui.MineSettingActivity>(driver).findViewById(id))
    }

    /** Home's course tab → the course card [title] → the buy button of its sales page: the order page of its sku. */
    fun buyCourse(driver: AppDriver, title: String): com.elrelio.logic.module.mine.ui.OrderActivity {
        homeTab(driver, 0)
        check(awaitText(driver, title) && clickText(driver, title)) { "course card $title not shown" }
        val page = await<com.elrelio.logic.module.course.new_course.ui.CoursePurchaseActivity>(driver)
        val buy = page.findViewById<View>(com.elrelio.logic.R.id.tv_course_buy_now)
        check(driver.waitFor { page.presenter?.courseDetail != null && buy.isShown }) { "buy button not shown" }
        click(driver, buy)
        return await(driver)
    }

    /** The mine tab's mall banner → the goods [title] → its buy button, then the sku sheet's: the goods' order page. */
    fun buyMallGoods(driver: AppDriver, title: String): com.elrelio.logic.module.mine.ui.OrderActivity {
        mineRow(driver, com.elrelio.logic.R.id.iv_mall_banner)
        await<com.elrelio.logic.module.mine.ui.MbaMallActivity>(driver)
        check(awaitText(driver, title) && clickText(driver, title)) { "goods $title not shown" }
        val detail = await<com.elrelio.logic.module.mine.ui.MbaMallDetailsActivity>(driver)
        val buy = detail.findViewById<View>(com.elrelio.logic.R.id.btn_buy)
        check(driver.waitFor { buy.isEnabled }) { "buy button not enabled" }
        click(driver, buy)
        val sheetBuy = detail.findViewById<TextView>(com.elrelio.logic.R.id.tv_buy)
        check(driver.waitFor { sheetBuy != null && sheetBuy.isShown }) { "sku sheet not shown" }
        click(driver, sheetBuy)
        return await(driver)
    }

    /** 提交订单 on the order page, then the mine tab's 我的订单 → the placed order (unpaid, the first row): its detail page. */
    fun placeAndOpen(driver: AppDriver, order: com.elrelio.logic.module.mine.ui.OrderActivity): com.elrelio.logic.module.mine.ui.MineOrderDetailActivity {
        click(driver, order.findViewById(com.elrelio.logic.R.id.tv_order_submit))
        check(driver.waitFor { order.presenter?.orderCode?.isNotEmpty() == true }) { "order not placed" }
        mineRow(driver, com.elrelio.logic.R.id.tv_mine_order)
        val orders = await<com.elrelio.logic.module.mine.ui.MineOrderActivity>(driver)
        check(awaitText(driver, "待支付")) { "no unpaid order listed" }
        click(driver, row(driver, orders.findViewById(com.elrelio.logic.R.id.rv_mine_order), 0))
        return await(driver)
    }

    /** Question-bank tab → its entry [id] (错题本, 收藏) in the subject page's header. */
    fun quesBankEntry(driver: AppDriver, id: Int) {
        homeTab(driver, 2)
        fun entry(): View? = driver.top?.window?.decorView?.findViewById<View>(id)?.takeIf { it.isShown }
        check(driver.waitFor { entry() != null }) { "question bank entry not shown" }
        click(driver, entry()!!)
    }

    /** Opens a route inside the app, as a tapped row or link does. */
    fun open(driver: AppDriver, route: RouterRegex, vararg query: Pair<String, String>) {
        MbaRouter.routerWithUrl(route.url(), *query)
        driver.pump()
    }

    /** Opens a numbered route (e.g. the order page of sku 5002: `…/course_pay/5002`), as a link of the app does. */
    fun open(driver: AppDriver, route: RouterRegex, id: Int) {
        MbaRouter.routerWithUrl(route.url() + "/" + id)
        driver.pump()
    }

    inline fun <reified T : Activity> await(driver: AppDriver, timeoutMs: Long = 15_000): T {
        check(driver.waitFor(timeoutMs) { driver.top is T }) { "${T::class.java.simpleName} not shown; top is ${driver.top?.javaClass?.name}" }
        return driver.top as T
    }

    fun awaitText(driver: AppDriver, text: String, timeoutMs: Long = 15_000): Boolean =
        driver.waitFor(timeoutMs) { driver.visibleTexts().any { it.contains(text) } }.also { found ->
            // on a miss, what the screen shows goes to the log
            if (!found && timeoutMs > 1_000) System.err.println("[mine] \"$text\" not shown on ${driver.top?.javaClass?.simpleName}: ${driver.visibleTexts()}")
        }

    private var lastTapAt = 0L

    /** A tap, at least 0.6 s after the previous one (the app ignores a repeated tap on the same view within 500 ms). */
    fun click(driver: AppDriver, view: View) {
        driver.waitFor(600) { System.currentTimeMillis() - lastTapAt >= 600 }
        lastTapAt = System.currentTimeMillis()
        // the "rate us" layer comes up once, when the app's records are synced: the user closes it first
        closeRating(driver, 0)
        // a view on a scrolling page is first brought to the middle of it (clear of bars over its edges), as a finger's swipe does
        if (view.isShown) scrollTo(driver, view)
        awaitLoadingGone(driver, view)
        driver.tap(view)
    }

    /** A finger waits while the loading animation covers the screen of [view]. */
    private fun awaitLoadingGone(driver: AppDriver, view: View) {
        driver.pump()
        fun loading(v: View): Boolean = v.isShown && (v.id == com.elrelio.logic.R.id.lav_loading || (v is android.view.ViewGroup && (0 until v.childCount).any { loading(v.getChildAt(it)) }))
        driver.waitFor(10_000) { !loading(view.rootView) }
    }

    /** Scrolls the page that holds [view] until the view sits in its middle, as a finger's swipe does. */
    fun scrollTo(driver: AppDriver, view: View) {
        val scroll = generateSequence(view.parent) { it.parent }.firstOrNull {
            it is androidx.core.widget.NestedScrollView || it is android.widget.ScrollView } as? android.view.ViewGroup ?: return
        val r = android.graphics.Rect(0, 0, view.width, view.height)
        scroll.offsetDescendantRectToMyCoords(view, r)
        scroll.scrollBy(0, r.centerY() - scroll.height / 2)
        driver.pump()
    }

    /** A finger held on the centre of [view] past the long-press time, then lifted. */
    fun longPress(driver: AppDriver, view: View) {
        awaitLoadingGone(driver, view)
        val root = view.rootView
        val r = android.graphics.Rect()
        check(view.isShown && view.getGlobalVisibleRect(r)) { "view to long-press is not on screen" }
        val time = android.os.SystemClock.uptimeMillis()
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0))
        val held = android.view.ViewConfiguration.getLongPressTimeout() + 200L
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(held))
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + held, android.view.MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0))
        driver.pump()
    }

    /**
     * A finger on a row of a list (a ListView or spinner popup): the touch goes to the list, which picks the row
     * under it. Fails when the row is not on screen or another view takes the touch.
     */
    fun tapListRow(driver: AppDriver, row: View) {
        driver.pump()
        val list = row.parent as android.widget.AdapterView<*>
        val root = row.rootView
        val r = android.graphics.Rect()
        check(row.isShown && row.getGlobalVisibleRect(r)) { "list row is not on screen" }
        val time = android.os.SystemClock.uptimeMillis()
        check(root.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0))) { "no view takes the touch" }
        val hit = android.graphics.Rect()
        check(list.getGlobalVisibleRect(hit) && hit.contains(r.centerX(), r.centerY())) { "the list is not under the finger" }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 60, android.view.MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0))
        driver.waitFor(600) { false }
        driver.pump()
    }

    /** Taps the visible text view (in the window or a showing dialog) whose text is [text]. */
    fun clickText(driver: AppDriver, text: String): Boolean {
        val roots = listOfNotNull(driver.top?.window?.decorView) +
            org.robolectric.shadows.ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.window?.decorView }
        fun find(v: View): View? {
            if (v.visibility != View.VISIBLE) return null
            if (v is TextView && v.text.toString() == text) return v
            if (v is android.view.ViewGroup) for (i in v.childCount - 1 downTo 0) find(v.getChildAt(i))?.let { return it }
            return null
        }
        val view = roots.reversed().firstNotNullOfOrNull { find(it) } ?: return false
        // a text without a listener of its own is tapped through the row that takes the touch (a card, a list row)
        var row: View = view
        while (!row.isClickable && row.parent is View && row.parent !is android.widget.AdapterView<*>) row = row.parent as View
        if (row.parent is android.widget.AdapterView<*> && !row.isClickable) tapListRow(driver, row)
        else click(driver, if (row.isClickable) row else view)
        return true
    }

    /** The row view of [position] in [list], once the list has laid it out. */
    fun row(driver: AppDriver, list: androidx.recyclerview.widget.RecyclerView, position: Int): View {
        check(driver.waitFor { list.findViewHolderForAdapterPosition(position) != null }) { "row $position not shown" }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Fills the address editor (region 浙江省 杭州市 西湖区 through the region picker) and saves. */
    fun fillAddress(driver: AppDriver, edit: com.elrelio.logic.module.mine.ui.AddEditActivity, name: String, phone: String, detail: String) {
        edit.findViewById<android.widget.EditText>(com.elrelio.logic.R.id.et_name).setText(name)
        edit.findViewById<android.widget.EditText>(com.elrelio.logic.R.id.et_phone).setText(phone)
        edit.findViewById<android.widget.EditText>(com.elrelio.logic.R.id.et_detail).setText(detail)
        click(driver, edit.findViewById(com.elrelio.logic.R.id.tv_location))
        listOf("浙江省", "杭州市", "西湖区").forEach { check(clickText(driver, it)) { "region $it not offered" } }
        click(driver, edit.findViewById(com.elrelio.logic.R.id.tv_save))
    }

    /** The top screen drawn to /tmp/mine/<name>.png (real pixels under @GraphicsMode(NATIVE)), to be looked at. */
    fun shot(driver: AppDriver, name: String) {
        driver.settle(300)
        driver.screenshot(java.io.File("/tmp/mine/$name.png"))
    }

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()
}
