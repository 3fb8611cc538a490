/*
 * Builds the pager-based preview on top of ImagePreviewBase. It attaches an adapter over the URL
 * list, opens at the chosen index, and keeps a white title bar with an "index/total" counter in
 * step with the page. A tap passes the URL and position to the caller's callback and closes the
 * preview. When saving is enabled, a long press opens ImageSaveDialog, whose save action runs on
 * this dialog's coroutine scope and so ends if the preview is dismissed.
 */
package com.elrelio.common.ui.dialog

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.elneren.common.util.saveImgToGallery
import com.elrelio.common.ui.R
import com.elrelio.common.ui.titlebar.CommonTitleBar
import com.elrelio.common.ui.titlebar.TitleBackListener
import kotlinx.coroutines.launch

class ImagePreviewDialog(private val context: Context) : ImagePreviewBase(context) {
    override fun getLayoutId() = R.layout.common_ui_dialog_img_preview

    override fun initView() {
        // The adapter is made only once. A repeated initView reuses it, so useCache or imgUrl
        // values set after the first call are not passed to a new adapter.
        if (previewImgAdapter == null) {
            previewImgAdapter = ImagePreviewAdapter(
                context, useCache, imgUrl,
                onImageLongClick = { imgUrl, _position ->
                    if (this.saveImage) {
                        ImageSaveDialog(context) {
                            launch {
                                saveImgToGallery(context as Activity, imgUrl)
                            }
                        }.show()
                    }
                    false
                },
                onImageClick = { imgUrl, _position ->
                    onImageClick?.invoke(imgUrl, _position)
                    dismiss()
                }
            )
        }
        with(content.findViewById<ViewPager>(R.id.view_pager)) { adapter = previewImgAdapter }
        // Jumps to the page without animation. The page listener is added further down, so this
        // move does not update the counter.
        content.findViewById<ViewPager>(R.id.view_pager).setCurrentItem(defaultIndex, false)
        with(content.findViewById<CommonTitleBar>(R.id.title_bar)) {
            visibility = if (this@ImagePreviewDialog.title.isNullOrBlank()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
        content.findViewById<CommonTitleBar>(R.id.title_bar).setTitle(title ?: "")
        content.findViewById<CommonTitleBar>(R.id.title_bar).findViewById<TextView>(R.id.tv_title).setTextColor(Color.WHITE)
        // The counter is seeded by hand because the listener has not fired yet: defaultIndex 2
        // with five URLs shows "3/5".
        content.findViewById<CommonTitleBar>(R.id.title_bar).setRightTitle("${(defaultIndex + 1)}/${imgUrl.size}")
        content.findViewById<CommonTitleBar>(R.id.title_bar).rightTitle.textSize = 13f
        content.findViewById<CommonTitleBar>(R.id.title_bar).rightTitle.setTextColor(Color.WHITE)
        content.findViewById<CommonTitleBar>(R.id.title_bar).findViewById<ImageView>(R.id.tv_back)
            .imageTintList = ColorStateList.valueOf(Color.WHITE)

        content.findViewById<CommonTitleBar>(R.id.title_bar).setTitleBackListener(object : TitleBackListener {
            override fun onBack() {
                dismiss()
            }
        })

        content.findViewById<ViewPager>(R.id.view_pager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                override fun onPageSelected(position: Int) {
                    // Converts the 0-based position for display: position 0 of four URLs shows
                    // "1/4".
                    content.findViewById<CommonTitleBar>(R.id.title_bar).setRightTitle("${(position + 1)}/${imgUrl.size}")
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
    }
}
