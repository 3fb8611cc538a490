/*
 * Shows one Capsule as a cover image and makes the cover open the capsule's relaUrl and report the
 * click. bindData stores the capsule and loads its icon. The listener set in init reads the stored
 * capsule, so taps are ignored until the first bind.
 */
package com.elrelio.logic.module.course.adapter.course_adapter.holder

import android.view.ViewGroup
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.sys.eventreport.umeng.MBA_Click
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.widget.CoverView
import com.elrelio.service_lib.api.bean.Capsule

class SubjectHeaderImgHolder(parent: ViewGroup) :
    BaseHolder<Capsule>(parent, R.layout.item_course_card_new_hand_guide) {
    private val cover_view: CoverView = itemView.findViewById(R.id.cover_view)
    private var data: Capsule? = null

    init {
        cover_view.click {
            data?.run {
                MbaRouter.routerWithUrl(this.relaUrl)
                MBA_Click.reportCardClick(
                    this@SubjectHeaderImgHolder.viewName,
                    "\u79d1\u76ee\u5934\u56fe",
                    this.name ?: "",
                    this@SubjectHeaderImgHolder.item?.label?.name,
                    this@SubjectHeaderImgHolder.labelName
                )
            }
        }
    }

    override fun bindData(subjectTopImg: Capsule, isFirst: Boolean, isLast: Boolean) {
        this.data = subjectTopImg
        cover_view.loadCover(subjectTopImg.icon)
    }
}
