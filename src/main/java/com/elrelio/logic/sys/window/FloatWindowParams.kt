/*
 * Holds the settings for a floating window's WindowManager layout: window type, gravity, pixel
 * format, flags, position, size and whether the default animation is used. Every setter returns
 * the same instance, so settings can be chained. Nothing is checked, and values are stored as
 * given.
 */
package com.elrelio.logic.sys.window

import android.graphics.PixelFormat
import android.view.Gravity
import android.view.WindowManager

/**
 * 悬浮窗口参数类
 *
 */

class FloatWindowParams {

    /**
     * The defaults describe a non-focusable window anchored at the top-left at 0,0 that wraps its
     * content.
     */
    private var windowType = WindowManager.LayoutParams.TYPE_PHONE

    private var gravity = Gravity.LEFT or Gravity.TOP

    private var format = PixelFormat.RGBA_8888

    private var flag = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE

    /**
     * x and y are offsets from the corner chosen by gravity.
     */
    private var x = 0

    private var y = 0

    private var width = WindowManager.LayoutParams.WRAP_CONTENT

    private var height = WindowManager.LayoutParams.WRAP_CONTENT

    private var defaultAnimation = true

    fun getWindowType(): Int = windowType

    fun setWindowType(windowType: Int): FloatWindowParams {
        this.windowType = windowType
        return this
    }

    fun getGravity() = gravity

    fun setGravity(gravity: Int): FloatWindowParams {
        this.gravity = gravity
        return this
    }

    fun getFormat() = format

    fun setFormat(format: Int): FloatWindowParams {
        this.format = format
        return this
    }

    fun getFlag() = flag

    fun setFlag(flag: Int): FloatWindowParams {
        this.flag = flag
        return this
    }

    fun addFlag(flag: Int): FloatWindowParams {
        // ORs the bits into the current set instead of replacing it. The default
        // FLAG_NOT_FOCUSABLE plus FLAG_KEEP_SCREEN_ON keeps both, while a later setFlag discards
        // them.
        this.flag = this.flag or flag
        return this
    }

    fun getX() = x

    fun setX(x: Int): FloatWindowParams {
        this.x = x
        return this
    }

    fun getY() = y

    fun setY(y: Int): FloatWindowParams {
        this.y = y
        return this
    }

    fun getWidth() = width

    fun setWidth(width: Int): FloatWindowParams {
        this.width = width
        return this
    }

    fun getHeight() = height

    fun setHeight(height: Int): FloatWindowParams {
        this.height = height
        return this
    }

    fun isDefaultAnimation() = defaultAnimation

    fun setDefaultAnimation(defaultAnimation: Boolean): FloatWindowParams {
        this.defaultAnimation = defaultAnimation
        return this
    }

}
