/*
 * Binds FastEntryList items into icon cells of a quick adapter, loading each icon, toggling the
 * new badge and sizing the cell from the screen width.
 */
package com.elrelio.logic.module.home.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.getDp
import com.elneren.common.util.imageloader.loadImage
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.FastEntryList

class HomeFastEntryAdapter(data: MutableList<FastEntryList>?) :
    BaseQuickAdapter<FastEntryList, BaseViewHolder>(R.layout.item_course_icon, data) {
    /**
     * Read once when the adapter is built, so a later width change is not picked up.
     */
    private val screenWidth = ScreenUtils.getAppScreenWidth()


    override fun convert(helper: BaseViewHolder, item: FastEntryList?) {
        if (item == null) {
            return
        }
        helper.getView<ImageView>(R.id.iv_icon).loadImage(item.icon5580)
        helper.setGone(R.id.iv_new, item.flagNew)

        //复用item需要根据宽度重置下大小
        val rootView: View = helper.getView<RelativeLayout>(R.id.rl_root)
        val params: ViewGroup.LayoutParams = rootView.layoutParams
        // Screens narrower than 1200 pixels get a 60 by 76 dp cell, others 68 by 84; e.g. a width
        // of 1080 gives 60 by 76.
        params.width =  getDp(if (screenWidth < 1200) 60 else 68)
        params.height = getDp( if (screenWidth < 1200) 76 else 84)
        rootView.layoutParams = params

    }


}
