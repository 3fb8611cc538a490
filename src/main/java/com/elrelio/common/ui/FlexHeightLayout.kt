/*
 * Lets the user resize this container vertically by dragging a horizontally centred slider image.
 * A touch on the slider records the starting raw Y and the current height. Each move then sets the
 * layout height so that dragging upward grows the panel, clamped between slider height plus 100dp
 * and maxHeight. While attached, maxHeight is recomputed on every global layout from the window's
 * visible frame, minus the title bar, the status bar and a 40dp strip, and a taller panel is
 * shrunk to fit. setOnDragListener lets callers observe when a drag starts and ends.
 */
package com.elrelio.common.ui

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import per.goweii.statusbarcompat.StatusBarCompat

class FlexHeightLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {
    var slider: ImageView? = null
    /**
     * Reset to false whenever the slider may need raising again. onGlobalLayout then calls
     * bringToFront once and sets the flag to true, so the reorder does not repeat on every layout
     * pass.
     */
    private var sliderBringToFront = false
    private var originY: Int = 0
    private var originHeight: Int = 0
    /**
     * Stays 0 until the first global layout in an Activity context; ACTION_MOVE treats 0 as "no
     * upper limit".
     */
    private var maxHeight: Int = 0
    private var onStartDrag: (() -> Unit)? = null
    private var onEndDrag: (() -> Unit)? = null
    private val sliderH = context.resources.getDimension(R.dimen.exam_slider_height).toInt()

    private val titleH = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 100f, context.resources?.displayMetrics
    ).toInt()

    /**
     * The smallest allowed height keeps the slider plus a 100dp title area visible.
     */
    private fun getMinHeight(): Int {
        return sliderH + titleH
    }

    /**
     * 计算最大高度
     */
    private val titleBarHeight = context.resources.getDimension(R.dimen.common_title_height).toInt()
    private val statusBarHeight = StatusBarCompat.getHeight(context)
    /**
     * This fixed 40dp strip is subtracted from the visible height together with the title and
     * status bars.
     */
    private val quesIndexHeight = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 40f, context.resources?.displayMetrics
    ).toInt()

    init {
        addSlider()
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registered on attach and removed on detach, so maxHeight is only recomputed while the
        // view is in a window.
        if (viewTreeObserver.isAlive) {
            viewTreeObserver.addOnGlobalLayoutListener(this)
        }
    }

    override fun onDetachedFromWindow() {
        if (viewTreeObserver.isAlive) {
            viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
        super.onDetachedFromWindow()
    }

    override fun onGlobalLayout() {
        if (context is Activity) {
            val content = (context as Activity).findViewById<View>(android.R.id.content)
            val rect = Rect()
            // 获取屏幕可见区域高度
            content.getWindowVisibleDisplayFrame(rect)
            // For example, a visible bottom of 1920px, a title bar of 120, a status bar of 60 and
            // 40dp at 3x density (120) give a maxHeight of 1620.
            maxHeight = rect.bottom - titleBarHeight - statusBarHeight - quesIndexHeight
            if (height > maxHeight) {
                layoutParams.height = maxHeight
                // Reassigning the same params object goes through setLayoutParams, which requests
                // the relayout; changing the height field alone would not.
                layoutParams = layoutParams
            }
            if (!sliderBringToFront) {
                sliderBringToFront = true
                // FrameLayout draws its children in order, so moving the slider to the end keeps
                // it above children added after it.
                slider?.bringToFront()
            }
        }
    }

    private fun addSlider() {
        val params = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        }
        val imageView = ImageView(context).apply {
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(R.drawable.ic_slider)
            // onTouch returns false, so the ImageView's own handling still runs. Being clickable
            // makes the ImageView accept ACTION_DOWN, which is what lets the later MOVE events
            // reach this listener.
            setOnTouchListener(this@FlexHeightLayout)
            isClickable = true
        }
        addView(imageView, params)
        slider = imageView
        sliderBringToFront = false
    }

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                onStartDrag?.invoke()
                originY = event.rawY.toInt()
                originHeight = height
            }

            MotionEvent.ACTION_MOVE -> {
                // rawY is relative to the screen, so the delta does not shift as the view moves
                // while resizing. For example, a start height of 600 at rawY 800 with the finger
                // now at 700 gives 600 + 800 - 700 = 700.
                layoutParams.height = originHeight + originY - event.rawY.toInt()
                if (layoutParams.height < getMinHeight()) {
                    layoutParams.height = getMinHeight()
                }
                if (maxHeight > 0 && layoutParams.height > maxHeight) {
                    layoutParams.height = maxHeight
                }
                layoutParams = layoutParams
                requestLayout()
                // A resize can trigger a new layout pass, so this lets the next global layout
                // raise the slider again.
                sliderBringToFront = false
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> onEndDrag?.invoke()
        }
        return false
    }

    fun setOnDragListener(onStartDrag: () -> Unit, onEndDrag: () -> Unit) {
        this.onStartDrag = onStartDrag
        this.onEndDrag = onEndDrag
    }
}
