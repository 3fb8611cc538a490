/*
 * Builds a shareable image by binding a background layout and capturing it as a bitmap through
 * LayoutCapture. Chained setters choose header and footer visibility, a background colour and one
 * content source. create then binds the layout and hands the captured bitmap to the callback.
 * Binding looks up the background, header, footer and content container by id. It fills the
 * container from a bitmap, a view or a layout resource, in that order of precedence.
 * binderRootView receives the whole layout, while binder receives only the added content view.
 */
package com.elrelio.logic.sys.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat

import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elrelio.logic.R

class ShareImageCreator(private val context: Context) {

    companion object {
        fun with(context: Context) = ShareImageCreator(context)
    }

    /**
     * Defaults to R.layout.layout_image_share; a layout set through setBgLayout must contain the
     * ll_share_bg, ll_share_header, fl_share_footer and fl_share_content ids that bind looks up.
     */
    private var layoutCapture = LayoutCapture.with(context, R.layout.layout_image_share)

    private var showHeader = true
    private var showFooter = true

    private var bgColor: Int = Color.WHITE
    private var bgDrawableRes: Int? = null

    private var binder: ((view: View) -> Unit)? = null
    private var binderRootView: ((view: View) -> Unit)? = null

    private var bitmap: Bitmap? = null
    private var view: View? = null
    private var layout: Int? = null

    fun setBgLayout(@LayoutRes id: Int): ShareImageCreator {
        this.layoutCapture = LayoutCapture.with(context, id)
        return this
    }

    fun showHeader(show: Boolean): ShareImageCreator {
        this.showHeader = show
        return this
    }

    fun showFooter(show: Boolean): ShareImageCreator {
        this.showFooter = show
        return this
    }

    fun bgColorInt(@ColorInt color: Int): ShareImageCreator {
        this.bgColor = color
        this.bgDrawableRes = null
        return this
    }

    fun bgColorRes(@ColorRes color: Int): ShareImageCreator {
        this.bgColor = ContextCompat.getColor(context, color)
        this.bgDrawableRes = null
        return this
    }

    fun bgColorDrawableRes(@DrawableRes res: Int): ShareImageCreator {
        this.bgDrawableRes = res
        return this
    }

    fun bitmap(bitmap: Bitmap): ShareImageCreator {
        this.bitmap = bitmap
        return this
    }

    fun view(view: View): ShareImageCreator {
        this.view = view
        return this
    }

    fun layout(@LayoutRes layout: Int): ShareImageCreator {
        this.layout = layout
        return this
    }

    fun bind(binder: (view: View) -> Unit): ShareImageCreator {
        this.binder = binder
        return this
    }

    fun bindRootView(binderRootView: (view: View) -> Unit): ShareImageCreator {
        this.binderRootView = binderRootView
        return this
    }

    /**
     * The callback runs within this call and only when capture returns a non-null bitmap;
     * otherwise nothing happens.
     */
    fun create(callback: (view: Bitmap) -> Unit) {
        // Inside the lambda, bind(it) resolves to the private bind(view) overload because it is a
        // View, not to the public builder setter.
        val bitmap = layoutCapture.bind { bind(it) }.capture();
        bitmap?.also {
            callback.invoke(it)
        }
    }

    private fun bind(view: View) {
        val llShareBg = view.findViewById<ViewGroup>(R.id.ll_share_bg)
        val llShareHeader = view.findViewById<LinearLayout>(R.id.ll_share_header)
        val flShareFooter = view.findViewById<FrameLayout>(R.id.fl_share_footer)
        val flContent = view.findViewById<FrameLayout>(R.id.fl_share_content)

        val bgRes = bgDrawableRes
        if (bgRes != null) {
            llShareBg.setBackgroundResource(bgRes)
        } else {
            llShareBg.setBackgroundColor(bgColor)
        }
        if (showHeader) {
            llShareHeader.visible()
        } else {
            llShareHeader.gone()
        }
        if (showFooter) {
            flShareFooter.visible()
        } else {
            flShareFooter.gone()
        }

        // Called after header and footer visibility and the background are applied, and before the
        // content view is added.
        binderRootView?.invoke(view)
        val bitmapTmp = bitmap
        val viewTmp = this.view
        val layoutTmp = layout
        // Only one content source is used: if both bitmap and view are set, the bitmap wins, and
        // with none set the container is left as it is.
        when {
            bitmapTmp != null -> bindWithBitmap(flContent, bitmapTmp)
            viewTmp != null -> bindWithView(flContent, viewTmp)
            layoutTmp != null -> bindWithLayout(flContent, layoutTmp)
            else -> {
                // do nothing
            }
        }
    }

    private fun bindWithBitmap(container: FrameLayout, bitmap: Bitmap) {
        val iv = ImageView(context)
        // FIT_XY stretches the bitmap to the view's bounds; with adjustViewBounds and a
        // WRAP_CONTENT height, the height follows the bitmap's aspect ratio.
        iv.scaleType = ImageView.ScaleType.FIT_XY
        iv.adjustViewBounds = true
        iv.setImageBitmap(bitmap)
        bindWithView(container, iv)
    }

    private fun bindWithLayout(container: FrameLayout, @LayoutRes layoutId: Int) {
        // The container is passed only to resolve layout params; attachToRoot is false because
        // bindWithView adds the view itself.
        val view = LayoutInflater.from(context).inflate(layoutId, container, false)
        bindWithView(container, view)
    }


    /**
     * Content fills the container's width and keeps its own height; binder runs after the view is
     * attached and receives the content view, not the root.
     */
    private fun bindWithView(container: FrameLayout, view: View) {
        container.addView(
            view, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
        )
        binder?.invoke(view)
    }
}
