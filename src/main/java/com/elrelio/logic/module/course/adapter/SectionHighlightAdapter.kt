/*
 * Binds timed section highlights to timeline rows, with title and rich-text content sized from the
 * user's handout font setting. The constructor reads the stored preference once, and
 * changeFontSize only updates the two size fields, so rows pick up new sizes when they are next
 * bound. Selected rows get accent styling, and tapping an image in them opens a preview of every
 * image in the content. Taps on unselected rows are forwarded to the row itself, and
 * onPreImageDisplayCallback reports when the preview opens and closes.
 */
package com.elrelio.logic.module.course.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bridato.flexiblerichtextview.Attachment
import com.bridato.flexiblerichtextview.FlexibleRichTextView
import com.elneren.common.ext.color
import com.elneren.common.ext.sp2px
import com.elneren.common.util.ImageUtils
import com.elrelio.common.res.constant.HandoutFontSize
import com.elrelio.common.ui.dialog.ImagePreviewDialog
import com.elrelio.logic.R
import com.elrelio.logic.sys.UserController
import com.elrelio.service_lib.api.bean.SectionHighlight

class SectionHighlightAdapter : BaseQuickAdapter<SectionHighlight, BaseViewHolder>(R.layout.item_section_highlight, null) {
    private var titleFontSize = 15
    /**
     * The content size is stored already converted by sp2px, while the title size stays a raw
     * number that TextView.textSize treats as sp.
     */
    private var contentFontSize = 16.sp2px()
    var onPreImageDisplayCallback: ((Boolean) -> Unit)? = null

    init {
        changeFontSize(UserController.fetchHandoutsFontSize())
    }

    /**
     * Returns this so the call can be chained; bound rows keep their old sizes until the adapter
     * is notified to rebind them.
     */
    fun changeFontSize(handoutFontSize: HandoutFontSize): SectionHighlightAdapter {
        when (handoutFontSize) {
            HandoutFontSize.HANDOUTS_FONT_SMALL -> {
                titleFontSize = 15
                contentFontSize = 13.sp2px()
            }
            HandoutFontSize.HANDOUTS_FONT_MEDIUM -> {
                titleFontSize = 18
                contentFontSize = 16.sp2px()
            }
            HandoutFontSize.HANDOUTS_FONT_BIG -> {
                titleFontSize = 20
                contentFontSize = 18.sp2px()
            }
        }
        return this
    }

    override fun convert(viewHolder: BaseViewHolder, item: SectionHighlight?) {
        item ?: return
        // The line above the dot is hidden on the first data row and the line below on the last,
        // with headers counted in: with 1 header and 3 items, top is hidden at position 1 and
        // bottom at 3 + 1 - 1 = 3.
        viewHolder.setVisible(R.id.left_top_line, viewHolder.bindingAdapterPosition != headerLayoutCount)
        viewHolder.setVisible(R.id.left_bottom_line,
                viewHolder.bindingAdapterPosition != data.size + headerLayoutCount - 1)

        // 根据选中状态修改相关的样式
        if (item.isSelected) {
            viewHolder.setImageResource(R.id.time_dot, R.drawable.dangqianzhibo)
            viewHolder.setBackgroundRes(R.id.session_layout, R.drawable.shape_handouts_select_bg)
            viewHolder.setTextColor(R.id.tv_highlight_time, mContext.color(R.color.mba_theme_normal_color))
        }
        if (!item.isSelected) {
            viewHolder.setImageResource(R.id.time_dot, R.drawable.shape_gray_dot)
            viewHolder.setBackgroundRes(R.id.session_layout, R.drawable.shape_round_10_color_white)
            viewHolder.setTextColor(R.id.tv_highlight_time, mContext.color(R.color.mba_primary_text_color))
        }

        viewHolder.setText(R.id.tv_highlight_time, item.startTime)

        val tvOutline = viewHolder.getView<TextView>(R.id.tv_outline_title)
        tvOutline.text = item.title
        tvOutline.textSize = titleFontSize.toFloat()

        val tvContent = viewHolder.getView<FlexibleRichTextView>(R.id.tv_outline_content)
        tvContent.textSize = contentFontSize
        // A new listener is set on every bind so it captures the current item and holder,
        // replacing whatever a recycled view carried.
        tvContent.setOnClickListener(object : FlexibleRichTextView.OnViewClickListener {
            override fun onViewClick() {
                viewHolder.itemView.performClick();
            }

            override fun onImgClick(p0: ImageView?, url: String?) {
                if (item.isSelected) {
                    // The preview receives every image URL found in the content and opens at the
                    // tapped URL's position in that list.
                    val allImageUrls = ImageUtils.extractAllImageUrls(item.content)
                    val dialog = ImagePreviewDialog(mContext)
                    // true is passed when the dialog shows and false when it is dismissed.
                    dialog.setOnShowListener { onPreImageDisplayCallback?.invoke(true) }
                    dialog.setOnDismissListener { onPreImageDisplayCallback?.invoke(false) }
                    dialog.setImageUrl(allImageUrls)
                            .title("图片预览")
                            .defaultIndex(allImageUrls.indexOf(url))
                            .show()
                } else {
                    viewHolder.itemView.performClick();
                }
            }

            override fun onAttClick(p0: Attachment?) {

            }

            override fun onQuoteButtonClick(p0: View?, p1: Boolean) {

            }
        })
        tvContent.text = item.content

        // Registers session_layout as a child-click target, so taps there reach the adapter's
        // child click listener.
        viewHolder.addOnClickListener(R.id.session_layout)
    }
}
