/*
 * Shows a given view as an overlay window above other apps, placed at the top-left corner by
 * default. It can optionally scale and fade the view in when it appears and out when it
 * disappears. The view is added to the system WindowManager with one shared LayoutParams object;
 * position and size changes are written into that object and pushed to the window only while the
 * view is attached. show attaches the view first and then animates it, while hide animates first
 * and removes the view when the animation ends. Window errors are logged, not thrown.
 */
package com.elrelio.logic.module.fastlive.manager

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.core.view.doOnPreDraw
import com.elrelio.logic.sys.utils.printErrorLog

class FloatManager(context: Context, private val floatView: View) {

    /** 默认动画时长。 */
    companion object {
        /**
         * Each of the three parallel property animations runs for 350 ms, so a full show or hide
         * takes 350 ms.
         */
        private const val DURATION_ANIMATION = 350L
    }

    private val windowManager =
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    /**
     * A single params object is used for the view's whole life, and getParams returns this same
     * object, so edits made through it take effect on the next update call or the next attach.
     */
    private val layoutParams =
        WindowManager.LayoutParams().apply {
            gravity = Gravity.TOP or Gravity.LEFT
            format = PixelFormat.RGBA_8888
            // From API 26 an overlay window must use TYPE_APPLICATION_OVERLAY; older versions use
            // TYPE_SYSTEM_ALERT.
            type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
            }
            flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) /* 不影响后方Activity的触摸, 保持屏幕常亮 */
            width = FrameLayout.LayoutParams.WRAP_CONTENT
            height = FrameLayout.LayoutParams.WRAP_CONTENT
            x = 0 /* 默认位置 左上角 */
            y = 0 /* 默认位置 左上角 */
        }

    /**
     * Holds the running show animation and is cleared when it ends; it is internal, so other code
     * in the same module can read it.
     */
    internal var showAnim: Animator? = null
    private var hideAnim: Animator? = null


    /**
     * 显示悬浮窗。
     */
    fun show(withAnim: Boolean = true) {
        // If addView fails, show returns without animating. A view that is already attached counts
        // as success, so calling show twice never adds the view twice.
        if (!attachToWindow()) {
            return
        }
        // Without animation the view is only attached, and its scale and alpha are set back to
        // normal.
        cancelHideAnimation()
        cancelShowAnimation()
        if (!withAnim) {
            floatView.scaleX = 1f
            floatView.scaleY = 1f
            floatView.alpha = 1f
            return
        }
        // The animator is started on the first pre-draw, once the view has been laid out in the
        // window.
        floatView.doOnPreDraw {
            buildDefaultShowAnimator().also {
                it.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        // Removing the listeners and clearing the field keeps a finished animator
                        // from being cancelled or tracked later.
                        animation.removeAllListeners()
                        showAnim = null
                    }
                })
            }.also { animator ->
                animator.start()
                showAnim = animator
            }
        }
    }

    /**
     * 隐藏悬浮窗。
     */
    fun hide(withAnim: Boolean = true) {
        // Without animation the view is removed at once.
        if (!withAnim) {
            detachFromWindow()
            return
        }
        // Only one animator is tracked for each direction, so both are stopped before the hide
        // animator takes over the view's scale and alpha.
        cancelShowAnimation()
        cancelHideAnimation()
        buildDefaultHideAnimator().also {
            it.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    animation.removeAllListeners()
                    hideAnim = null
                    // The view is detached only after the hide animation ends, so it stays in the
                    // window while it shrinks and fades.
                    detachFromWindow()
                }
            })
        }.also { animator ->
            animator.start()
            // The animator is stored so that a later show or hide can cancel it.
            hideAnim = animator
        }
    }

    /**
     * [floatView] 参数。
     */
    fun getParams(): WindowManager.LayoutParams {
        // Returns the live params object, not a copy.
        return layoutParams
    }

    /**
     * 重新更新 [floatView] 参数。
     */
    fun update() {
        // Has no effect while the view is detached, and failures are only logged.
        updateWindowLayout()
    }

    /**
     * 修改 [floatView] 位置。
     */
    fun updateLocation(x: Int, y: Int) {
        // Position is measured from the top-left corner because of the gravity set above. The
        // values are kept even when the view is detached, and the next attach uses them.
        layoutParams.also {
            it.x = x
            it.y = y
            updateWindowLayout()
        }
    }

    /**
     * 修改 [floatView] 尺寸。
     */
    fun updateSize(width: Int, height: Int) {
        // width and height replace WRAP_CONTENT. For example, updateSize(300, 200) fixes the
        // window at 300 by 200 pixels.
        layoutParams.also {
            it.width = width
            it.height = height
            updateWindowLayout()
        }
    }

    /**
     * 悬浮窗视图是否已被添加。
     */
    fun isAttached(): Boolean {
        // Attachment is read from the view itself, so the manager keeps no separate flag.
        return floatView.isAttachedToWindow
    }

    private fun updateWindowLayout(): Boolean {
        // Returns false straight away for a detached view, so updateViewLayout is called only on
        // an attached view.
        return isAttached() && try {
            windowManager.updateViewLayout(floatView, layoutParams)
            true
        } catch (e: Exception) {
            printErrorLog(e)
            false
        }
    }

    private fun attachToWindow(): Boolean {
        // An attached view returns true without calling addView.
        return isAttached() || try {
            windowManager.addView(floatView, layoutParams)
            true
        } catch (e: Exception) {
            printErrorLog(e)
            false
        }
    }

    private fun detachFromWindow(): Boolean {
        return isAttached() && try {
            windowManager.removeViewImmediate(floatView)
            true
        } catch (e: Exception) {
            printErrorLog(e)
            false
        }
    }

    private fun cancelShowAnimation() {
        showAnim?.cancel()
        showAnim?.removeAllListeners()
    }

    private fun cancelHideAnimation() {
        hideAnim?.removeAllListeners()
        hideAnim?.cancel()
        hideAnim = null
    }

    /**
     * Grows the view from zero scale and full transparency to normal size and opacity, with all
     * three properties animating together. It is internal, so other code in the module can build
     * the same animation.
     */
    internal fun buildDefaultShowAnimator(): Animator {
        val scaleXAnim = ObjectAnimator.ofFloat(floatView, "scaleX", 0f, 1f)
            .setDuration(FloatManager.DURATION_ANIMATION)
        val scaleYAnim = ObjectAnimator.ofFloat(floatView, "scaleY", 0f, 1f)
            .setDuration(FloatManager.DURATION_ANIMATION)
        val alphaAnim = ObjectAnimator.ofFloat(floatView, "alpha", 0f, 1f)
            .setDuration(FloatManager.DURATION_ANIMATION)
        return AnimatorSet().apply { playTogether(scaleXAnim, scaleYAnim, alphaAnim) }
    }

    /**
     * Mirrors the show animator: scaleX, scaleY and alpha go from 1 to 0 together.
     */
    private fun buildDefaultHideAnimator(): Animator {
        val scaleXAnim = ObjectAnimator.ofFloat(floatView, "scaleX", 1f, 0f)
            .setDuration(FloatManager.DURATION_ANIMATION)
        val scaleYAnim = ObjectAnimator.ofFloat(floatView, "scaleY", 1f, 0f)
            .setDuration(FloatManager.DURATION_ANIMATION)
        val alphaAnim = ObjectAnimator.ofFloat(floatView, "alpha", 1f, 0f)
            .setDuration(FloatManager.DURATION_ANIMATION)
        return AnimatorSet().apply { playTogether(scaleXAnim, scaleYAnim, alphaAnim) }
    }
}
