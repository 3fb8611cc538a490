/*
 * Hosts a floating overlay. It inflates a background layout with a close button and a CardView
 * container that callers fill, and hands window placement, sizing, showing and closing to
 * WindowHelper. Touches go to a WindowGestureController, which moves the window through
 * updateWindowViewLayout and reports taps back through onSingleClick and onDoubleClick.
 * WindowHelper reports its events to mInternalWindowListener, which forwards them to the caller's
 * listener and, on show, adds a one-time hint about resizing. The helper is built by its property
 * initializer before init runs, so init can attach the internal listener right after inflating the
 * layout.
 */
package com.elrelio.logic.sys.window

import android.animation.Animator
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.elneren.common.ext.getSpFloat
import com.elneren.common.util.ActivityUtils
import com.elneren.common.util.SPUtils
import com.elneren.common.util.click
import com.elneren.common.util.getColor
import com.elneren.common.util.getString
import com.elrelio.logic.R

class FloatWindow(context: Context, params: FloatWindowParams) : FrameLayout(context), IWindow {

    private var onWindowListener: IWindow.OnWindowListener? = null
    private val mWindowHelper: WindowHelper = WindowHelper(context, this, params)
    /**
     * Sits between WindowHelper and the caller's listener so that show can add the resize hint
     * before forwarding. Each event is dropped while no outside listener is set.
     */
    private val mInternalWindowListener = object : IWindow.OnWindowListener {
        override fun onShow() {
            noticeScale()
            onWindowListener?.onShow()
        }

        override fun onClose() {
            onWindowListener?.onClose()
        }

        override fun onSingleClick() {
            onWindowListener?.onSingleClick()
        }

        override fun onDoubleClick() {
            onWindowListener?.onDoubleClick()
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_float_window_bg, this)
        mWindowHelper.setOnWindowListener(mInternalWindowListener)

        initTouch()
        initViewAction()
    }


    private fun initViewAction() {
        findViewById<ImageView>(R.id.iv_float_close).click {
            // Closes with callbacks and clears the keep-screen-on flag from the topmost activity,
            // if there is one.
            mWindowHelper.close(true)
            ActivityUtils.getTopActivity()?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun initTouch() {
        // Dragging is enabled here, and attach lets the controller call back into this window for
        // moves and taps.
        val gestureController = WindowGestureController(context, true)
        gestureController.attach(this)

        // A null detector result is treated as not consumed.
        setOnTouchListener { _, event -> gestureController.processTouch(event) ?: false }
    }

    override fun setOnWindowListener(onWindowListener: IWindow.OnWindowListener) {
        this.onWindowListener = onWindowListener
    }

    override fun updateWindowViewLayout(x: Int, y: Int) {
        mWindowHelper.updateWindowViewLayout(x, y)
    }

    override fun updateWindowViewSize(width: Int, height: Int) {
        mWindowHelper.updateWindowViewSize(width, height)
    }


    override fun show(): Boolean {
        return mWindowHelper.show()
    }

    override fun show(items: List<Animator>): Boolean {
        return mWindowHelper.show(items)
    }

    override fun close(withCallback: Boolean) {
        mWindowHelper.close(withCallback)
    }

    override fun close(items: List<Animator>, withCallback: Boolean) {
        mWindowHelper.close(items, withCallback)
    }

    fun onSingleClick() {
        onWindowListener?.onSingleClick()
    }

    fun onDoubleClick() {
        onWindowListener?.onDoubleClick()
    }

    fun clearContainer() {
        // ly_container is looked up on every call rather than cached, so both container methods
        // act on the CardView from the inflated layout.
        findViewById<CardView>(R.id.ly_container).removeAllViews()
    }

    fun addViewInContainer(child: View, params: ViewGroup.LayoutParams) {
        findViewById<CardView>(R.id.ly_container).addView(child, params)
    }

    //首次提示用户调整悬浮窗大小
    private fun noticeScale() {
        // A shared-preferences flag shows the hint only on the first show ever. The flag is
        // written right after the hint is added.
        if (!SPUtils.getInstance()
                .getBoolean("float_window_scale_notice_showed")
        ) {
            TextView(context).apply {
                setBackgroundResource(R.color.colorTranslucentBlack)
                text = getString(R.string.com_float_scale_notice)
                textSize = getSpFloat(15)
                setTextColor(getColor(R.color.colorWhite))
                gravity = Gravity.CENTER

                // Removes the hint after 3 seconds if it is still attached, leaving the
                // container's other children in place.
                postDelayed({
                    if (parent != null) {
                        (parent as ViewGroup).removeView(this)
                    }
                }, 3000)
            }.also {
                // -1 is MATCH_PARENT in both directions, so the hint covers the whole container.
                addViewInContainer(it, FrameLayout.LayoutParams(-1, -1))
            }
            SPUtils.getInstance().put("float_window_scale_notice_showed", true)
        }
    }

}
