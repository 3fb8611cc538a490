/*
 * Binds Project items into item_project rows, switching each row between a selected look and a
 * normal look from isSelect. A selected row gets the select background, the choose marker, the
 * theme text colour and the large person icon, while a normal row gets the opposite. The icon is
 * picked from majorFlag by two private ImageView extensions, and then the holder sets the title
 * and contentOpen text.
 */
package com.elrelio.logic.module.common.adapter

import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.color
import com.elneren.common.ext.invisible
import com.elneren.common.ext.visible
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.Project
import kotlinx.android.synthetic.main.item_project.view.*

class ProjectAdapter :
    BaseQuickAdapter<Project, BaseViewHolder>(R.layout.item_project) {
    override fun convert(viewHolder: BaseViewHolder, data: Project?) {
        // A null item returns early, so the recycled row keeps whatever it last showed.
        data ?: return
        viewHolder.itemView.run {
            val select = data.isSelect
            if (select) {

                findViewById<ConstraintLayout>(R.id.layout_content).setBackgroundResource(R.drawable.shape_item_project_select)
                shape_choose.visible()
                iv_person_big.visible()
                iv_person_small.invisible()
                tv_item_name.setTextColor(color(mContext, R.color.colorTheme))
                iv_person_big.srcBig(data.majorFlag)
            }
            // Both branches set the same views, so a recycled row carries no look over from its
            // previous item.
            if (!select) {
                findViewById<ConstraintLayout>(R.id.layout_content).setBackgroundResource(R.drawable.shape_item_project_normal)
                shape_choose.invisible()
                iv_person_big.invisible()
                iv_person_small.visible()
                tv_item_name.setTextColor(color(mContext, R.color.colorTextBlack))
                iv_person_small.srcSmall(data.majorFlag)
            }
        }
        viewHolder.setText(R.id.tv_item_name, data.title)
        val opneDay = data.contentOpen
        viewHolder.setText(R.id.tv_open_day, opneDay)
    }

    // An unlisted majorFlag sets nothing, so the view keeps its previous image: flag 4 on a row
    // that last showed MBA still shows the MBA icon.
    private fun ImageView.srcBig(majorFlag: Int) {
        when (majorFlag) {
            //1 MBA 2 MPAcc 8 MASTER 32 高考
            1 -> setImageResource(R.drawable.iv_person_mba_big)
            2 -> setImageResource(R.drawable.iv_person_mpacc_big)
            8 -> setImageResource(R.drawable.iv_person_master_big)
            32 -> setImageResource(R.drawable.iv_person_gk_big)
            else -> {

            }
        }
    }

    // Small-icon counterpart of srcBig, keyed on the same flag values.
    private fun ImageView.srcSmall(majorFlag: Int) {
        when (majorFlag) {
            //1 MBA 2 MPAcc 8 MASTER 32 高考
            1 -> setImageResource(R.drawable.iv_person_mba_small)
            2 -> setImageResource(R.drawable.iv_person_mpacc_small)
            8 -> setImageResource(R.drawable.iv_person_master_small)
            32 -> setImageResource(R.drawable.iv_person_gk_small)
            else -> {

            }
        }
    }
}
