/*
 * Creates the banner's image views for course covers and fills them through the loadImage
 * extension.
 */
package com.elrelio.logic.module.course.new_course.ui

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.elneren.common.util.imageloader.loadImage
import com.youth.banner.loader.ImageLoaderInterface

class CourseCoverBannerLoader : ImageLoaderInterface<ImageView> {
    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        // Whatever type the path has, it is turned into a string; a null path passes null, and a
        // null view skips loading.
        imageView?.loadImage(path?.toString())
    }

    override fun createImageView(context: Context?): ImageView {
        val imageView = ImageView(context)
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        imageView.layoutParams = params
        // CENTER_CROP scales the image to fill the view, centred, and crops whatever exceeds it.
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP

        return imageView
    }
}
