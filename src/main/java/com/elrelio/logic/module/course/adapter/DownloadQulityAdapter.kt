/*
 * Lists download quality options. Each row shows the option's name with an optional 18dp left
 * icon. The row whose quality equals the qulity field gets the theme colour, and every other row
 * gets the primary text colour. setCurrentQuality changes that field and redraws the list.
 */
package com.elrelio.logic.module.course.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.drawable
import com.elneren.common.ext.drawableLeft
import com.elneren.common.ext.getDp
import com.elneren.common.util.getColor
import com.elrelio.logic.R

class DownloadQulityAdapter(files: List<DownloadQuality>) :
    BaseQuickAdapter<DownloadQuality, BaseViewHolder>(R.layout.item_download_qulity, files) {
     /**
      * This starts at 3, so the option with quality 3 is highlighted until setCurrentQuality is
      * called.
      */
     var qulity: Int=3

    override fun convert(helper: BaseViewHolder, item: DownloadQuality?) {

        item?.let {
            val tvName = helper.setText(R.id.tv_qulity_name, it.name)
                .getView<TextView>(R.id.tv_qulity_name)

            tvName.drawableLeft(it.icon?.let {icon-> tvName.context.drawable(icon) },getDp(18),getDp(18))

            // Both branches set a colour, so a recycled row never keeps a stale highlight.
            if(qulity == it.quality){
                helper.setTextColor(R.id.tv_qulity_name,getColor(R.color.mba_theme_normal_color))
            }else{
                helper.setTextColor(R.id.tv_qulity_name,getColor(R.color.mba_primary_text_color))
            }
        }


    }

    fun setCurrentQuality(qulity: Int) {
        this.qulity = qulity
        // The whole list is rebound because the adapter does not track which rows were previously
        // highlighted.
        notifyDataSetChanged()
    }
}
