/*
 * Binds comment rows: only the first data row shows a section title followed by a tab and the
 * total count, a reply line appears only when reply text exists, and the like icon, count, divider
 * and circular avatar are set per row. sectionTitle and commentTotal are read at bind time, so
 * changing them only shows after the first row is rebound. The like icon is registered as a child
 * click target, so taps on it reach the adapter's child click listener rather than the row click.
 */
package com.elrelio.logic.module.course.adapter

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

/**
 * 课程评论列表
 */
class CourseCommentAdapter(comments: List<Comment>?) :
    BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.item_comment, comments) {

    var sectionTitle = ""
    var commentTotal = 0

    override fun convert(helper: BaseViewHolder, item: Comment?) {
        if (item == null) return

        when (helper.adapterPosition) {
            // Both branch values are tested against the position: with no header they are 0 and 0,
            // and with a header they are 0 and 1, so adapter position 1, the first comment under
            // the header, carries the title.
            0, if (headerLayoutCount > 0) 1 else 0 -> {
                helper.setText(R.id.tv_comment_section_title,
                    sectionTitle + "\t" + commentTotal)
                // In this view holder the boolean passed to setGone means visible, so true shows
                // the view and false removes it from layout.
                helper.setGone(R.id.tv_comment_section_title, true)
            }
            else -> {
                helper.setGone(R.id.tv_comment_section_title, false)
            }
        }

        if (item.replyContent.isNotEmpty()) {
            // The reply reads as person plus label in the theme color, then the reply content in
            // the default text color.
            helper.setText(R.id.tv_comment_reply,
                SpanUtils().append(item.replyPerson + mContext.getString(R.string.course_comment_reply_label))
                    .setForegroundColor(mContext.color(R.color.colorTheme))
                    .append(item.replyContent)
                    .create()
            )
            helper.setGone(R.id.tv_comment_reply, true)
        } else {
            helper.setGone(R.id.tv_comment_reply, false)
        }

        if (item.isPraise) {
            helper.setImageResource(R.id.iv_comment_like_anim, R.drawable.icon_like_selected)
        } else {
            helper.setImageResource(R.id.iv_comment_like_anim, R.drawable.icon_like_no_selected)
        }

        // The divider is shown on every row except the one at itemCount - 1, and itemCount also
        // counts header and footer rows.
        helper.setGone(R.id.divider, helper.adapterPosition != itemCount-1)
        helper.setText(R.id.tv_comment_content, item.content)
            .setText(R.id.tv_comment_name, item.nickname)
            .setText(R.id.tv_comment_date, item.createTimeName)
            .setText(R.id.tv_comment_like_anim, item.praiseCnt.toString())
        Glide.with(mContext)
            .load(item.avatar)
            .apply(RequestOptions().transform(GlideCircleTransform()))
            .into(helper.getView<ImageView>(R.id.iv_avatar))

        helper.addOnClickListener(R.id.iv_comment_like_anim)
    }
}
