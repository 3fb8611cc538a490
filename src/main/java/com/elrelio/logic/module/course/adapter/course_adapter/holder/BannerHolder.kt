/*
 * Shows a carousel of course banners and opens the link of the banner that is tapped. bindData
 * keeps the list and passes it to the banner widget. The widget draws each page through
 * BannerImageLoader, which inflates a page layout and loads the banner's appImg. It reports taps
 * by page index to the listener set in init.
 */
package com.elrelio.logic.module.course.adapter.course_adapter.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.elneren.common.util.imageloader.loadImage
import com.elrelio.logic.R
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.widget.MBABanner
import com.elrelio.service_lib.api.bean.CourseBanner
import com.youth.banner.BannerConfig
import com.youth.banner.loader.ImageLoaderInterface
import com.misalix.router.RouterRegex

class BannerHolder(parent: ViewGroup) :
    BaseHolder<List<CourseBanner>>(parent, R.layout.layout_course_banner) {

    private var data: List<CourseBanner>? = null

    private val banner: MBABanner = itemView.findViewById(R.id.banner)

    init {
        banner.setImageLoader(BannerImageLoader())
        // 指示器靠右
        banner.setIndicatorGravity(BannerConfig.RIGHT)
        banner.setOnBannerListener { position ->
            data?.let { dataList: List<CourseBanner> ->
                if (position >= 0 && position < dataList.size) {
                    val rb = dataList[position]
                    MbaRouter.routerWithUrl(rb.relaUrl,urlInterceptor = {
                        val relaUrl =rb.relaUrl
                        val decodeRouter = MbaRouter.decodeRouter(relaUrl)
                        val keyword = when (decodeRouter) {
                            // Tags links the same way as AdHolder but uses "banner" for course
                            // links; a null result from addFromParam falls back to the raw link.
                            RouterRegex.COURSE_PACKAGE, RouterRegex.COURSE_DETAIL -> {
                                "banner"
                            }
                            else -> {
                                "首页"
                            }
                        }

                        MbaRouter.addFromParam(relaUrl, keyword) ?: relaUrl
                    })
                }
            }
        }
    }

    override fun bindData(data: List<CourseBanner>, isFirst: Boolean, isLast: Boolean) {
        this.data = data
        banner.update(data)
    }

    inner class BannerImageLoader : ImageLoaderInterface<View> {
        override fun displayImage(context: Context?, data: Any?, view: View?) {
            // Data that is not a CourseBanner is skipped, so the page is left without an image.
            if (data is CourseBanner) {
                view?.let {
                    val imageView: ImageView? = it.findViewById(R.id.iv_banner)
                    imageView?.loadImage(data.appImg)
                }
            }
        }

        override fun createImageView(context: Context): View {
            val inflater = LayoutInflater.from(context)
            // Inflated with no parent, so the layout params on the page XML's root are not applied
            // here.
            return inflater.inflate(R.layout.layout_course_banner_item, null, false)
        }
    }
}
