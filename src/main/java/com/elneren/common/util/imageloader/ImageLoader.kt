/*
 * Wraps Glide so callers load images into an ImageView, or into a callback, with one call and a
 * fixed set of options. Each method builds a RequestOptions with caching, placeholder/error
 * drawables and optional shape transforms, then starts a request tied to the view's or the given
 * context. The image is shown by the view, or handed to a caller's target or lambda. No state is
 * kept between calls; every call starts its own request.
 */
package com.elneren.common.util.imageloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.FloatRange
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.elneren.common.util.R

/**
 * Stateless singleton, so every method can be called from anywhere with just a view or context.
 */
object ImageLoader {

    /**
     * 预加载
     *
     * @param context 图片的上下文
     * @param url 图片地址
     *
     * 预加载语法不需要添加into()方法,支持各种参数请求,placeholder失败等等
     */
    fun preload(context: Context, url: String?) {
        // DiskCacheStrategy.ALL keeps both the source data and the decoded result on disk, so a
        // later call for the same url with ALL can be served from disk instead of the network.
        Glide.with(context)
            .load(url ?: "")
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
            .preload()
    }

    fun circle(iv: ImageView, url: String?) {
        // The same circle drawable serves as both placeholder and error image, so the view looks
        // the same while loading and after a failure.
        Glide.with(iv.context)
            .load(url ?: "")
            .apply(
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.shape_image_palceholder_circle)
                    .error(R.drawable.shape_image_palceholder_circle)
                    .transform(GlideCircleTransform())
            )
            .into(iv)
    }

    fun circle(iv: ImageView, url: String?, @DrawableRes placeholder: Int) {
        // Same as the other circle overload, but the caller's drawable is used for both the
        // loading and the failure state.
        Glide.with(iv.context)
            .load(url ?: "")
            .apply(
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(placeholder)
                    .error(placeholder)
                    .transform(GlideCircleTransform())
            )
            .into(iv)
    }

    fun circle(iv: ImageView, res: Int?) {
        // A null res becomes 0 so load gets a non-null Int model.
        Glide.with(iv.context)
            .load(res ?: 0)
            .apply(
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.shape_image_palceholder_circle)
                    .error(R.drawable.shape_image_palceholder_circle)
                    .transform(GlideCircleTransform())
            )
            .into(iv)
    }


    fun roundedCornersImg(iv: ImageView, url: String, roundingRadius: Int) {
        // CenterCrop runs before RoundedCorners so the corners are cut on the cropped, view-shaped
        // bitmap rather than on the source's own edges.
        Glide.with(iv.context)
            .load(url)
            .apply(
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.shape_image_palceholder_icon)
                    .error(R.drawable.shape_image_palceholder_icon)
                    .transforms(
                        CenterCrop(),
                        RoundedCorners(roundingRadius)
                    )
            )
            .into(iv)
    }

    fun roundedCornersImg(
        iv: ImageView,
        url: String,
        @FloatRange(from = 0.0) leftTopRound: Float,
        @FloatRange(from = 0.0) rightTopRound: Float,
        @FloatRange(from = 0.0) rightBottomRound: Float,
        @FloatRange(from = 0.0) leftBottomRound: Float
    ) {
        // Radii are passed to RoundedCornersTransform in clockwise order from top-left: leftTop,
        // rightTop, rightBottom, leftBottom.
        Glide.with(iv.context)
            .load(url)
            .apply(
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.shape_image_palceholder_icon)
                    .error(R.drawable.shape_image_palceholder_icon)
                    .transforms(
                        CenterCrop(),
                        RoundedCornersTransform(leftTopRound, rightTopRound, rightBottomRound, leftBottomRound)
                    )
            )
            .into(iv)
    }

    fun roundedCornersImg(
        iv: ImageView,
        @DrawableRes imgRes: Int,
        @FloatRange(from = 0.0) leftTopRound: Float,
        @FloatRange(from = 0.0) rightTopRound: Float,
        @FloatRange(from = 0.0) rightBottomRound: Float,
        @FloatRange(from = 0.0) leftBottomRound: Float
    ) {
        // Same as the url overload but loads a drawable resource, still centre-cropped before the
        // per-corner transform.
        Glide.with(iv.context)
            .load(imgRes)
            .apply(
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.shape_image_palceholder_icon)
                    .error(R.drawable.shape_image_palceholder_icon)
                    .transforms(
                        CenterCrop(),
                        RoundedCornersTransform(leftTopRound, rightTopRound, rightBottomRound, leftBottomRound)
                    )
            )
            .into(iv)
    }

    fun icon(iv: ImageView, url: String?, dp: Int = 0) {
        // transform's return value is not kept below; it relies on Glide's RequestOptions changing
        // the object it is called on and returning itself.
        val option = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.shape_image_palceholder_icon)
            .error(R.drawable.shape_image_palceholder_icon)
        // Only a positive dp adds GlideRoundTransform; the default 0 or a negative value leaves
        // the image unshaped, e.g. dp = 8 gives GlideRoundTransform(8).
        if (dp > 0) {
            option.transform(GlideRoundTransform(dp))
        }
        Glide.with(iv.context)
            .load(url ?: "")
            .apply(option)
            .into(iv)
    }


    /**
     * Identical to the url overload except a null res is replaced by 0.
     */
    fun icon(iv: ImageView, res: Int?, dp: Int = 0) {
        val option = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.shape_image_palceholder_icon)
            .error(R.drawable.shape_image_palceholder_icon)
        if (dp > 0) {
            option.transform(GlideRoundTransform(dp))
        }
        Glide.with(iv.context)
            .load(res ?: 0)
            .apply(option)
            .into(iv)
    }


    /**
     * A null Uri falls back to the Int 0, so the model type differs between the null and non-null
     * cases.
     */
    fun icon(iv: ImageView, res: Uri?, dp: Int = 0) {
        val option = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.shape_image_palceholder_icon)
            .error(R.drawable.shape_image_palceholder_icon)
        if (dp > 0) {
            option.transform(GlideRoundTransform(dp))
        }
        Glide.with(iv.context)
            .load(res ?: 0)
            .apply(option)
            .into(iv)
    }

    /**
     * any is passed straight to Glide, so its type picks the loader (String, Uri, resource Int,
     * File and so on).
     */
    fun load(iv: ImageView, any: Any, dp: Int = 0, cache: Boolean = true) {
        val options = RequestOptions()
        // cache controls both layers together: true allows memory and full disk caching, false
        // skips memory and disk, so every call goes back to the source.
        if (cache) {
            options.skipMemoryCache(false)
            options.diskCacheStrategy(DiskCacheStrategy.ALL)
        } else {
            options.skipMemoryCache(true)
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
        }
        // placeholder/error are set on the same options object after the cache branch, so they
        // apply in both cases.
        options.placeholder(R.drawable.shape_image_palceholder_icon)
            .error(R.drawable.shape_image_palceholder_icon)
        if (dp > 0) {
            options.transform(GlideRoundTransform(dp))
        }
        Glide.with(iv.context)
            .load(any)
            .apply(options)
            .into(iv)
    }

    fun gif(iv: ImageView, url: String?) {
        Glide.with(iv.context)
            .asGif()
            .load(url ?: "")
            .into(iv)
    }

    fun gif(iv: ImageView, res: Int) {
        Glide.with(iv.context)
            .asGif()
            .load(res)
            .into(iv)
    }

    fun drawable(iv: ImageView, res: Drawable) {
        Glide.with(iv.context)
            .load(res)
            .into(iv)
    }

    /**
     * Combines the cache, placeholder and rounding switches of the other methods, and can deliver
     * the result to a lambda instead of the view.
     */
    fun image(
        iv: ImageView,
        url: String?,
        dp: Int = 0,
        holder: Int = R.drawable.shape_image_placeholder,
        useCache: Boolean = true,
        callback: ((Drawable) -> Unit)? = null
    ) {
        val options = RequestOptions()
        if (useCache) {
            options.skipMemoryCache(false)
            options.diskCacheStrategy(DiskCacheStrategy.ALL)
        } else {
            options.skipMemoryCache(true)
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
        }
        // A holder of 0 or less sets neither placeholder nor error image.
        if (holder > 0) {
            options.placeholder(holder)
            options.error(holder)
        }
        if (dp > 0) {
            options.transform(GlideRoundTransform(dp))
        }
        val builder = Glide.with(iv.context)
            .load(url ?: "")
            .apply(options)
        // With a callback, the drawable goes only to the lambda; iv supplies the context and is
        // not updated.
        if (callback == null) {
            builder.into(iv)
        } else {
            // onResourceReady is the only override, so the callback runs only on success and
            // failures are silent.
            builder.into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    callback.invoke(resource)
                }
            })
        }
    }

    /**
     * Loads a circular image without the crossfade animation.
     */
    fun avatar(
        iv: ImageView,
        url: String?,
        sizeDp: Int = 0,
        holder: Int = R.drawable.shape_image_placeholder,
        cache: Boolean = true
    ) {
        val options = RequestOptions()
        if (cache) {
            options.skipMemoryCache(false)
            options.diskCacheStrategy(DiskCacheStrategy.ALL)
        } else {
            options.skipMemoryCache(true)
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
        }
        if (holder > 0) {
            options.placeholder(holder)
            options.error(holder)
        }
        // circleCrop is called after apply(options) so the crop is added on top of the merged
        // options; sizeDp is passed unchanged to override.
        Glide.with(iv.context)
            .load(url ?: "")
            .override(sizeDp)
            .apply(options)
            .dontAnimate()
            .circleCrop()
            .into(iv)
    }

    /**
     * The caller's target receives the placeholder on start, the bitmap when ready, and the error
     * drawable on failure.
     */
    fun bitmap(context: Context, url: String?, callback: SimpleTarget<Bitmap>) {
        Glide.with(context)
            .asBitmap()
            .load(url ?: "")
            .apply(
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.shape_image_palceholder_icon)
                    .error(R.drawable.shape_image_palceholder_icon)
            )
            .into(callback)
    }

    fun drawable(context: Context, url: String?, callback: ((Drawable) -> Unit)?) {
        // SIZE_ORIGINAL in both dimensions asks for the full decoded size; url is passed as-is,
        // without the empty-string substitute used elsewhere.
        Glide.with(context).asDrawable().load(url).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                callback?.invoke(resource)
            }
            // Nothing is held from the resource, so clearing needs no work here.
            override fun onLoadCleared(placeholder: Drawable?) {}
            // Failure is ignored, so the callback fires only on success.
            override fun onLoadFailed(errorDrawable: Drawable?) {}
        })
    }

    /**
     * Builds a request for a drawable resource with GlidePlaceHolderSizeTransform, plus a
     * GlideRoundTransform when radius is positive; the request is returned unstarted for the
     * caller to use.
     */
    private fun thumbnailTransform(context: Context, placeholderId: Int, radius: Int): RequestBuilder<Drawable> {
        val options = RequestOptions().transform(GlidePlaceHolderSizeTransform())
        if (radius > 0) {
            options.transform(GlideRoundTransform(radius))
        }
        return Glide.with(context).load(placeholderId).apply(options)
    }

}
