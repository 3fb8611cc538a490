/*
 * Test helper of the shared screens: a fresh start of the app with the API stand-in, the home
 * screen's bottom tabs, and the two finger gestures that AppDriver.tap does not make: a tap on a word of a
 * text (a link span) and a pull down a list. Both touch the window's root at points inside the view and
 * fail when the view is not on screen there.
 */
package com.elrelio.logic.sys.widget

import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elrelio.apistub.ApiStub
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.MainActivity
import org.robolectric.Shadows.shadowOf
import java.time.Duration

object SharedTestKit {

    /** Cold start to the home screen, with a fresh stand-in; the home screen's dialogs are closed by their close icon. */
    fun start(): Pair<AppDriver, MainActivity> {
        AppDriver.startServer()
        ApiStub.reset()
        val driver = AppDriver()
        val main = driver.startToMain()
        closeDialogs(driver, main)
        return driver to main
    }

    /** A phone login (AppDriver.loginWithPhone); the dialogs the home screen shows after it are closed. */
    fun login(driver: AppDriver, main: MainActivity) {
        driver.loginWithPhone()
        closeDialogs(driver, main)
    }

    /** Taps the close icon of each dialog that shows over [activity] (the home screen's rating, ad, … dialogs). */
    fun closeDialogs(driver: AppDriver, activity: Activity) {
        repeat(5) {
            var close: View? = null
            driver.waitFor(1_500) {
                // the dialog layers lie over the content in the decor view
                val decor = activity.window.decorView as ViewGroup
                close = (1 until decor.childCount).map { decor.getChildAt(it) }.firstNotNullOfOrNull { layer ->
                    listOf(R.id.btn_close, R.id.iv_close).firstNotNullOfOrNull { id ->
                        layer.findViewById<View>(id)?.takeIf { it.isShown && it.width > 0 }
                    }
                }
                close != null
            }
            driver.tap(close ?: return)
            driver.settle(500)
        }
    }

    /** Taps a bottom tab of the home screen by its label's id (R.id.tv_mine, R.id.tv_discovery, …). */
    fun tapTab(driver: AppDriver, main: MainActivity, labelId: Int) {
        driver.tap(main.findViewById<TextView>(labelId).parent as View)
        driver.settle(300)
    }

    /** Taps the middle of [word] in [text], as a finger on a link of the text does. */
    fun tapWord(driver: AppDriver, text: TextView, word: String) {
        driver.pump()
        val start = text.text.indexOf(word)
        check(start >= 0) { "\"$word\" is not in \"${text.text}\"" }
        // the middle character of the word (a word may wrap to the next line)
        val mid = start + word.length / 2
        val layout = text.layout
        val line = layout.getLineForOffset(mid)
        val x = (layout.getPrimaryHorizontal(mid) + layout.getPrimaryHorizontal(mid + 1).takeIf { layout.getLineForOffset(mid + 1) == line }
            .let { it ?: layout.getLineRight(line) }) / 2 + text.totalPaddingLeft - text.scrollX
        val y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + text.totalPaddingTop - text.scrollY
        val at = IntArray(2).also { text.getLocationInWindow(it) }
        val point = at[0] + x to at[1] + y
        touch(driver, text, listOf(point, point))
    }

    /** Pulls [list] down by [dp] from its top part, as a finger does to refresh it; [lift] false keeps the finger down. */
    fun pullDown(driver: AppDriver, list: View, dp: Int = 240, lift: Boolean = true) {
        driver.pump()
        val r = Rect()
        check(list.isShown && list.getGlobalVisibleRect(r)) { "the list is not on screen" }
        val x = r.exactCenterX()
        val y0 = r.top + r.height() / 8f
        val dy = dp * list.resources.displayMetrics.density
        touch(driver, list, (0..10).map { x to y0 + dy * it / 10 }, lift)
    }

    /** Down at the first point, moves through the others, up at the last one (unless not [lift]): dispatched to the window. */
    private fun touch(driver: AppDriver, view: View, points: List<Pair<Float, Float>>, lift: Boolean = true) {
        val root = view.rootView
        val r = Rect()
        val (x0, y0) = points.first()
        check(view.isShown && view.getGlobalVisibleRect(r) && r.contains(x0.toInt(), y0.toInt()) &&
            x0 < root.width && y0 < root.height) { "($x0, $y0) is not on ${view.javaClass.simpleName} on screen" }
        val down = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) {
                0 -> MotionEvent.ACTION_DOWN
                points.lastIndex -> if (lift) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
                else -> MotionEvent.ACTION_MOVE
            }
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
        driver.pump()
    }
}
