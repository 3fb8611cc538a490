/*
 * Shows one capsule ad image and, when it is tapped, routes to its link and reports the click. The
 * click listener is attached once in init and reads the capsule that bindData stored, so a
 * recycled holder always acts on the item it most recently bound.
 */
package com.elrelio.logic.module.course.adapter.course_adapter.holder

import android.view.ViewGroup
import android.widget.ImageView
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.loadImage
import com.elrelio.logic.R
import com.elrelio.logic.sys.eventreport.umeng.MBA_Click
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.Capsule
import com.misalix.router.RouterRegex

class CapsuleHolder(parent: ViewGroup) : BaseHolder<Capsule>(parent, R.layout.layout_course_ad) {

    private val iv_ad: ImageView = itemView.findViewById(R.id.iv_ad)

    /**
     * Null until the first bindData, so a tap before any bind does nothing.
     */
    private var data: Capsule? = null

    init {
        iv_ad.click { _ ->
            data?.also { ad ->
                MbaRouter.routerWithUrl(
                        ad.relaUrl,
                        urlInterceptor = { _ ->
                            val url = ad.relaUrl ?: ""
                            when (MbaRouter.decodeRouter(url)) {
                                // Course-detail and course-package links get the capsule source
                                // tag, and every other link gets the home-page tag. If
                                // addFromParam returns null, the unmodified url is used.
                                RouterRegex.COURSE_DETAIL, RouterRegex.COURSE_PACKAGE  ->  MbaRouter.addFromParam(url, "胶囊") ?: url
                                else -> MbaRouter.addFromParam(url, "首页") ?: url
                            }
                        }
                )
                MBA_Click.reportCardClick(
                        viewName,
                        cardStyle = "胶囊",
                        cardName = ad.name ?: "",
                        tabName = item?.label?.name ?: "",
                        groupName = labelName
                )
            }
        }
    }

    override fun bindData(data: Capsule, isFirst: Boolean, isLast: Boolean) {
        this.data = data
        iv_ad.loadImage(data.icon)
    }
}
