/*
 * Kotlin extensions that shorten common view work: finding views, setting padding, margins and
 * visibility, one-shot layout callbacks, measuring, fades, touch helpers and an app restart. Most
 * take a nullable receiver and do nothing when it is null. The write-only properties throw from
 * their getters, and the ERROR-level deprecation on those getters makes any read a compile error.
 * The layout callbacks remove their own listener before running the block, so each block runs at
 * most once.
 */
package com.elneren.common.ext

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Process
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import com.elneren.common.Utils
import kotlin.system.exitProcess

// ============================ 控件基础扩展 ============================
val Activity.contentView: View? get() = findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)
fun <V : View> Activity.getView(id: Int): View? = findViewById(id)

// ============================ ImageView 扩展 ============================
@get:Deprecated(level = DeprecationLevel.ERROR, message = "not get func")
var ImageView.imageResource: Int get() = throw Exception(); set(v) { setImageResource(v) }

// ============================ View 内边距/外边距扩展 ============================
/** 设置四边相同内边距（px） */
fun View?.setPadding(px: Int) = this?.setPadding(px, px, px, px)
/** 单边内边距（px） */
fun View?.setPaddingLeft(px: Int) = this?.setPadding(px, paddingTop, paddingRight, paddingBottom)
/**
 * Each single-side setter reads the current padding for the other three sides and replaces only
 * its own side. A null receiver returns null and changes nothing.
 */
fun View?.setPaddingTop(px: Int) = this?.setPadding(paddingLeft, px, paddingRight, paddingBottom)
fun View?.setPaddingRight(px: Int) = this?.setPadding(paddingLeft, paddingTop, px, paddingBottom)
fun View?.setPaddingBottom(px: Int) = this?.setPadding(paddingLeft, paddingTop, paddingRight, px)
/** 外边距（未传的边保留原值） */
inline fun <reified T : ViewGroup.MarginLayoutParams> View?.setMargins(
    left: Int = (this?.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
    top: Int = (this?.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
    right: Int = (this?.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0,
    bottom: Int = (this?.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
) {
    // Margins that are not passed default to the current ones. With margins 4,4,4,4,
    // setMargins(top = 8) gives 4,8,4,4. The layoutParams must already be of type T, or the cast
    // throws. Assigning layoutParams again makes the view request a new layout.
    this?.layoutParams = (this!!.layoutParams as T).apply { setMargins(left, top, right, bottom) }
}

// ============================ 单边内边距扩展属性（语义拆分） ============================
var View.topPadding: Int @Deprecated(level = DeprecationLevel.ERROR, message = "not get func") get() = throw Exception(); set(value) = setPadding(paddingLeft, value, paddingRight, paddingBottom)
var View.bottomPadding: Int @Deprecated(level = DeprecationLevel.ERROR, message = "not get func") get() = throw Exception(); set(value) = setPadding(paddingLeft, paddingTop, paddingRight, value)
/**
 * Sets left and right together. With padding 2,3,4,5, horizontalPadding = 16 gives 16,3,16,5.
 * verticalPadding does the same for top and bottom.
 */
var View.horizontalPadding: Int @Deprecated(level = DeprecationLevel.ERROR, message = "not get func") get() = throw Exception(); set(value) = setPadding(value, paddingTop, value, paddingBottom)
var View.verticalPadding: Int @Deprecated(level = DeprecationLevel.ERROR, message = "not get func") get() = throw Exception(); set(value) = setPadding(paddingLeft, value, paddingRight, value)

// ============================ CheckBox 扩展 ============================
var CompoundButton.buttonDrawableResource: Int @Deprecated(level = DeprecationLevel.ERROR, message = "not get func") get() = throw Exception(); set(v) { setButtonDrawable(v) }

// ============================ View 尺寸/可见性扩展 ============================
fun View?.setHeight(height: Int) { this?.layoutParams = this!!.layoutParams?.apply { this.height = height } }
/**
 * Only VISIBLE counts; a null, INVISIBLE or GONE view gives false. Setting it shows the view or
 * makes it GONE.
 */
var View?.isVisible: Boolean
    get() = this != null && this.visibility == View.VISIBLE
    set(value) { this?.visibility = if (value) View.VISIBLE else View.GONE }

@JvmName("isVisibleOf")
fun View?.isVisible(): Boolean = isVisible
@Deprecated("过期,请采用androidx.core.view.isVisible", ReplaceWith("isVisible = true", "androidx.core.view.isVisible"))
infix fun View?.visible(visible: Boolean) { this?.visibility = if (visible) View.VISIBLE else View.GONE }
/**
 * This inverts the flag: gone(true) gives GONE and gone(false) gives VISIBLE.
 */
fun View?.gone(gone: Boolean) { this?.visibility = if (gone) View.GONE else View.VISIBLE }
/**
 * false gives INVISIBLE, which keeps the view's layout space, while visible(false) gives GONE.
 */
fun View?.inVisible(visible: Boolean) { this?.visibility = if (visible) View.VISIBLE else View.INVISIBLE }

/** visibility短写 */
fun View?.visible() { this?.visibility = View.VISIBLE }
fun View?.gone() { this?.visibility = View.GONE }
fun View?.invisible() { this?.visibility = View.INVISIBLE }

/** ViewTreeObserver扩展 */
fun View?.onPreDraw(block: (View) -> Unit) = this?.run {
    viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            // Removing a listener from an observer that is no longer alive throws
            // IllegalStateException, so the removal is guarded.
            if (viewTreeObserver.isAlive) {
                viewTreeObserver.removeOnPreDrawListener(this)
            }
            block(this@run)
            // Returning true lets the current draw go ahead.
            return true
        }
    })
}
fun View?.doOnGlobalLayout(block: (View) -> Unit) {
    this?.run {
        viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener is removed before the block runs, so the block sees only the first
                // layout pass after registration.
                viewTreeObserver?.removeOnGlobalLayoutListener(this)
                block(this@run)
            }
        })
    }
}

/** 测量View宽高扩展（短写，免空判断） */
fun View?.measureSize(): IntArray? = this?.run {
    val lp = layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    // A parent spec of 0 is UNSPECIFIED with size 0. A fixed width such as 200 becomes EXACTLY
    // 200, while MATCH_PARENT or WRAP_CONTENT leave the width unspecified.
    val widthMeasureSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width)
    // Only a positive fixed height is exact. Any other height is measured unbounded, so the result
    // is the content's natural height.
    val heightMeasureSpec = if (lp.height > 0) View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY) else View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    measure(widthMeasureSpec, heightMeasureSpec)
    intArrayOf(measuredWidth, measuredHeight)
}

/** View淡出消失+可选完成回调 */
fun View?.goneWithAnim(duration: Long = 150, onEnd: (() -> Unit)? = null) {
    ObjectAnimator.ofFloat(this, "alpha", 1f, 0f).apply {
        this.duration = duration
        addListener(object : Animator.AnimatorListener {
            // Animator calls onAnimationEnd after a cancel too, so the view is hidden either way.
            // Alpha stays 0 afterwards, so a plain visible() later still shows nothing.
            override fun onAnimationEnd(animation: Animator) { this@goneWithAnim.gone(); onEnd?.invoke() }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })
        start()
    }
}

/** View淡入显示+可选完成回调 */
fun View?.visibleWithAnim(duration: Long = 150, onEnd: (() -> Unit)? = null) {
    ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).apply {
        this.duration = duration
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) { onEnd?.invoke() }
            // Alpha is reset to 0 before the view is shown, so a GONE view, or one left at alpha 0
            // by goneWithAnim, fades in from transparent instead of flashing fully opaque first.
            override fun onAnimationStart(animation: Animator) { this@visibleWithAnim?.alpha = 0f; this@visibleWithAnim.visible() }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        start()
    }
}

/** 清除选中文本 */
fun View.clearTextSelected() {
    try {
        if (this is TextView) {
            val isTextSelectable = this.isTextSelectable
            // Turning selectability off drops any current selection. It is turned back on only if
            // the view was selectable before, and any error is ignored.
            this.setTextIsSelectable(false)
            //如果原本可以选择，则取消选择
            //如果原本就不可以选择，则不用还原
            if (isTextSelectable) this.setTextIsSelectable(true)
        }
    } catch (e: Throwable) {
    }
    // Recursion lets one call on a root layout clear the selection in every TextView below it.
    if (this is ViewGroup) {
        for (index in 0 until childCount) {
            val childView = this.getChildAt(index)
            childView.clearTextSelected()
        }
    }
}

/** 触摸监听 */
inline fun View.onTouch(returnValue: Boolean = false, crossinline handler: (View, MotionEvent) -> Unit) {
    this.setOnTouchListener { v, event ->
        handler(v, event)
        // Returning true consumes the event, so the view's own click and long-click handling does
        // not get it.
        returnValue
    }
}

/** 重启应用 */
fun View.restartApp(millis: Long = 500) {
    with(Utils.app.applicationContext) {
        // postDelayed here is the view's, so the restart runs on the main thread after millis.
        // Without a launch intent nothing happens.
        postDelayed({
            packageManager?.getLaunchIntentForPackage(this.packageName)?.let {
                with(it) {
                    // These flags start the launcher activity in a fresh task and clear the old
                    // stack, before the current process is killed.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(this)
                    Process.killProcess(Process.myPid())
                    exitProcess(0)
                }
            }
        }, millis)
    }
}

/**
 * Gives the view's top-left corner as screen x and y, in pixels.
 */
val View.localOnScreen: IntArray get() = IntArray(2).also { getLocationOnScreen(it) }

inline fun View.isLandscape(): Boolean = resources.configuration.isLandscape()

val View.isLandscape: Boolean @JvmName("isLandscapeOf") get() = isLandscape()

/** Post 执行 */
inline fun <T : View> T.postApply(crossinline block: T.() -> Unit) { this.post { block(this) } }

/** 检查控件在 ScrollView 中是否可见 */
fun View.isViewVisibleInScroll(): Boolean {
    val rect = Rect()
    // getGlobalVisibleRect is false when the view is fully clipped. A partly visible view still
    // counts as visible.
    val isGlobalVisible = getGlobalVisibleRect(rect)
    return isGlobalVisible && rect.height() > 0 && rect.width() > 0
}

/** 手动扩大控件的触摸响应区域 */
fun View.expandResponseRegion(responseRegion: Int) {
    (parent as? View)?.post {
        // This runs in a post on the parent, so the hit rect is read after layout. The hit rect is
        // in the parent's coordinates, which is what TouchDelegate expects.
        val rect = Rect()
        getHitRect(rect) //获取控件的点击区域
        // Negative insets grow the rect. A hit rect of 10,10,50,50 with 20 becomes -10,-10,70,70.
        // The parent holds only one TouchDelegate, so this replaces any earlier one.
        rect.inset(-responseRegion, -responseRegion)
        (parent as? View)?.touchDelegate = TouchDelegate(rect, this)
    }
}

fun View.isTouchInSelf(x: Float, y: Float): Boolean {
    //获取当前view在屏幕中的位置
    val location = IntArray(2)
    this.getLocationOnScreen(location)
    val left = location[0]
    val top = location[1]
    val right = left + this.width
    val bottom = top + this.height
    // The check uses screen coordinates, so pass rawX and rawY, and the edges are inclusive. At
    // 100,200 with size 50×40, it accepts x from 100 to 150 and y from 200 to 240.
    return x >= left && x <= right && y >= top && y <= bottom
}
