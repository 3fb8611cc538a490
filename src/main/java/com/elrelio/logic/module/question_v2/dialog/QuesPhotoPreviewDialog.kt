/*
 * Shows a list of image URLs in a swipeable pager with a page counter, opening at a chosen page.
 * Callers should call setImageUrl and setDefaultIndex before the dialog is shown, because onCreate
 * reads both once when it builds the views. Whether the optional restart callback is given decides
 * both whether the bottom button row is shown and how the starting index is read. A restart goes
 * through a second confirmation dialog, which invokes the callback and then closes this one.
 */
package com.elrelio.logic.module.question_v2.dialog

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.elneren.common.ext.humanToIndex
import com.elneren.common.ext.indexToHuman
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.common.ui.dialog.ImagePreviewAdapter
import com.elrelio.logic.R
import per.goweii.anylayer.dialog.DialogLayer

class QuesPhotoPreviewDialog(private val acContext: Activity,val onRestartUpload: (() -> Unit)? = null) : DialogLayer(acContext) {

    private var defaultIndex = 0
    var imgUrl = ArrayList<String>()

    /**
     * Outside taps and the back key are ignored, so the dialog closes only through its close or
     * cancel buttons or a confirmed restart.
     */
    init {
        contentView(R.layout.dialog_ques_photo_preview)
            .cancelableOnTouchOutside(false)
            .cancelableOnClickKeyBack(false)
    }

    fun setImageUrl(url: List<String>): QuesPhotoPreviewDialog {
        // Clearing first makes each call replace the list rather than append to it.
        imgUrl.clear()
        imgUrl.addAll(url)
        return this
    }

    fun setDefaultIndex(index: Int): QuesPhotoPreviewDialog {
        defaultIndex = index
        return this
    }

    override fun onCreate() {
        super.onCreate()
       getContentView()?.apply {
            this.findViewById<ViewPager>(R.id.view_pager).adapter = ImagePreviewAdapter(this.context, false, this@QuesPhotoPreviewDialog.imgUrl)
            // defaultIndex is zero-based when a restart callback is set, one-based otherwise
            this.findViewById<ViewPager>(R.id.view_pager).setCurrentItem(if (onRestartUpload != null) defaultIndex else defaultIndex.humanToIndex(),false)
            this.findViewById<TextView>(R.id.tv_page_count).text = "${if (onRestartUpload != null) defaultIndex.indexToHuman() else defaultIndex}/${imgUrl.size}"
            this.findViewById<ImageView>(R.id.iv_close).click {
                dismiss()
            }
           this.findViewById<ViewPager>(R.id.view_pager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
               override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

               }
               override fun onPageSelected(position: Int) {
                   // Pager positions are zero-based, so selecting the third of five images shows
                   // 3/5.
                   this@apply.findViewById<TextView>(R.id.tv_page_count).text = "${position + 1}/${imgUrl.size}"
               }
               override fun onPageScrollStateChanged(state: Int) {
               }
           })
           // The cancel and restart buttons live in this row, so without a callback neither can be
           // reached.
           this.findViewById<LinearLayout>(R.id.bottom_opt).visible(onRestartUpload != null)
                this.findViewById<TextView>(R.id.btn_cancel_pre).click { dismiss() }
                this.findViewById<TextView>(R.id.btn_restart_upload).click {
                    QuesMessageDialog(acContext)
                        .setTitle("确认提示")
                        .setContent("重新上传将清空所有图片重新解析")
                        .setConfirm("确认清空")
                        .setCancel("取消")
                        .setConfirmBack {
                            // The callback runs before this dialog is dismissed.
                            onRestartUpload?.invoke()
                            dismiss()
                        }.show()
                }
        }
    }

}
