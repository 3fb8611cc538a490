/*
 * Spacer view whose height is always the system status bar height. On construction, it can also
 * switch the window to translucent or opaque and set light or dark status bar icons through
 * StatusBarCompat. Both choices are read from XML attributes in the constructor and applied once
 * right after. Nothing is re-applied if the view is later reused or re-measured.
 */
package com.elrelio.common.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View

import per.goweii.statusbarcompat.StatusBarCompat

class StatusBarView : View {

  companion object {

    /**
     * These are compared with the integers read from the sbv_ attributes. Zero, the default,
     * leaves the window as it is.
     */
    private const val ACTIVITY_MODE_UNCHANGE = 0
    private const val ACTIVITY_MODE_UNTRANSLUCENT = 1
    private const val ACTIVITY_MODE_TRANSLUCENT = 2

    private const val STATUS_BAR_MODE_UNCHANGE = 0
    private const val STATUS_BAR_MODE_LIGHT_TEXT = 1
    private const val STATUS_BAR_MODE_DARK_TEXT = 2
  }

  private var activityMode = ACTIVITY_MODE_UNCHANGE
  private var statusBarMode = STATUS_BAR_MODE_UNCHANGE

  constructor(context: Context) : this(context, null)

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
    context,
    attrs,
    defStyleAttr
  ) {
    // The attributes must be read first, or both modes stay unchanged and initViews does nothing.
    initAttrs(attrs)
    initViews()
  }

  private fun initAttrs(attrs: AttributeSet?) {
    val array = context.obtainStyledAttributes(
      attrs,
      R.styleable.StatusBarView
    )
    activityMode =
      array.getInt(R.styleable.StatusBarView_sbv_translucentActivity, activityMode)
    statusBarMode = array.getInt(R.styleable.StatusBarView_sbv_statusBarMode, statusBarMode)
    // The typed array is pooled, so it is returned once both values are copied.
    array.recycle()
  }

  private fun initViews() {
    // Any value other than 1 or 2 makes no call.
    when (activityMode) {
      ACTIVITY_MODE_UNTRANSLUCENT -> StatusBarCompat.unTransparent(context)
      ACTIVITY_MODE_TRANSLUCENT -> StatusBarCompat.transparent(context)
    }

    when (statusBarMode) {
      STATUS_BAR_MODE_LIGHT_TEXT -> StatusBarCompat.setIconLight(context)
      STATUS_BAR_MODE_DARK_TEXT -> StatusBarCompat.setIconDark(context)
    }
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    // The width is the spec's size whatever the mode. For example, AT_MOST 1080 gives 1080. The
    // height ignores the spec entirely.
    val width = MeasureSpec.getSize(widthMeasureSpec)
    val height = StatusBarCompat.getHeight(context)
    setMeasuredDimension(width, height);
  }
}
