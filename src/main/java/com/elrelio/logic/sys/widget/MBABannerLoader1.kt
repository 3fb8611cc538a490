/*
 * Works the same way as `MBABannerLoader`, but inflates `layout_banner1` for each page.
 * `displayImage` loads string data into that layout's `iv_banner`.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.elneren.common.util.imageloader.loadImage
import com.elrelio.logic.R
import com.youth.banner.loader.ImageLoaderInterface

class MBABannerLoader1 : ImageLoaderInterface<View> {

    override fun displayImage(context: Context?, data: Any?, view: View?) {
        // The `is String` check also rules out null. Anything else, or a missing view, skips
        // loading.
        if (data is String && view != null){
            view.findViewById<ImageView>(R.id.iv_banner)?.loadImage(data)
        }
    }

    override fun createImageView(context: Context): View {
        return LayoutInflater.from(context).inflate(R.layout.layout_banner1, null, false)
    }

}
