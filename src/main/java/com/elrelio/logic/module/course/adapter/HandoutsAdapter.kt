/*
 * Renders handout entries as a title plus a rich text body. Font sizes come from the user's saved
 * handout setting at construction and can be changed later through changeFontSize. The current
 * entry gets a highlighted background. Tapping an image there opens a preview of every image in
 * that entry. In any other entry, taps are forwarded as a click on the whole row.
 * onPreImageDisplayCallback hears true when the preview shows and false when it closes.
 */
package com.elrelio.logic.module.course.adapter

import android.content.DialogInterface
import android.widget.ImageView
import android.widget.TextView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bridato.flexiblerichtextview.Attachment
import com.bridato.flexiblerichtextview.FlexibleRichTextView
import com.elneren.common.ext.sp2px
import com.elneren.common.util.ImageUtils
import com.elrelio.common.res.constant.HandoutFontSize
import com.elrelio.common.ui.dialog.ImagePreviewDialog
import com.elrelio.logic.R
import com.elrelio.logic.sys.UserController
import com.elrelio.service_lib.api.bean.HandoutsModel

class HandoutsAdapter(layoutRes: Int) :
    BaseQuickAdapter<HandoutsModel, BaseViewHolder>(layoutRes, null) {
    /**
     * The title size is a plain number given to TextView.textSize, which reads it as sp. The
     * content size is converted to pixels by sp2px before FlexibleRichTextView.setTextSize.
     */
    private var titleFontSize = 15
    private var contentFontSize = 16.sp2px()
    var onPreImageDisplayCallback: ((display: Boolean) -> Unit)? = null
        set

    init {
        changeFontSize(UserController.fetchHandoutsFontSize())
    }

    /**
     * This returns the adapter so calls can chain. It only stores the new sizes, so rows that are
     * already bound keep their old sizes until they are bound again.
     */
    fun changeFontSize(handoutFontSize: HandoutFontSize) = apply {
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
    }

    override fun convert(viewHolder: BaseViewHolder, item: HandoutsModel?) {
        if (item == null) {
            return
        }
        // Each bind sets a background for both the current and non-current cases, because a
        // recycled row may still carry the other one.
        if(item.isCurrent){
            viewHolder.itemView.setBackgroundResource(R.drawable.shape_handouts_select_bg)
        }
        if(!item.isCurrent){
            viewHolder.itemView.setBackgroundResource(R.drawable.shape_round_10_color_white)
        }
        viewHolder.setVisible(R.id.tv_mba_note,item.hasMbaNote())
        viewHolder.setGone(R.id.layout_mba_note,item.hasMbaNote())




        val titleView: TextView = viewHolder.getView(R.id.item)
        titleView.text = item.handoutTitle
        titleView.textSize = titleFontSize.toFloat()
        val contentView: FlexibleRichTextView = viewHolder.getView(R.id.tv_content)
        contentView.setTextSize(contentFontSize)
        // The listener is set again on every bind, so it always captures this row's item and
        // holder.
        contentView.setOnClickListener(object :FlexibleRichTextView.OnViewClickListener{
            override fun onViewClick() {
                viewHolder.itemView.performClick()
            }

            override fun onImgClick(image: ImageView?, url: String?) {
                if (item.isCurrent) {
                    // The URLs come from the raw content so the dialog can page through every
                    // image. The tapped url's position in that list picks the opening page;
                    // indexOf gives -1 when it is not found.
                    val urlList = ImageUtils.extractAllImageUrls(item.handoutContent)
                    val dialog = ImagePreviewDialog(mContext)
                    dialog.setOnShowListener(DialogInterface.OnShowListener {
                        onPreImageDisplayCallback?.invoke(true)
                    })
                    dialog.setOnDismissListener(DialogInterface.OnDismissListener {
                        onPreImageDisplayCallback?.invoke(false)
                    })
                    dialog.setImageUrl(urlList)
                        .title("图片预览")
                        .defaultIndex(urlList.indexOf(url)).show()
                }else{
                    viewHolder.itemView.performClick()
                }
            }

            override fun onAttClick(att: Attachment?) {

            }

            override fun onQuoteButtonClick(quoteText: View?, isExpand: Boolean) {

            }
        })
        contentView.setText(item.handoutContent)
        // userSign chooses the already-marked label over the mark-note prompt.
        viewHolder.setText(R.id.tv_mark_note,if (item.userSign) mContext.getString(R.string.video_has_mark) else mContext.getString(R.string.course_mark_note))
        // These register the two views for the adapter's child click handling.
        viewHolder.addOnClickListener(R.id.tv_knowledge_point)
        viewHolder.addOnClickListener(R.id.tv_mark_note)
    }

}
