/*
 * Paints a white card behind the list and draws a dismissible skip tip above the study button of
 * the first item with view type 2. onDraw fills a rect with rounded top corners, running from the
 * first attached child's top down to the list's bottom. onDrawOver places the tip and records its
 * close hit area in skipTipsCloseBounds. The touch callbacks read that area, so taps only count
 * against the last drawn frame. A tap that goes down and comes up inside the area hides the tip,
 * records the guide as used and redraws.
 */
package com.elrelio.logic.module.study.adapter

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView

import com.elneren.common.ext.dp
import com.elneren.common.ext.dpFloat
import com.elrelio.logic.R
import com.elrelio.logic.sys.utils.FirstGuide

/**
 * 列表白色卡片背景，并绘制可关闭的跳过提示
 */

class WhiteCardDecoration: RecyclerView.ItemDecoration(), RecyclerView.OnItemTouchListener {

    /**
     * 圆角半径
     */
    private val cornerRadius: Float = 16f.dpFloat

    /**
     * 白色背景画笔
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }

    /**
     * rect and path are reused on every frame so drawing does not allocate.
     */
    private val rect = RectF()

    private val path = Path()

    /**
     * Reused buffer for the button's rect; it starts in the button's own coordinates and is then
     * mapped to the list's.
     */
    private val studyButtonBounds = Rect()

    /**
     * Empty whenever the tip is not drawn, so touches then never match it.
     */
    private val skipTipsCloseBounds = Rect()

    private val skipTipsCloseTouchWidth = 48.dp

    /**
     * Read once at construction; after that only a dismiss tap changes it.
     */
    private var isSkipTipsVisible = FirstGuide.AIClassPlanSkip.isFirstUse()

    private var isTouchingSkipTipsClose = false

    /**
     * Loaded lazily on the first draw and cached.
     */
    private var skipTipsDrawable: Drawable? = null

    /**
     * 只有顶部是圆角，底部为直角
     */
    private val topCornerRadii = floatArrayOf(
        cornerRadius, cornerRadius, // top-left
        cornerRadius, cornerRadius, //top-right
        0f, 0f,
        0f, 0f
    )

    override fun onDraw(
        c: Canvas,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // 获取第一个 child
        if (parent.childCount == 0) return

        val firstChild: View = parent.getChildAt(0)
        val left = parent.paddingLeft.toFloat()
        val right = (parent.width - parent.paddingRight).toFloat()
        // The child's top margin is subtracted so the card also covers the gap above the first
        // item. When the list is scrolled, top can be negative and the rounded corners move
        // off-screen.
        val topMarginMd = (firstChild.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        val top = firstChild.top - topMarginMd
        val bottom = parent.bottom.toFloat()

        // 使用 Path 绘制顶部圆角矩形
        rect.set(left, top.toFloat(), right, bottom)
        // Without reset the reused path would gather one more shape each frame.
        path.reset()
        path.addRoundRect(rect, topCornerRadii, Path.Direction.CW)
        c.drawPath(path, paint)
    }

    override fun onDrawOver(
        c: Canvas,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Cleared first so a stale hit area cannot survive a frame where the tip is hidden or its
        // item is off-screen.
        skipTipsCloseBounds.setEmpty()
        if (!isSkipTipsVisible) return

        val adapter = parent.adapter ?: return
        // Scans adapter positions in order. Example: view types [0,1,2,2] give index 2.
        val dayTimeItemIndex = (0 until adapter.itemCount).firstOrNull {
            adapter.getItemViewType(it) == 2
        } ?: return
        // Returns null when that item is not laid out, so the tip shows only while its row is on
        // screen.
        val dayTimeViewHolder = parent.findViewHolderForAdapterPosition(dayTimeItemIndex) ?: return
        val dayTimeItemView = dayTimeViewHolder.itemView ?: return
        val studyButton = dayTimeItemView.findViewById<View>(R.id.tv_to_study) ?: return
        val skipTipsDrawable = skipTipsDrawable
            ?: AppCompatResources.getDrawable(parent.context, R.drawable.ic_ai_class_plan_skip_tips)
                ?.also { skipTipsDrawable = it } ?: return

        studyButton.getDrawingRect(studyButtonBounds)
        // The canvas uses the list's coordinates, so the button rect must be moved out of its own
        // coordinates before positioning.
        parent.offsetDescendantRectToMyCoords(studyButton, studyButtonBounds)
        val skipTipsRight = dayTimeItemView.right
        // The tip's bottom sits 6dp above the button and its right edge lines up with the item's
        // right edge.
        val skipTipsBottom = studyButtonBounds.top - 6.dp

        // Example: right 1000, bottom 500 and an intrinsic size of 300x80 give bounds (700, 420,
        // 1000, 500).
        skipTipsDrawable.setBounds(
            skipTipsRight - skipTipsDrawable.intrinsicWidth,
            skipTipsBottom - skipTipsDrawable.intrinsicHeight,
            skipTipsRight,
            skipTipsBottom
        )
        // The close area is the rightmost 48dp of the tip, clamped so it never starts left of the
        // tip when the drawable is narrower.
        skipTipsCloseBounds.set(
            (skipTipsRight - skipTipsCloseTouchWidth).coerceAtLeast(skipTipsDrawable.bounds.left),
            skipTipsDrawable.bounds.top,
            skipTipsRight,
            skipTipsBottom
        )
        skipTipsDrawable.draw(c)
    }

    override fun onInterceptTouchEvent(
        rv: RecyclerView,
        event: MotionEvent
    ): Boolean {
        // Only ACTION_DOWN decides. Returning true sends the rest of the gesture to onTouchEvent
        // instead of letting the list scroll.
        if (event.actionMasked != MotionEvent.ACTION_DOWN) return false
        isTouchingSkipTipsClose = skipTipsCloseBounds.contains(event.x.toInt(), event.y.toInt())
        return isTouchingSkipTipsClose
    }

    override fun onTouchEvent(
        rv: RecyclerView,
        event: MotionEvent
    ) {
        if (!isTouchingSkipTipsClose) return

        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> Unit

            MotionEvent.ACTION_UP -> {
                // The tip is dismissed only if the finger lifts inside the area, so dragging out
                // and releasing leaves it visible.
                val shouldDismiss = skipTipsCloseBounds.contains(event.x.toInt(), event.y.toInt())
                isTouchingSkipTipsClose = false
                if (shouldDismiss) {
                    isSkipTipsVisible = false
                    skipTipsCloseBounds.setEmpty()
                    FirstGuide.AIClassPlanSkip.setUsed()
                    // Forces a redraw so the tip disappears at once.
                    rv.invalidateItemDecorations()
                }
            }

            // A cancelled gesture clears the flag without dismissing the tip.
            MotionEvent.ACTION_CANCEL -> {
                isTouchingSkipTipsClose = false
            }
        }
    }

    /**
     * No state here depends on a child's request, so it is ignored.
     */
    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }

}
