/*
 * Shows a column of full-width detail images, one per entry, each at its own aspect ratio. An
 * image whose entry carries a route opens that route when tapped.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.SpuImgList

class PictureGroupView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = VERTICAL
    }

    fun setImages(images: List<SpuImgList>) {
        removeAllViews()
        images.forEach { img ->
            val iv = ImageView(context).apply {
                adjustViewBounds = true
                scaleType = ImageView.ScaleType.FIT_XY
                if (img.detailUrl.isNotBlank()) {
                    setOnClickListener { MbaRouter.routerWithUrl(img.detailUrl) }
                }
            }
            addView(iv, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            Glide.with(iv).load(img.detailImage).into(iv)
        }
    }
}
