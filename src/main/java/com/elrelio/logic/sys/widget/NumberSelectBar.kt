/*
 * A LinearLayout that reads its bar colors, gutter, item size and item count from the
 * NumberSelectBar styleable attributes, keeping the field defaults for any attribute left unset.
 * Measuring and drawing are passed straight to the superclass, so the class paints nothing of its
 * own. initLocation copies the view's top edge into the background rectangles, which must already
 * be in mBackgroundRectFs.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import com.elrelio.logic.R
import java.util.ArrayList

class NumberSelectBar : LinearLayout{
    @ColorInt
    private var mBackgroundBarColor=Color.GRAY

    @ColorInt
    private var mProgressBarColor=Color.BLUE

    private var mGutter=10f

    private var mItemSize=5f

    private var mCount=5

    var mBackgroundRectFs=ArrayList<RectF>()

    var mProgressRectFs=ArrayList<RectF>()


    constructor(context: Context):this(context,null)

    constructor(context: Context,attr:AttributeSet?):this(context,attr,0)

    /**
     * Each read falls back to the value already in its field, so unset attributes keep gray, blue,
     * 10, 5 and 5. The typed array is recycled only after every read.
     */
    constructor(context: Context,attr:AttributeSet?,defRes:Int):super(context,attr,defRes){
        val attribute=context.obtainStyledAttributes(attr,R.styleable.NumberSelectBar)

        mBackgroundBarColor=attribute.getColor(R.styleable.NumberSelectBar_background_color,mBackgroundBarColor)

        mProgressBarColor=attribute.getColor(R.styleable.NumberSelectBar_progress_color,mProgressBarColor)

        mGutter=attribute.getFloat(R.styleable.NumberSelectBar_gutter,mGutter)

        mItemSize=attribute.getFloat(R.styleable.NumberSelectBar_item_size,mItemSize)

        mCount=attribute.getInt(R.styleable.NumberSelectBar_count,mCount)

        attribute.recycle()

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

    }

    fun initLocation(){

        // The loop bound comes from mItemSize, not mCount. With the default 5f it touches indices
        // 0 to 4, so the list needs at least five entries before this runs.
        for (i in 0 until mItemSize.toInt()) {
            mBackgroundRectFs[i].top=top.toFloat()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

}
