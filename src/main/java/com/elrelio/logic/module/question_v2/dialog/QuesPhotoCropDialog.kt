/*
 * Shows an image file in a crop view and passes the cropped bitmap, together with an optional page
 * index, to onCropCallBack. Callers set the path with setBitmap and, for batch cropping, the index
 * and count with setIndex, all before the layer is shown. onCreate decodes the file and chooses
 * the batch or single layout depending on whether both index and count are set. onDismiss clears
 * index, count and path, so a reused instance starts without stale values.
 */
package com.elrelio.logic.module.question_v2.dialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import android.widget.TextView
import com.elrelio.common.ui.crop.CropImageView
import com.elrelio.logic.R
import com.elneren.common.ext.inVisible
import com.elneren.common.util.click
import per.goweii.anylayer.dialog.DialogLayer
import per.goweii.anylayer.ktx.setContentView

class QuesPhotoCropDialog(context: Context) : DialogLayer(context) {


    init {
        setContentView(R.layout.dialog_ques_photo_crop)
        // Only the back key is disabled here. Touching outside keeps the layer's default
        // behaviour.
        cancelableOnClickKeyBack(false)
    }


    private var filePath: String? = null
    private var count: Int? = null
    internal var index: Int? = null

    override fun onCreate() {
        super.onCreate()
        contentView?.run {

            findViewById<ImageView>(R.id.iv_rotate).click {
                findViewById<CropImageView>(R.id.ivPicture).rotateImage(-90)
            }
            findViewById<ImageView>(R.id.iv_close).click {
                dismiss()
            }
            findViewById<ImageView>(R.id.iv_submit).click {
                //回调裁剪图片
                findViewById<CropImageView>(R.id.ivPicture).getCroppedImage()?.let {
                    onCropCallBack?.invoke(it, this@QuesPhotoCropDialog.index)
                }
                dismiss()
            }

            findViewById<ImageView>(R.id.iv_close_dialog).click {
                dismiss()
            }

            // 图片加载
            filePath?.let {
                // BitmapFactory.decodeFile returns null for a path it cannot read, and that null
                // is passed straight to the crop view.
                findViewById<CropImageView>(R.id.ivPicture).setImageBitmap(BitmapFactory.decodeFile(it))
            }
            //判断是单个裁剪还是批量裁剪
            if (this@QuesPhotoCropDialog.index != null && count != null) {
                findViewById<TextView>(R.id.tv_page_count).text = "${this@QuesPhotoCropDialog.index}/$count"
                findViewById<ImageView>(R.id.iv_close).setImageResource(R.drawable.iv_crop_cancel)
                findViewById<TextView>(R.id.tv_page_count).inVisible(false)
            } else {
                findViewById<TextView>(R.id.tv_page_count).text = ""
                findViewById<ImageView>(R.id.iv_close).setImageResource(R.drawable.ic_re_capture)
                findViewById<TextView>(R.id.tv_page_count).inVisible(true)
            }

        }
    }

    //指定裁剪图片
    fun setBitmap(filePath: String): QuesPhotoCropDialog {
        this.filePath = filePath
        return this
    }

    fun setIndex(index: Int?, count: Int?): QuesPhotoCropDialog {
        // A null argument keeps the previously stored value instead of clearing it. Only onDismiss
        // resets these fields.
        index?.let { this.index = index }
        count?.let { this.count = count }
        return this
    }

    /**
     * Receives the index as it stands when submit is tapped, which is null in single mode.
     */
    var onCropCallBack: ((bitmap: Bitmap, index: Int?) -> Unit)? = null



    override fun onDismiss() {
        super.onDismiss()
        index = null
        count = null
        filePath = null
    }

}
