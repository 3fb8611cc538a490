/*
 * Renders a styled live chat message by delegating measuring and drawing to a MsgViewStyleProxy.
 * The proxy comes either from XML attributes at inflation or from a model passed to setModel, and
 * the view sizes itself to whatever dimensions the proxy reports.
 */
package com.elrelio.logic.module.fastlive.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.blankj.utilcode.util.ScreenUtils
import com.elneren.common.ext.getDp
import com.elneren.common.util.logD
import com.elrelio.logic.R

class LiveMsgStyleView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

  /**
   * Screen width minus 66dp of horizontal insets (26 + 16 + 16 + 8), used as the width limit.
   */
  private val liveItemMaxWidth by lazy(LazyThreadSafetyMode.NONE) { ScreenUtils.getScreenWidth() -
      (26.getDp() + 16.getDp() + 16.getDp() + 8.getDp()) }
  private var styleType: Int = LiveMsgStyleType.LMS_NONE.type
  private var isEnabledMultipleLine: Boolean = true
  private var content: String? = null
  private var viewStyleProxy: MsgViewStyleProxy? = null

  init {
    context.obtainStyledAttributes(attrs, R.styleable.LiveMsgStyleView, 0, 0).apply {
      styleType = getInt(2, styleType)
      isEnabledMultipleLine = getBoolean(0, isEnabledMultipleLine)
      content = getString(1)
    }.recycle()
    // Without content text no proxy is built, so the view keeps the default measurement and draws
    // nothing until setModel is called.
    if (content != null) {
      viewStyleProxy = MsgViewStyleFactory.createFromStyleType(styleType, isEnabledMultipleLine, content ?: "")
    }
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)

    var width = MeasureSpec.getSize(widthMeasureSpec)
    val widthMode = MeasureSpec.getMode(widthMeasureSpec)

    // Only an AT_MOST spec is taken as given; EXACTLY and UNSPECIFIED widths are replaced by the
    // maximum item width.
    if (widthMode != MeasureSpec.AT_MOST) {
      width = liveItemMaxWidth
    }

    val height = MeasureSpec.getSize(heightMeasureSpec)
    val viewStyleProxy = viewStyleProxy ?: return
    viewStyleProxy.measureView(width, height, null)
    setMeasuredDimension(viewStyleProxy.overallWidth.toInt(), viewStyleProxy.overallHeight.toInt())
  }

  override fun onDraw(canvas: Canvas?) {
    super.onDraw(canvas)
    if (canvas == null) return
    viewStyleProxy?.drawView(canvas, 0f, 0f)
  }

  fun setModel(model: MsgStyleModel) {
    val viewStyleProxy = MsgViewStyleFactory.createFromModel(model)
    logD("setModel $liveItemMaxWidth")
    requestLayout()
    this.viewStyleProxy = viewStyleProxy
    invalidate()
  }

}
