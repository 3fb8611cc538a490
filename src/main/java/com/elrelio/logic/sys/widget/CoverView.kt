/*
 * An image view that sizes itself from one fixed side and a width/height ratio, and can round its
 * corners. Construction reads the styled attributes into basic, style, ratio, radius and a
 * starting drawable, and onMeasure then derives the free side from the fixed one through getRatio.
 * For the ADAPTIVE style, loadCover fetches a bitmap and fillBitmap reshapes the layout params to
 * that bitmap's own proportions. loadPath decodes a file and fits the view within the screen
 * through fillWidthBitmap. Both resize paths write into layoutParams and then request a new
 * layout.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Outline
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.elneren.common.util.imageloader.ImageLoader
import com.elneren.common.util.imageloader.loadImage
import com.elrelio.logic.R

class CoverView : AppCompatImageView {

    /**
     * Which side of the view the measure spec fixes; from maps the attribute's integer and throws
     * for any other value.
     */
    enum class Basic {
        HEIGHT, WIDTH, CUSTOM;

        companion object {
            fun from(i: Int): Basic {
                return when (i) {
                    0 -> HEIGHT
                    1 -> WIDTH
                    2 -> CUSTOM
                    else -> throw IllegalArgumentException("")
                }
            }
        }
    }

    /**
     * ratio is width divided by height; ADAPTIVE and CUSTOM carry 0 and use the configured ratio
     * field instead.
     */
    enum class Style(val ratio: Float) {
        NORMAL(1.3333334f), LENGTHEN(1.75f), ADAPTIVE(0f), CUSTOM(0f);

        companion object {
            fun from(i: Int): Style {
                return when (i) {
                    0 -> NORMAL
                    1 -> LENGTHEN
                    2 -> ADAPTIVE
                    3 -> CUSTOM
                    else -> throw IllegalArgumentException("")
                }
            }
        }
    }

    private lateinit var basic: Basic
    private lateinit var style: Style

    /**
     * Configured width/height ratio, set from the attribute at index 2 or through setRatio; it
     * defaults to 0.
     */
    private var ratio: Float = 0f
    /**
     * Corner radius in pixels, since getDimension converts the attribute; only a positive value
     * installs the rounded outline.
     */
    private var radius: Float = 0f
    private var scrDrawableInt = 0
    private var adaptiveRatio: Float = 0f

    // fixed styles use their own ratio, the others the configured one; ADAPTIVE without one uses
    // the loaded bitmap's ratio
    private fun getRatio(): Float {
        return when (style) {
            Style.NORMAL -> Style.NORMAL.ratio
            Style.LENGTHEN -> Style.LENGTHEN.ratio
            Style.ADAPTIVE -> if (ratio > 0) ratio else adaptiveRatio
            Style.CUSTOM -> ratio
        }
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        // Center-crop is set before the drawable is assigned, so the placeholder or the initial
        // source fills the box.
        scaleType = ScaleType.CENTER_CROP

        // Indices follow the styleable order: 0 basic, 1 radius, 2 ratio, 3 source, 4 style; when
        // basic and style are absent they default to HEIGHT and NORMAL.
        context.obtainStyledAttributes(attrs, R.styleable.CoverView).apply {
            basic = Basic.from(getInt(0, 0))
            style = Style.from(getInt(4, 0))
            ratio = getFloat(2, ratio)
            radius = getDimension(1, radius)
            scrDrawableInt = getResourceId(3, scrDrawableInt)
        }.also {
            // A zero resource id means no source was given, so the placeholder shape is shown.
            if (scrDrawableInt != 0)
                setImageResource(scrDrawableInt)
            else
                setImageResource(R.drawable.shape_image_placeholder)
            it.recycle()
        }

        if (radius > 0) {
            // The outline reads the view's width and height each time it is queried, so it follows
            // later size changes; clipToOutline makes drawing respect it.
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(0, 0, view.width, view.height, this@CoverView.radius)
                }
            }
            clipToOutline = true
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // super runs first and sets a measured size, which CUSTOM keeps unchanged; the other bases
        // overwrite it. The spec modes are read but do not affect the result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val widthS = MeasureSpec.getSize(widthMeasureSpec)
        val heightS = MeasureSpec.getSize(heightMeasureSpec)

        when (basic) {
            // Example: NORMAL with a height of 300 gives a width of (300 * 1.3333334).toInt() =
            // 400.
            Basic.HEIGHT -> setMeasuredDimension((heightS * getRatio()).toInt(), heightS)
            // Example: LENGTHEN with a width of 350 gives a height of (350 / 1.75).toInt() = 200.
            Basic.WIDTH -> setMeasuredDimension(widthS, (widthS / getRatio()).toInt())
            Basic.CUSTOM -> {}
        }
    }

    fun loadCover(url: String?) {
        // ADAPTIVE needs the bitmap's real dimensions, so it loads into a bitmap target rather
        // than letting the loader set the drawable.
        if (style == Style.ADAPTIVE) {
            ImageLoader.bitmap(context, url, object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                    fillBitmap(bitmap)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    // On failure this restores the same scale type and placeholder that
                    // construction sets.
                    scaleType = ScaleType.CENTER_CROP
                    setImageResource(R.drawable.shape_image_placeholder)
                }

            })
        } else {
            loadImage(url = url)
        }
    }


    fun loadCover(res: Int) {
        if (style == Style.ADAPTIVE) {
            // For ADAPTIVE the resource has to resolve to a BitmapDrawable for this cast to
            // succeed.
            val bitmap = ContextCompat.getDrawable(context, res) as BitmapDrawable
            fillBitmap(bitmap.bitmap)
        } else {
            setImageResource(res)
        }
    }

    /**
     * A null path returns without changes. Any exception while decoding or resizing is discarded,
     * and in that case the callback is not invoked. Otherwise the callback gets the height
     * fillWidthBitmap wrote.
     */
    fun loadPath(path: String?, callback: ((lHeight: Int) -> Unit)? = null) {
        if (path == null) {
            return
        }
        try {
            val bitmap = BitmapFactory.decodeFile(path)
            fillWidthBitmap(bitmap)
            setImageBitmap(bitmap)
            callback?.invoke(this.layoutParams.height)
        } catch (e: Exception) {
        }
    }

    /**
     * Fits the bitmap's proportions inside the screen size. Example: on a 1080x1920 screen, a
     * 1000x500 bitmap gives 1080x540, while a 500x2000 bitmap gives newHeight 4320 > 1920, so the
     * result is 480x1920.
     */
    private fun fillWidthBitmap(bitmap: Bitmap) {
        val screenWidth = ScreenUtils.getScreenWidth().toFloat() // 屏幕宽度
        val screenHeight = ScreenUtils.getScreenHeight().toFloat() // 屏幕高度

        val viewHeight = screenHeight
        val viewWidth = screenWidth

        val bitmapWidth = bitmap.width.toFloat()
        val bitmapHeight = bitmap.height.toFloat()
        val ratio = bitmapWidth / bitmapHeight
        val newHeight = (viewWidth / ratio).toInt()
        if (newHeight > viewHeight) {
            // 设置宽度、高度
            this.layoutParams.width = (viewHeight * ratio).toInt()
            this.layoutParams.height = viewHeight.toInt()
        } else {
            // 设置宽度、高度
            this.layoutParams.width = viewWidth.toInt()
            this.layoutParams.height = newHeight
        }
        requestLayout()
    }

    fun fillBitmap(bitmap: Bitmap) {
        // Uses the last measured size, so a measure pass must already have happened; before one,
        // both values are 0.
        val viewWidth = measuredWidth.toFloat()
        val viewHeight = measuredHeight.toFloat()
        val bitmapWidth = bitmap.width.toFloat()
        val bitmapHeight = bitmap.height.toFloat()
        val bitmapRatio = bitmapWidth / bitmapHeight
        adaptiveRatio = bitmapRatio
        val viewRatio = viewWidth / viewHeight
        // Exact float comparison; only the side that basic leaves free changes. Example: HEIGHT
        // with a measured height of 300 and an 800x600 bitmap sets the width to 400.
        if (viewRatio != bitmapRatio) {
            when (basic) {
                Basic.HEIGHT -> {
                    layoutParams.width = (viewHeight * bitmapRatio).toInt()
                    requestLayout()
                }
                Basic.WIDTH -> {
                    layoutParams.height = (viewWidth * (bitmapHeight / bitmapWidth)).toInt()
                    requestLayout()
                }
                Basic.CUSTOM -> {
                }
            }
        }
        // The bitmap is set whether or not a resize happened, so CUSTOM still shows the image.
        setImageBitmap(bitmap)
    }

    /**
     * Only ADAPTIVE and CUSTOM read this field; requestLayout reruns onMeasure with the new value.
     */
    fun setRatio(ratio: Float) {
        this.ratio = ratio
        requestLayout()
    }
}
