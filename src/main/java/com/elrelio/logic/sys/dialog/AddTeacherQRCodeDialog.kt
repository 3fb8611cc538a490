/*
 * Shows a fading dialog with a QR code image, an animated check icon, title and success texts, a
 * numbered list of consult lines and an action button. Callers set the texts, image and button
 * callback through chained setters before showing. onAppear reads those fields and fills the
 * views, so values set after the dialog appears are not shown until it appears again.
 */
package com.elrelio.logic.sys.dialog

import android.animation.Animator
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.github.penfeizhou.animation.loader.ResourceStreamLoader
import com.elneren.common.ext.indexToHuman
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.loadImage
import com.elrelio.logic.R
import com.elrelio.logic.sys.widget.CourseQrcodeConsultLayout
import per.goweii.anylayer.Layer
import per.goweii.anylayer.dialog.DialogLayer
import per.goweii.anylayer.utils.AnimatorHelper

class AddTeacherQRCodeDialog(val mContext: Context) : DialogLayer(mContext) {
    private var qrCodeImg: String = ""
    private var titleDoc: String = ""
    private var successDoc: String = ""
    private var consultDoc: String = ""
    private var btnDoc: String = ""
    private var callBack: (() -> Unit)? = null

    /**
     * The content view, the dim background and outside-tap dismissal are fixed here, with alpha
     * animations for entering and leaving.
     */
    init {
        contentView(R.layout.dialog_course_qrcode)
        backgroundDimDefault()
        cancelableOnTouchOutside(true)
        contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View): Animator {
                return AnimatorHelper.createAlphaInAnim(target)
            }

            override fun createOutAnimator(target: View): Animator {
                return AnimatorHelper.createAlphaOutAnim(target)
            }
        })
    }

    override fun onAppear() {
        super.onAppear()
        requireView<ImageView>(R.id.iv_top_check).run {
            val loader = ResourceStreamLoader(mContext, R.raw.apng_course_qrcode_check)
            val drawable = APNGDrawable(loader)
            setImageDrawable(drawable)
        }
        requireView<ImageView>(R.id.iv_qrcode).run {
            loadImage(qrCodeImg, holder = R.drawable.empty_ques_collect)
        }
        requireView<LinearLayout>(R.id.ll_consult_doc).apply {
            // Each non-empty line becomes one numbered row, but the index also counts skipped
            // empty lines, so "a\n\nb" numbers its rows with indices 0 and 2.
            consultDoc.split("\n").forEachIndexed { index, text ->
                if (text.isNotEmpty())
                    addView(
                        CourseQrcodeConsultLayout(context = this.context).apply {
                            setNum(index.indexToHuman())
                            setText(text)
                        }
                    )
            }
        }

        requireView<TextView>(R.id.tv_title_doc).run {
            text = titleDoc
        }
        requireView<TextView>(R.id.tv_success_doc).run {
            text = successDoc
        }

        requireView<TextView>(R.id.tv_btn).run {

            // A blank btnDoc keeps the text from the layout.
            if (btnDoc.isNotBlank())
                text = btnDoc

        }
        requireView<TextView>(R.id.tv_btn).click {
            // The button only runs the callback and does not dismiss; with no callback set, a tap
            // does nothing.
            callBack?.run {
                invoke()
            }

        }
        // The close icon id comes from the router module's resources, not this module's R.
        requireView<ImageView>(com.misalix.router.R.id.iv_close).click {
            this@AddTeacherQRCodeDialog.dismiss()
        }

    }

    /**
     * Setters return the dialog itself so calls can be chained.
     */
    fun setQrcode(qrCode: String) = apply {
        qrCodeImg = qrCode
    }

    fun setTitleDoc(titleDoc: String) = apply {
        this.titleDoc = titleDoc
    }

    fun setSuccessDoc(successDoc: String) = apply {
        this.successDoc = successDoc
    }

    fun setConsultDoc(consultDoc: String) = apply {
        this.consultDoc = consultDoc
    }

    fun setBtnDoc(btnDoc: String) = apply {
        this.btnDoc = btnDoc
    }

    fun setAddWechatCallback(callBack: (() -> Unit)) = apply {
        this.callBack = callBack
    }
}
