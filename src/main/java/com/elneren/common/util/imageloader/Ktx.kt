/*
 * Kotlin extension functions that start Glide image loads on nullable views and contexts. Each
 * view helper returns early on a null receiver. It then asks glideContinueLoading whether the
 * view's activity is still alive. Only then does it pass the view, source and options to
 * ImageLoader or build a Glide request itself. netImageToBitmap hands a decoded bitmap to
 * callbacks instead of a view, while loadImg and the callback loadGif report the outcome as Glide
 * still fills the view.
 */
package com.elneren.common.util.imageloader

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.elneren.common.util.R

// Loading is skipped when the view is missing or its activity is already destroyed.
fun View?.glideContinueLoading(): Boolean {
    if (null == this) return false
    // Only a context that is itself an Activity is checked; any other context passes and returns
    // true.
    if (context is Activity) {
        if ((context as Activity).isDestroyed) return false
    }
    return true
}

/**
 * For a null context or a null, empty or whitespace-only url, onFailed runs at once and no request
 * starts; otherwise the result arrives later through the target below.
 */
fun Context?.netImageToBitmap(url: String?, onFailed: () -> Unit, onSuccess: (Bitmap) -> Unit) {
    this ?: let {
        onFailed()
        return
    }
    if (url.isNullOrBlank()) {
        onFailed()
        return
    }
    // Glide.with(Context) ties the request to that context's lifecycle, and the no-argument
    // CustomTarget asks for the bitmap at its original size.
    Glide.with(this)
        .asBitmap()
        .load(url)
        .into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                onSuccess(resource)
            }

            // Nothing is held here, so nothing is released; Glide may reuse the bitmap once this
            // runs, so a caller should not keep it past this point.
            override fun onLoadCleared(placeholder: Drawable?) {
                //nothing
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                onFailed()
            }
        })
}


/**
 * Returns null for a null receiver and Unit otherwise, whether or not a load started; dp, holder
 * and cache go to ImageLoader.image unchanged.
 */
fun ImageView?.loadImage(
    url: String?,
    dp: Int = 0,
    holder: Int = R.drawable.shape_image_placeholder,
    cache: Boolean = true
) = this?.let {
    if (this.glideContinueLoading()) ImageLoader.image(this, url, dp, holder, cache)
}

/**
 * Same path as above with callback forwarded; when the receiver is null or the activity is
 * destroyed, this function never invokes callback.
 */
fun ImageView?.loadImage(
        url: String?,
        dp: Int = 0,
        holder: Int = R.drawable.shape_image_placeholder,
        cache: Boolean = true,
        callback: (Drawable?) -> Unit
) = this?.let {
    if (this.glideContinueLoading()) ImageLoader.image(this, url, dp, holder, cache,callback)
}

/**
 * url is typed Any, so any model ImageLoader.load accepts can be given; only cache is forwarded,
 * by name.
 */
fun ImageView?.loadImageAny(url: Any, cache: Boolean = true) = this?.let {
    if (this.glideContinueLoading()) ImageLoader.load(this, url, cache = cache)
}

fun ImageView?.loadImageIcon(url: String?) = this?.let {
    if (this.glideContinueLoading()) ImageLoader.icon(this, url)
}

fun ImageView?.loadImageRoundedCorners(url: String?, round: Int) = this?.let {
    // A null url becomes an empty string before reaching ImageLoader; the integer radius is passed
    // as is.
    if (this.glideContinueLoading()) ImageLoader.roundedCornersImg(this, url.orEmpty(), round)
}

fun ImageView?.loadImageRoundedCorners(url: String?, round: Float = 0f) = this?.let {
    // One radius is copied to all four corners, e.g. round = 12f passes 12f, 12f, 12f, 12f.
    if (this.glideContinueLoading()) ImageLoader.roundedCornersImg(this, url.orEmpty(), round, round, round, round)
}

fun ImageView?.loadImageRoundedCorners(
    url: String?,
    leftTopRound: Float = 0f,
    rightTopRound: Float = 0f,
    rightBottomRound: Float = 0f,
    leftBottomRound: Float = 0f
) = this?.let {
    // Radii are forwarded in the order left-top, right-top, right-bottom, left-bottom.
    if (this.glideContinueLoading()) ImageLoader.roundedCornersImg(
        this,
        url.orEmpty(),
        leftTopRound,
        rightTopRound,
        rightBottomRound,
        leftBottomRound
    )
}

fun ImageView?.loadImageRoundedCorners(
    i: Int,
    leftTopRound: Float = 0f,
    rightTopRound: Float = 0f,
    rightBottomRound: Float = 0f,
    leftBottomRound: Float = 0f
) = this?.let {
    if (this.glideContinueLoading()) ImageLoader.roundedCornersImg(
        this,
        i,
        leftTopRound,
        rightTopRound,
        rightBottomRound,
        leftBottomRound
    )
}

fun ImageView?.loadImageRoundedCorners(
    i: Int,
    round: Float = 0f
) = this?.let {
    // Delegates to the four-corner Int overload, which repeats the glideContinueLoading check.
    if (this.glideContinueLoading()) this.loadImageRoundedCorners(i, round, round, round, round)
}

fun ImageView?.loadImageCircle(url: String?) = this?.let {
    if (this.glideContinueLoading()) ImageLoader.circle(this, url)
}

fun ImageView?.loadImageCircle(url: String?, placeholder: Int) = this?.let {
    if (this.glideContinueLoading()) ImageLoader.circle(this, url, placeholder)
}

/**
 * The receiver is non-null and the view is returned even when the load is skipped, so calls can be
 * chained.
 */
fun ImageView.loadAvatar(url: String?, sizeDp: Int,
                         holder: Int = R.drawable.shape_image_placeholder,
                         cache: Boolean = true): ImageView {
    if (glideContinueLoading()) ImageLoader.avatar(this, url, sizeDp, holder, cache)
    return this
}

fun ImageView?.loadImageCircle(res: Int?) = this?.let {
    if (this.glideContinueLoading()) ImageLoader.circle(this, res)
}

fun ImageView?.loadGif(url: String?) = this?.let {
    if (this.glideContinueLoading()) ImageLoader.gif(this, url)
}

fun ImageView?.loadGif(res: Int) = this?.let {
    if (this.glideContinueLoading()) ImageLoader.gif(this, res)
}

fun ImageView?.loadImageRoundedIcon(res: Int, round: Int) = this?.let {
    if (this.glideContinueLoading()) ImageLoader.icon(this, res, round)
}

fun ImageView?.loadImageIcon(res: Int) = this?.let {
    if (this.glideContinueLoading()) ImageLoader.icon(this, res)
}

fun ImageView?.loadImg(url: String,onFailed: () -> Unit,onSuccess: () -> Unit) {
    this ?: return
    if (this.glideContinueLoading()) {
        // Both listener methods return false, so Glide still sets the result or error drawable on
        // the view; the callbacks only report the outcome.
        Glide.with(this.context)
            .load(url)
            .listener(object : RequestListener<Drawable>{
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    e?.printStackTrace()
                    onFailed.invoke()
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    onSuccess.invoke()
                    return false
                }
            })
            .into(this)
    }
}

fun ImageView?.loadGif(url: String,onFailed: () -> Unit,onSuccess: () -> Unit) {
    this ?: return
    if (this.glideContinueLoading()) {
        // asGif makes the request decode only GIF data, so a url that is not a GIF ends in
        // onLoadFailed and onFailed.
        Glide.with(this.context)
            .asGif()
            .load(url)
            .listener(object : RequestListener<GifDrawable>{
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<GifDrawable>,
                isFirstResource: Boolean
            ): Boolean {
                e?.printStackTrace()
                onFailed.invoke()
                return false
            }

            override fun onResourceReady(
                resource: GifDrawable,
                model: Any,
                target: Target<GifDrawable>,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                onSuccess.invoke()
                return false
            }

        }).into(this)
    }

}

/**
 * Forms that take the ImageView as first argument.
 */
@JvmName("loadImageInto")
fun loadImage(iv: ImageView?, url: String?) = iv.loadImage(url)

@JvmName("loadImageRoundedCornersInto")
fun loadImageRoundedCorners(iv: ImageView?, url: String?, round: Int) = iv.loadImageRoundedCorners(url, round)

@JvmName("loadImageRoundedCornersInto")
fun loadImageRoundedCorners(iv: ImageView?, url: String?, leftTop: Number, rightTop: Number, rightBottom: Number, leftBottom: Number) =
    iv.loadImageRoundedCorners(url, leftTop, rightTop, rightBottom, leftBottom)

/**
 * The four radii as any numbers (px), e.g. getDp(10) for two corners and 0f for the others.
 */
@JvmName("loadImageRoundedCornersNumbers")
fun ImageView?.loadImageRoundedCorners(url: String?, leftTop: Number, rightTop: Number, rightBottom: Number, leftBottom: Number) =
    loadImageRoundedCorners(url, leftTop.toFloat(), rightTop.toFloat(), rightBottom.toFloat(), leftBottom.toFloat())

@JvmName("glideContinueLoadingOf")
fun glideContinueLoading(view: View?): Boolean = view.glideContinueLoading()

@JvmName("loadImageCircleInto")
fun loadImageCircle(iv: ImageView?, url: String?) = iv.loadImageCircle(url)
