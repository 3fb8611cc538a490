/*
 * Base of the app's plain dialogs. A subclass names its layout (getLayoutId) and fills it
 * (initView); the dialog inflates the layout into the container of onCreateContainer when it is
 * first shown, and initWindow sizes and places the window from gravity/width/height/fullscreen,
 * dims it by dimBehind/dimAmount and sets the window animation.
 */
package com.elrelio.common.ui.dialog.base

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import com.elrelio.common.ui.R

abstract class BaseDialog(context: Context) : Dialog(context, R.style.CommonUiBaseDialog) {

    private var contentLayout: View? = null

    abstract fun getLayoutId(): Int

    abstract fun initView()

    // 全屏：窗口铺满屏幕
    open fun fullscreen(): Boolean = false

    open fun dimBehind(): Boolean = true

    open fun dimAmount(): Float = 0.5f

    open fun gravity(): Int = Gravity.CENTER

    open fun width(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    open fun height(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    // 窗口动画 style，0 为系统默认
    open fun animation(): Int = 0

    // 底部留出导航栏高度
    open fun fitSystemBottom(): Boolean = false

    open fun onCreateContainer(parent: ViewGroup): ViewGroup = FrameLayout(parent.context)

    open fun initWindow(window: Window) {
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.decorView.setPadding(0, 0, 0, 0)
        val full = fullscreen()
        val lp = window.attributes
        lp.gravity = if (full) Gravity.CENTER else gravity()
        lp.width = if (full) ViewGroup.LayoutParams.MATCH_PARENT else width()
        lp.height = if (full) ViewGroup.LayoutParams.MATCH_PARENT else height()
        lp.dimAmount = dimAmount()
        window.attributes = lp
        if (dimBehind()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        if (full) {
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        }
        if (animation() != 0) {
            window.setWindowAnimations(animation())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window ?: return
        val container = onCreateContainer(window.decorView as ViewGroup)
        contentLayout = LayoutInflater.from(context).inflate(getLayoutId(), container, false)
        container.addView(contentLayout)
        if (fitSystemBottom()) {
            ViewCompat.setOnApplyWindowInsetsListener(container) { v, insets ->
                v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, insets.systemWindowInsetBottom)
                insets
            }
        }
        setContentView(container)
        initWindow(window)
        initView()
    }

    /**
     * The inflated layout; it exists once the dialog has been created (shown).
     */
    val content: View
        @JvmName("contentLayout") get() = contentLayout ?: throw IllegalStateException("dialog not created yet")

    fun getContent(): View = content

    /**
     * Scales the dim: 1 gives dimAmount(), 0 no dim (used while dragging a bottom dialog away).
     */
    fun alphaDim(alpha: Float) {
        window?.setDimAmount(dimAmount() * alpha.coerceIn(0f, 1f))
    }
}
