/*
 * Lists invited users with their nickname, registration time and mobileDim, striping the rows by
 * position. The background is set on every bind, so recycled views take the right stripe. The
 * adapter installs its own vertical LinearLayoutManager when attached to a RecyclerView.
 */
package com.elrelio.logic.module.mine.adapter

import android.graphics.Color
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.ShareRegisterUser

class InviteRecordAdapter : BaseQuickAdapter<ShareRegisterUser, BaseViewHolder>(R.layout.item_invite_record) {
    override fun convert(viewHolder: BaseViewHolder, item: ShareRegisterUser?) {
        if (item == null) {
            return
        }
        // Positions 0 and 2 stay transparent while 1 and 3 get the fixed tint;
        // bindingAdapterPosition counts rows within this adapter only.
        if (viewHolder.bindingAdapterPosition % 2 == 0) {
            viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT)
        } else {
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#FAFCFF"))
        }
        viewHolder.setText(R.id.tv_nickname, item.nickname)
        viewHolder.setText(R.id.tv_time, item.registerTimeName)
        viewHolder.setText(R.id.tv_phone, item.mobileDim)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    }
}
