/*
 * Binds a vertical timeline of courier tracking events. Each row shows a status headline with its
 * time, the event text, an anchor icon and connector lines. Rows whose status code counts as
 * signed-for get the highlighted icon and the theme colour. All other rows get a grey icon and the
 * primary text colour. The first row hides its upper connector, and the last row hides its lower
 * connector and drops its bottom text padding, so the lines form one track.
 */
package com.elrelio.logic.module.mine.adapter

import android.text.SpannableStringBuilder
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.setPaddingBottom
import com.elneren.common.util.SpanUtils
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.LogisticsTime

class DeliverGoodsLogisticsAdapter :
    BaseQuickAdapter<LogisticsTime, BaseViewHolder>(R.layout.item_deliver_goods_logistics) {

    override fun convert(viewHolder: BaseViewHolder, entity: LogisticsTime?) {

        if (null == entity) {
            return
        }

        // A null status code becomes an empty string, which isSignFor treats as not signed.
        val isSignFor = isSignFor(entity.statusCode ?: "")

        // Exactly one of the two branches runs, and each sets both the icon and the title. A
        // recycled row therefore never keeps the other state's look.
        if (isSignFor) {
            viewHolder.setImageResource(
                R.id.icon_anchor_point,
                R.drawable.icon_service_assiramce
            )
            viewHolder.setText(
                R.id.tv_logistics_title,
                formatStatus(
                    entity.status ?: "",
                    entity.ftime ?: "",
                    R.color.mba_theme_normal_color
                )
            )
        }

        if (!isSignFor) {
            viewHolder.setImageResource(
                R.id.icon_anchor_point,
                R.drawable.shape_logistics_icon_gray
            )
            viewHolder.setText(
                R.id.tv_logistics_title,
                formatStatus(
                    entity.status ?: "",
                    entity.ftime ?: "",
                    R.color.mba_primary_text_color
                )
            )
        }

        viewHolder.setText(R.id.tv_logistics_value, entity.context)
        // The padding is reset to 12dp on every bind, before the last-row branch may set it to 0.
        // A recycled former last row thus gets its padding back.
        viewHolder.getView<View>(R.id.tv_logistics_value).setPaddingBottom(12.dp)

        // isFirst is checked before isLast. In a one-row list the single row takes the first-row
        // branch, which also hides its bottom line and drops its padding to 0.
        if (isFirst(viewHolder.bindingAdapterPosition)) {
            viewHolder.setVisible(R.id.top_line, false)
            viewHolder.setVisible(com.luck.picture.lib.R.id.bottom_line, !isLast(viewHolder.bindingAdapterPosition))
            if (isLast(viewHolder.bindingAdapterPosition)) viewHolder.getView<View>(R.id.tv_logistics_value).setPaddingBottom(0)
        } else if (isLast(viewHolder.bindingAdapterPosition)) {
            viewHolder.setVisible(R.id.top_line, true)
            viewHolder.setVisible(com.luck.picture.lib.R.id.bottom_line, false)
            viewHolder.getView<View>(R.id.tv_logistics_value).setPaddingBottom(0)
        } else {
            viewHolder.setVisible(R.id.top_line, true)
            viewHolder.setVisible(com.luck.picture.lib.R.id.bottom_line, true)
        }
    }

    /**
     * 判断为当前状态是否已签收
     * 状态为 3、301、302、303、304 时视为已签收
     * @param statusCode 状态
     * @return true 签收，false 未签收
     */

    private fun isSignFor(statusCode: String): Boolean {
        // Matching is exact string equality. "3" and "301" through "304" count as signed, while
        // "30" or " 3" do not.
        return statusCode == "3" || statusCode == "301" || statusCode == "302" || statusCode == "303" || statusCode == "304"
    }

    private fun isFirst(position: Int) = position == 0
    /**
     * Compares against data.size - 1, so the result follows the adapter's current list.
     */
    private fun isLast(position: Int) = data.size - 1 == position

    private fun formatStatus(
        status: String,
        time: String,
        color: Int
    ): SpannableStringBuilder {
        // Builds status and time as one spannable line. The status is bold and set to 15, followed
        // by a 6dp gap, and the time is set to 11. Both parts use the given colour resource,
        // resolved through mContext.
        val builder = SpanUtils()
            .append(status)
            .setFontSize(15, true)
            .setForegroundColor(mContext.color(color))
            .setBold()
            .appendSpace(6.dp)
            .append(time)
            .setFontSize(11, true)
            .setForegroundColor(mContext.color(color))

        return builder.create()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Installs a vertical LinearLayoutManager on attach, replacing any manager the host had
        // set.
        recyclerView.layoutManager = LinearLayoutManager(mContext)
    }

}
