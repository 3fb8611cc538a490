/*
 * An image view that shows a given bitmap as a frozen frame, always cropped to fill, and clears to
 * transparent on reset or on a null bitmap.
 */
package com.elrelio.logic.photosearch

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class ShutterView : AppCompatImageView {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Ignores the requested type, including one set in XML, and always uses CENTER_CROP.
     */
    override fun setScaleType(scaleType: ScaleType) {
        super.setScaleType(ScaleType.CENTER_CROP)
    }

    /**
     * A null bitmap clears the view in the same way as reset.
     */
    fun shut(bitmap: Bitmap?) {
        bitmap?.run {
            setImageBitmap(this)
        } ?: run {
            setImageDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    fun reset() {
        setImageDrawable(ColorDrawable(Color.TRANSPARENT))
    }

}
