/*
 * Shows the home page's top banner, which either displays a picture or collapses to a plain white
 * strip, depending on the banner's putaway flag. The scale type is fixed per device in init.
 * Height, background, padding, bottom margin and image are all set again on every bind, so nothing
 * carries over between recycled uses.
 */
package com.elrelio.logic.module.course.adapter.course_adapter.holder

import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.DeviceUtils
import com.bumptech.glide.Glide
import com.elneren.common.ext.getDp
import com.elneren.common.ext.setPaddingTop
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.sys.ext.homeTopImgTabletOffsetX
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.HomeTopBanner

class HomeTopHolder(parent: ViewGroup): BaseHolder<HomeTopBanner>(parent, R.layout.layout_course_home_top) {

    private var data: HomeTopBanner? = null
    private val topImage: ImageView = itemView.findViewById(R.id.iv_top_imgae)
    init {
        // Tablets crop the image to fill the view, while phones stretch it to the view bounds.
        topImage.scaleType = if (DeviceUtils.isTablet()) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_XY
        topImage.click{
            data?.apply {
                MbaRouter.routerWithUrl(relaUrl)
            }
        }
    }
    override fun bindData(data: HomeTopBanner, isFirst: Boolean, isLast: Boolean) {
        this.data = data
        if (data.putaway) {
            topImage.layoutParams.height = data.defaultHeight
            topImage.setBackgroundColor(Color.TRANSPARENT)
            // The cast assumes the image is the item's root view inside the RecyclerView.
            val params = topImage.layoutParams as RecyclerView.LayoutParams
            params.bottomMargin = 0.getDp()
            if (DeviceUtils.isTablet()){
                // On tablets the top padding is negative, which shifts the image up by
                // homeTopImgTabletOffsetX().
                topImage.setPaddingTop(-homeTopImgTabletOffsetX())
            }else{
                topImage.setPaddingTop(0)
            }
            Glide.with(topImage.context)
                    .load(data.img)
                    .into(topImage)
        } else {
            topImage.layoutParams.height = data.defaultHeight
            topImage.setBackgroundColor(Color.WHITE)
            // Resource id 0 clears any image that an earlier bind loaded.
            topImage.setImageResource(0)
            topImage.setPaddingTop(0)
            val params = topImage.layoutParams as RecyclerView.LayoutParams
            params.bottomMargin = 15.getDp()
        }
    }
}
