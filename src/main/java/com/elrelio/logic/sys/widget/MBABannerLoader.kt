/*
 * Supplies banner pages for the `Banner` loader interface. `createImageView` inflates
 * `layout_banner` for each page. `displayImage` then loads a URL string into that page's
 * `iv_banner` image.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.elneren.common.util.imageloader.loadImage
import com.elrelio.logic.R
import com.youth.banner.loader.ImageLoaderInterface

class MBABannerLoader: ImageLoaderInterface<View> {

    override fun displayImage(context: Context?, data: Any?, view: View?) {
        // Data that is not a string, or a missing view or `iv_banner`, leaves the page untouched,
        // with no error.
        if (data!=null && data is String && view != null) {
            view.findViewById<ImageView>(R.id.iv_banner)?.loadImage(data)
        }
    }

    override fun createImageView(context: Context): View {
        return LayoutInflater.from(context).inflate(R.layout.layout_banner, null, false)
    }

}
