/*
 * Adapts the youth banner library's image loader: each banner page is inflated from the course
 * banner item layout, then filled by loading a CourseBanner's appImg5490 into its image view.
 */
package com.elrelio.logic.module.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.elneren.common.util.imageloader.loadImage
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.CourseBanner
import com.youth.banner.loader.ImageLoaderInterface

class BannerImageLoader : ImageLoaderInterface<View?> {

    /**
     * Does nothing when data is not a CourseBanner or the view is null.
     */
    override fun displayImage(context: Context?, data: Any?, view: View?) {
        (data as? CourseBanner)?.run {
            if (view != null) {
                view.findViewById<ImageView>(R.id.iv_banner)?.loadImage(appImg5490)
            }
        }
    }

    override fun createImageView(context: Context): View {
        return LayoutInflater.from(context).inflate(R.layout.layout_course_banner_item, null, false)
    }

}
