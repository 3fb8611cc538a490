/*
 * Shows a list of image URLs in item_plus_center_right rows, loading each with Glide. A measure
 * call is made on the image view on every bind.
 */
package com.elrelio.logic.module.mine.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R

class PlusCenterRightAdapter(list: MutableList<String>?) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_plus_center_right, list) {
    override fun convert(helper: BaseViewHolder, item: String?) {
        // measure(0, 0) passes UNSPECIFIED specs of size 0, so the image view measures to its
        // natural size.
        helper.getView<ImageView>(R.id.iv_plus_right).measure(0,0)

        item?.also {
            Glide.with(mContext).load(it).into(helper.getView<ImageView>(R.id.iv_plus_right))
        }

    }

}
