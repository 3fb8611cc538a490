/*
 * Shows one ad image and opens its link when tapped. bindData stores the entry and loads its icon.
 * The click listener is set once in init and reads the stored entry, so a tap before binding does
 * nothing.
 */
package com.elrelio.logic.module.course.adapter.course_adapter.holder

import android.view.ViewGroup
import android.widget.ImageView
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.loadImage
import com.elrelio.logic.R
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.BookStoryEntry
import com.misalix.router.RouterRegex

class AdHolder(parent: ViewGroup) : BaseHolder<BookStoryEntry>(parent, R.layout.layout_course_ad) {

    private var data: BookStoryEntry? = null

    private val iv_ad: ImageView = itemView.findViewById(R.id.iv_ad)

    init {

        iv_ad.click {
            data?.let { item ->
                MbaRouter.routerWithUrl(item.relaUrl,urlInterceptor = {
                    val relaUrl =item.relaUrl
                    val decodeRouter = MbaRouter.decodeRouter(relaUrl)
                    val keyword = when (decodeRouter) {
                        // Course package and course detail links get the "胶囊" source tag and all
                        // others get "首页"; if addFromParam returns null, the link is used
                        // unchanged.
                        RouterRegex.COURSE_PACKAGE, RouterRegex.COURSE_DETAIL -> {
                            "胶囊"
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


    override fun bindData(data: BookStoryEntry, isFirst: Boolean, isLast: Boolean) {
        this.data = data
        iv_ad.loadImage(data.icon)

    }

}
