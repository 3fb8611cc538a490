/*
 * Hosts an optional floating DragImageView inside a FrameLayout and chooses the picture it shows.
 * Each setter stores one image source and calls resetDragView. That call creates the child on
 * first need through addDragView, or removes it when every source is empty; loadDragIcon then
 * applies the source with the highest priority. Size, side margin, start resource, left-drag flag
 * and dragInitY come from styleable attributes in the constructor. Touches pass on to children
 * unchanged, and clicks on the button go to the callback set with dragViewCallback.
 */
package com.elrelio.logic.sys.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import com.github.penfeizhou.animation.apng.APNGDrawable
import com.github.penfeizhou.animation.loader.ResourceStreamLoader
import com.elneren.common.ext.gone
import com.elneren.common.ext.isNotNull
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elneren.common.util.dp2px
import com.elneren.common.util.imageloader.loadGif
import com.elneren.common.util.imageloader.loadImageIcon
import com.elrelio.logic.R

class DragViewLayout : FrameLayout {
    var dragView: DragImageView? = null
    /**
     * Set on every ACTION_DOWN while the button is visible; true when the press landed inside its
     * bounds.
     */
    private var touchingInDragView: Boolean = false
    private var halfHided: Boolean = false
    private var fullHided: Boolean = false
    private var dragViewAnim: ObjectAnimator? = null
    /**
     * y of the last ACTION_DOWN, in this layout's coordinates.
     */
    private var dy: Float = 0f

    private var dvBmp: Bitmap? = null
    private var dvGifSrc: Int = 0
    private var dvApngSrc: Int = 0
    private var dvUrl: String? = null

    //悬浮按钮设置项开始
    private var hMargin = dp2px(0f)
    private var DWidth = 0f
    private var DHeight = 0f
    private var dvSrc = 0
    var dragInitY = 0f

    /**
     * 是否禁止向左拖动
     */
    var disableLeftSlid = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(
        context, attrs, 0
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context, attrs, defStyleAttr, 0
    )

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        val attrsReault =
            context.obtainStyledAttributes(attrs, R.styleable.DragViewLayout)

        // Width and height default to 30 pixels, and the side margin defaults to 14dp converted to
        // pixels. resetDragView runs last, so a source given in XML shows the button at once.
        DWidth = attrsReault.getDimension(5, 30f)
        DHeight = attrsReault.getDimension(3, 30f)
        hMargin = attrsReault.getDimension(
            2, dp2px(14f).toFloat()
        ).toInt()
        dvSrc = attrsReault.getResourceId(4, 0)
        disableLeftSlid =
            attrsReault.getBoolean(
                0,
                false
            )
        dragInitY = attrsReault.getFloat(1, 0f)
        attrsReault.recycle()
        resetDragView()
    }

    /**
     * Size setters only affect a button created afterwards, since its layout params are built once
     * in addDragView.
     */
    fun setDWidth(width: Int) {
        DWidth = width.toFloat()
    }

    fun setDHeigth(height: Int) {
        DHeight = height.toFloat()
    }

    fun setDragUrl(url: String?) {
        dvUrl = url
        resetDragView()
    }

    fun setDragRes(res: Int) {
        dvSrc = res
        resetDragView()
    }

    fun setDragRes(bmp: Bitmap?) {
        dvBmp = bmp
        resetDragView()
    }

    fun setDragGif(res: Int) {
        dvGifSrc = res
        resetDragView()
    }

    fun setDragApng(res: Int) {
        dvApngSrc = res
        resetDragView()
    }

    /**
     * Clears the url, resource and bitmap sources; gif and APNG sources keep their values, so the
     * button stays if either is nonzero.
     */
    fun clearDragView() {
        dvUrl = null
        dvSrc = 0
        dvBmp = null
        resetDragView()
    }

    private fun resetDragView() {
        // Any one non-empty source keeps the button. When all are empty, the button is removed and
        // its reference dropped, so the next source builds a new one.
        if (dvGifSrc != 0 || dvSrc != 0 || !dvUrl.isNullOrEmpty() || dvBmp != null || dvApngSrc != 0) {
            addDragView()
        } else {
            removeDragView()
        }
    }

    private fun removeDragView() {
        dragView?.let {
            removeView(it)
            dragView = null
        }
    }

    /**
     * 给DragViewLayout包的布局添加拖动图片的按钮
     */
    private fun addDragView() {
        // The button is built once, and later calls only reload the icon. disableLeftSlid is
        // copied at creation, so changing it afterwards does not reach an existing button.
        if (dragView == null) {
            val dv = DragImageView(context)
            dragView = dv
            dv.disableLeftSlid = disableLeftSlid
            val layoutParams = FrameLayout.LayoutParams(
                DWidth.toInt(), DHeight.toInt()
            )
            layoutParams.gravity = Gravity.END
            if (disableLeftSlid) {
                // Bottom margin is 30% of this layout's measured height; for example, 2000 px
                // gives 600. Before the first measure pass, as in the constructor, measuredHeight
                // is 0 and so is the margin. With left drag disabled, the start margin is dropped.
                layoutParams.setMargins(0, 0, hMargin, (measuredHeight * 0.3).toInt())
            } else {
                layoutParams.setMargins(hMargin, 0, hMargin, (measuredHeight * 0.3).toInt())
            }
            addView(dv, layoutParams)
            // The lambda reads dragClickCallback at click time, so a callback set after the button
            // exists still fires.
            dragView?.click {
                dragClickCallback?.invoke()
            }
        }
        loadDragIcon()
    }

    // 设置dragView的初始Y值
    fun setInitY(y: Float) {
        dragView?.y = y
    }

    /**
     * 加载悬浮按钮中展示图片
     */
    private fun loadDragIcon() {
        val dv = dragView ?: return
        // When several sources are set, priority runs url, resource, gif, APNG, then bitmap; only
        // the first match is applied.
        when {
            !dvUrl.isNullOrEmpty() -> {
                dv.loadImageIcon(dvUrl)
            }
            dvSrc != 0 -> {
                dv.setImageResource(dvSrc)
            }
            dvGifSrc != 0 -> {
                dv.loadGif(dvGifSrc)
            }
            dvApngSrc != 0 -> {
                val drawable = APNGDrawable(
                    ResourceStreamLoader(context, dvApngSrc)
                )
                dv.setImageDrawable(drawable)
            }
            dvBmp.isNotNull() -> {
                // The bitmap is stretched to the button's exact size, ignoring its aspect ratio.
                dv.scaleType = ImageView.ScaleType.FIT_XY
                dv.setImageBitmap(dvBmp)
            }
        }
    }

    /**
     * 监听悬浮按钮的触碰事件
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only the DOWN position is recorded here; every event still goes to super, so children
        // handle the gesture as usual.
        if (dragView?.visibility == View.VISIBLE) {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    dy = ev.y
                    touchingInDragView = inDragView(ev)
                }
            }
            return super.dispatchTouchEvent(ev)
        }

        return super.dispatchTouchEvent(ev)
    }

    /**
     * 判断是否是在dragView内的touch事件
     * @param ev touch event
     * @return 是否在dragView内
     */
    private fun inDragView(ev: MotionEvent): Boolean {
        val dv = dragView ?: return false
        // The touch point and dv.x/dv.y are both in this layout's coordinates, and points on the
        // edges count as inside.
        return ev.x >= dv.x && ev.x <= dv.x + dv.width && ev.y >= dv.y && ev.y <= dv.y + dv.height
    }

    /**
     * 将按钮贴边半隐藏或恢复
     */
    private fun toggleDragViewHalfHide(half: Boolean) {
        val dv = dragView ?: return
        halfHided = half
        if (disableLeftSlid) {
            // With left drag disabled, the margin is zeroed for good, which also affects later
            // layout-related uses of hMargin.
            hMargin = 0
        }
        // Target is the nearer side edge inset by hMargin; when half is true, it is pushed outward
        // by half the button width plus hMargin. Example: width 1080, button 100, hMargin 40, x
        // 900 picks the right side at 940, and half adds 90 to give 1030, leaving 50 px past the
        // edge.
        val targetX =
            (if (dv.x > measuredWidth / 2) measuredWidth - dv.measuredWidth - hMargin else hMargin) + // 贴边位置
                    if (half) { // 半隐藏偏移
                        if (dv.x > measuredWidth / 2) dv.measuredWidth / 2 + hMargin else -dv.measuredWidth / 2 - hMargin
                    } else 0

        dragViewAnim = ObjectAnimator.ofFloat(dv, "x", dv.x, targetX.toFloat()).apply {
            interpolator = DecelerateInterpolator()
            duration = 500
        }
        dragViewAnim?.start()
    }

    /**
     * Delegates to the common visible/gone extensions on the nullable button.
     */
    fun toggleDragViewVisible(visible: Boolean) {
        if (visible) {
            dragView.visible()
        } else {
            dragView.gone()
        }
    }

    private var dragClickCallback: (() -> Unit)? = null
    fun dragViewCallback(dragClickCallback: (() -> Unit)?) {
        this.dragClickCallback = dragClickCallback
    }
}
