/*
 * Binds a package's child courses into list rows, styling consecutive rows as one white card and
 * showing each row as either bought or for sale. The when-block picks a background and bottom
 * padding from the row's position relative to headerLayoutCount and itemCount. convert then fills
 * the title, the cover, and either teacher names with study progress or a price. Every row reads
 * the one hasBuy flag.
 */
package com.elrelio.logic.module.course.adapter

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.color
import com.elneren.common.ext.drawable
import com.elneren.common.ext.getDp
import com.elneren.common.ext.visible
import com.elneren.common.ext.gone
import com.elneren.common.util.imageloader.loadImageRoundedCorners
import com.elrelio.logic.R
import com.elrelio.logic.sys.ext.setCommonCoverPrice
import com.elrelio.service_lib.api.bean.CourseDetail

class CoursePackageChildrenAdapter: BaseQuickAdapter<CourseDetail,BaseViewHolder>(R.layout.item_course_package_child) {

    /**
     * convert reads this for every row, and the setter calls notifyDataSetChanged so rows already
     * on screen switch layout at once.
     */
    var hasBuy = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(helper: BaseViewHolder, item: CourseDetail) {
        val itemView = helper.itemView
        // The title view is shown only on the first data row, whose adapter position equals the
        // header count.
        itemView.findViewById<TextView>(R.id.tv_title)
            .visible(helper.layoutPosition == headerLayoutCount)

        //背景
        when {
            // This case is checked first so a lone row gets both corners rounded rather than only
            // the top. With one course, data.size is 1 whether or not a header is shown, and the
            // row takes the full rounded shape with 16dp bottom padding.
            data.size == 1 -> {
                itemView.findViewById<RelativeLayout>(R.id.ly_root)
                        .background = mContext.drawable(R.drawable.shape_round_10_color_white)
                // Every branch rewrites the bottom padding and keeps the other three sides,
                // because a recycled view would otherwise keep the 16dp from an earlier last row.
                itemView.findViewById<RelativeLayout>(R.id.ly_root).setPadding(
                        itemView.findViewById<RelativeLayout>(R.id.ly_root).paddingLeft,
                        itemView.findViewById<RelativeLayout>(R.id.ly_root).paddingTop,
                        itemView.findViewById<RelativeLayout>(R.id.ly_root).paddingRight,
                        16.getDp()
                )
            }
            // With no header and three courses, position 0 lands here, 1 in the else branch and 2
            // in the last-row branch.
            helper.layoutPosition == headerLayoutCount -> {
                //其次判断第一个
                itemView.findViewById<RelativeLayout>(R.id.ly_root)
                        .background = mContext.drawable(R.drawable.shape_top_round_10_color_white)
                itemView.findViewById<RelativeLayout>(R.id.ly_root).setPadding(
                        itemView.findViewById<RelativeLayout>(R.id.ly_root).paddingLeft,
                        itemView.findViewById<RelativeLayout>(R.id.ly_root).paddingTop,
                        itemView.findViewById<RelativeLayout>(R.id.ly_root).paddingRight,
                        0
                )
            }
            helper.layoutPosition == itemCount - 1 -> {
                //最后一个
                itemView.findViewById<RelativeLayout>(R.id.ly_root)
                        .background = mContext.drawable(R.drawable.shape_bottom_round_10_color_white)
                itemView.findViewById<RelativeLayout>(R.id.ly_root).setPadding(
                        itemView.findViewById<RelativeLayout>(R.id.ly_root).paddingLeft,
                        itemView.findViewById<RelativeLayout>(R.id.ly_root).paddingTop,
                        itemView.findViewById<RelativeLayout>(R.id.ly_root).paddingRight,
                        16.getDp()
                )
            }
            else -> {
                itemView.findViewById<RelativeLayout>(R.id.ly_root)
                        .setBackgroundColor(mContext.color(R.color.colorWhite))
                itemView.findViewById<RelativeLayout>(R.id.ly_root).setPadding(
                    itemView.findViewById<RelativeLayout>(R.id.ly_root).paddingLeft,
                    itemView.findViewById<RelativeLayout>(R.id.ly_root).paddingTop,
                    itemView.findViewById<RelativeLayout>(R.id.ly_root).paddingRight,
                    0
                )
            }
        }
        helper.setText(R.id.tv_title,item.title)
        helper.getView<ImageView>(R.id.card_course_img)
                .loadImageRoundedCorners(item.imgV51410,6.getDp())
        //显示购买界面，还是学习进度
        if(hasBuy){

            // The subtitle's visibility flag comes from teacherList.isNotEmpty(). The study block
            // and the price get fixed flags below, the reverse of the else branch.
            helper.setGone(R.id.tv_course_subtitle, item.teacherList.isNotEmpty())

            val teacher=mContext.resources.getString(R.string.mine_course_teacher_temp)
            // Teacher names are joined with commas and put into the string resource's format slot,
            // so names A and B give A,B and an empty list gives an empty string.
            val temp = String.format(teacher, item.teacherList.map { it.name }.toFormatString(","))

            helper.setText(R.id.tv_course_subtitle, temp)
            helper.setGone(R.id.tv_course_study, true)
            helper.setText(R.id.tv_study_percent, "${item.studyPercent}%")
            helper.setProgress(R.id.pb_study_progress, item.studyPercent)
            helper.setGone(R.id.tv_course_price, false)
        }else{
            //显示价格
            helper.setText(R.id.tv_course_subtitle, item.showType)
            helper.setGone(R.id.tv_course_study, false)
            helper.getView<TextView>(R.id.tv_course_price).also {
                val courseSku = item.courseSku
                // With no courseSku the price view is hidden, so a recycled row does not keep
                // showing an earlier price.
                if (courseSku != null) {
                    it.visible()
                    it.setCommonCoverPrice(courseSku.salePrice, courseSku.salePriceShow)
                } else {
                    it.gone()
                }
            }
        }
    }

    // Joins the elements' string forms with the given separator
    private fun <E> Collection<E>.toFormatString(split: String): String {
        // The separator goes before every element except the first, so [x, y, z] with a comma
        // gives x,y,z and an empty collection gives an empty string.
        val sb = StringBuilder()
        forEachIndexed { index, e ->
            if (index > 0) {
                sb.append(split)
            }
            sb.append(e.toString())
        }
        return sb.toString()
    }

}
