/*
 * Binds one comment per row: a section heading on the first comment row only, an optional tinted
 * reply quote, the like icon and count, text, author, time and a round avatar. The heading is
 * built from the mutable sectionTitle and commentTotal fields, which are read on every bind, so
 * set them before rows are bound. The like icon is registered as a child-click target, so taps
 * reach the adapter's item-child click listener.
 */
package com.elrelio.logic.module.course.new_course.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.color
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.imageloader.GlideCircleTransform
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.Comment

class CommentAdapter(commentList: List<Comment>?) :
    BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.item_course_comment, commentList) {

    var sectionTitle = ""
    var commentTotal = 0

    override fun convert(holder: BaseViewHolder, item: Comment?) {
        if (item == null) return

        // The section title is shown only on the first comment row (after the header, if any)
        if (holder.adapterPosition == 0) {
            // The heading is the title, a tab, then the total, so a title of "All" with a total of
            // 12 gives "All\t12". In this holder API, setGone with true makes the view visible.
            holder.setText(R.id.tv_comment_section_title, sectionTitle + "\t" + "$commentTotal")
            holder.setGone(R.id.tv_comment_section_title, true)
        } else if (headerLayoutCount > 0 && (holder.adapterPosition == 1)) {
            holder.setText(R.id.tv_comment_section_title, sectionTitle + "\t" + "$commentTotal")
            holder.setGone(R.id.tv_comment_section_title, true)
        } else {
            // Every other row hides the heading explicitly, because a recycled holder may still
            // show it from an earlier first-row bind.
            holder.setGone(R.id.tv_comment_section_title, false)
        }

        if (item.replyContent.isNotEmpty()) {
            // Only the reply author and label are tinted in the theme colour, since
            // setForegroundColor applies to the span just appended. The reply text after them
            // keeps the default colour.
            SpanUtils()
                .append("${item.replyPerson}${mContext.getString(R.string.course_comment_reply_label)}")
                .setForegroundColor(mContext.color(R.color.colorTheme))
                .append(item.replyContent)
                .create()
                .let {
                    holder.setText(R.id.tv_comment_reply, it)
                    holder.setGone(R.id.tv_comment_reply, true)
                }
        } else {
            holder.setGone(R.id.tv_comment_reply, false)
        }

        if (item.isPraise) {
            holder.setImageResource(R.id.iv_comment_like_anim, R.drawable.icon_like_selected)
        } else {
            holder.setImageResource(R.id.iv_comment_like_anim, R.drawable.icon_like_no_selected)
        }

        // itemCount is the adapter's full row count, so the divider is hidden only on the very
        // last adapter position.
        holder.setGone(com.warkiz.widget.R.id.divider, holder.adapterPosition != this.itemCount - 1)

        holder.setText(R.id.tv_comment_content, item.content)
        holder.setText(R.id.tv_comment_user_name, item.nickname)
        holder.setText(R.id.tv_comment_time, item.createTimeName)
        holder.setText(R.id.tv_comment_like_fraction, "${item.praiseCnt}")
        Glide.with(this.mContext)
            .load(item.avatar)
            .apply(RequestOptions().transform(GlideCircleTransform()))
            .into(holder.getView<ImageView>(R.id.iv_comment_icon))

        holder.addOnClickListener(R.id.iv_comment_like_anim)
    }
}
