/*
 * Shows a list of image URLs in item_plus_right rows, loading each into its image view with Glide.
 */
package com.elrelio.logic.module.mine.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R

class PlusRightAdapter(list: MutableList<String>?) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_plus_right, list) {
    override fun convert(helper: BaseViewHolder, item: String?) {
        // A null URL skips loading, so the recycled image view keeps whatever it last showed.
        item?.also {
            Glide.with(mContext).load(it).into(helper.getView<ImageView>(R.id.iv_plus_right))
        }

    }

}
