/*
 * Hosts a floating live-player panel: it inflates a layout with a content container and close,
 * size and mute buttons, forwards button clicks and single or double taps to optional callbacks,
 * and lets the user drag the panel around. Showing, hiding, moving and resizing are all delegated
 * to a FloatManager that is handed this view at construction. Content views go into the inner
 * container through addFloatView, removeFloatView and clearFloatViews. Touches that no child
 * consumes reach onTouchEvent, where a GestureDetector turns drags into location updates on the
 * FloatManager.
 */
package com.elrelio.logic.module.fastlive.view

import android.content.Context
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.elneren.common.util.getStatusBarHeight
import com.elrelio.logic.R
import com.elrelio.logic.module.fastlive.manager.FloatManager

class LiveFloatView(
  context: Context
) : FrameLayout(context) {

  private val floatManager: FloatManager = FloatManager(context, this)
  private val gestureController: GestureController = GestureController(context)

  /**
   * These lazy lookups resolve only on first access, which happens in init after the layout is
   * inflated; reading them before inflation would find nothing.
   */
  private val floatContainer by lazy { findViewById<FrameLayout>(R.id.fl_container) }
  private val msgContainer by lazy { findViewById<FrameLayout>(R.id.fl_messager) }
  private val ivClose by lazy { findViewById<ImageView>(R.id.iv_float_close) }
  val ivSize by lazy { findViewById<ImageView>(R.id.iv_float_size) }
  val ivMute by lazy { findViewById<ImageView>(R.id.iv_float_mute) }

  var onClose: (() -> Unit)? = null
  var onSize: (() -> Unit)? = null
  var onMute: (() -> Unit)? = null
  var onSingleTap: (() -> Unit)? = null
  var onDoubleTap: (() -> Unit)? = null

  init {
    LayoutInflater.from(context).inflate(R.layout.layout_live_float, this)
    ivClose.setOnClickListener {
      onClose?.invoke()
    }
    ivSize.setOnClickListener {
      onSize?.invoke()
    }
    ivMute.setOnClickListener {
      onMute?.invoke()
    }
  }

  override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
    return super.dispatchTouchEvent(ev)
  }

  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
    return super.onInterceptTouchEvent(ev)
  }

  override fun onTouchEvent(ev: MotionEvent): Boolean {
    // A gesture the detector handles (drag, single or double tap) consumes the event; otherwise
    // FrameLayout's default handling applies.
    if (gestureController.onTouchEvent(ev)) return true
    return super.onTouchEvent(ev)
  }

  fun show() {
    floatManager.show()
  }

  fun hide() {
    floatManager.hide()
  }

  fun update() {
    floatManager.update()
  }

  fun getParams() = floatManager.getParams()

  fun updateLocation(x: Int, y: Int) {
    floatManager.updateLocation(x, y)
  }

  fun updateSize(w: Int, h: Int) {
    floatManager.updateSize(w, h)
  }

  fun addFloatView(child: View) {
    // A child without its own layout params fills the whole container.
    floatContainer.addView(child, child.layoutParams ?: makeMatchLayoutParams())
  }

  fun removeFloatView(child: View) {
    floatContainer.removeView(child)
  }

  fun clearFloatViews() {
    floatContainer.removeAllViews()
  }

  private fun makeMatchLayoutParams() = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

  private inner class GestureController(
    context: Context
  ) : GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    private val gestureDetector: GestureDetector = GestureDetector(context, this)
    private var floatX: Int = 0
    private var floatY: Int = 0
    private var rawX: Int = 0
    private var rawY: Int = 0
    private var wX: Int = 0
    private var wY: Int = 0

    fun onTouchEvent(event: MotionEvent): Boolean {
      return gestureDetector.onTouchEvent(event)
    }

    //onScroll 滚动的时候 e1不变
    override fun onScroll(
      e1: MotionEvent,
      e2: MotionEvent,
      distanceX: Float,
      distanceY: Float
    ): Boolean {
      // The new position keeps the finger at the same spot inside the panel: the raw finger
      // position minus the down point in view coordinates, with the status bar height also
      // subtracted vertically. Example: down at (30, 40) in the view, status bar 60, and the
      // finger now at raw (500, 900) gives a location of (470, 800).
      rawX = e1.x.toInt()
      rawY = e1.y.toInt() + getStatusBarHeight()
      floatX = e2.rawX.toInt()
      floatY = e2.rawY.toInt()
      wX = floatX - rawX
      wY = floatY - rawY
      floatManager.updateLocation(wX, wY)
      return true
    }

    override fun onDoubleTapEvent(e: MotionEvent): Boolean = false
    override fun onDown(e: MotionEvent): Boolean = true
    override fun onShowPress(e: MotionEvent) {}
    override fun onSingleTapUp(e: MotionEvent): Boolean = false
    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean = false
    override fun onLongPress(e: MotionEvent) {}
    override fun onDoubleTap(e: MotionEvent): Boolean {
      onDoubleTap?.invoke()
      return true
    }
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
      onSingleTap?.invoke()
      return true
    }
  }

}
