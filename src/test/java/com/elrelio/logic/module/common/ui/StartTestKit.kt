/*
 * Test helpers of the start part: views looked up where a user sees them (the top activity's window,
 * with the dialog layers in it, and the dialogs over it), and screenshots under /tmp/start.
 */
package com.elrelio.logic.module.common.ui

import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import java.io.File

object StartTestKit {

    /** The shown views of the top activity's window and of the dialogs over it, dialogs last. */
    fun shownViews(driver: AppDriver): List<View> = driver.shownViews()

    /** The last shown view with [id] (a dialog's over the activity's), or null. */
    fun view(driver: AppDriver, id: Int): View? = shownViews(driver).lastOrNull { it.id == id }

    /** The last shown text view whose text is [text], or null. */
    fun text(driver: AppDriver, text: String): TextView? =
        shownViews(driver).filterIsInstance<TextView>().lastOrNull { it.text?.toString() == text }

    /** Waits for a shown view with [id] and taps it (once nothing loads over it). */
    fun tapId(driver: AppDriver, id: Int) {
        awaitLoaded(driver)
        check(driver.waitFor { view(driver, id) != null }) { "no view ${AppDriver.app.resources.getResourceEntryName(id)} on screen" }
        driver.tap(view(driver, id)!!)
    }

    /** Waits for a shown text saying [text] and taps it where a finger would: on it, in the row or button that holds it. */
    fun tapText(driver: AppDriver, text: String) {
        awaitLoaded(driver)
        check(driver.waitFor { text(driver, text) != null }) { "no \"$text\" on screen" }
        var target: View = text(driver, text)!!
        while (!target.isClickable && target.parent is View) target = target.parent as View
        driver.tap(target)
    }

    /**
     * Taps the first link ([ClickableSpan]) of [view]'s text as a finger would: a touch (down, then
     * up) on the middle of the link's first line, dispatched to the window's root view.
     */
    fun tapLink(driver: AppDriver, view: TextView) {
        driver.pump()
        val text = view.text as Spanned
        val link = text.getSpans(0, text.length, ClickableSpan::class.java).first()
        val start = text.getSpanStart(link)
        val layout = view.layout
        val line = layout.getLineForOffset(start)
        val end = minOf(text.getSpanEnd(link), layout.getLineEnd(line))
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.totalPaddingLeft + (layout.getPrimaryHorizontal(start) + layout.getPrimaryHorizontal(end - 1)) / 2
        val y = at[1] + view.totalPaddingTop + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f
        val root = view.rootView
        val time = SystemClock.uptimeMillis()
        check(root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))) { "no view takes a touch at ($x, $y)" }
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, x, y, 0))
        driver.pump()
    }

    /**
     * Logs in on the login screen on top (one a gate opened) with [mobile] and the SMS code the
     * stand-in sent to it; returns when the screen has closed.
     */
    fun login(driver: AppDriver, mobile: String) = driver.loginOnScreen(mobile)

    /** The new-user gift's picture, while its dialog (after a registration) is on screen. */
    fun giftImage(driver: AppDriver): View? =
        shownViews(driver).lastOrNull { it.id == R.id.iv_adview_image && (it as ImageView).drawable != null }

    /** Waits for the gift a registration brings and closes it. */
    fun closeGift(driver: AppDriver) {
        check(driver.waitFor { giftImage(driver) != null }) { "no new-user gift" }
        tapId(driver, R.id.iv_close)
        check(driver.waitFor { giftImage(driver) == null }) { "the gift stays" }
    }

    /** Waits (at most [timeoutMs]) until no loading animation shows, as a user waits before tapping; true when none does. */
    fun awaitLoaded(driver: AppDriver, timeoutMs: Long = 5_000): Boolean =
        driver.waitFor(timeoutMs) { shownViews(driver).none { it.id == R.id.lav_loading } }

    /** Saves the top activity's window as /tmp/start/[name].png (real pixels under @GraphicsMode(NATIVE)). */
    fun shot(driver: AppDriver, name: String): File = driver.screenshot(File("/tmp/start/$name.png"))
}
