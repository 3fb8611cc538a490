/*
 * Asks the user to accept the member and privacy agreements. Only the agree button runs onAgree,
 * and it does so before dismissing; the other button just dismisses, and touching outside does
 * nothing. Click listeners and the linked agreement text are set up in onAppear, so they are set
 * again each time the dialog appears. Two fixed character ranges of the content string are
 * coloured and made clickable, and each one routes to its agreement URL.
 */
package com.elrelio.logic.sys.dialog

import android.animation.Animator
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.elneren.common.ext.color
import com.elneren.common.util.CommonUtils
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.sys.router.MbaRouter
import per.goweii.anylayer.Layer
import per.goweii.anylayer.dialog.DialogLayer
import per.goweii.anylayer.utils.AnimatorHelper

/**
 * 同意会员协议和隐私协议弹窗
 */
class LoginAgreementDialog(context: Context, private val onAgree: () -> Unit) : DialogLayer(context) {

    init {
        contentView(R.layout.dialog_login_agreement)
        backgroundDimDefault()
        outsideTouchedToDismiss(false)
        contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View): Animator = AnimatorHelper.createAlphaInAnim(target)
            override fun createOutAnimator(target: View): Animator = AnimatorHelper.createAlphaOutAnim(target)
        })
    }

    override fun onAppear() {
        super.onAppear()
        requireView<TextView>(R.id.tv_agreement_not_agree).click {
            dismiss()
        }
        requireView<TextView>(R.id.tv_agree).click {
            onAgree()
            dismiss()
        }
        setProtocolStr(requireView<TextView>(R.id.tv_agreement_content))
    }

    /**
     * runCatching swallows any exception, for example setSpan throwing when a range runs past the
     * string's length. In that case the text view keeps its layout text without links.
     */
    private fun setProtocolStr(textView: TextView) = runCatching {
        val content = textView.context.getString(R.string.dialog_agreement_content)
        val foregroundSpan = ForegroundColorSpan(textView.context.color(R.color.colorTheme)) // 文字高亮色
        val spannableString = SpannableString(content).apply {
            // Ranges 6–12 and 13–19 are end-exclusive character indexes into
            // dialog_agreement_content, so editing that string or any translation of it means
            // updating these numbers as well.
            setSpan(foregroundSpan, 6, 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE) //文本变色  start from 0
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    MbaRouter.routerWithUrl(CommonUtils.userProtral())
                }

                // Because super is not called, the link colour and underline are not applied, so
                // the colour comes only from the ForegroundColorSpan.
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            }, 6, 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            setSpan(ForegroundColorSpan(textView.context.color(R.color.colorTheme)), 13, 19, Spannable.SPAN_INCLUSIVE_INCLUSIVE) //文本变色
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    MbaRouter.routerWithUrl(CommonUtils.privacyAgreement())
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            }, 13, 19, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
        textView.text = spannableString
        // Without LinkMovementMethod, taps never reach the ClickableSpans.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
