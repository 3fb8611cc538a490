/*
 * Wraps a platform SeekBar in a FrameLayout and overlays small PointView markers at chosen
 * progress values. loadAttr builds the SeekBar from styled attributes, and initView then adds it
 * and installs the change listener, so the two must run in that order. markPoints places the
 * markers after the next layout pass, and clearPoints removes them. While the thumb moves, the
 * listener hides any marker the thumb covers and shows it again once uncovered. Drag start and
 * stop are forwarded to the public lambdas.
 */
package com.elrelio.common.ui.seekbar

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import com.elneren.common.ext.getDp
import com.elneren.common.ext.gone
import com.elneren.common.ext.isVisible
import com.elneren.common.ext.setPadding
import com.elneren.common.ext.visible
import com.elneren.common.util.logD
import com.elrelio.common.ui.R

class PointSeekBar : FrameLayout {
    private var seekBar: SeekBar? = null
    /**
     * Markers currently added by markPoints, which the progress listener walks and clearPoints
     * empties.
     */
    private var pointViews: ArrayList<PointView>? = null
    /**
     * Intrinsic width of the thumb drawable, used both for the side padding and for the marker x
     * offset.
     */
    private var seekBarThumbWidth: Float = 0f
    var onPointClickListener: OnPointClickListener? = null
    var onStartTrackingTouch: (SeekBar) -> Unit = {}
    var onStopTrackingTouch: (SeekBar) -> Unit = {}

    constructor(context: Context) : super(context) {
        loadAttr(null)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        loadAttr(attrs)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        loadAttr(attrs)
        initView()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        loadAttr(attrs)
        initView()
    }

    private fun loadAttr(attrs: AttributeSet?) {
        // Unset attributes fall back to max 100, progress 0 and splitTrack false.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PointSeekBar)
        val seekBar = SeekBar(context, null, android.R.attr.progressBarStyleHorizontal)
        seekBar.thumb = typedArray.getDrawable(R.styleable.PointSeekBar_thumb)
        seekBar.splitTrack = typedArray.getBoolean(R.styleable.PointSeekBar_splitTrack, false)
        seekBar.max = typedArray.getInt(R.styleable.PointSeekBar_max ,100)
        seekBar.progress = typedArray.getInt(R.styleable.PointSeekBar_progress ,0)
        seekBar.progressDrawable = typedArray.getDrawable(R.styleable.PointSeekBar_progressDrawable)
        // setMaxHeight is only available from API 29, so older devices keep the style's track
        // height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            seekBar.maxHeight = getDp(2)
        }
        this.seekBarThumbWidth = seekBar.thumb?.intrinsicWidth?.toFloat() ?: 0f
        this.seekBar = seekBar
        typedArray.recycle()
    }

    private fun initView() {
        val seekBarLp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        seekBarLp.gravity = Gravity.CENTER_VERTICAL
        addView(seekBar!!, seekBarLp)
        // Half a thumb of padding on each side keeps the thumb centre inside the track, which is
        // the span that marker positions are computed over.
        seekBar?.setPadding(seekBarThumbWidth.toInt().div(2), 0, seekBarThumbWidth.toInt().div(2), 0)
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (pointViews?.isNotEmpty() == true) {
                    var pointX =
                        fetchPointXInSeekBarProgress(seekBar, progress)
                    // Hide the points that the thumb currently covers
                    pointViews?.forEach {
                        // A marker is hidden when its x lies strictly between pointX - 10 and
                        // pointX + thumbWidth - 35. With a 40 px thumb and pointX 230, this hides
                        // markers with x from 221 to 234.
                        if (pointX+seekBarThumbWidth-35 > it.x && pointX-10 < it.x) {
                            if (it.isVisible) {
                                it.gone()
                            }
                        } else {
                            if (!it.isVisible) {
                                it.visible()
                            }
                        }
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seekBar?.let { this@PointSeekBar.onStartTrackingTouch(it) }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.let { this@PointSeekBar.onStopTrackingTouch(it) }
            }
        })
        pointViews = ArrayList()
    }

    private fun fetchPointXInSeekBarProgress(seekBar: SeekBar, pointProgress: Int): Float {
        // Scales the padded track width by progress / max. With width 500, padding 20 on each side
        // and max 100, progress 50 gives 460 * 0.5 = 230.
        return ((seekBar.width - seekBar.paddingStart - seekBar.paddingRight) * (pointProgress.toFloat() / seekBar.max))
    }

    fun markPoints(points: List<Point>, initState : ((Boolean) -> Unit)? = null) {
        // Each marker is a 60 by 60 px view centred vertically in this layout.
        val lp = LayoutParams(60, 60)
        lp.gravity = Gravity.CENTER_VERTICAL
        seekBar?.let { it ->
            this.post {
                it.measure(MeasureSpec.EXACTLY, MeasureSpec.UNSPECIFIED)
                points.forEach { point ->
                    val pointImg = PointView(context)
                    // A max of 0 would divide by zero, so such markers keep x 0.
                    if (it.max > 0) {
                        val progressWidth =
                            (it.width - it.paddingStart - it.paddingRight) * (point.progress.toFloat() / it.max.toFloat())
                        // Adding half the thumb width shifts the marker by the left padding. For
                        // progress 50 in the example above, x = 230 + 20 = 250.
                        pointImg.x = progressWidth + seekBarThumbWidth / 2
                    }
                    pointImg.setOnClickListener {
                        onPointClickListener?.onPointClick(pointImg, point)
                    }
                    pointImg.setPadding(20)
                    addView(pointImg, lp)
                    pointViews?.add(pointImg)
                }
                // The callback gets false when the width was still 0, meaning the markers were
                // placed without a measured width.
                initState?.invoke(it.width != 0)
                logD(",,,, ${it.width}")
            }
        }
    }

    fun clearPoints() {
        pointViews?.forEach {
            // Only views still attached are removed before the list is emptied.
            if (it.parent != null)
                removeView(it)
        }
        pointViews?.clear()
    }

    var max: Int
        get() = seekBar?.max ?: 0
        set(value) {
            seekBar?.max = value
        }

    var progress: Int
        get() = seekBar?.progress ?: 0
        set(value) {
            seekBar?.progress = value
        }

    fun setSecondaryProgress(progress: Int) {
        seekBar?.secondaryProgress = progress
    }

    /**
     * The SeekBar keeps a single listener, so this replaces the internal one and stops the marker
     * hiding and the tracking lambdas.
     */
    fun setOnSeekBarChangeListener(listener: SeekBar.OnSeekBarChangeListener) {
        seekBar?.setOnSeekBarChangeListener(listener)
    }

    interface OnPointClickListener {
        fun onPointClick(pointView: View, point: Point)
    }

}
