/*
 * Supplies images to a banner view. createImageView builds a full-width, wrap-content ImageView
 * that centers its image without scaling, and displayImage loads the path object the banner passes
 * into that view, using its string form.
 */
package com.elrelio.logic.module.course.ui

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.elneren.common.util.imageloader.loadImage
import com.youth.banner.loader.ImageLoaderInterface

class BannerImageLoader: ImageLoaderInterface<ImageView> {

    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        // A null path passes null to loadImage, and a null view skips loading entirely.
        imageView?.loadImage(path?.toString())
    }

    override fun createImageView(context: Context): ImageView {
        val imageView = ImageView(context)
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        imageView.layoutParams = lp
        imageView.scaleType = ImageView.ScaleType.CENTER
        return imageView
    }
}
